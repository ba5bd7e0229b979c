/*
 * Handles touch gestures on one DpsAbstractWebView. A press starts overlay tracking, a confirmed
 * tap on a hidden view loads its content and may record a URL click, and scroll deltas pass
 * through unchanged. The view is fixed at construction, and the tracker service is injected from
 * the application graph in the constructor.
 */
package au.com.nordario.digital.virginaust.webview;

import android.view.MotionEvent;
import android.view.View;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.analytics.UrlDestination;
import au.com.nordario.digital.virginaust.content.overlays.web.WebOverlayView;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.WebviewOverlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.folioview.gesture.OnGestureListener;
import au.com.nordario.digital.virginaust.utils.UriUtils;

import javax.inject.Inject;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener
{
    private final DpsAbstractWebView _dpsWebView;

    @Inject
    TrackerService _trackerService;
    
    DpsWebViewGestureListener(DpsAbstractWebView dpsWebView)
    {
        _dpsWebView = dpsWebView;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        if (_dpsWebView instanceof WebOverlayView) {
        	WebOverlayView overlay = (WebOverlayView)_dpsWebView;
        	overlay.getTracker().trackStart(false);
        }
    	// Claims the gesture when the view is hidden, or when it is visible and user interaction
    	// is enabled. A visible view with interaction disabled returns false.
    	return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
    	boolean result = false;
        // A tap is consumed only when the view is not visible, whether or not loadContent
        // succeeds. A click is tracked only if loading started, the view is a web overlay, and its
        // URI passes isHttpUri.
        if (_dpsWebView.getVisibility() != View.VISIBLE)
        {
            if (_dpsWebView.loadContent())
        	{
                if (_dpsWebView instanceof WebOverlayView) {
                	WebviewOverlay overlay = ((WebOverlayView)_dpsWebView).getFolioOverlay();
                	if (UriUtils.isHttpUri(overlay.uri)) {
                		_trackerService.trackURLClicks(overlay.uri.toString(), UrlDestination.IN_WEB_VIEWER, overlay.id, OverlayType.WEBVIEW);
                	}
                }
        	}
            result = true;
        }
        return result;
    }
    
    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D delta) {
    	// Logs the delta and returns it unchanged, so this listener never limits a scroll.
    	DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", delta.x, delta.y);
    	return delta;
    }
}
