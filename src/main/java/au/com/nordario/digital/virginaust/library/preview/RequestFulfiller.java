package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Loads one preview for every request future waiting on it: from the memory cache at once, else
 * from the disk cache, else from the remote provider, each load scheduled at the best priority of
 * the waiting requests. It finishes once, when the preview is found or all requests are cancelled;
 * after that it takes no more requests.
 */
public class RequestFulfiller {

    /**
     * What a fulfiller ended with. previewBitmap is null when nothing was found or all requests
     * were cancelled; listeners that keep it must retain it.
     */
    public static class Result {
        public final RequestFulfiller fulfiller;
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap) {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    private final List<FolioPreviewProvider.RequestFuture> _requestFutures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    private boolean _started = false;
    private boolean _done = false;
    private final CountDownLatch _doneDispatched = new CountDownLatch(1);
    private PreviewLoadPriority _priority = null;

    /**
     * The load scheduled now, and whether it has begun running; an unstarted load is rescheduled
     * when a better priority arrives.
     */
    private ListenableFutureTask<Void> _task = null;
    private boolean _taskRunning = false;

    public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache, PreviewProvider remoteProvider,
            PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler, PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
            SignalFactory signalFactory) {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskLoadScheduler = diskLoadScheduler;
        _remoteLoadScheduler = remoteLoadScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    public PreviewDescriptor getDescriptor() {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal() {
        return _doneSignal;
    }

    /**
     * @return false if this fulfiller has already finished and the future was not taken; the done
     *         signal has been dispatched by then, so the provider no longer maps to this fulfiller
     */
    public boolean addRequestFuture(FolioPreviewProvider.RequestFuture requestFuture) {
        boolean taken = false;
        boolean first = false;
        ListenableFutureTask<Void> reprioritized = null;
        synchronized (this) {
            if (!_done) {
                taken = true;
                _requestFutures.add(requestFuture);
                first = !_started;
                _started = true;

                if (first) {
                    _priority = requestFuture.getPriority();
                } else if (requestFuture.getPriority().compareTo(_priority) < 0) {
                    _priority = requestFuture.getPriority();
                    if (_task != null && !_taskRunning) {
                        reprioritized = _task;
                    }
                }
            }
        }

        if (!taken) {
            Uninterruptibles.awaitUninterruptibly(_doneDispatched);
            return false;
        }

        // The listener of the cancelled load schedules it again at the new priority.
        if (reprioritized != null) {
            reprioritized.cancel(false);
        }

        if (first) {
            RefCountedBitmap bitmap = null;
            try {
                bitmap = _memoryCache.getPreview(_descriptor);
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Request Fulfiller] [%s] memory load failed", _descriptor);
            }
            if (bitmap != null) {
                finish(bitmap);
            } else {
                scheduleLoad(false);
            }
        }
        return true;
    }

    /**
     * Removing the last waiting future ends the fulfiller without a preview.
     */
    public void removeRequestFuture(FolioPreviewProvider.RequestFuture requestFuture) {
        final ListenableFutureTask<Void> task;
        synchronized (this) {
            _requestFutures.remove(requestFuture);
            if (!_requestFutures.isEmpty() || _done) {
                return;
            }
            _done = true;
            task = _task;
        }
        if (task != null) {
            task.cancel(true);
        }
        _doneSignal.dispatch(new Result(this, null));
        _doneDispatched.countDown();
    }

    /**
     * Never called holding this: a scheduler may cancel a task, and so call its listener, while
     * holding its own lock.
     */
    private void scheduleLoad(final boolean remote) {
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                load(remote);
                return null;
            }
        });
        task.addListener(new Runnable() {
            @Override
            public void run() {
                final boolean again;
                synchronized (RequestFulfiller.this) {
                    // A load cancelled by a priority change or preempted by its scheduler runs again.
                    again = task == _task && task.isCancelled() && !_done;
                }
                if (again) {
                    scheduleLoad(remote);
                }
            }
        }, MoreExecutors.directExecutor());

        final PreviewLoadPriority priority;
        synchronized (this) {
            if (_done) {
                return;
            }
            _task = task;
            _taskRunning = false;
            priority = _priority;
        }
        (remote ? _remoteLoadScheduler : _diskLoadScheduler).schedule(task, priority);
    }

    private void load(boolean remote) {
        synchronized (this) {
            if (_done) {
                return;
            }
            _taskRunning = true;
        }

        RefCountedBitmap bitmap = null;
        try {
            bitmap = remote ? _remoteProvider.getPreview(_descriptor) : _diskCache.getPreview(_descriptor);
        } catch (Exception e) {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Request Fulfiller] [%s] %s load failed", _descriptor, remote ? "remote" : "disk");
        }

        if (bitmap == null && !remote) {
            scheduleLoad(true);
        } else {
            finish(bitmap);
        }
    }

    /**
     * Hands a reference to each waiting future, dispatches the done signal, then drops this
     * fulfiller's own reference. Only the first call counts.
     */
    private void finish(RefCountedBitmap bitmap) {
        final List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this) {
            if (_done) {
                if (bitmap != null) {
                    bitmap.release();
                }
                return;
            }
            _done = true;
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_requestFutures);
            _requestFutures.clear();
        }

        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Request Fulfiller] [%s] done, found: %b, requests: %d", _descriptor, bitmap != null, futures.size());

        for (FolioPreviewProvider.RequestFuture future : futures) {
            if (bitmap != null) {
                bitmap.retain();
            }
            future.setFinalResult(bitmap);
            // A future cancelled before it ran never takes its reference.
            if (bitmap != null && future.isCancelled()) {
                bitmap.release();
            }
        }

        _doneSignal.dispatch(new Result(this, bitmap));
        _doneDispatched.countDown();

        if (bitmap != null) {
            bitmap.release();
        }
    }
}
