/*
 * Shows a web page inside the app, with a custom action bar holding back, forward, stop-or-reload
 * and open-externally buttons. The fragment injects its helpers in the constructor, builds its
 * view once in onCreateView and returns that same view on later calls, and loads the URL taken
 * from the hosting activity's intent. Progress reported by the chrome client drives the progress
 * bar, the stop/reload icon and whether back and forward are enabled, while the lifecycle
 * callbacks pause, resume and blank the WebView.
 */
package au.com.nordario.digital.virginaust.webview;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.web.WebViewUtils;

import com.adobe.widget.ProgressBar;

import javax.inject.Inject;

public class InAppBrowserFragment extends Fragment {

	private ViewGroup _containerView = null;
	private WebView _webView = null;
	private ProgressBar _progressBar = null;
	private ImageButton _backButton = null;
	private ImageButton _forwardButton = null;
	private ImageButton _cancelRefreshButton = null;
	private ImageButton _externalButton = null;
	private String _url = null;
	@Inject
	WebViewUtils _webViewUtils;
	@Inject
	ExternalIntentHandler _externalIntentHandler;
	@Inject
	WebViewClientFactory _webViewClientFactory;

	public InAppBrowserFragment() {
		super();
		// Injection runs here, so the injected fields are set before onCreateView uses
		// _webViewUtils and _webViewClientFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onDestroy() {
		// Replaces the current page with a blank one so it stops running once the fragment is
		// destroyed. _webView is assigned only in onCreateView, so it may still be null here.
		if (_webView != null) {
			_webView.loadUrl("about:blank");
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final ViewGroup result;
		// A view kept from an earlier call is detached from its old parent before it is returned,
		// since a view can have only one parent. This branch never calls loadUrl, so the page and
		// its history are kept.
		if (_containerView != null) {
			if (_containerView.getParent() instanceof ViewGroup) {
				((ViewGroup) _containerView.getParent())
						.removeView(_containerView);
			}
			// The action bar is rebuilt on every call, so the buttons are created again and bound
			// to this WebView.
			updateActionBar(inflater);
			result = _containerView;
		} else {
			_containerView = (ViewGroup) inflater.inflate(
					R.layout.fragment_inapp_browser, null);
			_webView = (WebView) _containerView.findViewById(R.id.web);
			_progressBar = (ProgressBar) _containerView
					.findViewById(R.id.progress);
			// This must come after _webView is assigned, because updateActionBar reads the
			// WebView's history and progress.
			updateActionBar(inflater);
			_webViewUtils.applyViewerConfig(_webView);
			_webView.getSettings().setLoadWithOverviewMode(true);
			_webView.getSettings().setUseWideViewPort(true);
			_webView.getSettings().setSupportZoom(true);
			_webView.getSettings().setBuiltInZoomControls(true);
			_webView.getSettings().setDisplayZoomControls(false);
			_webView.setWebViewClient(_webViewClientFactory
					.createInAppBrowserClient());
			_webView.setWebChromeClient(_webChromeClient);
			// Requires the hosting activity's intent to carry extras with a "url" string.
			_url = getActivity().getIntent().getExtras().getString("url");
			_webView.loadUrl(_url);
			result = _containerView;
		}
		return result;
	}

	private void updateActionBar(final LayoutInflater inflater) {
		final ActionBar actionBar = getActivity().getActionBar();
		// Passing 0 together with a mask turns off only the masked option and leaves the other
		// display options as they were.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		/* Hide the title */
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		/* Enable custom view */
		actionBar.setDisplayShowCustomEnabled(true);
		/* Set custom view */
		final View actionBarCustomView = inflater.inflate(
				R.layout.actionbar_inapp_browser, null);
		actionBar.setCustomView(actionBarCustomView);

		_backButton = (ImageButton) actionBarCustomView
				.findViewById(R.id.back_button);
		_backButton.setOnClickListener(_goBackClickListener);
		_forwardButton = (ImageButton) actionBarCustomView
				.findViewById(R.id.forward_button);
		_forwardButton.setOnClickListener(_goForwardClickListener);
		updateNavigationButtons();
		_cancelRefreshButton = (ImageButton) actionBarCustomView
				.findViewById(R.id.refresh_stop_button);
		_cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
		// Brings the new buttons in line with the current load state instead of waiting for the
		// next progress callback.
		updateProgress(_webView.getProgress());
		_externalButton = (ImageButton) actionBarCustomView
				.findViewById(R.id.external_button);
		_externalButton.setOnClickListener(_openExternalClickListener);
	}

	private void updateNavigationButtons() {
		_backButton.setEnabled(_webView.canGoBack());
		_forwardButton.setEnabled(_webView.canGoForward());
	}

	/**
	 * Checks if fragment has been detached, hence avoiding exceptions.
	 */
	private void updateProgress(final int progress) {

		/*
		 * Only if the fragment is added to the activity, this method should be
		 * updated
		 */
		if (isAdded()) {

			// Icons change only on transitions: the first value below 100 while the bar is hidden
			// shows the bar with a stop icon, and 100 hides it with a reload icon. For example,
			// the sequence 30, 70, 100 switches the icon at 30 and at 100 only.
			if (progress < 100 && _progressBar.getVisibility() == View.GONE) {
				_progressBar.setVisibility(View.VISIBLE);
				_cancelRefreshButton.setImageResource(R.drawable.navbar_stop);
				_cancelRefreshButton.setContentDescription(getResources()
						.getString(R.string.font_selection_stop_button));
			}
			_progressBar.setProgress(progress);
			if (progress == 100) {
				_progressBar.setVisibility(View.GONE);
				_cancelRefreshButton.setImageResource(R.drawable.navbar_reload);
				_cancelRefreshButton.setContentDescription(getResources()
						.getString(R.string.content_refresh_button));
			}
		}
	}

	/**
	 * One button does both jobs, chosen by the WebView's own progress: 100 reloads the page, and
	 * any lower value stops the load.
	 */
	private final OnClickListener _cancelRefreshClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (_webView.getProgress() == 100) {
				_webView.reload();
			} else {
				_webView.stopLoading();
			}
		}
	};

	private final OnClickListener _goBackClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			_webView.goBack();
			// Refreshed at once so the buttons match the new position in the history.
			updateNavigationButtons();
		}
	};

	private final OnClickListener _goForwardClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			_webView.goForward();
			updateNavigationButtons();
		}
	};

	private final OnClickListener _openExternalClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Passes the page that is currently shown, not the URL first loaded, to the external
			// handler.
			_externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
		}
	};

	/**
	 * Back and forward are refreshed on every progress step, because loading a page changes the
	 * history.
	 */
	private final WebChromeClient _webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(final WebView viewer, final int newProgress) {
			updateProgress(newProgress);
			updateNavigationButtons();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// The WebView exists only after onCreateView, so pause and resume can arrive before it
		// does.
		if (_webView != null) {
			_webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_webView != null) {
			_webView.onResume();
		}
	}
}
