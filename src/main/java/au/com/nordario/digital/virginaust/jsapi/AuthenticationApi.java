/*
 * Exposes sign-in state to JavaScript and lets the page ask for the sign-in screen. onActivate
 * subscribes to the provider's authentication signal. When the provider is also an
 * EntitlementService, it subscribes to the token signal as well. Each dispatch pushes an update
 * built by getUpdateJson. getInitJson sends the same shape with the service path and current
 * status, and call handles "displaySignIn" by asking the current LibraryActivity to show
 * authentication.
 */
package au.com.nordario.digital.virginaust.jsapi;

import android.app.Activity;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {		
	
	private Signal.Handler<Boolean> _authenticationChangedHandler = null;
	private Signal.Handler<String> _tokenChangedHandler = null;
	
	private AuthenticationProvider _authenticationProvider;
	
	@Inject
	AuthenticationApi(AuthenticationProvider authenticationProvider) {
		_authenticationProvider = authenticationProvider;
	}

	@Override
	public String getName() {
		return "authenticationService";
	}
	
	@Override
	public JSONObject onActivate() {
		
		_authenticationChangedHandler = new Signal.Handler<Boolean>() {
			
			@Override
			public void onDispatch(Boolean isAuthenticated) {
				try {
					// Updates pushed from signals pass a null path, unlike the init message, which
					// carries the service name.
					sendUpdate(getUpdateJson(null, isAuthenticated));
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
			}
		};
		
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
		
		// The authentication provider is an entitlement service, so register for token updates as well
		if (_authenticationProvider instanceof EntitlementService) {

			_tokenChangedHandler = new Signal.Handler<String>() {
				
				@Override
				public void onDispatch(String token) {
					try {
						// The dispatched token value is ignored, and getUpdateJson reads the token
						// again from the service. A null isAuthenticated omits isUserAuthenticated
						// and userName, so only the token is sent.
						sendUpdate(getTokenUpdateJson(null));
					} catch (JSONException e) {
						DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
					}
				}
			};
			
			((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
		}
		
		return super.onActivate();
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json = null;
		
		try {
			json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}

		return json;
	}
	
	@Override
	protected void call(JsApiAction action) {
 		try {
			final String method = action.data.getString("method");
			
			if (method.equals("displaySignIn")) {
				// If the user is already signed in, or the current activity is not a
				// LibraryActivity, the request is dropped without any log.
				if (!_authenticationProvider.isAuthenticated()) {
					// Need to tell our activity to show authentication
					final Activity currentActivity = MainApplication.getCurrentActivity();
					
					if (currentActivity instanceof LibraryActivity) {
						// showAuthentication is posted to the activity's UI thread rather than run
						// on the thread that delivered the action.
						currentActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								((LibraryActivity)currentActivity).showAuthentication();
							}
						});
					}
				}
			}
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	private JSONObject getTokenUpdateJson(String path) throws JSONException {
		return getUpdateJson(path, null);
	}
	
	/**
	 * Builds {"path": path, "update": {...}}. The token and user name come only from an
	 * EntitlementService, and otherwise fall back to "". For example, an authenticated provider
	 * that is not an entitlement service gives update {"isUserAuthenticated": true, "userName":
	 * "", "token": ""}.
	 */
	private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
		String token = null;
		String username = null;
		
		JSONObject json = new JSONObject();
		JSONObject update = new JSONObject();
		
		if (_authenticationProvider instanceof EntitlementService) {
			EntitlementService entitlementService = (EntitlementService)_authenticationProvider;
			token = entitlementService.getToken();
			username = entitlementService.getUserName();	// Get name to provide it back to application
		}
		
		// With a null path, JSONObject.put removes the key, so updates pushed from signals carry
		// no "path" entry at all.
		json.put("path", path);
		
		if (isAuthenticated != null) {
			update.put("isUserAuthenticated", isAuthenticated);
			update.put("userName", (username == null ? "" : username));
		}
		
		update.put("token", (token == null ? "" : token));		
		json.put("update", update);
		
		return json;
	}
}
