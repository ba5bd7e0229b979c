package au.com.nordario.digital.virginaust.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A wrapper around the ActivityLifecycleCallbacks functionality. This
 * handles listening into the activity lifecycle events, and fires signals when the various events
 * occur. This utility does not actually get involved in doing anything specific when the activity
 * lifecycle events fire - it just re-broadcasts the activity events as signals to listening modules.
 *
 */
@Singleton
public class ActivityLifecycleService {


    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;


    @Inject
    public ActivityLifecycleService(MainApplication application, SignalFactory signalFactory) {
        // The inner listener holds this service and is never unregistered here, so the service
        // stays reachable as long as the application.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }


    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }


    /**
     * Fires for a resumed activity right after the resumed signal has been dispatched.
     *
     * @return A signal dispatched after an activity has been resumed
     */
    public Signal<Activity> getActivityPostResumedSignal() {
        return _activityPostResumedSignal;
    }


    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }


    public Signal<Activity> getActivityDestroyedSignal() {
        return _activityDestroyedSignal;
    }


    /**
     * Listener to any activity lifecycle events. It fans out signals for the given events.
     */
    private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // savedInstanceState is null when the activity is created fresh rather than restored.
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
        }


        @Override
        public void onActivityStarted(Activity activity) {
            _activityStartedSignal.dispatch(activity);
        }


        @Override
        public void onActivityResumed(Activity activity) {
            _activityResumedSignal.dispatch(activity);
            // Post-resumed fires only after the resumed dispatch call has returned, so its
            // listeners come after resumed has been dispatched.
            _activityPostResumedSignal.dispatch((activity));
        }


        @Override
        public void onActivityPaused(Activity activity) {
            _activityPausedSignal.dispatch(activity);
        }


        @Override
        public void onActivityStopped(Activity activity) {
            _activityStoppedSignal.dispatch(activity);
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, bundle));
        }


        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }
    }


    /**
     * This pairs an activity with its state bundle, because the created and save-instance-state
     * signals each carry a single payload object.
     */
    public static class ActivityBundle {
        public final Activity activity;
        public final Bundle bundle;


        public ActivityBundle(Activity activity, Bundle bundle) {
            this.activity = activity;
            this.bundle = bundle;
        }
    }
}
