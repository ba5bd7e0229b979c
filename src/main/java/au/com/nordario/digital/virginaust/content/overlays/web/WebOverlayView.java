package au.com.nordario.digital.virginaust.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.IScalableContent;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegateFactory;
import au.com.nordario.digital.virginaust.content.overlays.IOverlayDataStore;
import au.com.nordario.digital.virginaust.content.overlays.IOverlayView;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.WebviewOverlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * Overlay View that loads content in a webview.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView
{
    private final WebviewOverlay _overlay;
    private final OverlayTracker _tracker;

    private final Article _article;

    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    // Scale applied to this view through scaleX/scaleY, and the layout size before that scaling.
    private float _localScalingFactor;
    private int _origHeight;
    private int _origWidth;

    /**
     * Constructor to create the tracked overlay.
     * @param context the Android context to load the content in
     * @param article the article the overlay holder is associated with.
     * @param overlayData overlay holder containing the overlay's presentation data.
     * @param overlayDataStore the data store for storing the user's live customisation of the overlay.
     */
    public WebOverlayView(
            final Context context,
            final Article article,
            final WebviewOverlay overlayData,
            final IOverlayDataStore overlayDataStore,
            final ActivityLifecycleService activityLifecycleService,
            final SignalFactory signalFactory)
    {
        super(context, overlayData.id, activityLifecycleService);

        _tracker = new OverlayTracker(overlayData, article, OverlayType.WEBVIEW);

        _overlay = overlayData;
        _article = article;

        _uri = _overlay.uri;
        _scaleContentToFit = _overlay.scaleContentToFit;
        _useTransparentBackground = _overlay.useTransparentBackground;
        _userInteractionEnabled = _overlay.userInteractionEnabled;

        if (_overlay.contentDescriptionForAutomation != null)
        {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }

        // _contentLifecycleDelegateFactory is an injected field but is read here inside the
        // constructor, so it must already be set by this point. This class never assigns it.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(
                this,
                overlayData.autoStart,
                overlayData.autoStartDelay,
                _backgroundExecutor,
                activityLifecycleService,
                signalFactory);
        _lifecycleDelegate.addVisibilityBlocker(this);

        // The reading API follows the overlay's isTrustedContent flag, so it is off unless the
        // folio marks the content trusted.
        setReadingApiEnabled(_overlay.isTrustedContent);

        // Pivot at the top-left corner, so the scaleX/scaleY set in setScalingFactor grow or
        // shrink the view from its origin rather than its centre.
        setPivotX(0);
        setPivotY(0);
    }

    /**
     * @return the representation of the Overlay data parsed from the Folio XML
     */
    public WebviewOverlay getFolioOverlay()
    {
        return _overlay;
    }

    /**
     * @return the reading tracking object for the contained overlay data.
     */
    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    /**
     * Unloads the content and stops tracking the overlay.
     */
    @Override
    public void unloadContent()
    {
        // Tracking is stopped only after the content has been unloaded.
        super.unloadContent();
        _tracker.trackStop();
    }

    /**
     * @return the data loaded from the .folio file.
     */
    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    /**
     * @return the article that the Overlay is contained by.
     */
    @Override
    public Article getArticle()
    {
        return _article;
    }

    @Override
    public void scrollBy(int x, int y)
    {
        // If we are currently pinch scaling, this WebView should not scroll at all.
        if (!_centralGestureDetector.isScaling())
        {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y)
    {
        // If we are currently pinch scaling, this WebView should not scroll at all.
        if (!_centralGestureDetector.isScaling())
        {
            super.scrollTo(x, y);
        }
    }

    /**
     * Sets the scaling factor; this view is scaled by formerScale / scale.
     * @param scale the factor that formerScale is divided by.
     * @param formerScale the factor that is divided by scale.
     * @param redisplay whether the caller asks for the scale to be applied again even if it has
     *                  not changed; only passed on to the superclass, which ignores it.
     */
    @Override
    public void setScalingFactor(final float scale, final float formerScale, final Rect pageBoundaries, final boolean redisplay)
    {
        super.setScalingFactor(scale, formerScale, pageBoundaries, redisplay);
        // _localScalingFactor starts at 0, so the first call that gives a non-zero ratio always
        // counts as a change.
        float originalScaleFactor = _localScalingFactor;
        // The view's own scale is the ratio of the two factors. For example, scale 2 and
        // formerScale 1 give 0.5.
        _localScalingFactor = formerScale / scale;

        // Scale and layout params are only touched when the ratio actually changes. Repeated calls
        // with the same ratio leave them alone.
        if (Float.compare(_localScalingFactor, originalScaleFactor) != 0)
        {
            setScaleX(_localScalingFactor);
            setScaleY(_localScalingFactor);
            if (getLayoutParams() != null)
            {
                // The unscaled size is taken from the first layout params with a size of at least
                // 1 and then kept. Every later factor divides that original size, not an already
                // enlarged one.
                if (_origHeight < 1)
                {
                    _origHeight = getLayoutParams().height;
                }
                if (_origWidth < 1)
                {
                    _origWidth = getLayoutParams().width;
                }

                // Layout size is divided by the factor while the view is drawn at the factor, so
                // its on-screen footprint stays the original size. For example, 400x300 with a
                // factor of 0.5 gets a layout of 800x600, which shows as 400x300.
                getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
                getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
            }
        }
    }
        
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean redisplay)
    {
       // Do nothing. WebOverlayView handles scale factor using scaleX/scaleY 
    }
}
