/*
 * Decides which navigations a content WebView may load itself, and injects bundled JavaScript
 * bridge scripts into each page. Unresolvable URLs are blocked, navto and goto schemes go to the
 * navigation controller, and all other URLs load normally. An early bridge script is injected when
 * a page starts and the full bridge plus helper scripts when it finishes, each read from app
 * assets as UTF-8. Pages at about:blank are skipped in both steps. Dependencies come from the
 * application graph in the constructor, so the application must already be set up.
 */
package au.com.nordario.digital.virginaust.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.UriUtils;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient
{
	@Inject
	NetworkUtils _networkUtils;
	
    @Inject
    NavigationController _navigationController;
	
    public DpsWebViewClient()
    {
        super();
        ((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);
    }

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
    	// Returning true stops the WebView loading the URL. Unresolvable URLs return true, navto
    	// and goto return true after the controller has handled them, and anything else returns
    	// false so the WebView loads it.
    	boolean overrideLoading = true;
    	
    	//UI thread here
        Uri uri = Uri.parse(url);
    	if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
    		overrideLoading = true;
    		DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
    	}
    	else
    	{
            if ("navto".equalsIgnoreCase(uri.getScheme()))
            {
                _navigationController.handleNavToUri(uri);
            }
            else if ("goto".equalsIgnoreCase(uri.getScheme()))
            {
                _navigationController.handleGoToUri(uri);
            }
            else
            {
				overrideLoading = false;
	    		DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            }
    	}
    	
        return overrideLoading;
    }

    @Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap bm) {
    	// set up Javascript bridge
    	if (!url.equals("about:blank")) {
    		DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
    		injectJavascript(view, readFile(view, "webview/adobe_event_bridge_early.js"));
    	} 
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	// inject the event bridge and helper scripts
    	DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
    	
    	if (!url.equals("about:blank")) {
    	    String bridge = readFile(view, "webview/adobe_event_bridge.js");
    	    // The placeholder becomes "true" below Jelly Bean and "false" from Jelly Bean on. The
    	    // bridge is injected before the two helper scripts, and only then is the view told the
    	    // page finished.
    	    bridge = bridge.replace("VALUE_FROM_JAVA__IS_API_15", Boolean.toString(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN));
	        injectJavascript(view, bridge);
	        injectJavascript(view, readFile(view, "webview/adobedps_walk_dom_elements.js"));
			injectJavascript(view, readFile(view, "webview/adobedps_new_windows.js"));
			
			((DpsAbstractWebView)view).onPageFinished();
    	}
    }
    
	@SuppressLint("NewApi")
	private void injectJavascript(WebView view, String js) {
    	// Below KitKat the script runs as a javascript: URL. From KitKat it runs through
    	// evaluateJavascript, with no callback for the result.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
    		view.loadUrl("javascript:"+js);
    	}
    	else {
    		view.evaluateJavascript(js, null);
    	}
    } 
    
    /**
     * Returns the whole asset as text, or null if it cannot be opened or read, in which case the
     * error is logged. Closer closes the stream on every path, and errors while closing are
     * ignored.
     */
    private String readFile(WebView view, String fileName) {
		String asset = null;
		
    	Closer closer = Closer.create();
    	try
    	{
    		InputStream is = closer.register(view.getContext().getAssets().open(fileName));
    		asset = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
    	}
    	catch(IOException e)
    	{
    		DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", fileName);
    	}
    	finally
    	{
    		try
    		{
	    		closer.close();
    		}
    		catch (IOException ignore)
    		{
    			
    		}
    	}
    	
    	return asset;
	}
}
