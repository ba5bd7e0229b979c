package au.com.nordario.digital.virginaust.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Not-really-a-singleton singleton utility class to do common threading stuff.
 * 
 * 
 */
@Singleton
public class ThreadUtils {

	/**
	 * Bound once to the main looper, so every post lands on the UI thread whichever thread calls.
	 */
	private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Simple helper thread method that returns a fresh {@link ThreadFactory} given the
	 * name of the class (or anything, really), which the resulting thread will be named.
	 * 
	 * @param simpleClassName The name of the class to be used for naming the thread
	 * 
	 * @return a new {@link ThreadFactory} object
	 */
	public static ThreadFactory getNamedThreadFactory(final String simpleClassName) {
		return new ThreadFactory() {

			// Each factory numbers its threads from 0, e.g. "BackgroundExecutor-Thread-0", then
			// "-Thread-1".
			private int count = 0;

			@Override
			public Thread newThread(Runnable runnable) {
				// The default factory supplies non-daemon, normal-priority threads. Only the name
				// is replaced.
				Thread thread = Executors.defaultThreadFactory().newThread(runnable);
				thread.setName(simpleClassName + "-Thread-" + count++);
				return thread;
			}
		};
	}

	@Inject
	public ThreadUtils() {
	}

	/**
	 * @return true if the current Thread is the application's main thread.
	 */
	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Run the passed in runnable immediately if current thread is UI thread, post it to
	 * the UI thread's event queue if not.
	 * 
	 * @param runnable The {@link Runnable} to be run on the UI thread.
	 */
	public void runOnUiThread(Runnable runnable) {
		// On the UI thread the runnable runs before this returns. From other threads it runs
		// later, after whatever is already queued.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			runnable.run();
		} else {
			_uiHandler.post(runnable);
		}
	}

	/**
	 * Post a Runnable to the UI thread's event queue (safe to call from any thread).
	 * The Runnable is always posted, even when called from the UI thread.
	 *
	 * @param runnable The {@link Runnable} object to be run in the UI thread.
	 * @param delayInMilliseconds The number of milliseconds in which to delay the running
	 * of this runnable. Pass 0 for dispatch as soon as possible.
	 * @param cancelPendingWithSameKey Pass <code>true</code> to first remove any pending posts
	 * of the same Runnable (see {@link Handler#removeCallbacks(Runnable)}), or <code>false</code>
	 * to queue this task even if it is already pending.
	 */
	public void postOnUiThread(Runnable runnable, final long delayInMilliseconds, final boolean cancelPendingWithSameKey) {
		// Removing first means that, with true, this post is the only pending one for the runnable
		// on this handler.
		if (cancelPendingWithSameKey) {
			_uiHandler.removeCallbacks(runnable);
		}
		// A delay of zero or less posts without delay.
		if (delayInMilliseconds > 0) {
			_uiHandler.postDelayed(runnable, delayInMilliseconds);
		} else {
			_uiHandler.post(runnable);
		}
	}

	/**
	 * Queue a Runnable on the thread associated with the passed in view.
	 *
	 * @param view The {@link View} object for which we want to post to that thread.
	 * @param runnable The {@link Runnable} object to be run in the specified view's thread.
	 */
	public void post(View view, Runnable runnable) {
		view.post(runnable);
	}

	/**
	 * Removes pending posts of this runnable from the UI handler. A run already in progress is not
	 * stopped.
	 */
	public void removeUiThreadRunnable(Runnable runnable) {
		_uiHandler.removeCallbacks(runnable);

	}
}
