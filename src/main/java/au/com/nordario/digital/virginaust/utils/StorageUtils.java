package au.com.nordario.digital.virginaust.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The storage locations folios can be downloaded to (the app's external files directory on each
 * mounted volume), and the one the user selected.
 */
@Singleton
public class StorageUtils {
	private static final String SELECTED_VOLUME_KEY = "selectedStorageVolumeId";

	private final Context _context;
	private final StorageLocationFactory _storageLocationFactory;
	private final SharedPreferencesFactory _sharedPreferencesFactory;
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;
	private List<StorageLocation> _locations = null;

	private final BroadcastReceiver _mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (StorageUtils.this) {
				_locations = null;
			}
			_storageChangedSignal.dispatch(null);
		}
	};

	@Inject
	public StorageUtils(Context context, StorageLocationFactory storageLocationFactory, SharedPreferencesFactory sharedPreferencesFactory,
			SignalFactory signalFactory) {
		_context = context;
		_storageLocationFactory = storageLocationFactory;
		_sharedPreferencesFactory = sharedPreferencesFactory;
		_storageChangedSignal = signalFactory.createSignal();

		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addDataScheme("file");
		_context.registerReceiver(_mediaReceiver, filter);
	}

	/**
	 * The writable locations, the app's own (volume id "internal") first.
	 */
	public synchronized List<StorageLocation> getLocations() {
		if (_locations == null) {
			_locations = new ArrayList<StorageLocation>();

			for (File dir : _context.getExternalFilesDirs(null)) {
				// A volume that is not mounted has no directory.
				final StorageLocation location = dir == null ? null : _storageLocationFactory.createStorageLocation(dir);

				if (location != null && location.canWrite()) {
					_locations.add(location);
				}
			}
		}
		return new ArrayList<StorageLocation>(_locations);
	}

	/**
	 * @return the present location with that volume id, or null.
	 */
	public StorageLocation getLocation(String volumeId) {
		for (StorageLocation location : getLocations()) {
			if (location.getVolumeId().equals(volumeId)) {
				return location;
			}
		}
		return null;
	}

	/**
	 * The volume new downloads go to: the user's choice while it is present, else the first location.
	 */
	public String getSelectedLocationVolumeId() {
		final String selected = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager().getString(SELECTED_VOLUME_KEY, null);

		if (selected != null && getLocation(selected) != null) {
			return selected;
		}

		final List<StorageLocation> locations = getLocations();
		return locations.isEmpty() ? null : locations.get(0).getVolumeId();
	}

	public void setSelectedLocationVolumeId(String volumeId) {
		_sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager().edit().putString(SELECTED_VOLUME_KEY, volumeId).apply();
	}

	/**
	 * Dispatched when a volume is mounted or goes away.
	 */
	public Signal<Void> getStorageChangedSignal() {
		return _storageChangedSignal;
	}
}
