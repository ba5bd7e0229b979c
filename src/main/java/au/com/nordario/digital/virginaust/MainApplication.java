/*
 * Application subclass that builds the Dagger object graph at startup and exposes it, the
 * application context and the current activity through static accessors. onCreate stores the
 * context and the instance before init, so objects created during graph setup can already reach
 * them. init then injects statics, runs the viewer upgrade and creates the analytics start/close
 * monitor.
 */
package au.com.nordario.digital.virginaust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import au.com.nordario.digital.virginaust.analytics.AnalyticsAppStartCloseMonitor;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.persistence.UpgradeHelper;
import au.com.nordario.digital.virginaust.utils.Version;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application {
	public static final Version VIEWER_VERSION = new Version(32, 5, 6);
	public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);
	private static Context _context;
	private static MainApplication _application;
	private static Activity _currentActivity;

	private ObjectGraph _graph;

	@Override
	public void onCreate() {
		_context = getApplicationContext();
		_application = this;

		init();
		super.onCreate();
	}

	protected void init() {
		_graph = ObjectGraph.create(getModules().toArray());
		_graph.injectStatics();

        getApplicationGraph().get(UpgradeHelper.class).upgradeViewer();

        // Watches the activities from the first one on, to track the app's start and close.
        getApplicationGraph().get(AnalyticsAppStartCloseMonitor.class);
	}

    protected List<Object> getModules() {
		// Subclasses can override this to supply other modules; the default list holds only
		// ApplicationModule built with this application.
		return Arrays.asList((Object) new ApplicationModule(this));
	}

	public static Context getAppContext() {
		return _context;
	}

	public static Activity getCurrentActivity() {
		return _currentActivity;
	}
	/**
	 * Keeps a static reference to the given activity until another call replaces it.
	 */
	public static void setCurrentActivity(Activity activity) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);
		_currentActivity = activity;
	}

	public static MainApplication getApplication() {
		return _application;
	}

	public static String getResourceString(int id){
		return getAppContext().getResources().getString(id);
	}

	public ObjectGraph getApplicationGraph() {
		return _graph;
	}
}
