package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Fills one cache for a list of folios: it first trims the cache to those folios, then requests
 * through the provider every preview the cache lacks, high priority orientation first. The
 * provider stores what arrives in the cache; the prefetcher only drops its own references.
 */
public class PreviewPrefetcher {
    private final PreviewCache _cache;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final int _portraitWidth;
    private final int _landscapeWidth;
    private final List<Folio> _folios;
    private final Orientation _highPriorityOrientation;
    private final BackgroundExecutor _executor;

    private final List<FolioPreviewProvider.RequestFuture> _pendingFutures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    private boolean _cancelled = false;

    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _futureDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
        @Override
        public void onDispatch(FolioPreviewProvider.RequestFuture future) {
            synchronized (PreviewPrefetcher.this) {
                _pendingFutures.remove(future);
            }
            if (!future.isCancelled()) {
                try {
                    final RefCountedBitmap bitmap = future.get();
                    if (bitmap != null) {
                        bitmap.release();
                    }
                } catch (InterruptedException | ExecutionException e) {
                    DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "[Prefetcher] [%s] unexpected result", future.getDescriptor());
                }
            }
        }
    };

    public PreviewPrefetcher(PreviewCache cache, FolioPreviewProvider previewProvider, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
            int portraitWidth, int landscapeWidth, List<Folio> folios, Orientation highPriorityOrientation, SignalFactory signalFactory,
            BackgroundExecutor executor) {
        _cache = cache;
        _previewProvider = previewProvider;
        _priorityGenerator = priorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _folios = folios;
        _highPriorityOrientation = highPriorityOrientation;
        _executor = executor;
    }

    public void start() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                prefetch();
            }
        });
    }

    /**
     * Cancels the requests still pending; a prefetch still starting stops before its next request.
     */
    public void cancel() {
        final List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this) {
            _cancelled = true;
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_pendingFutures);
        }
        for (FolioPreviewProvider.RequestFuture future : futures) {
            future.cancel(false);
        }
    }

    private void prefetch() {
        final List<Folio> folios;
        synchronized (_folios) {
            folios = new ArrayList<Folio>(_folios);
        }

        try {
            _cache.trimCache(folios);
        } catch (InterruptedException e) {
            return;
        }

        final Orientation lowPriorityOrientation = _highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        for (Orientation orientation : new Orientation[] { _highPriorityOrientation, lowPriorityOrientation }) {
            final int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
            if (width <= 0) {
                continue;
            }

            for (Folio folio : folios) {
                final PreviewDescriptor descriptor = new PreviewDescriptor(folio, orientation, new Dimension(width, 0));
                if (_cache.hasPreview(descriptor)) {
                    continue;
                }

                final FolioPreviewProvider.RequestFuture future = _previewProvider.getPreviewFuture(descriptor, _priorityGenerator.createPriority());
                future.getDoneSignal().add(_futureDoneHandler);
                synchronized (this) {
                    if (_cancelled) {
                        return;
                    }
                    _pendingFutures.add(future);
                }
                _previewProvider.submit(future);
            }
        }
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Prefetcher] requested previews for %d folios", folios.size());
    }
}
