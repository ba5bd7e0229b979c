package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the reader's content within a memory budget. Each lifecycle update sums the estimates of
 * the content it is about to load; content past the budget is left outside the window. Running out
 * of memory shrinks the budget and asks for a new lifecycle update.
 */
@Singleton
public class MemoryManager {

    private final ThreadUtils _threadUtils;
    private final SignalFactory.SignalImpl<Void> _lifecycleWindowsInvalidatedSignal;
    private long _budget = Runtime.getRuntime().maxMemory() / 2;
    private long _estimate = 0;

    private final Runnable _invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            _lifecycleWindowsInvalidatedSignal.dispatch(null);
        }
    };

    @Inject
    public MemoryManager(ThreadUtils threadUtils, SignalFactory signalFactory) {
        _threadUtils = threadUtils;
        _lifecycleWindowsInvalidatedSignal = signalFactory.createSignal();
    }

    /**
     * Dispatched on the UI thread when the lifecycle windows need to be worked out again.
     */
    public Signal<Void> getLifecycleWindowsInvalidatedSignal() {
        return _lifecycleWindowsInvalidatedSignal;
    }

    /**
     * Content has changed in a way that changes the lifecycle windows. Posted, so several calls in
     * a row cause one update.
     */
    public void onLifecycleWindowsInvalidated() {
        _threadUtils.postOnUiThread(_invalidateRunnable, 0L, true);
    }

    /**
     * Starts a new sum of estimates for a lifecycle update.
     */
    public synchronized void startEstimate() {
        _estimate = 0;
    }

    /**
     * Adds to the current sum.
     * @return true if the sum is still within the budget
     */
    public synchronized boolean addMemoryEstimate(int bytes) {
        _estimate += bytes;
        return _estimate <= _budget;
    }

    /**
     * Halves the budget, to no less than an eighth of the heap, and asks for a new update.
     */
    public void onOutOfMemory(Overlay overlay, IContentLifecycle.LifecycleState state) {
        synchronized (this) {
            _budget = Math.max(_budget / 2, Runtime.getRuntime().maxMemory() / 8);
        }
        DpsLog.w(DpsLogCategory.MEMORY, "Out of memory loading overlay %s (%s); budget now %d bytes",
                 overlay != null ? overlay.id : null, state, _budget);
        onLifecycleWindowsInvalidated();
    }
}
