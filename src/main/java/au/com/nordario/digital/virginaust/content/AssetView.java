package au.com.nordario.digital.virginaust.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegate;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Shows one asset, rendered by its renderer at the view's size while the view is in view or near,
 * and dropped once outside the lifecycle window. A viewport-scalable renderer only renders the
 * visible part of the asset while the content is zoomed in.
 */
public class AssetView extends View implements IContent, IScalableContent {

    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;

    private final Asset _asset;
    private final AbstractRenderer _renderer;
    protected final ContentLifecycleDelegate _lifecycleDelegate;

    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _drawRect = new Rect();
    private final Rect _viewport = new Rect();
    private float _viewportScale = 1f;

    private RefCountedBitmap _bitmap = null;
    private ListenableFuture<RefCountedBitmap> _pendingRender = null;
    private boolean _loadWanted = false;
    private boolean _rendererUsed = false;

    private final Executor _uiExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            _threadUtils.runOnUiThread(runnable);
        }
    };

    public AssetView(Context context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType,
                     SignalFactory signalFactory) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (asset == null || renderer == null) {
            throw new IllegalArgumentException("Asset and renderer must not be null");
        }
        _asset = asset;
        _renderer = renderer;

        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                load();
            }

            @Override
            public void onNear(int pageOffset, WindowLocation windowLocation) {
                super.onNear(pageOffset, windowLocation);
                load();
            }

            @Override
            public void onOutside() {
                super.onOutside();
                unload();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                unload();
            }
        };
    }

    private void load() {
        _loadWanted = true;
        startRender();
    }

    /**
     * Starts a render when one is wanted, none is on show or pending, and the size is known.
     */
    private void startRender() {
        if (!_loadWanted || _bitmap != null || _pendingRender != null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        final float anchorScale = (float) getWidth() / (float) _asset.size.width;
        if (_renderer.isViewportScalable()) {
            if (_viewportScale <= 1f || _viewport.isEmpty()) {
                return;
            }
            final float scale = anchorScale * _viewportScale;
            _renderer.setScalingFactor(scale, scale);
            _renderer.setViewport(new Rect(Math.round(_viewport.left * _viewportScale), Math.round(_viewport.top * _viewportScale),
                                           Math.round(_viewport.right * _viewportScale), Math.round(_viewport.bottom * _viewportScale)));
            _drawRect.set(_viewport);
        } else {
            _renderer.setScalingFactor(anchorScale, anchorScale);
            _drawRect.set(0, 0, getWidth(), getHeight());
        }

        _rendererUsed = true;
        final ListenableFuture<RefCountedBitmap> future = _renderer.scheduleRender(_lifecycleDelegate.getLoadPriority());
        _pendingRender = future;
        Futures.addCallback(future, new FutureCallback<RefCountedBitmap>() {
            @Override
            public void onSuccess(RefCountedBitmap result) {
                onRendered(future, result);
            }

            @Override
            public void onFailure(Throwable t) {
                if (_pendingRender == future) {
                    _pendingRender = null;
                }
                if (!(t instanceof CancellationException)) {
                    DpsLog.e(DpsLogCategory.RENDERER, t, "Rendering failed: %s", _renderer);
                }
            }
        }, _uiExecutor);
    }

    private void onRendered(ListenableFuture<RefCountedBitmap> future, RefCountedBitmap result) {
        if (_pendingRender != future) {
            // No longer wanted
            if (result != null) {
                result.release();
            }
            return;
        }
        _pendingRender = null;
        if (result != null) {
            _bitmap = result;
            invalidate();
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
    }

    private void dropBitmap() {
        if (_pendingRender != null) {
            _pendingRender.cancel(true);
            _pendingRender = null;
        }
        if (_bitmap != null) {
            _bitmap.release();
            _bitmap = null;
            invalidate();
        }
    }

    private void unload() {
        _loadWanted = false;
        dropBitmap();
        if (_rendererUsed) {
            _rendererUsed = false;
            _renderer.scheduleUnload(_executor);
        }
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_bitmap != null && !_bitmap.getBitmap().isRecycled()) {
            canvas.drawBitmap(_bitmap.getBitmap(), null, _drawRect, _paint);
        }
    }

    //region IScalableContent
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean redisplay) {
        if (_renderer.isViewportScalable() && viewport != null && redisplay && !viewport.equals(_viewport)) {
            _viewport.set(viewport);
            dropBitmap();
            startRender();
        }
    }

    @Override
    public void setScalingFactor(float scalingFactor, float viewportScale, Rect viewport, boolean redisplay) {
        if (_renderer.isViewportScalable() && (redisplay || viewportScale != _viewportScale)) {
            _viewportScale = viewportScale;
            if (viewport != null) {
                _viewport.set(viewport);
            }
            dropBitmap();
            startRender();
        }
    }
    //endregion

    //region IContent
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    /**
     * Bytes of the bitmap this view holds in the given state.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || _renderer.isViewportScalable()) {
            return 0;
        }
        final ViewGroup.LayoutParams params = getLayoutParams();
        final int width = getWidth() > 0 ? getWidth() : params != null && params.width > 0 ? params.width : _asset.size.width;
        final int height = getHeight() > 0 ? getHeight() : params != null && params.height > 0 ? params.height : _asset.size.height;
        return width * height * 4;
    }
    //endregion
}
