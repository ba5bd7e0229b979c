package au.com.nordario.digital.virginaust.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class PrioritizedTaskSchedulerTest {
	/**
	 * Holds what it is given until the test runs it.
	 */
	private final LinkedList<Runnable> _started = new LinkedList<Runnable>();
	private final Executor _executor = new Executor() {
		@Override
		public void execute(Runnable command) {
			_started.add(command);
		}
	};
	private final List<String> _ran = new ArrayList<String>();

	@Test
	public void startsWaitingTasksSmallestPriorityFirstAndNullLast() {
		final PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
		scheduler.schedule(task("first"), 5);
		scheduler.schedule(task("none"), null);
		scheduler.schedule(task("nine"), 9);
		scheduler.schedule(task("one"), 1);
		scheduler.schedule(task("one again"), 1);

		while (!_started.isEmpty()) {
			_started.poll().run();
		}
		assertEquals(List.of("first", "one", "one again", "nine", "none"), _ran);
	}

	@Test
	public void preemptsALessUrgentRunningTaskOnlyWhenAllowed() {
		final PrioritizedTaskScheduler<Integer> polite = new PrioritizedTaskScheduler<Integer>(_executor, 1);
		final ListenableFutureTask<Void> kept = task("kept");
		polite.schedule(kept, 9);
		polite.schedule(task("waits"), 1);
		assertEquals(1, _started.size());
		_started.clear();

		final PrioritizedTaskScheduler<Integer> preempting = new PrioritizedTaskScheduler<Integer>(_executor, 1,
				PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
		final ListenableFutureTask<Void> preempted = task("preempted");
		preempting.schedule(preempted, 9);
		preempting.schedule(task("urgent"), 1);
		preempting.schedule(task("equal"), 1);

		assertTrue(preempted.isCancelled());
		assertEquals(2, _started.size());
		_started.get(1).run();
		assertEquals(List.of("urgent"), _ran);
		assertTrue(!kept.isCancelled());
	}

	@Test
	public void cancelAllCancelsWaitingAndRunningTasks() {
		final PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
		final ListenableFutureTask<Void> running = task("running");
		final ListenableFutureTask<Void> waiting = task("waiting");
		scheduler.schedule(running, 1);
		scheduler.schedule(waiting, 2);

		scheduler.cancelAll();

		assertTrue(running.isCancelled());
		assertTrue(waiting.isCancelled());
	}

	private ListenableFutureTask<Void> task(final String name) {
		return ListenableFutureTask.create(new Runnable() {
			@Override
			public void run() {
				_ran.add(name);
			}
		}, null);
	}
}
