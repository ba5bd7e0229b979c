package au.com.nordario.digital.virginaust.analytics;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells the tracker when the app starts (one of its activities resumes while none was) and closes (none resumes
 * within a moment of the last one pausing). An activity paused to be re-created for a new configuration does not
 * close the app.
 */
@Singleton
public class AnalyticsAppStartCloseMonitor
{
	private static final long CLOSE_DELAY_MS = 2000;

	private final TrackerService _trackerService;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private boolean _appStarted = false;

	private final Runnable _closeApp = new Runnable()
	{
		@Override
		public void run()
		{
			_appStarted = false;
			_trackerService.trackAppClose();
		}
	};

	// Kept in fields: signals hold their handlers weakly.
	private final Signal.Handler<Activity> _resumedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			_handler.removeCallbacks(_closeApp);
			if (!_appStarted)
			{
				_appStarted = true;
				_trackerService.trackAppStart(activity);
			}
		}
	};

	private final Signal.Handler<Activity> _pausedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if (!activity.isChangingConfigurations())
			{
				_handler.postDelayed(_closeApp, CLOSE_DELAY_MS);
			}
		}
	};

	@Inject
	public AnalyticsAppStartCloseMonitor(ActivityLifecycleService activityLifecycleService, TrackerService trackerService)
	{
		_trackerService = trackerService;
		activityLifecycleService.getActivityResumedSignal().add(_resumedHandler);
		activityLifecycleService.getActivityPausedSignal().add(_pausedHandler);
	}
}
