/*
 * Singleton that opens an HttpURLConnection for a URL string and logs failures under the network
 * category instead of throwing them.
 */
package au.com.nordario.digital.virginaust.net;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HttpUrlConnectionFactory {
	
	@Inject
	public HttpUrlConnectionFactory() {}
	
	
	/**
	 * Returns null when the URL is malformed or opening fails, so callers must check the result.
	 * openConnection only creates the connection object, and nothing is sent until the caller
	 * connects. A non-HTTP scheme would fail the cast with an uncaught ClassCastException.
	 */
	public HttpURLConnection createConnection(String url) {
		HttpURLConnection ret = null;
		try {
			ret = (HttpURLConnection) new URL(url).openConnection();
		} catch (MalformedURLException ex) {
			DpsLog.e(DpsLogCategory.NETWORK, ex);
		} catch (IOException ex) {
			DpsLog.e(DpsLogCategory.NETWORK, ex);
		}
		return ret;
	}
}
