/*
 * Gives page JavaScript three entry points: opening a link in a new window, forwarding touch
 * events, and asking whether a scroll is allowed. Event and scroll calls go to the
 * JavascriptEventHandler given at construction. Links are routed by URI to the navigation
 * controller, or else to the external intent handler tagged with the overlay id.
 */
package au.com.nordario.digital.virginaust.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.UriUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface
{
    private JavascriptEventHandler _handler;
    private String _webOverlayId;
    
    @Inject
    NavigationController _navigationController;
    
    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;
	
    /**
     * handler must not be null, or IllegalArgumentException is thrown. webOverlayId is not checked
     * and is passed on only for analytics.
     */
    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId)
    {
    	MainApplication.getApplication().getApplicationGraph().inject(this);
    	if (handler == null) {
    		throw new IllegalArgumentException("Handler cannot be null.");
    	}
        _handler = handler;
        _webOverlayId = webOverlayId;
    }
    
    @JavascriptInterface
    public void openInNewWindow(String s)
    {
        // A null or empty string is ignored. navto and goto are posted to the UI thread because
        // JavascriptInterface calls arrive on a WebView background thread. File and http URIs go
        // to handleUri with true, directly on the calling thread. Any other URI goes to the
        // external handler, and a miss is logged.
        if (!Strings.isNullOrEmpty(s))
        {
        	DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", s);

            final Uri uri = Uri.parse(s);

            if ("navto".equalsIgnoreCase(uri.getScheme()))
            {
                _threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
		                _navigationController.handleNavToUri(uri);
					}
				});
            }
            else if ("goto".equalsIgnoreCase(uri.getScheme()))
            {
                _threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
		                _navigationController.handleGoToUri(uri);
					}
				});
            }
            else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri))
            {
                _navigationController.handleUri(uri, true);
            }
            else
            {
            	if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
            		DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", s);
            	}
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String type, int x, int y, int deltaX, int deltaY, boolean consumed)
    {
    	DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", type, x, y, consumed);
        // This runs on the JavaScript bridge thread, not the UI thread, so the handler must cope
        // with that.
        _handler.onJSEvent(type, x, y, deltaX, deltaY, consumed);
    }
    
    @JavascriptInterface
    public boolean api15CanScroll(int x, int y, int dx, int dy)
    {
    	// The handler's answer goes back to the calling script synchronously.
    	return _handler.canScroll(x, y, dx, dy);
    }
}
