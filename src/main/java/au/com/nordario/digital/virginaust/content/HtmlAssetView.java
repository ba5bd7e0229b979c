package au.com.nordario.digital.virginaust.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import au.com.nordario.digital.virginaust.analytics.AnalyticsFolioController;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegateFactory;
import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.CalledFromWrongThreadException;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;
import au.com.nordario.digital.virginaust.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * Provides a view that displays html content from a web asset.  The html content is scaled
 * to fit the view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent {
    //region Fields
    /**
     * Provides lifecycle delegation
     */
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    /**
     * Provides access to network utilities
     */
    @Inject NetworkUtils _networkUtils;

    /**
     * Provides access to frequently used thread calls
     */
    @Inject ThreadUtils _threadUtils;

    /**
     * The described asset
     */
    private final Asset _asset;

    /**
     * The content type used for the lifecycle delegate
     */
    private final LoadPriority.ContentType _contentType;

    /**
     * The controller that should record information about the html content displayed/viewed
     */
    private AnalyticsFolioController _analyticsContentTracker;

    /**
     * Indicates whether the tracker should be notified of height changes.
     */
    private boolean _shouldNotifyContentHeightChanges;
    //endregion

    /**
     * Initializes the view.
     */
    public HtmlAssetView(
            Context context,
            Asset asset,
            LoadPriority.ContentType contentType,
            String namedAnchor,
            boolean trustedContent,
            SignalFactory signalFactory,
            ActivityLifecycleService activityLifecycleService) {
        super(context, "HTMLArticle", activityLifecycleService);

        if (asset == null) {
            throw new IllegalArgumentException("Asset is null");
        }

        if (asset.size == null) {
            throw new IllegalArgumentException("Asset size is null");
        }

        _asset = asset;
        _contentType = contentType;

        // Prepare named anchor
        _namedAnchor.set(namedAnchor);

        // Load the uri
        _uri = _asset.uri;

        // Scale the content to fit the view
        _scaleContentToFit = true;

        // Opaque background
        _useTransparentBackground = false;

        // Can interact with web view
        _userInteractionEnabled = true;

        // The delegate is blocked by this view straight away, so the content is not shown until
        // that blocker is removed.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, _contentType, signalFactory);

        // Start with visibility blocked by this view
        _lifecycleDelegate.addVisibilityBlocker(this);

        // Enable the reading API as requested
        setReadingApiEnabled(trustedContent);
    }

    //region IScalableContent
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean force) {
        // Nothing to do
    }
    //endregion

    //region Methods
    /**
     * Navigates to the named anchor provided.
     * <p/>
     * This method must be run on the main/ui thread
     *
     * @throws au.com.nordario.digital.virginaust.utils.concurrent.CalledFromWrongThreadException
     */
    @SuppressLint("NewApi")
    public void navToNamedAnchor(String namedAnchor) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }

        // Escape the anchor so it stays inside the javascript string literal
        String escapedAnchor = namedAnchor == null ? null : namedAnchor.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are escaped first so the ones added for quotes are not doubled again. For
        // example, anchor x"y gives the script window.location.hash="x\"y";.
        String html = "window.location.hash=\"" + escapedAnchor + "\";";

        // evaluateJavascript is only available from KitKat
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat, loadUrl with a javascript: URL runs the script. Either way, the
            // script's result is not used.
            loadUrl("javascript:" + html);
        }
        else {
            evaluateJavascript(html, null);
        }
    }

    /**
     * Registers an analytics tracker to record information about the html content displayed and or viewed.
     */
    public void setAnalyticsContentTracker(AnalyticsFolioController analyticsContentTracker,
                                           boolean shouldNotifyContentHeightChanges) {
        // Passing null turns reporting off, as detachAnalyticsContentTracker does. The height flag
        // only matters while a tracker is set.
        _analyticsContentTracker = analyticsContentTracker;
        _shouldNotifyContentHeightChanges = shouldNotifyContentHeightChanges;
    }
    //endregion

    //region Overrides
    @Override
    public void invalidate() {
        super.invalidate();

        // Don't update the analytics tracker about content height if not needed
        if (_analyticsContentTracker == null || !_shouldNotifyContentHeightChanges)
            return;

        // Notify once, as soon as both heights are known
        int contentHeight = getContentHeight();
        int canvasHeight = getHeight();

        // Both heights must be positive. The flag is cleared before the call, so the tracker hears
        // once until setAnalyticsContentTracker sets it again. For example, content 2400 and view
        // 800 give one call with (2400, 800).
        if (contentHeight > 0 && canvasHeight > 0) {
            _shouldNotifyContentHeightChanges = false;
            _analyticsContentTracker.htmlContentHeightUpdated(contentHeight, canvasHeight);
        }
    }

    @Override
    public void onScrollChanged(int viewportLeft, int viewportTop, int oldViewportLeft, int oldViewportTop) {
        super.onScrollChanged(viewportLeft, viewportTop, oldViewportLeft, oldViewportTop);

        // Don't update the analytics tracker about content scrolling if not needed
        if (_analyticsContentTracker == null)
            return;

        // Only the vertical offset is reported, and it is sent on every scroll change, including
        // horizontal-only ones.
        _analyticsContentTracker.markPageViewedForHtmlContent(viewportTop /* position from top to view */);
    }
    //endregion

    //region Analytics
    /**
     * Removes the analytics tracker from the view. Results in future content height and scrolling activity not being reported.
     */
    public void detachAnalyticsContentTracker() {
        _analyticsContentTracker = null;
        _shouldNotifyContentHeightChanges = false;
    }
    //endregion
}
