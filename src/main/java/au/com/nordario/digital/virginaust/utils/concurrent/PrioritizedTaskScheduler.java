package au.com.nordario.digital.virginaust.utils.concurrent;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A {@link TaskScheduler} whose waiting tasks start in order of priority: the smallest priority
 * (by compareTo) first, tasks of equal priority in the order scheduled, null priorities last.
 * <p>
 * With {@link PreemptionOptions#ALLOWED}, a task scheduled while every slot is busy cancels the
 * running task of the largest priority, if that one is larger than its own, and takes its slot.
 * </p>
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>> extends TaskScheduler {
	public enum PreemptionOptions {
		ALLOWED, NOT_ALLOWED
	}

	private final PreemptionOptions _preemptionOptions;
	private final PriorityBlockingQueue<Runnable> _waiting;
	private long _sequence = 0;

	public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks) {
		this(executor, maxSimultaneousTasks, PreemptionOptions.NOT_ALLOWED);
	}

	public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, PreemptionOptions preemptionOptions) {
		this(executor, new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Runnable a, Runnable b) {
				return ((PrioritizedTask) a).compareTo((PrioritizedTask) b);
			}
		}), maxSimultaneousTasks, preemptionOptions);
	}

	private PrioritizedTaskScheduler(Executor executor, PriorityBlockingQueue<Runnable> queue, int maxSimultaneousTasks,
			PreemptionOptions preemptionOptions) {
		super(executor, queue, maxSimultaneousTasks);
		_waiting = queue;
		_preemptionOptions = preemptionOptions;
	}

	/**
	 * Runs the task when its turn comes. A task cancelled before then is skipped.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void schedule(ListenableFutureTask<?> task, P priority) {
		final PrioritizedTask scheduled = new PrioritizedTask(task, priority, _sequence++);
		schedule(scheduled);

		if (_preemptionOptions == PreemptionOptions.ALLOWED && _waiting.contains(scheduled) && !isPaused()) {
			PrioritizedTask victim = null;

			for (Runnable running : getRunningTasks()) {
				if (victim == null || ((PrioritizedTask) running).compareTo(victim) > 0) {
					victim = (PrioritizedTask) running;
				}
			}

			if (victim != null && victim.compareTo(scheduled) > 0) {
				// Frees the slot at once; the next task by priority (this one) takes it.
				cancel(victim);
				victim._task.cancel(true);
			}
		}
	}

	/**
	 * Also cancels the scheduled tasks themselves, waiting or running, so their listeners learn of it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized void cancelAll() {
		final List<Runnable> tasks = new ArrayList<Runnable>(_waiting);
		tasks.addAll(getRunningTasks());

		super.cancelAll();

		for (Runnable task : tasks) {
			((PrioritizedTask) task)._task.cancel(true);
		}
	}

	private class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
		final ListenableFutureTask<?> _task;
		final P _priority;
		final long _sequence;

		PrioritizedTask(ListenableFutureTask<?> task, P priority, long sequence) {
			_task = task;
			_priority = priority;
			_sequence = sequence;
		}

		@Override
		public void run() {
			_task.run();
		}

		@Override
		public int compareTo(PrioritizedTask other) {
			int result;

			if (_priority == null || other._priority == null) {
				result = (_priority == null ? 1 : 0) - (other._priority == null ? 1 : 0);
			}
			else {
				result = _priority.compareTo(other._priority);
			}
			return result != 0 ? result : Long.compare(_sequence, other._sequence);
		}
	}
}
