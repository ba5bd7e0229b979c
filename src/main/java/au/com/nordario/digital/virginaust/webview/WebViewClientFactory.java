/*
 * A singleton that returns a new InAppBrowserClient on each createInAppBrowserClient call.
 */
package au.com.nordario.digital.virginaust.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewClientFactory {

	@Inject
	public WebViewClientFactory() {
		super();
	}

	public InAppBrowserClient createInAppBrowserClient() {
		return new InAppBrowserClient();
	}
}
