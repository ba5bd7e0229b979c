/*
 * Web view that hosts the library page from the app's assets and hands some links to outside
 * handlers. The constructor injects its helpers and applies viewer settings, then enables viewport
 * and pinch-zoom behaviour. onFinishInflate adds the JavaScript bridge, loads the page, blocks
 * long presses, logs load errors and decides which URLs leave the view. JavaScript alerts are
 * switched on for this page through its chrome client.
 */
package au.com.nordario.digital.virginaust.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.jsapi.LibraryApiMediator;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.UriUtils;
import au.com.nordario.digital.virginaust.web.DpsWebChromeClient;
import au.com.nordario.digital.virginaust.web.WebViewUtils;

import javax.inject.Inject;

/**
 * Custom WebView that is used for rendering the HTML Library.
 */
public class HtmlLibraryView extends WebView {
    @Inject WebViewUtils _webViewUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;

    @SuppressLint("NewApi")
    public HtmlLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        // Needs the injection on the line above; the application context must be MainApplication
        // or the cast fails.
        _webViewUtils.applyViewerConfig(this);

        // The setting that lets file-URL pages read from any origin only exists from Jelly Bean
        // on, so earlier versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        // magic for viewport attributes
        this.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport plus overview mode lay the page out by its viewport settings and zoom it
        // out to fit the screen.
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setSupportZoom(true);
        // Pinch zoom is handled by the built-in controls, while the on-screen zoom buttons stay
        // hidden.
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setDisplayZoomControls(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // Added before loading so the page's scripts can reach the bridge from the first load.
        this.addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
        this.loadUrl("file:///android_asset/library/index.html");

        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.setLongClickable(false);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; the page is left as it is.
                DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Uri uri = Uri.parse(url);
                boolean overridden;
                // A URL is taken from the web view only if UriUtils finds it is neither a file nor
                // an HTTP URI and the handler accepts it; because of the short-circuit, file and
                // HTTP links never reach the handler at all, and a link of another scheme that the
                // handler refuses also stays in the web view.
                if (!UriUtils.isFileUri(uri) && !UriUtils.isHttpUri(uri) && _externalIntentHandler.handleUri(uri)) {
                    overridden = true;
                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
                } else {
                    overridden = false;
                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
                }
                return overridden;
            }
        });

        final DpsWebChromeClient dpsWebChromeClient = new DpsWebChromeClient();
        // JavaScript alerts are turned on for the library page's chrome client.
        dpsWebChromeClient.setJsAlertsEnabled(true);
        this.setWebChromeClient(dpsWebChromeClient);
    }
}
