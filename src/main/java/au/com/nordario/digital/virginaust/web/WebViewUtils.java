/*
 * Sets up a WebView for viewing content: DOM storage, a web database, JavaScript, and remote
 * debugging for debuggable builds. The singleton keeps no state, so applyViewerConfig can be
 * applied to any number of WebViews.
 */
package au.com.nordario.digital.virginaust.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils
{

	@Inject
	public WebViewUtils()
	{
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void applyViewerConfig(WebView webView)
	{
		webView.getSettings().setDomStorageEnabled(true);

		// Below KitKat the path is set to the app-private "webdb" directory before the database is
		// enabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			// older WebViews need an explicit database location
			File path = webView.getContext().getDir("webdb", 0);
			webView.getSettings().setDatabasePath(path.getPath());
		}

		webView.getSettings().setDatabaseEnabled(true);

		webView.getSettings().setJavaScriptEnabled(true);
		
		// setWebContentsDebuggingEnabled is static and affects every WebView in the process. It
		// exists only from KitKat, which is why the version is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
}
