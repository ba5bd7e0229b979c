/*
 * Shows an image or PDF asset inside a two-dimensional scroll view that the user can pan and zoom
 * over an overlay area. The constructor injects the factories, picks the asset and initial
 * viewport for the orientation, and builds the content view. It then works out the scroll extent,
 * the scale limits and a resting scroll position. The overlay starts hidden: a single tap reveals
 * it, and a double tap or loss of focus hides it. Hiding also resets the scale and returns to the
 * resting position. Lifecycle events are handed on to the content view's own delegate.
 */
package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.content.AssetView;
import au.com.nordario.digital.virginaust.content.CrossfadeView;
import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.content.RendererFactory;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegate;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.foliomodel.ImagePanOverlay;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.RasterAsset;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.folioview.view.ScrollView2D;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Implementation of an {@link IOverlayView} that contains a scrollable view (which in turn contains a zoomable
 * {@link AssetView}) and handles gestures from the user.
 */
public class ImagePanOverlayView implements IOverlayView
{
    @Inject
    RendererFactory _rendererFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ViewFactory _viewFactory;

    private final Article _article;
    private final ImagePanOverlay _overlay;
    private final ScrollView2D _scrollView;
    /**
     * Scroll position restored each time the overlay is hidden, derived from the initial viewport,
     * the anchor point and the initial scale.
     */
    private final int _initialScrollX;
    private final int _initialScrollY;
    /**
     * Kept so that showing the overlay again restores zooming only when the scale limits actually
     * allow it.
     */
    private final boolean _scalingEnabled;
    private final IContent _contentView;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * Creates a new instance.
     * 
     * @param context
     *            The activity context.
     * @param article
     *            The parent article.
     * @param overlay
     *            The image-based overlay.
     * @param orientation
     *            The current orientation.
     * @param parentSignalFactory
     *            The signal factory passed on to the content views.
     */
    public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation, SignalFactory parentSignalFactory)
    {
        // The signal factory is not checked and is handed on to the content views as given.
        if (context == null || article == null || overlay == null || orientation == null)
        {
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }

        // inject our dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // initialise the instance data
        _article = article;
        _overlay = overlay;

        // pick the asset and initial viewport for the current orientation
        final Asset asset;
        final Rect initialViewport;
        if (orientation == Orientation.LANDSCAPE)
        {
            asset = _overlay.landscapeAsset;
            // With no viewport set, the whole asset is used, for example Rect(0, 0, 800, 600) for
            // an 800x600 asset.
            initialViewport = _overlay.landscapeInitialViewport == null ? new Rect(0, 0, asset.size.width, asset.size.height) : _overlay.landscapeInitialViewport;
        }
        else if (orientation == Orientation.PORTRAIT)
        {
            asset = _overlay.portraitAsset;
            initialViewport = _overlay.portraitInitialViewport == null ? new Rect(0, 0, asset.size.width, asset.size.height) : _overlay.portraitInitialViewport;
        }
        else
        {
            // Any orientation other than landscape or portrait is rejected before an asset is
            // chosen.
            throw new IllegalArgumentException("Unexpected orientation: " + orientation);
        }

        final IContent content;
        if(asset instanceof RasterAsset)
        {
            // Raster assets need just one view, rendered by whatever renderer the factory picks
            // for the asset.
            content = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, parentSignalFactory);
        }
        else if(asset instanceof PdfAsset)
        {
            final AssetView fullView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, parentSignalFactory);
            // A second view of the same PDF uses the dedicated PDF renderer and its own
            // load-priority type. The crossfade view then combines it with the full view.
            final AssetView viewportView = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT, parentSignalFactory);
            content = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, fullView, viewportView, parentSignalFactory, 200);
        }
        else
        {
            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }
        // Assigned only after the asset type check, so an unsupported asset ends construction
        // before any view or delegate is built.
        _contentView = content;

        // Each position event runs the base behaviour first and then forwards it to the content
        // view, so the asset loads and unloads with the overlay.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, parentSignalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                _contentView.getLifecycleDelegate().onInView();
            }


            @Override
            public void onNear(int pageOffset, WindowLocation windowLocation)
            {
                super.onNear(pageOffset, windowLocation);
                _contentView.getLifecycleDelegate().onNear(pageOffset, windowLocation);
            }


            @Override
            public void onFar(int pageOffset, WindowLocation windowLocation)
            {
                super.onFar(pageOffset, windowLocation);
                _contentView.getLifecycleDelegate().onFar(pageOffset, windowLocation);
            }


            @Override
            public void onOutside()
            {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();
            }


            @Override
            public void onExitFar()
            {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();
            }


            @Override
            public void onFocus()
            {
                // Focus is not forwarded, and it does not reveal the overlay; only a single tap
                // does that.
                super.onFocus();
            }


            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Losing focus hides the overlay and resets its zoom and position, so it returns
                // in its resting state.
                setOverlayEnabled(false);
            }


            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                // Always reports full readiness, whatever state the content view is in.
                return IContentLifecycle.ReadyState.FULL;
            }
        };

        // set up the content view
        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

        // These bounds give both the viewport size for the scale math and the page size for
        // scrolling.
        final Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);
        final float overlayWidth = overlayBounds.width();
        final float overlayHeight = overlayBounds.height();
        
        // The scrollable extent in overlay-sized pages. For example, an 800-wide asset in a
        // 400-wide overlay gives 2.0 pages.
        float pagesX = (float) asset.size.width / overlayWidth;
        float pagesY = (float) asset.size.height / overlayHeight;

        // set the scrolling bounds
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, overlayBounds.width(), pagesX, overlayBounds.height(), pagesY);

        // smallest scale at which the asset still covers the overlay, and the scale that shows the initial viewport
        float minScale = Math.min(Math.max(overlayWidth / (float) asset.size.width, overlayHeight / (float) asset.size.height), 1.0f);
        // Example: a 400x300 overlay over an 800x600 asset gives minScale 0.5. A 200x150 viewport
        // gives max(2, 2) = 2, which the line below clamps to 1. With no viewport, the full asset
        // gives 0.5.
        float initialScale = Math.max(Math.max(overlayWidth / (float) initialViewport.width(), overlayHeight / (float) initialViewport.height()), minScale);

        // make sure initial scale isn't bigger than 1
        initialScale = Math.min(initialScale, 1.0f);

        // add the content view to the scroll view
        _scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));
        // minScale is exactly 1 when the asset is no larger than the overlay in at least one
        // dimension. For example, a 300x200 asset in a 400x300 overlay gives min(max(1.33, 1.5),
        // 1) = 1, so zooming is turned off.
        _scalingEnabled = (minScale != 1);
        _scrollView.setScalingEnabled(_scalingEnabled);
        // The scale runs from minScale up to 1 (the asset's own pixel size) and starts at
        // initialScale.
        _scrollView.setScalingLimits(minScale, 1.0f, initialScale, true);
        _scrollView.setDoubletapEnabled(false);

        // store the initial position the overlay should be zoomed to
        _initialScrollX = (int) ((float) initialViewport.left + (overlayWidth * _overlay.anchorPoint.x * (initialScale - 1.0f)));
        // Example: a viewport at left 0, an overlay width of 400, anchor x 0.5 and initialScale
        // 0.5 give 0 + 400 × 0.5 × (0.5 − 1) = −100. At scale 1, the offset is zero and the
        // viewport's own corner is used.
        _initialScrollY = (int) ((float) initialViewport.top + (overlayHeight * _overlay.anchorPoint.y * (initialScale - 1.0f)));


        // hide the scroll bars
        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // show the overlay if it is hidden
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE)
                {
                    // The tap is consumed only when it reveals the overlay; taps on a visible
                    // overlay are left to other handlers.
                    setOverlayEnabled(true);
                    return true;
                }
                else
                {
                    return false;
                }
            }


            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                boolean ret = false;
                // hide the overlay
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE)
                {
                    // Double-tap zooming is turned off above, so this gesture serves only to hide
                    // the overlay.
                    setOverlayEnabled(false);
                    ret = true;
                }

                return ret;
            }
        });

        // Starts hidden, which also moves the scroll view to the resting position computed above.
        setOverlayEnabled(false);
    }

    /**
     * Both the tap handlers and the lifecycle delegate use this single switch, so visibility,
     * scrolling and zooming always change together.
     */
    private void setOverlayEnabled(boolean enabled)
    {
        if (enabled)
        {
            _scrollView.getContentView().setVisibility(View.VISIBLE);
            _scrollView.setScrollingEnabled(true);
            // Zooming comes back only if the scale limits allow it, rather than being turned on
            // unconditionally.
            _scrollView.setScalingEnabled(_scalingEnabled);
        }
        else
        {
            _scrollView.getContentView().setVisibility(View.INVISIBLE);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            // The scale is reset and any running animation stopped before scrolling, so the
            // resting position is applied last and nothing moves it afterwards.
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
        }
    }


    @Override
    public View getView()
    {
        return _scrollView;
    }


    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // Layer type, memory estimates and readiness are handled by the inner content view, not
        // the scroll view around it.
        return _contentView.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
    {
        return _contentView.getMemoryEstimate(lifecycleState);
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }


    @Override
    public Article getArticle()
    {
        return _article;
    }
}
