/*
 * Sets up the JS bridge mediator for the library API. It registers eight injected services keyed
 * by their names and answers to the LibraryAPIReady and LibraryAPIActions event types.
 */
package au.com.nordario.digital.virginaust.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class LibraryApiMediator extends JsApiMediator {

	/**
	 * These fields must have no initializers. An initializer would run after super(webView)
	 * returns and overwrite the values injected there.
	 */
	@Inject AuthenticationApi _authenticationApi;
	@Inject LibraryApi _libraryApi;
	@Inject TransactionApi _transactionApi;
	@Inject DialogApi _dialogApi;
	@Inject DeviceApi _deviceApi;
	@Inject SettingsApi _settingsApi;
	@Inject ConfigurationApi _configurationApi;
	@Inject AnalyticsApi _analyticsApi;

	public LibraryApiMediator(WebView webView) {
		super(webView);

		// The order of insertion into the LinkedHashMap is the order in which initializeServices
		// activates services and sends their init JSON. A repeated name would replace the earlier
		// service.
		_services.put(_authenticationApi.getName(), _authenticationApi);
		_services.put(_libraryApi.getName(), _libraryApi);
		_services.put(_transactionApi.getName(), _transactionApi);
		_services.put(_dialogApi.getName(), _dialogApi);
		_services.put(_deviceApi.getName(), _deviceApi);
		_services.put(_configurationApi.getName(), _configurationApi);
		_services.put(_analyticsApi.getName(), _analyticsApi);
		_services.put(_settingsApi.getName(), _settingsApi);
	}

	/*
	 * (non-Javadoc)
	 * @see JsApiMediator
	 */
	@Override
	protected String getJsApiReadyEventType()
	{
		return "LibraryAPIReady";
	}
	
	/*
	 * (non-Javadoc)
	 * @see JsApiMediator
	 */
	@Override
	protected String getJsApiActionsEventType()
	{
		return "LibraryAPIActions";
	}
}
