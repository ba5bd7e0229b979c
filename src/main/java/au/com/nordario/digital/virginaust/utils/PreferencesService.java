package au.com.nordario.digital.virginaust.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's preferences, in the default shared preferences (the settings screen's store). Each is
 * keyed by the string resource that names it.
 */
@Singleton
public class PreferencesService {
	private final SharedPreferencesFactory _sharedPreferencesFactory;
	private final Context _context;

	@Inject
	public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory, Context context) {
		_sharedPreferencesFactory = sharedPreferencesFactory;
		_context = context;
	}

	/**
	 * @return the stored value, or null when the user never set it.
	 */
	public Boolean getBoolean(int keyResId) {
		final SharedPreferences preferences = getPreferences();
		final String key = _context.getString(keyResId);
		return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
	}

	public boolean getBoolean(int keyResId, boolean defaultValue) {
		return getPreferences().getBoolean(_context.getString(keyResId), defaultValue);
	}

	public void setBoolean(int keyResId, boolean value) {
		getPreferences().edit().putBoolean(_context.getString(keyResId), value).apply();
	}

	private SharedPreferences getPreferences() {
		return _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
	}
}
