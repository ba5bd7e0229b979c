package au.com.nordario.digital.virginaust.library.settings;

import android.os.Bundle;

import au.com.nordario.digital.virginaust.utils.DpsActivity;

/**
 * The viewer's settings screen, started from the library menu and from the JavaScript settings API.
 */
public class SettingsActivity extends DpsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
