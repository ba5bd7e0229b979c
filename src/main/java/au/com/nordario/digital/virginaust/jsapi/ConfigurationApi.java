/*
 * Tells JavaScript the application's id and version strings, and answers whether a URL can be
 * opened by an external handler. getInitJson sends the path together with those identifiers. call
 * handles "canOpenURL" by replying with the callbackId the page supplied, so the page can match
 * each answer to its request.
 */
package au.com.nordario.digital.virginaust.jsapi;

import android.net.Uri;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;

import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {
    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;

	@Inject
	public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
	    _deviceUtils = deviceUtils;
	    _externalIntentHandler = externalIntentHandler;
    }
    
    @Override
    public String getName() {
	    return "configurationService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try
        {
            json = new JSONObject();
            JSONObject updateDataJson = new JSONObject();
            json.put("path", getName());
            updateDataJson.put("applicationID", _deviceUtils.getApplicationId());
            updateDataJson.put("applicationVersion", _deviceUtils.getMarketingVersion());
            updateDataJson.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            json.put("update", updateDataJson);
        }
        catch(JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action) {
		try {
			final String method = action.data.getString("method");

			if (method.equals("canOpenURL")) {
				// getString throws if url or callbackId is missing, which ends in the warning
				// below. Empty strings pass getString but are then ignored silently, with no reply
				// sent.
				final String url = action.data.getString("url");
				final String callbackId = action.data.getString("callbackId");

				if (Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(callbackId)) {
					return;
				}

				// The reply has no "path" key, only an update such as {"update": {"callbackId":
				// "7", "urlCanBeOpened": false}}.
				JSONObject json = new JSONObject();
				JSONObject updateDataJson = new JSONObject();

				updateDataJson.put("callbackId", callbackId);
				updateDataJson.put("urlCanBeOpened", canUrlBeOpened(url));
				json.put("update", updateDataJson);
				
				sendUpdate(json);
			} else {
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
			}
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
    }
    
    /**
     * Any exception from parsing the URL or from the handler counts as "cannot open", so a boolean
     * always goes back to the page.
     */
    private boolean canUrlBeOpened(String url) {
		boolean can = false;
		
		try {
			Uri uri = Uri.parse(url);

			can = _externalIntentHandler.canHandleUri(uri);
		} catch (Exception e) {
			can = false;
		}
		
		return can;
    }
}
