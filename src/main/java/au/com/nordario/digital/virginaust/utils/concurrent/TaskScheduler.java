package au.com.nordario.digital.virginaust.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * Utility class which will schedule runnables in background on a threadpool. Tasks submitted are executed
 * in order, but will run simultaneously if possible (depending on the size of the threadpool/executor).
 * <p>
 * Unlike a normal {@link java.util.concurrent.ExecutorService}, the scheduler can also be paused and resumed
 * temporarily, so as not to use the required processor and memory resources at an inconvenient time.
 * </p>
 * <p>
 * Implementation notes - a task will <b>only</b> be held back when it is about to begin execution. Tasks
 * already running will not be paused, since pausing does not interrupt running tasks.
 * </p>
 */
public class TaskScheduler {

	/**
	 * These runnables count against the capacity limit. An entry is added when a task starts and
	 * removed when its future completes.
	 */
	private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
	private boolean _isPaused = false;

	/**
	 * This is where we actually schedule the jobs to run in parallel - the threadpool executor
	 * simply schedules execution of a normal {@link Runnable}, and handles its own threadpool,
	 * so we don't need to.
	 */
	private final Executor _executor;

	/**
	 * Holds the "waiting" queue of tasks to be completed - i.e. those paused and waiting to run, or
	 * those which haven't started running yet.
	 * <p>
	 * Tasks are added without blocking; a full queue throws an {@link IllegalStateException}.
	 * </p>
	 */
	private final BlockingQueue<Runnable> _queue;

	/**
	 * The maximum number of simultaneous tasks which can run at a time.
	 */
	private final int _maxSimultaneousTasks;

	/**
	 * Links each running original runnable to the future which wraps it, so that the
	 * task can be cancelled later.
	 */
	private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<Runnable, ListenableFuture<Void>>();

	/**
	 * The queue's own bound sets how many waiting tasks fit, because add throws once it is full. A
	 * limit below 1 would let no task ever start.
	 */
	TaskScheduler(Executor executor, BlockingQueue<Runnable> queue, int maxSimultaneousTasks) {
		if(maxSimultaneousTasks < 1) {
			throw new IllegalArgumentException("Must be able to run at least 1 task!");
		}

		_executor = executor;
		_queue = queue;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}

	/**
	 * Runs the task right away if there is capacity and the scheduler is not paused, otherwise
	 * adds it to the waiting queue.
	 * <p>
	 * Normal note about anonymous runnables applies here, if you use an anonymous runnable, and it has
	 * a reference to an Activity (for example), that Activity will be leaked for the duration of the
	 * Runnable.
	 * </p>
	 */
	public synchronized void schedule(Runnable runnable) {

		// A paused scheduler queues work even when it has spare capacity. Queued tasks start again
		// only after resume.
		if(hasCapacityToRun() && !_isPaused) {
			// We can start the job right now!
			ListenableFutureTask<Void> task = wrap(runnable);
			// Entries are recorded before execute. An executor that runs the task inline fires the
			// completion listener inside execute, and the listener must find them to remove.
			_taskToWrapper.put(runnable, task);
			_runningTasks.add(runnable);
			_executor.execute(task);
		} else {
			// Executor's full or paused - put it into the queue.
			_queue.add(runnable);
		}
	}

	/**
	 * Starts a previously paused scheduler. If its currently running, does nothing.
	 */
	public synchronized void resume() {
		// Queued tasks are started here until capacity is full. Further queued tasks start one per completion.
		if(_isPaused) {
			_isPaused = false;
			while(!_isPaused && hasCapacityToRun() && !_queue.isEmpty()) {
				runNextTask();
			}
		}
	}

	/**
	 * Pauses the scheduler. If its already paused, does nothing.
	 */
	public synchronized void pause() {
		// Tasks already running keep going, but while paused their completion no longer pulls from
		// the queue.
		_isPaused = true;
	}

	/**
	 * Returns <code>true</code> if the scheduler is currently paused, <code>false</code> if it is not.
	 * @return <code>true</code> if the scheduler is currently paused, <code>false</code> if it is not.
	 */
	public synchronized boolean isPaused() {
		return _isPaused;
	}

	/**
	 * Cancels a previously started task, interrupting it if it is running. Tasks still waiting
	 * in the queue are not affected.
	 */
	public synchronized void cancel(Runnable runnable) {
		// Only started tasks have a future. cancel(true) fires the completion listener, which
		// removes the task and may start the next queued one.
		ListenableFuture<Void> future = _taskToWrapper.get(runnable);
		if(future != null) {
			future.cancel(true);
		}
	}

	/**
	 * Clears the waiting queue and cancels all running tasks.
	 * @see {@link #cancel(Runnable)}
	 */
	public synchronized void cancelAll() {
		// The queue is cleared first, so the completion listeners fired by each cancel below find
		// nothing to start.
		_queue.clear();

		Iterator<Runnable> iterator = _runningTasks.iterator();
		while(iterator.hasNext()) {
			Runnable task = iterator.next();
			ListenableFuture<Void> future = _taskToWrapper.get(task);

			// Removed through the iterator before cancelling. The listener runs on this thread
			// during cancel and removes the task from the same set, which would otherwise break
			// the iteration. Its later remove is then a no-op.
			iterator.remove();
			future.cancel(true);
		}
	}

	/**
	 * Returns a copy of the currently running set of tasks, so it can be iterated over without
	 * being concerned about concurrent modification.
	 */
	synchronized Set<Runnable> getRunningTasks() {
		return new LinkedHashSet<Runnable>(_runningTasks);
	}

	/**
	 * Returns <code>true</code> if there is room to schedule another task, of <code>false</code>
	 * if the max simultaneous task count has been reached.
	 * @return <code>true</code> if there is room to schedule another task, of <code>false</code>
	 * if the max simultaneous task count has been reached.
	 */
	synchronized boolean hasCapacityToRun() {
		return  _runningTasks.size() < _maxSimultaneousTasks;
	}

	/**
	 * Called when a task completes. Always run since we register a listener.
	 */
	private synchronized void onTaskComplete(Runnable runnable) {
		// Remove the task from the running set:
		_taskToWrapper.remove(runnable);
		_runningTasks.remove(runnable);

		// Continue running tasks in the queue (if possible):
		runNextTask();
	}

	/**
	 * Wraps the runnable in a future, which has a {@link Runnable} listener to handle its
	 * completion, whether it finished normally, failed or was cancelled.
	 */
	private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
		ListenableFutureTask<Void> future = ListenableFutureTask.create(task, null);
		// The same-thread executor runs the listener on whichever thread completes or cancels the
		// future. That can be a pool thread, or the caller of cancel.
		future.addListener(new Runnable() {

			@Override
			public void run() {
				onTaskComplete(task);
			}
		}, MoreExecutors.directExecutor());
		return future;
	}

	private synchronized void runNextTask() {
		if(!_isPaused) {
			// If no slot is free, schedule puts the polled runnable back into the queue.
			Runnable runnable = _queue.poll();
			if(runnable != null) {
				schedule(runnable);
			}
		}
	}
}
