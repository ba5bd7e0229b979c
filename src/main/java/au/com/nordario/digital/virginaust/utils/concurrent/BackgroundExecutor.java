package au.com.nordario.digital.virginaust.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Simple wrapper around {@link Executors#newCachedThreadPool()}. It's an {@link Executor}, so it can be used
 * to execute runnables in parallel.
 * 
 */
@Singleton
public class BackgroundExecutor implements Executor {

	private Executor _instance;

	@Inject
	public BackgroundExecutor() {
		// A cached pool makes threads on demand and reuses idle ones, so runnables never wait for
		// a free thread. Threads are named "BackgroundExecutor-Thread-0", "-Thread-1", and so on.
		_instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
	}

	/**
	 * Queue the {@link Runnable} to be executed asynchronously on this executor's thread pool.
	 */
	@Override
	public void execute(Runnable runnable) {
		_instance.execute(runnable);
	}
}
