package au.com.nordario.digital.virginaust.utils;

import android.app.Activity;

import au.com.nordario.digital.virginaust.MainApplication;

/**
 * Base of the app's activities: keeps MainApplication's current activity up to date.
 */
public class DpsActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Another activity may already have resumed and taken over.
		if (MainApplication.getCurrentActivity() == this) {
			MainApplication.setCurrentActivity(null);
		}
	}
}
