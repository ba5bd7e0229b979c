package au.com.nordario.digital.virginaust.utils;

import android.support.v4.app.FragmentActivity;

import au.com.nordario.digital.virginaust.MainApplication;

/**
 * Base of the app's support-library activities: keeps MainApplication's current activity up to date.
 */
public class DpsFragmentActivity extends FragmentActivity {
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
