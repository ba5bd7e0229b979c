/*
 * Hands out Android SharedPreferences through the application context held by MainApplication. It
 * returns either a named preferences file opened with the given mode, or the app's default
 * preferences.
 */
package au.com.nordario.digital.virginaust.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.com.nordario.digital.virginaust.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedPreferencesFactory
{
	@Inject
	public SharedPreferencesFactory()
	{
	}

	public SharedPreferences getSharedPreferences(String name, int mode)
	{
		return MainApplication.getAppContext().getSharedPreferences(name, mode);
	}

	public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager()
	{
		return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
	}
}
