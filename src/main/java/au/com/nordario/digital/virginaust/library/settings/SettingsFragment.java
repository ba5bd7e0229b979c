package au.com.nordario.digital.virginaust.library.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import au.com.nordario.digital.virginaust.R;

/**
 * Lists the viewer's preferences: usage tracking, downloading on a metered network, and where
 * folios are stored. The check boxes persist under the same keys that the viewer reads.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		findPreference(getString(R.string.pref_storage_location)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new StorageSelectorFragment().show(getFragmentManager(), "storageSelector");
				return true;
			}
		});
	}
}
