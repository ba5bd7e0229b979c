/*
 * Reports device and network facts to JavaScript. getInitJson sends a one-off snapshot: device id,
 * OS string, device name, whether a purchasing service exists, online state and network type.
 * onActivate subscribes to the network-change signal, so later connectivity changes push updates
 * carrying only networkType and isOnline.
 */
package au.com.nordario.digital.virginaust.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.NetworkType;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService
{
	private Signal.Handler<NetworkInfo> _networkChangeHandler = null;
	DeviceUtils _deviceUtils;
	NetworkUtils _networkUtils;
	PurchasingServiceFactory _purchasingServiceFactory;
	
	@Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
    	_deviceUtils = deviceUtils;
    	_networkUtils = networkUtils;
    	_purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName() {
	    return "deviceService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try
        {
            json = new JSONObject();
            JSONObject updateDataJson = new JSONObject();
            json.put("path",getName());
            updateDataJson.put("deviceId", _deviceUtils.getDeviceId());

            StringBuilder os = new StringBuilder();
            os.append("Android");
			os.append(' ');
            // Produces a value like "Android 4.4.2", the platform name followed by the release
            // string.
            os.append(Build.VERSION.RELEASE);
            updateDataJson.put("os",os.toString());
            updateDataJson.put("deviceName",_deviceUtils.getDeviceName());
            // The flag is true exactly when the factory returns a non-null service. Nothing else
            // about that service is checked.
            updateDataJson.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            updateDataJson.put("isOnline", _networkUtils.isOnline());
            updateDataJson.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // This key reuses the device id, so it and "deviceId" always hold the same value.
            updateDataJson.put("omnitureVisitorId",_deviceUtils.getDeviceId());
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
	public JSONObject onActivate()
    {
    	_networkChangeHandler = new Signal.Handler<NetworkInfo>() {
			
			@Override
			public void onDispatch(NetworkInfo info) {
				JSONObject updateJson = new JSONObject();
				JSONObject updateData = new JSONObject();
				// A null NetworkInfo counts as disconnected. Whenever the network is not
				// connected, the reported type is UNKNOWN whatever the info says.
				boolean connected = info != null && info.isConnected();

				try {
					// If no info there, this is the same as no connection.
					updateData.put("networkType",  (connected ? NetworkType.getNetworkType(info).toString() : NetworkType.UNKNOWN.toString()));
					updateData.put("isOnline", connected);
					
					updateJson.put("update", updateData);
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}

				// Sent even after a JSONException, so the page may receive a partial or empty
				// object. Unlike the init message, it carries no "path" key.
				sendUpdate(updateJson);
			}
		};
		
		// Each onActivate call registers a new handler, and the field keeps only the most recent
		// one.
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		
		return super.onActivate();
    }
}
