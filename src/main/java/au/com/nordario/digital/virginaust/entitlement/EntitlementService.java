package au.com.nordario.digital.virginaust.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.entitlement.exceptions.EntitlementException;
import au.com.nordario.digital.virginaust.entitlement.exceptions.EntitlementsRetrievalException;
import au.com.nordario.digital.virginaust.entitlement.exceptions.ReceiptRegistrationException;
import au.com.nordario.digital.virginaust.purchasing.Receipt;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.HttpUtils;
import au.com.nordario.digital.virginaust.utils.SharedPreferencesFactory;
import au.com.nordario.digital.virginaust.utils.UriUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Signs the reader in through Direct Entitlement and talks to the entitlement service: which
 * folios the reader may read, and the purchase receipts that make them so.
 *
 * <p>Signing in trades the Direct Entitlement token for a ticket from the entitlement service;
 * the ticket then names the reader to the entitlement and distribution servers. Token, user name
 * and ticket are kept across restarts. Without a ticket the servers know the reader by device id
 * alone.</p>
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

	private static final String PREFERENCES = "entitlement";

	private final DirectEntitlementService _directEntitlementService;
	private final EntitlementXmlParser _xmlParser;
	private final HttpUtils _httpUtils;
	private final SettingsService _settingsService;
	private final DeviceUtils _deviceUtils;
	private final DistributionService _distributionService;
	private final SharedPreferences _preferences;
	private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
	private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

	private String _token;
	private String _userName;
	private String _ticket;

	@Inject
	public EntitlementService(SignalFactory signalFactory, DirectEntitlementService directEntitlementService,
			EntitlementXmlParser xmlParser, HttpUtils httpUtils, SettingsService settingsService, DeviceUtils deviceUtils,
			DistributionService distributionService, SharedPreferencesFactory preferencesFactory) {
		_directEntitlementService = directEntitlementService;
		_xmlParser = xmlParser;
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_distributionService = distributionService;
		_authenticationChangedSignal = signalFactory.createSignal();
		_tokenChangedSignal = signalFactory.createSignal();

		_preferences = preferencesFactory.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		_token = _preferences.getString("token", null);
		_userName = _preferences.getString("userName", null);
		_ticket = _preferences.getString("ticket", null);
		_distributionService.setTicket(_ticket);
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	/**
	 * Dispatched with the new token when the reader signs in, and with null on sign out.
	 */
	public Signal<String> getTokenChangedSignal() {
		return _tokenChangedSignal;
	}

	@Override
	public synchronized boolean isAuthenticated() {
		return _token != null;
	}

	public synchronized String getToken() {
		return _token;
	}

	public synchronized String getUserName() {
		return _userName;
	}

	/**
	 * Signs in with an email address and password; the third value is not used. Returns false when
	 * the credentials are refused, and throws a temporary EntitlementException when the servers
	 * cannot be reached or fail.
	 */
	@Override
	public boolean authenticate(String emailAddress, String password, String unused) throws Exception {
		DirectEntitlementResponse response;
		try {
			response = _directEntitlementService.getToken(emailAddress, password);
		} catch (IOException e) {
			throw networkFailure(e);
		}

		if (response.httpResponseCode >= 500) {
			throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Direct entitlement answered " + response.httpResponseCode, true);
		}
		if (!HttpUtils.isHttpSuccessful(response.httpResponseCode) || Strings.isNullOrEmpty(response.token)) {
			DpsLog.w(DpsLogCategory.AUTHENTICATION, "Sign in refused with code [%d], error [%s].", response.httpResponseCode, response.errorCode);
			return false;
		}

		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("authToken", response.token));
		HttpURLConnection connection = open("/ticket", form, "POST");
		TicketResponse ticket;
		try {
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				_xmlParser.throwTicketParseError(connection.getErrorStream());
			}
			ticket = _xmlParser.parseTicketResponse(connection.getInputStream());
		} catch (IOException e) {
			throw networkFailure(e);
		} finally {
			connection.disconnect();
		}
		if (!ticket.isLoggedIn || Strings.isNullOrEmpty(ticket.ticket)) {
			DpsLog.w(DpsLogCategory.AUTHENTICATION, "The entitlement service did not sign the reader in.");
			return false;
		}

		synchronized (this) {
			_token = response.token;
			_userName = emailAddress;
			_ticket = ticket.ticket;
			save();
		}
		_authenticationChangedSignal.dispatch(true);
		_tokenChangedSignal.dispatch(response.token);
		return true;
	}

	@Override
	public void logout() {
		synchronized (this) {
			_token = null;
			_userName = null;
			_ticket = null;
			save();
		}
		_authenticationChangedSignal.dispatch(false);
		_tokenChangedSignal.dispatch(null);
	}

	/**
	 * The reader's entitlements to all products.
	 */
	public List<Entitlement> getEntitlements() throws EntitlementException {
		return getEntitlements(null);
	}

	/**
	 * The reader's entitlements to the given products (all products when null). Null when the
	 * answer holds no entitlements element.
	 */
	public List<Entitlement> getEntitlements(List<String> productIds) throws EntitlementException {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		if (productIds != null) {
			for (String productId : productIds) {
				query.add(new BasicNameValuePair("productId", productId));
			}
		}

		HttpURLConnection connection = open("/entitlements", query, "GET");
		try {
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				_xmlParser.throwEntitlementsRetrievalError(connection.getErrorStream());
			}
			return _xmlParser.parseEntitlementsResponse(connection.getInputStream()).entitlements;
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Unable to get entitlements.");
			throw new EntitlementsRetrievalException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to reach the entitlement service", true);
		} catch (EntitlementParserException e) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Unable to parse entitlements.");
			throw new EntitlementsRetrievalException(ViewerExceptionCode.PARSE_ERROR, "Unable to parse entitlements");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Registers the receipt of a single folio purchase.
	 */
	public void registerReceipt(String folioId, Receipt receipt) throws EntitlementException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("folioId", folioId));
		postReceipt(form, receipt);
	}

	/**
	 * Registers the receipt of a subscription.
	 */
	public void registerSubscriptionReceipt(Receipt receipt) throws EntitlementException {
		postReceipt(new ArrayList<NameValuePair>(), receipt);
	}

	private void postReceipt(List<NameValuePair> form, Receipt receipt) throws EntitlementException {
		form.add(new BasicNameValuePair("productId", receipt.productId));
		form.add(new BasicNameValuePair("type", receipt.type.name()));
		form.add(new BasicNameValuePair("marketplace", receipt.marketplace.name()));
		form.add(new BasicNameValuePair("receipt", receipt.toString()));

		HttpURLConnection connection = open("/receipts", form, "POST");
		try {
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				_xmlParser.throwReceiptRegistrationError(connection.getErrorStream());
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Unable to register the receipt for [%s].", receipt.productId);
			throw new ReceiptRegistrationException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to reach the entitlement service", true);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Opens a request to the entitlement service, naming the reader by device id and ticket. POST
	 * sends form as its body, GET adds it to the query.
	 */
	private HttpURLConnection open(String path, List<NameValuePair> form, String method) throws EntitlementException {
		String url = _settingsService.getString("Endpoints/Entitlement");
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		query.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
		query.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
		synchronized (this) {
			if (_ticket != null) {
				query.add(new BasicNameValuePair("ticket", _ticket));
			}
		}

		HttpURLConnection connection = Strings.isNullOrEmpty(url) ? null
				: _httpUtils.createConnection(UriUtils.combinePathParts(url, path), query, form, null, method);
		if (connection == null) {
			throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "No connection to the entitlement service at " + url, true);
		}
		return connection;
	}

	private EntitlementException networkFailure(IOException e) {
		DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "Unable to reach the sign-in servers.");
		return new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to reach the sign-in servers", true);
	}

	/**
	 * Stores the sign-in state and hands the ticket to the distribution service. Called holding
	 * this lock.
	 */
	private void save() {
		_preferences.edit().putString("token", _token).putString("userName", _userName).putString("ticket", _ticket).commit();
		_distributionService.setTicket(_ticket);
	}
}
