/*
 * Requests viewer-role endpoints from a remote config service over HTTP and hands the body to
 * ConfigXmlParser, returning a ViewerRoleResponse with the endpoint map and the Last-Modified
 * header. A caller can pass an earlier Last-Modified value to make the request conditional, and a
 * 304 reply leaves the response at its defaults. A flag records whether any fetch has succeeded,
 * read through hasRetrievedEndpoints. Network and parse failures are logged, not thrown, so the
 * caller always gets a response object.
 */
package au.com.nordario.digital.virginaust.configuration;

import au.com.nordario.digital.virginaust.configuration.exceptions.ConfigParserException;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.utils.HttpUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Service responsible for communication with DPS Config Service.
 */
@Singleton
class ConfigService {
	private ConfigXmlParser _configParser = null;
	private HttpUtils _httpUtils = null;
	/**
	 * Once set to true it stays true; a later failed or unchanged fetch does not reset it.
	 */
	private boolean _hasRetrievedEndpoints = false;

	@Inject
    public ConfigService(ConfigXmlParser configXmlParser, HttpUtils httpUtils) {
		_configParser = configXmlParser;
		_httpUtils = httpUtils;
	}

	/**
	 * Fetch viewer endpoints from DPS.
	 */
	public ViewerRoleResponse getViewerRoleEndpoints(String rootUrl, String accountId, String integratorId, String lastModifiedDate) {
		final ViewerRoleResponse response = new ViewerRoleResponse();
		HttpURLConnection connection = null;
		final List<NameValuePair> paramOverridesList = new ArrayList<NameValuePair>();

		paramOverridesList.add(new BasicNameValuePair("role", "viewer"));

		if(!Strings.isNullOrEmpty(integratorId)) {
			paramOverridesList.add(new BasicNameValuePair("integratorId", integratorId));
		}

		try {
			// For example, rootUrl "R" with accountId "42" gives "R/1/accounts/42", and with no
			// accountId the path stops at "R/1".
			final StringBuilder configUrlBuilder = new StringBuilder(rootUrl).append("/1");

			if(!Strings.isNullOrEmpty(accountId)) {
				configUrlBuilder.append("/accounts/").append(accountId);
			}

			connection = _httpUtils.createConnection(configUrlBuilder.toString(), paramOverridesList);

			// A null connection skips the request, so the default empty response is returned.
			if(connection != null) {
				// A read timeout after five seconds arrives as an IOException, which is logged
				// below.
				connection.setReadTimeout(5000);

				if (!Strings.isNullOrEmpty(lastModifiedDate)) {
					connection.setRequestProperty("If-Modified-Since", lastModifiedDate);
				}

				connection.connect();

				int responseCode = connection.getResponseCode();

				// usually doc says (200) is returned when conditional get request is successful, but sometimes a 3xx
				// series response will be returned.
				if (HttpUtils.isHttpSuccessful(responseCode)) {
					response.lastModifiedDate = connection.getHeaderField("Last-Modified");
					response.endpoints = _configParser.parseViewerRoles(connection.getInputStream());
					_hasRetrievedEndpoints = true;
				}
				else if (304 == responseCode) {
					// On 304 the response keeps its empty map and null date.
					DpsLog.i(DpsLogCategory.CONFIG, "Successfully communicated with Config Service, but data has not changed since we last checked.");
				}
			}
		}
		catch (IOException e) {
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		}
		catch (ConfigParserException e) {
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		}
		finally {
			// Runs on success and on failure, so the connection is released either way.
			if(connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	/**
	 * Returns true if config service has values available to use.
	 */
	public boolean hasRetrievedEndpoints() {
		return _hasRetrievedEndpoints;
	}

	class ViewerRoleResponse {
		String lastModifiedDate = null;
		/**
		 * Empty by default, so callers get an empty map rather than null when nothing was fetched.
		 */
		Map<String, String> endpoints = new HashMap<String, String>(0);
	}
}
