package au.com.nordario.digital.virginaust.configuration;

import au.com.nordario.digital.virginaust.configuration.exceptions.ConfigParserException;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.utils.BaseXmlParser;
import au.com.nordario.digital.virginaust.utils.UriUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to parse the xml provided by Config Service.
 */
@Singleton
class ConfigXmlParser extends BaseXmlParser {
	// The first API version we support.
	private int _minimumSupportedApiVersion = 1;
	// The last API version we support.
	private int _maximumSupportedApiVersion = 2;

	@Inject
    public ConfigXmlParser() {
	}

	/**
	 * Parses the entire document and returns a map containing the interesting endpoints being returned.
	 */
	public Map<String, String> parseViewerRoles(InputStream data) throws ConfigParserException {
		// Maps from "apis" and "endpoints" are merged in document order, so a later duplicate key
		// overwrites an earlier one.
		final Map<String, String> endpointsMap = new HashMap<String, String>();

		try {
			final XmlPullParser parser = createParser(data);

			parser.nextTag();
			// A root other than "result" throws, which surfaces as ConfigParserException.
			parser.require(XmlPullParser.START_TAG, null, "result");

			// The loop ends at the END_TAG of "result", so each branch must consume its element
			// through its own END_TAG or the loop stops early.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				final String name = parser.getName();

				// We are only interested in a couple of values...
				if (name.equals("apis")) {
					endpointsMap.putAll(parseApis(parser));
				}
				else if (name.equals("endpoints")) {
					endpointsMap.putAll(parseEndpoints(parser));
				}
				else {
					// Not a tag we are interested in. Skip it.
					DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", name);
					skipTag(parser);
				}
			}
		}
		catch (IOException e) {
			throw new ConfigParserException(e);
		}
		catch (XmlPullParserException e) {
			throw new ConfigParserException(e);
		}
		finally {
			// The stream is always closed here, so callers cannot reuse it. Close failures are
			// swallowed so they do not hide the parse outcome.
			try {
				if (data != null) {
					data.close();
				}
			}
			catch (Exception e) {
				// nop
			}
		}

		return endpointsMap;
	}

	/**
	 * Parses an endpoint element and returns a map containing all of the children and their values.
	 *
	 * @param parser The parser.
	 * @return A map.
	 * @throws XmlPullParserException Any error.
	 * @throws IOException Any error.
	 */
	private Map<String, String> parseEndpoints(final XmlPullParser parser) throws XmlPullParserException, IOException {
		final Map<String, String> endpointsMap = new HashMap<String, String>();
		parser.require(XmlPullParser.START_TAG, null, "endpoints");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			// The child tag name is the key; repeated names keep the last value.
			endpointsMap.put(parser.getName(), readXmlTextNoFail(parser));
		}

		return endpointsMap;
	}

	/**
	 * Locates the largest supported API version in the document and returns a map containing it.
	 *
	 * @param parser  The parser.
	 * @return A map.
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ConfigParserException
	 */
	private Map<String, String> parseApis(final XmlPullParser parser) throws XmlPullParserException, IOException, ConfigParserException {
		final Map<String, String> endpointsMap = new HashMap<String, String>();
		// Starts below the minimum supported version, so the first supported api element always
		// replaces it.
		int currentVersionToReturn = 0;
		String currentUrlToReturn = null;

		parser.require(XmlPullParser.START_TAG, null, "apis");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();

			if (name.equals("api")) {
				String versionStr = parser.getAttributeValue(null, "version");
				// Stays -1 when the version attribute is missing or non-numeric, since parseInt
				// then throws; such elements fall through to the unsupported branch.
				int apiVersion = -1;
				try {
					apiVersion = Integer.parseInt(versionStr);
				}
				catch (NumberFormatException e) {
					DpsLog.w(DpsLogCategory.CONFIG, "Unable to interpret API version of: %s", versionStr);
				}

				if(_minimumSupportedApiVersion <= apiVersion) {
					// Example: versions 1, 3, 2 in that order take 1, skip 3 as above the maximum,
					// then replace 1 with 2. An equal version is skipped because the test is
					// strictly greater.
					if (apiVersion > currentVersionToReturn && apiVersion <= _maximumSupportedApiVersion) {
						// The newer version's URL replaces the earlier one even when parseApi
						// returns null.
						currentUrlToReturn = parseApi(parser);
						currentVersionToReturn = apiVersion;
					}
					else {
						skipTag(parser);
					}
				}
				else {
					// API version is not supported by the app, so skip the element.
					DpsLog.w(DpsLogCategory.CONFIG, "Received unsupported API version of: %s", versionStr);
					skipTag(parser);
				}
			}
			else {
				// Not a tag we are interested in. Skip it.
				DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
				skipTag(parser);
			}
		}

		// Keys are added only when a URL was found; otherwise this returns an empty map.
		if(!Strings.isNullOrEmpty(currentUrlToReturn)) {
			endpointsMap.put("external_signin", currentUrlToReturn);
			// The chosen version is stored as a decimal string, e.g. "2".
			endpointsMap.put("external_signin_version", Integer.toString(currentVersionToReturn));
		}
		else {
			DpsLog.e(DpsLogCategory.CONFIG, "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
		}

		return endpointsMap;
	}

	/**
	 * Parses a single api element and returns the interesting url parts.
	 *
	 * @param parser The parser.
	 * @return A string containing the requested value.
	 * @throws XmlPullParserException Any error.
	 * @throws IOException Any error.
	 */
	private static String parseApi(final XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "api");

		String urlPart = null, serviceHost = null, servicePath = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if(name.equals("serviceHost")) {
				serviceHost = readXmlTextNoFail(parser);
			}
			else if (name.equals("servicePath")) {
				servicePath = readXmlTextNoFail(parser);
			}
			else if(name.equals("serviceAuthURL")) {
				urlPart = readXmlTextNoFail(parser);
			}
			else {
				// Not a tag we are interested in. Skip it.
				DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
				skipTag(parser);
			}
		}

		// A serviceAuthURL takes precedence. Otherwise the host and path are joined, with a
		// missing path treated as empty. With no host, null is returned.
		if(Strings.isNullOrEmpty(urlPart)) {
			if(!Strings.isNullOrEmpty(serviceHost)) {
				urlPart = UriUtils.combinePathParts(serviceHost, Strings.nullToEmpty(servicePath));
			}
		}

		return urlPart;
	}
}
