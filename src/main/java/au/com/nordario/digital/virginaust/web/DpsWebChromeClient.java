/*
 * Sends web page console output to the app log at a level that matches the console level. It also
 * either dismisses JavaScript alerts silently or lets the WebView show them, and grants more web
 * database storage when asked. Alerts are suppressed from construction, so
 * setJsAlertsEnabled(true) must be called before a page alerts if the default dialog should
 * appear.
 */
package au.com.nordario.digital.virginaust.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

public class DpsWebChromeClient extends WebChromeClient
{
	private boolean _jsAlertsEnabled;
	
	public DpsWebChromeClient() 
	{
		super();
		_jsAlertsEnabled = false;
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage msg){
		// ERROR maps to e, LOG to i, WARNING to w, and any other level, such as TIP or DEBUG, to
		// d. Returning true marks every message as handled.
		if (ConsoleMessage.MessageLevel.ERROR.equals(msg.messageLevel())) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", msg.message(), msg.sourceId(), msg.lineNumber());
		} else if (ConsoleMessage.MessageLevel.LOG.equals(msg.messageLevel())) {
			DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", msg.message(), msg.sourceId(), msg.lineNumber());
		} else if (ConsoleMessage.MessageLevel.WARNING.equals(msg.messageLevel())) {
			DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", msg.message(), msg.sourceId(), msg.lineNumber());
		} else {
			DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", msg.message(), msg.sourceId(), msg.lineNumber());
		}
		return true;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
		boolean retval = false;
		// When alerts are disabled, confirming the result and returning true lets the script carry
		// on as if the user closed the alert. When they are enabled, returning false leaves the
		// WebView to show its own dialog.
		if (!_jsAlertsEnabled) {
			// we don't want the alerts, just pretend they happened
			result.confirm();
			retval = true;
		}
		
		return retval;
	}
	
    /**
     * The grant depends only on estimatedSize: an estimate of 5 MB grants 10 MB, whatever
     * currentQuota or totalUsedQuota hold.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, 
        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    {
        // Grant twice the estimated size
        quotaUpdater.updateQuota(estimatedSize * 2);
    }
    
    public void setJsAlertsEnabled(boolean enabled) 
    {
    	_jsAlertsEnabled = enabled;
    }
}
