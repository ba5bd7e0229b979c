package au.com.nordario.digital.virginaust.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.IScalableContent;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegate;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureDetector;
import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureListener;
import au.com.nordario.digital.virginaust.jsapi.ReadingApiMediator;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.web.DpsWebChromeClient;
import au.com.nordario.digital.virginaust.web.WebViewUtils;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Web view of folio content (HTML tiles and web overlays). It injects the event bridge scripts
 * through {@link DpsWebViewClient}, hands touches the page does not use to the central gesture
 * detector, and offers the reading API to trusted pages.
 */
@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "ViewConstructor" })
public abstract class DpsAbstractWebView extends WebView implements IContent, IScalableContent {

	/** Name under which the page scripts reach {@link DpsWebViewJavascriptInterface}. */
	public static final String EVENT_BRIDGE_NAME = "_adobedps_webview_bridge";
	/** Name under which the page's JavaScript API reaches the {@link ReadingApiMediator}. */
	public static final String NATIVE_BRIDGE_NAME = "_adobedps_native_bridge";

	@Inject protected BackgroundExecutor _backgroundExecutor;
	@Inject protected FolioViewGestureDetector _centralGestureDetector;
	@Inject WebViewUtils _webViewUtils;

	// Set by the subclasses before the content is loaded
	protected Uri _uri;
	protected boolean _scaleContentToFit;
	protected boolean _useTransparentBackground;
	protected boolean _userInteractionEnabled;
	protected ContentLifecycleDelegate _lifecycleDelegate;
	protected final AtomicReference<String> _namedAnchor = new AtomicReference<String>();

	private ReadingApiMediator _readingApiMediator;
	private boolean _contentLoaded = false;

	// Touch state shared with JavascriptEventToViewerGesture, which runs on the page's thread
	private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
	private MotionEvent _latestDownEvent;
	private MotionEvent _latestUpEvent;
	private volatile float _latestX;
	private volatile float _latestY;
	private volatile boolean _downReturned;

	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			if (activity == getContext()) {
				onPause();
			}
		}
	};

	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			if (activity == getContext()) {
				onResume();
			}
		}
	};

	/**
	 * @param name the overlay id, or a name for the content, reported with the page's links
	 */
	public DpsAbstractWebView(Context context, String name, ActivityLifecycleService activityLifecycleService) {
		super(context);
		// Fills the fields of the subclass too, which its constructor reads right after this
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_webViewUtils.applyViewerConfig(this);
		setWebViewClient(new DpsWebViewClient());
		setWebChromeClient(new DpsWebChromeClient());
		addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), name), EVENT_BRIDGE_NAME);
		FolioViewGestureListener.setGestureListener(this, new DpsWebViewGestureListener(this));

		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
	}

	/**
	 * Offers the reading API to the page, or withdraws it.
	 */
	public void setReadingApiEnabled(boolean enabled) {
		if (enabled && _readingApiMediator == null) {
			_readingApiMediator = new ReadingApiMediator(this);
			addJavascriptInterface(_readingApiMediator, NATIVE_BRIDGE_NAME);
		}
		else if (!enabled && _readingApiMediator != null) {
			removeJavascriptInterface(NATIVE_BRIDGE_NAME);
			_readingApiMediator = null;
		}
	}

	/**
	 * Loads the content, going to the named anchor if one is waiting. Must run on the ui thread.
	 *
	 * @return true if loading started, false if the content is already loaded or there is none
	 */
	public boolean loadContent() {
		if (_contentLoaded || _uri == null) {
			return false;
		}
		_contentLoaded = true;

		if (_useTransparentBackground) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		getSettings().setLoadWithOverviewMode(_scaleContentToFit);
		getSettings().setUseWideViewPort(_scaleContentToFit);

		String anchor = _namedAnchor.getAndSet(null);
		loadUrl((anchor == null ? _uri : _uri.buildUpon().fragment(anchor).build()).toString());
		return true;
	}

	/**
	 * Drops the page and hides the view until the content is loaded again.
	 */
	public void unloadContent() {
		if (_contentLoaded) {
			_contentLoaded = false;
			_lifecycleDelegate.addVisibilityBlocker(this);
			_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
			loadUrl("about:blank");
		}
	}

	/**
	 * Called by {@link DpsWebViewClient} once the page and the bridge scripts are in.
	 */
	void onPageFinished() {
		if (_contentLoaded) {
			_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
			_lifecycleDelegate.removeVisibilityBlocker(this);
		}
	}

	public boolean isUserInteractionEnabled() {
		return _userInteractionEnabled;
	}

	//region Touch hand-off
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!_userInteractionEnabled) {
			return false;
		}

		synchronized (this) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					_gestureTarget = GestureTarget.UNKNOWN;
					_downReturned = false;
					_latestDownEvent = replace(_latestDownEvent, event);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					_latestUpEvent = replace(_latestUpEvent, event);
					break;
				default:
					break;
			}
		}
		_latestX = event.getRawX();
		_latestY = event.getRawY();

		if (_gestureTarget == GestureTarget.CENTRAL) {
			// The central detector owns the gesture and works in screen coordinates
			MotionEvent rawEvent = MotionEvent.obtain(event);
			rawEvent.setLocation(event.getRawX(), event.getRawY());
			_centralGestureDetector.onTouchEvent(rawEvent);
			rawEvent.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static MotionEvent replace(MotionEvent old, MotionEvent event) {
		if (old != null) {
			old.recycle();
		}
		return MotionEvent.obtain(event);
	}

	/**
	 * Passes the event to the page alone, bypassing the hand-off.
	 */
	public void consumeTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
	}

	/**
	 * @return the last down event (the caller owns it), or null if it was taken already
	 */
	public synchronized MotionEvent retrieveLatestDownEventForConsumption() {
		MotionEvent event = _latestDownEvent;
		_latestDownEvent = null;
		return event;
	}

	/**
	 * @return the last up event (the caller owns it), or null if it was taken already
	 */
	public synchronized MotionEvent retrieveLatestUpEventForConsumption() {
		MotionEvent event = _latestUpEvent;
		_latestUpEvent = null;
		return event;
	}

	public float getLatestX() {
		return _latestX;
	}

	public float getLatestY() {
		return _latestY;
	}

	public void setDownReturned(boolean downReturned) {
		_downReturned = downReturned;
	}

	public GestureTarget getGestureTarget() {
		return _gestureTarget;
	}

	public void setGestureTarget(GestureTarget gestureTarget) {
		_gestureTarget = gestureTarget;
	}

	/**
	 * @return whether the page is wider than the view, so it can scroll sideways
	 */
	public boolean isOffsetX() {
		return computeHorizontalScrollRange() > computeHorizontalScrollExtent();
	}

	/**
	 * @return whether the page is taller than the view, so it can scroll up and down
	 */
	public boolean isOffsetY() {
		return computeVerticalScrollRange() > computeVerticalScrollExtent();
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

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// A loaded page holds about one screen buffer of the view's size
		return _contentLoaded ? getWidth() * getHeight() * 4 : 0;
	}
	//endregion

	//region IScalableContent
	@Override
	public void setScalingFactor(float scalingFactor, float viewportScale, Rect viewport, boolean redisplay) {
		// The page lays itself out at any size; subclasses that scale the view itself override this
	}
	//endregion
}
