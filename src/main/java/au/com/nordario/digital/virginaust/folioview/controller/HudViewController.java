/*
 * Drives the activity's action bar and system bars as a heads-up display that hides itself after a
 * delay. showHud reveals the bars and posts a three-second HudTimerTask on the content view. When
 * that task fires it calls hideHud, which hides the bars and clears the pending task. The activity
 * is held through a WeakReference, so the controller does not keep it alive. initWithFolio calls
 * requestWindowFeature, which Android only accepts before the activity sets its content.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.model.Marketplace;
import au.com.nordario.digital.virginaust.model.Folio;

import java.lang.ref.WeakReference;

public class HudViewController
{
	private final SettingsService _settingsService;
	/**
	 * The pending auto-hide callback, or null when none is scheduled. It is read and replaced only
	 * inside the synchronized start and stop methods.
	 */
	private Runnable _hudTimerTask = null;
	private final WeakReference<Activity> _activity;
	
	HudViewController(Activity activity, SettingsService settingsService)
	{
		if (activity == null) {
			throw new NullPointerException("Expected a non-null activity!");
		}
		_activity = new WeakReference<Activity>(activity);
		_settingsService = settingsService;
	}
	
	public void initWithFolio(Folio folio)
	{
		Activity activity = _activity.get();
		if (activity != null) {
			
			// Setup the HUD title and subtitle
			activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			ActionBar actionBar = activity.getActionBar();
			
			// The home-as-up button is not shown on the Samsung marketplace
			if (_settingsService.getMarketplace() != Marketplace.SAMSUNG) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			
	        actionBar.setTitle(folio.getMagazineTitle());
			
	        actionBar.setSubtitle(folio.getFolioNumber());
		}
	}
	
	/*--------- HUD =------------*/
	public synchronized void startHudTimer()
	{
		// Cancelling first leaves at most one pending hide, so repeated calls restart the
		// countdown instead of stacking callbacks.
		stopHudTimer();
		_hudTimerTask = new HudTimerTask(this);
		getContentView().postDelayed(_hudTimerTask, 3000);
	}
	
	public synchronized void stopHudTimer()
	{
		if (_hudTimerTask != null) {
			// removeCallbacks needs the same Runnable instance that was posted, which is why the
			// task is kept in a field.
			getContentView().removeCallbacks(_hudTimerTask);
			_hudTimerTask = null;
		}
	}
	
	@SuppressLint("InlinedApi")
	public void hideHud()
	{
		Activity activity = _activity.get();
		if (activity != null) {
			activity.getActionBar().hide();
		}
		final View view = getContentView();
		if (view != null) {
			// Hide the status bar (and the navigation bar on KitKat and later)
			int systemUIVisibility;
			// On KitKat and later, immersive flags also hide the navigation bar. On API 16 to 18
			// only the status bar is hidden, and API 15 and below set no flags at all.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				systemUIVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE;
				view.setSystemUiVisibility(systemUIVisibility);
				if (activity.hasWindowFocus()) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			else if (Build.VERSION.SDK_INT > 15){
				systemUIVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				view.setSystemUiVisibility(systemUIVisibility);
				if (activity.hasWindowFocus()) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			// Clears the pending task so no second hide fires, including when this call came from
			// the timer itself.
			stopHudTimer();
		}
	}
	
	@SuppressLint("InlinedApi")
	public void showHud()
	{
		Activity activity = _activity.get();
		if (activity != null) {
			activity.getActionBar().show();
			if (Build.VERSION.SDK_INT > 15) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		final View view = getContentView();
		if (view != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The LAYOUT_ flags stay set so content keeps the same full-screen layout whether
				// the bars are shown or hidden.
				view.setSystemUiVisibility(
						// Don't hide the status bar or navigation bar
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			else if (Build.VERSION.SDK_INT > 15) {
				view.setSystemUiVisibility(
						// Don't hide the status bar or navigation bar
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			// Each show that finds a content view restarts the countdown, so the HUD hides three
			// seconds after the latest show.
			startHudTimer();
		}
	}
	
	public boolean hudIsVisible()
	{
		Activity activity = _activity.get();
		// Reports false once the activity has been collected.
		return activity != null ? activity.getActionBar().isShowing() : false;
	}
	
	private View getContentView()
	{
		Activity activity = _activity.get();
		return activity == null ? null : activity.findViewById(android.R.id.content);
	}
	
	static final class HudTimerTask implements Runnable
	{
		/**
		 * This is a strong reference, so a posted task keeps the controller reachable until it
		 * runs or is removed.
		 */
		private final HudViewController _controller;
		
		HudTimerTask(HudViewController controller)
		{
			_controller = controller;
		}
		
		// Hide HUD method executed after timer elapsed
		@Override
		public void run()
		{
			_controller.hideHud();
		}
	}
}
