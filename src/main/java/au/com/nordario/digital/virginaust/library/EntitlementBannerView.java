/*
 * Web view that shows a banner page from the app's assets and blocks dragging and long presses.
 * The constructor injects its helper from the application graph and applies viewer settings.
 * onFinishInflate then adds the JavaScript bridge, loads the page and installs its listeners.
 * onTouchEvent drops move and scroll events and consumes every event.
 */
package au.com.nordario.digital.virginaust.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.jsapi.LibraryApiMediator;
import au.com.nordario.digital.virginaust.web.DpsWebChromeClient;
import au.com.nordario.digital.virginaust.web.WebViewUtils;

import javax.inject.Inject;

/**
 * Custom WebView that is used for rendering the Entitlement Banner. It overrides the webview behaviour of
 * long presses and touch events.
 */
public class EntitlementBannerView extends WebView {
    @Inject WebViewUtils _webViewUtils;

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        // Requires the injection above to have run; the application context must be
        // MainApplication or the cast fails.
        _webViewUtils.applyViewerConfig(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // The bridge is added before the page loads so the page's scripts can reach it from the
        // first load.
        this.addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
        this.loadUrl("file:///android_asset/banner/index.html");

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        // Returning true consumes each long press, so the web view's default long-press handling
        // never runs.
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.setLongClickable(false);

        this.setWebChromeClient(new DpsWebChromeClient());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move and scroll actions never reach the web view, so the page cannot be dragged, while
        // taps and other actions are still forwarded; returning true in every case marks the event
        // as consumed.
        if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_SCROLL) {
            super.onTouchEvent(event);
        }
        return true;
    }
}
