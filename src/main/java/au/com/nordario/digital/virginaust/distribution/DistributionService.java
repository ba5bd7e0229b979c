package au.com.nordario.digital.virginaust.distribution;

import android.net.Uri;
import android.util.Xml;

import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.entitlement.EntitlementXmlParser;
import au.com.nordario.digital.virginaust.entitlement.TicketResponse;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.library.operation.exceptions.ManifestRetrievalFailedException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.MetadataRetrievalFailedException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.model.vo.SectionDescriptor;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.HttpUtils;
import au.com.nordario.digital.virginaust.utils.UriUtils;
import au.com.nordario.digital.virginaust.utils.Version;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Talks to the publisher's distribution server: the folio list, folio details, download checks,
 * manifests, previews and part files. Every call carries the device id and, once a reader has
 * signed in, the ticket that names the reader.
 *
 * <p>Answers are XML. A folio is a {@code <folio>} element whose attributes are named after the
 * {@link FolioDescriptor} fields they fill, with {@code <article>} and {@code <section>} children
 * filling {@link ArticleDescriptor} and {@link SectionDescriptor} the same way.</p>
 */
@Singleton
public class DistributionService implements AuthenticationProvider {

	/**
	 * The answer to a folio list or folio info request. descriptors is null unless the server
	 * answered with a list; a 304 leaves it null with responseCode 304.
	 */
	public static class GetFoliosResponse {
		public List<FolioDescriptor> descriptors = null;
		public int responseCode = -1;
		public boolean ticketIsExpired = false;
		public String lastModified = null;

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("responseCode", responseCode).add("ticketIsExpired", ticketIsExpired)
					.add("lastModified", lastModified).add("descriptors", descriptors == null ? null : descriptors.size()).toString();
		}
	}

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private final HttpUtils _httpUtils;
	private final SettingsService _settingsService;
	private final DeviceUtils _deviceUtils;
	private final EntitlementXmlParser _xmlParser;
	private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;

	/**
	 * Names the reader to the server; null while nobody is signed in.
	 */
	private volatile String _ticket = null;

	@Inject
	public DistributionService(SignalFactory signalFactory, HttpUtils httpUtils, SettingsService settingsService,
			DeviceUtils deviceUtils, EntitlementXmlParser xmlParser) {
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_xmlParser = xmlParser;
		_authenticationChangedSignal = signalFactory.createSignal();
	}

	/**
	 * Sets the ticket sent with every call. The entitlement service hands on the one it gets when a
	 * reader signs in, and null when the reader signs out.
	 */
	public void setTicket(String ticket) {
		_ticket = ticket;
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	@Override
	public boolean isAuthenticated() {
		return _ticket != null;
	}

	@Override
	public void logout() {
		_ticket = null;
		_authenticationChangedSignal.dispatch(false);
	}

	/**
	 * Signs in at the distribution server with an email address and password; the third value is
	 * not used. Returns false when the server refuses the credentials.
	 */
	@Override
	public boolean authenticate(String emailAddress, String password, String unused) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("emailAddress", emailAddress));
		form.add(new BasicNameValuePair("password", password));

		HttpURLConnection connection = open("/signIn", form, null, "POST");
		if (connection == null) {
			return false;
		}
		try {
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				DpsLog.w(DpsLogCategory.AUTHENTICATION, "Sign in refused with response code [%d].", connection.getResponseCode());
				return false;
			}
			TicketResponse ticket = _xmlParser.parseTicketResponse(connection.getInputStream());
			if (!ticket.isLoggedIn || Strings.isNullOrEmpty(ticket.ticket)) {
				return false;
			}
			_ticket = ticket.ticket;
		} finally {
			connection.disconnect();
		}
		_authenticationChangedSignal.dispatch(true);
		return true;
	}

	/**
	 * Fetches the folio list, or only a 304 when it has not changed since lastModified (the value
	 * of an earlier answer). Returns null when the server cannot be reached.
	 */
	public GetFoliosResponse getFolios(String lastModified, String renditions) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!Strings.isNullOrEmpty(renditions)) {
			params.add(new BasicNameValuePair("renditions", renditions));
		}
		List<Header> headers = new ArrayList<Header>();
		if (!Strings.isNullOrEmpty(lastModified)) {
			headers.add(new BasicHeader("If-Modified-Since", lastModified));
		}
		return requestFolios(params, headers);
	}

	/**
	 * Fetches the folio sold as productId; the answer holds one descriptor, or none when the
	 * server no longer offers it.
	 */
	public GetFoliosResponse getFolio(String productId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("productId", productId));
		return requestFolios(params, null);
	}

	private GetFoliosResponse requestFolios(List<NameValuePair> params, List<Header> headers) {
		HttpURLConnection connection = open("/folios", params, headers, "GET");
		if (connection == null) {
			return null;
		}
		GetFoliosResponse response = new GetFoliosResponse();
		try {
			response.responseCode = connection.getResponseCode();
			if (HttpUtils.isHttpSuccessful(response.responseCode)) {
				response.lastModified = connection.getHeaderField("Last-Modified");
				response.descriptors = readFolios(connection.getInputStream());
			} else if (response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				response.ticketIsExpired = true;
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to get the folio list.");
			response = null;
		} catch (XmlPullParserException e) {
			// Leaves descriptors null, which callers report as an unusable answer.
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to parse the folio list.");
		} finally {
			connection.disconnect();
		}
		return response;
	}

	/**
	 * Asks whether the publisher allows another download. False when it does not, or cannot be
	 * asked.
	 */
	public boolean verifyDownloadAllowed() {
		HttpURLConnection connection = open("/downloadAllowed", null, null, "GET");
		if (connection == null) {
			return false;
		}
		try {
			return HttpUtils.isHttpSuccessful(connection.getResponseCode());
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to verify that downloads are allowed.");
			return false;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Asks the server to let the reader download the folio. Returns null when the reader is not
	 * entitled to it or the server cannot be asked.
	 */
	public EntitlementVerificationResponse verifyEntitlement(Folio folio) {
		HttpURLConnection connection = open(folioPath(folio, "/entitlement"), null, null, "GET");
		if (connection == null) {
			return null;
		}
		try {
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				DpsLog.w(DpsLogCategory.DISTRIBUTION, "Entitlement to [%s] refused with response code [%d].", folio.getId(), connection.getResponseCode());
				return null;
			}
			XmlPullParser parser = createParser(connection.getInputStream());
			EntitlementVerificationResponse response = new EntitlementVerificationResponse();
			response.downloadCompleteNonce = parser.getAttributeValue(null, "nonce");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("folio")) {
						response.folioDescriptor = readFolio(parser);
					} else {
						skip(parser);
					}
				}
			}
			return response.folioDescriptor == null ? null : response;
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to verify the entitlement to [%s].", folio.getId());
		} catch (XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to parse the entitlement to [%s].", folio.getId());
		} finally {
			connection.disconnect();
		}
		return null;
	}

	/**
	 * Fetches the folio's parts: its articles with their sizes and MD5 sums, and its sections.
	 */
	public FolioDescriptor retrieveManifest(Folio folio) throws ManifestRetrievalFailedException {
		try {
			return retrieveFolio(folio, "/manifest");
		} catch (MetadataRetrievalFailedException e) {
			throw new ManifestRetrievalFailedException(e.getErrorCode());
		}
	}

	/**
	 * Fetches the folio's own details: dimensions, orientation, binding, versions and dates.
	 */
	public FolioDescriptor retrieveMetadata(Folio folio) throws MetadataRetrievalFailedException {
		return retrieveFolio(folio, "/metadata");
	}

	private FolioDescriptor retrieveFolio(Folio folio, String what) throws MetadataRetrievalFailedException {
		HttpURLConnection connection = open(folioPath(folio, what), null, null, "GET");
		if (connection == null) {
			throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
		}
		try {
			int status = connection.getResponseCode();
			if (!HttpUtils.isHttpSuccessful(status)) {
				DpsLog.e(DpsLogCategory.DISTRIBUTION, "Request for %s of [%s] answered with [%d].", what, folio.getId(), status);
				throw new MetadataRetrievalFailedException(status >= 500 ? ViewerExceptionCode.INTERNAL_SERVER_ERROR : ViewerExceptionCode.BAD_RESPONSE);
			}
			return readFolio(createParser(connection.getInputStream()));
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to get %s of [%s].", what, folio.getId());
			throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE);
		} catch (XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to parse %s of [%s].", what, folio.getId());
			throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Hands back the nonce of verifyEntitlement once every part is in. True when the server accepts
	 * it.
	 */
	public boolean sendDownloadComplete(Folio folio, String nonce) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("nonce", Strings.nullToEmpty(nonce)));
		HttpURLConnection connection = open(folioPath(folio, "/downloadComplete"), form, null, "POST");
		if (connection == null) {
			return false;
		}
		try {
			return HttpUtils.isHttpSuccessful(connection.getResponseCode());
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to send download complete for [%s].", folio.getId());
			return false;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The URL of the folio's cover for the library, in the given orientation.
	 */
	public String getLibraryPreviewURL(Folio folio, Orientation orientation) {
		Integer version = orientation == Orientation.LANDSCAPE ? folio.getLandscapePreviewVersion() : folio.getPortraitPreviewVersion();
		return distributionUrl(folioPath(folio, "/preview/" + orientation.name().toLowerCase(Locale.US)))
				+ "?version=" + (version == null ? 0 : version);
	}

	/**
	 * The URL of the part's file (a zip of its folder), carrying the reader's id. The server honours
	 * Range requests on it.
	 */
	public String getPartURL(FolioPart<?> part) {
		return distributionUrl(folioPath(part.getFolio(), "/parts/" + Uri.encode(part.getId()))) + "?"
				+ _httpUtils.encodeUrlParameters(readerParameters());
	}

	private String folioPath(Folio folio, String what) {
		return "/folios/" + Uri.encode(folio.getId()) + what;
	}

	private String distributionUrl(String path) {
		return UriUtils.combinePathParts(Strings.nullToEmpty(_settingsService.getString("Endpoints/Distribution")), path);
	}

	private List<NameValuePair> readerParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
		String ticket = _ticket;
		if (ticket != null) {
			params.add(new BasicNameValuePair("ticket", ticket));
		}
		return params;
	}

	/**
	 * Opens a request to the distribution server; POST sends form as its body, GET adds it to the
	 * query. Null when no endpoint is set or no connection can be made.
	 */
	private HttpURLConnection open(String path, List<NameValuePair> form, List<Header> headers, String method) {
		if (Strings.isNullOrEmpty(_settingsService.getString("Endpoints/Distribution"))) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, "The distribution endpoint setting is empty.");
			return null;
		}
		return _httpUtils.createConnection(distributionUrl(path), readerParameters(), form, headers, method);
	}

	private static XmlPullParser createParser(InputStream stream) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, null);
		parser.nextTag();
		return parser;
	}

	private static List<FolioDescriptor> readFolios(InputStream stream) throws XmlPullParserException, IOException {
		XmlPullParser parser = createParser(stream);
		List<FolioDescriptor> folios = new ArrayList<FolioDescriptor>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("folio")) {
					folios.add(readFolio(parser));
				} else {
					skip(parser);
				}
			}
		}
		return folios;
	}

	/**
	 * Reads a folio element, with its article and section children, up to its end tag.
	 */
	private static FolioDescriptor readFolio(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "folio");
		FolioDescriptor folio = new FolioDescriptor();
		readAttributes(parser, folio);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("article")) {
					ArticleDescriptor article = new ArticleDescriptor();
					readAttributes(parser, article);
					folio.articleDescriptors.add(article);
				} else if (parser.getName().equals("section")) {
					SectionDescriptor section = new SectionDescriptor();
					readAttributes(parser, section);
					folio.sectionDescriptors.add(section);
				}
				skip(parser);
			}
		}
		return folio;
	}

	/**
	 * Sets each public field of target named by an attribute of the current element. Unknown
	 * attributes are ignored.
	 */
	private static void readAttributes(XmlPullParser parser, Object target) throws XmlPullParserException {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			try {
				Field field = target.getClass().getField(name);
				field.set(target, convert(field.getType(), value));
			} catch (NoSuchFieldException e) {
				DpsLog.d(DpsLogCategory.DISTRIBUTION, "Ignoring attribute [%s] of <%s>.", name, parser.getName());
			} catch (Exception e) {
				throw new XmlPullParserException("Bad value [" + value + "] of attribute [" + name + "]", parser, e);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Class<?> type, String value) throws ParseException {
		if (type == String.class) {
			return value;
		} else if (type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == Long.class) {
			return Long.valueOf(value);
		} else if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf(value);
		} else if (type == Version.class) {
			return Version.fromString(value);
		} else if (type == Date.class) {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(value);
		} else if (type == TargetDimension.class) {
			// "wide x narrow", e.g. "1024x768"
			String[] edges = value.split("x");
			return new TargetDimension(Integer.parseInt(edges[0]), Integer.parseInt(edges[1]));
		} else if (type.isEnum()) {
			return Enum.valueOf((Class) type, value.toUpperCase(Locale.US));
		}
		throw new IllegalArgumentException("Unsupported field type " + type);
	}

	/**
	 * Moves past the end tag of the element the parser is on.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
