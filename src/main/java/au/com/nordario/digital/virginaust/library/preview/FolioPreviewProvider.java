/*
 * Serves folio preview bitmaps by handing callers RequestFuture objects, which submit attaches to
 * a single RequestFulfiller per PreviewDescriptor, held in a concurrent map. A future is completed
 * through setFinalResult. When a fulfiller signals done, its handler takes it out of the map. If
 * the result matches the configured width, and the folio is listed for memory or disk caching, the
 * handler copies the bitmap into that cache on a background thread. Synchronized setters hold the
 * prefetch configuration, and every change cancels and rebuilds the prefetchers on the same
 * monitor.
 */
package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProvider {
    //Injected.
    FolioPreviewProviderDependencyFactory _dependencyFactory;
    SignalFactory _signalFactory;
    BackgroundExecutor _executor;

    //Cache.
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;

    //Remote provider.
    private final PreviewProvider _remoteProvider;

    //Schedulers.
    private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;

    //Prefetchers.
    private PreviewPrefetcher _memoryCachePrefetcher;
    private PreviewPrefetcher _diskCachePrefetcher;

    /**
     * Null until a setter runs; while null, finished previews are never copied into the matching
     * cache and the prefetcher is not started.
     */
    private List<Folio> _foliosToCacheInMemory = null;
    private List<Folio> _foliosToCacheOnDisk = null;
    /**
     * Zero means no width is configured; descriptorMatchesCurrentConfiguration compares descriptor
     * widths against these values.
     */
    private int _portraitWidth = 0;
    private int _landscapeWidth = 0;
    private Orientation _highPriorityOrientation = null;

    /**
     * Runs when a fulfiller finishes. The two-argument remove deletes the map entry only while it
     * still points at this fulfiller, so a newer fulfiller for the same descriptor stays in place.
     */
    private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler = new Signal.Handler<RequestFulfiller.Result>() {
        @Override
        public void onDispatch(RequestFulfiller.Result data) {
            final RequestFulfiller fulfiller = data.fulfiller;
            final PreviewDescriptor preview = fulfiller.getDescriptor();

            //Remove from fulfiller map.
            fulfiller.getDoneSignal().remove(this);
            _descriptorToFulfillerMap.remove(preview, fulfiller);

            //Cache the preview.
            RefCountedBitmap resultBitmap = data.previewBitmap;
            if(resultBitmap != null) {
                // Holds a reference across the checks below. cacheInBackgroundThread takes its own
                // reference, so the release at the end does not free a bitmap that is still queued
                // for caching.
                resultBitmap.retain();

                // Locks the same monitor as the setters, so the folio lists and widths cannot
                // change between the configuration check and the cache calls.
                synchronized (FolioPreviewProvider.this) {
                    //If the preview does not match the current configuration we don't bother caching.
                    if(descriptorMatchesCurrentConfiguration(preview)) {
                        if(_foliosToCacheInMemory != null && _foliosToCacheInMemory.contains(preview.folio)) {
                            cacheInBackgroundThread(resultBitmap, preview, _memoryCache);
                        }

                        if(_foliosToCacheOnDisk != null && _foliosToCacheOnDisk.contains(preview.folio)) {
                            cacheInBackgroundThread(resultBitmap, preview, _diskCache);
                        }
                    }
                }

                resultBitmap.release();
            }

        }
    };

    /**
     * Only cancelled futures are handled: they are dropped from whichever fulfiller is currently
     * mapped for their descriptor. If no fulfiller is mapped, nothing happens.
     */
    private Signal.Handler<RequestFuture> _requestFutureCleanupHandler = new Signal.Handler<RequestFuture>() {
        @Override
        public void onDispatch(RequestFuture data) {
            if(data.isCancelled()) {
                final RequestFulfiller fulfiller = _descriptorToFulfillerMap.get(data.getDescriptor());

                if(fulfiller != null) {
                    fulfiller.removeRequestFuture(data);
                }
            }
        }
    };

    /**
     * Holds at most one fulfiller per descriptor; submit enforces this with putIfAbsent.
     */
    private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap = new ConcurrentHashMap<>();

    @Inject
    FolioPreviewProvider(FolioPreviewProviderDependencyFactory dependencyFactory, SignalFactory signalFactory,
            BackgroundExecutor executor) {
        //Set injected.
        this._dependencyFactory = dependencyFactory;
        this._signalFactory = signalFactory;
        this._executor = executor;

        //Create cache.
        this._memoryCache = dependencyFactory.createMemoryCache();
        this._diskCache = dependencyFactory.createDiskCache();

        //Create remote provider.
        this._remoteProvider = dependencyFactory.createRemotePreviewProvider();

        //Create schedulers.
        this._remoteLoadScheduler = new PrioritizedTaskScheduler<>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        this._diskLoadScheduler = new PrioritizedTaskScheduler<>(_executor, 2, PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
    }

    /**
     * Creating the future starts no work; it has to be passed to submit to be attached to a
     * fulfiller.
     */
    public RequestFuture getPreviewFuture(PreviewDescriptor descriptor, PreviewLoadPriority priority) {
        return new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
    }

    /**
     * Loops until the future is accepted. Example: threads A and B submit the same descriptor. If
     * A's putIfAbsent wins, B gets A's fulfiller back, discards its own and retries, then finds
     * A's fulfiller in the map. If addRequestFuture refuses because the fulfiller already
     * finished, the loop looks the descriptor up again until the done handler has removed that
     * fulfiller and a new one can be created.
     */
    public void submit(RequestFuture requestFuture) {
        //Add the cleanup listener.
        requestFuture.getDoneSignal().add(_requestFutureCleanupHandler);

        //Get the preview.
        final PreviewDescriptor preview = requestFuture.getDescriptor();
        RequestFulfiller fulfiller = null;
        boolean requestAdded = false;

        while (!requestAdded) {
            //First we get any current fulfiller from the map.
            while (fulfiller == null) {
                fulfiller = _descriptorToFulfillerMap.get(preview);
                if(fulfiller == null) {
                    //If there is none, we create a new fulfiller.
                    fulfiller = new RequestFulfiller(preview, _memoryCache, _diskCache, _remoteProvider, _diskLoadScheduler, _remoteLoadScheduler, _signalFactory);
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].", android.os.Process.myTid(),
                            preview, System.identityHashCode(fulfiller));
                    //Add a cleanup listener which removes the fulfiller from the map.
                    fulfiller.getDoneSignal().add(_fulfillerDoneHandler);

                    //We attempt to add the new fulfiller to the map. We can only have one per preview.
                    final RequestFulfiller previousFulfiller = _descriptorToFulfillerMap.putIfAbsent(preview, fulfiller);
                    if(previousFulfiller != null) {
                        //If another fulfiller got added in before we could, we scrap this one and start over.
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.",
                                android.os.Process.myTid(), preview, System.identityHashCode(previousFulfiller));
                        // The discarded fulfiller never entered the map, so its handler is
                        // detached to keep it from triggering removal or caching.
                        fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
                        fulfiller = null;
                    }
                } else {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.", android.os.Process.myTid(), preview,
                            System.identityHashCode(fulfiller));
                }
            }

            //Now we try to add the new future.
            requestAdded = fulfiller.addRequestFuture(requestFuture);
            if (!requestAdded) {
                //Try again!
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                        "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.",
                        android.os.Process.myTid(), preview, System.identityHashCode(fulfiller));
                // Clearing the local variable sends the outer loop back to the map lookup instead
                // of retrying the finished fulfiller.
                fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
                fulfiller = null;
            } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].", android.os.Process.myTid(), preview,
                        System.identityHashCode(fulfiller));
            }
        }

    }

    //Preview Prefetching Configuration.
    public synchronized void setHighPriorityPrefetchingOrientation(Orientation orientation) {
        //This is used to determine if we should start prefetching previews. When it is set the prefetchers are started.
        _highPriorityOrientation = orientation;

        //Reset.
        resetBothPrefetchers();
    }

    public synchronized void setPortraitWidthToCache(int portraitWidth) {
        // Resets when the width changes, or whenever the stored width is 0, even if the new value
        // is also 0. For example, 768 to 768 does nothing, while 768 to 1024 restarts both
        // prefetchers.
        if(_portraitWidth == 0 || _portraitWidth != portraitWidth) {
            this._portraitWidth = portraitWidth;

            //Reset.
            resetBothPrefetchers();
        }
    }

    public synchronized void setFoliosToCacheInMemory(List<Folio> mightBeDisplayedFolios) {
        // synchronizedList wraps the caller's list without copying it, so later changes the caller
        // makes to that list are visible here and to the prefetcher.
        this._foliosToCacheInMemory = Collections.synchronizedList(mightBeDisplayedFolios);

        resetMemoryPrefetcher();
    }

    public synchronized void setFoliosToCacheOnDisk(List<Folio> mightBeDisplayedFolios) {
        this._foliosToCacheOnDisk = Collections.synchronizedList(mightBeDisplayedFolios);

        resetDiskPrefetcher();
    }

    /**
     * Only the memory list is emptied; the disk list is kept, but both prefetchers are cancelled.
     * The memory cache is then trimmed against the now-empty list, and an interruption silently
     * abandons the trim.
     */
    public synchronized void stopCachingAndClearMemoryCache() {
        this._foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
        if(_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }

        if(_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }

        try {
            _memoryCache.trimCache(_foliosToCacheInMemory);
        } catch (InterruptedException ignored) {}
    }

    //Helper to reset memory prefetcher.
    private synchronized void resetMemoryPrefetcher() {
        if(_memoryCachePrefetcher != null) {
            _memoryCachePrefetcher.cancel();
        }

        // Prefetching starts only when an orientation is set, the memory folio list is non-empty
        // and at least one width is positive. Otherwise the old prefetcher simply stays cancelled.
        if(_highPriorityOrientation != null && _foliosToCacheInMemory != null && !_foliosToCacheInMemory.isEmpty() && ((_portraitWidth > 0) || (_landscapeWidth > 0))) {
            _memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_memoryCache, FolioPreviewProvider.this,
                    new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE), _portraitWidth, _landscapeWidth,
                    _foliosToCacheInMemory, _highPriorityOrientation);
            _memoryCachePrefetcher.start();
        }
    }

    //Helper to reset disk prefetcher.
    private synchronized void resetDiskPrefetcher() {
        if(_diskCachePrefetcher != null) {
            _diskCachePrefetcher.cancel();
        }

        // Same start conditions as the memory prefetcher, applied to the disk list.
        if(_highPriorityOrientation != null && _foliosToCacheOnDisk != null && !_foliosToCacheOnDisk.isEmpty() && ((_portraitWidth > 0) || (_landscapeWidth > 0))) {
            _diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(_diskCache, FolioPreviewProvider.this,
                    new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.DISK_PRE_CACHE), _portraitWidth, _landscapeWidth,
                    _foliosToCacheOnDisk, _highPriorityOrientation);
            _diskCachePrefetcher.start();
        }
    }

    //Helper to reset disk & memory prefetchers.
    private synchronized void resetBothPrefetchers() {
        resetMemoryPrefetcher();
        resetDiskPrefetcher();
    }

    //Helper to determine if the current configuration matches a given descriptor.
    private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor) {
        // && binds tighter than ||, so this reads as (portrait and portrait width matches) or
        // (landscape and landscape width matches). For example, a portrait descriptor 768 wide
        // matches only when _portraitWidth is 768.
        return descriptor.orientation == Orientation.PORTRAIT && descriptor.dimensions.width == _portraitWidth ||
                descriptor.orientation == Orientation.LANDSCAPE && descriptor.dimensions.width == _landscapeWidth;
    }

    //Helper to cache a bitmap in a background thread.
    private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap, final PreviewDescriptor previewDescriptor, final PreviewCache cache) {
        // Retained before queuing and released in done(). FutureTask calls done() on normal
        // completion, on exception and on cancellation, so the reference is dropped however the
        // task ends.
        bitmap.retain();
        _executor.execute(new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                cache.cachePreview(bitmap, previewDescriptor);
                return null;
            }
        }) {
            @Override
            protected void done() {
                bitmap.release();
            }
        });
    }

    /**
     * A FutureTask whose callable only returns a preset bitmap. Completion comes from
     * setFinalResult rather than from executing a load, and done() announces completion on the
     * future's signal.
     */
    public static class RequestFuture extends FutureTask<RefCountedBitmap> {
        private volatile RequestCallable _callable;
        private final PreviewDescriptor _descriptor;
        private final PreviewLoadPriority _priority;
        private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

        RequestFuture(RequestCallable callable, PreviewDescriptor preview, PreviewLoadPriority priority, SignalFactory signalFactory) {
            super(callable);

            this._callable = callable;
            this._descriptor = preview;
            this._priority = priority;
            this._doneSignal = signalFactory.createSignal();
        }

        /**
         * Stores the value and then runs the task on the calling thread. If the future is already
         * cancelled or done, FutureTask.run does nothing. It must be called at most once, because
         * the callable reference is cleared afterwards.
         */
        public void setFinalResult(RefCountedBitmap refCountedBitmap) {
            this._callable.setFinalResult(refCountedBitmap);
            this.run();
            this._callable = null;
        }

        public PreviewLoadPriority getPriority() {
            return _priority;
        }

        public PreviewDescriptor getDescriptor() {
            return _descriptor;
        }

        public Signal<RequestFuture> getDoneSignal() {
            return _doneSignal;
        }

        /**
         * Dispatches only after FutureTask has set its final state, so listeners such as the
         * cleanup handler see the correct isCancelled result.
         */
        @Override
        protected void done() {
            super.done();
            _doneSignal.dispatch(this);
        }
    }

    static class RequestCallable implements Callable<RefCountedBitmap> {
        /**
         * Volatile so that a value set on one thread is visible when call runs on another.
         */
        private volatile RefCountedBitmap _refCountedBitmap = null;

        @Override
        public RefCountedBitmap call() throws Exception {
            return _refCountedBitmap;
        }

        public void setFinalResult(RefCountedBitmap refCountedBitmap) {
            _refCountedBitmap = refCountedBitmap;
        }
    }
}
