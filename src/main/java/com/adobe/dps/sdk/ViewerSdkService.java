package com.adobe.dps.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * The viewer's own bound service: components of the app that bind to it get the viewer's library
 * through its {@link SdkBinder}.
 */
public class ViewerSdkService extends Service {

	@Inject SdkBinder _binder;

	@Override
	public void onCreate() {
		super.onCreate();
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	/**
	 * Binder handed to in-process clients.
	 */
	public static class SdkBinder extends Binder {

		private final LibraryModel _libraryModel;

		@Inject
		SdkBinder(LibraryModel libraryModel) {
			_libraryModel = libraryModel;
		}

		/**
		 * @return the library whose folios the viewer shows
		 */
		public LibraryModel getLibraryModel() {
			return _libraryModel;
		}
	}
}
