package au.com.nordario.digital.virginaust.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.utils.Version;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator {
	
	public static int MESSAGE_CHUNK_SIZE = 1024 * 1024; // 1MB
	
	protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

	private WebView _webView = null;
	
	private String _bridgeLocation = null;
	
	@Inject ThreadUtils _threadUtils;
	
	private Version _apiVersion = null;
	private String _apiId = null;
	
	private Boolean _canSendPartialInput = null;

	/**
	 * Constructor; injects the dependencies of this mediator.
	 */
	public JsApiMediator(WebView webView) {
		_webView = webView;
		
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Processing HTML-JS bridge messages
	 * 
	 * @param messageJson
	 */
	@JavascriptInterface
	public void out(String messageJson) {
		try{
			// The JsonValue can be either an array of objects or an objects itself.
			Object json = new JSONTokener(messageJson).nextValue();
			if(json instanceof JSONArray){
				JSONArray jsonArray = (JSONArray)json;
				int jsonArrayLength = jsonArray.length();
				for(int i = 0; i < jsonArrayLength; ++i){
					processJson(jsonArray.getJSONObject(i));
				}
			} else if(json instanceof JSONObject){
				processJson((JSONObject)json);
			}
		} catch(JSONException ex){
			DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", messageJson);
		}
	}
	
	/**
	 * Sends a JSON update.  Active services should call this when 
	 * they want to notify the JS of a change.
	 * 
	 * @param update
	 * @param path
	 */
	public void	sendJsonUpdate(JSONObject update, String path)
	{		
		try	{
			update.put("path", path);
			
			JSONArray updates = new JSONArray();
			updates.put(update);

			sendToBridge(updates, "_update");
		}
		catch (JSONException ex)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}
	}
	
	/**
	 * This property should be overridden by a child class
	 * 
	 * @return
	 */
	protected String getJsApiReadyEventType()
	{
		return "";
	}

	/**
	 * This property should be overridden by a child class
	 * 
	 * @return
	 */
	protected String getJsApiActionsEventType()
	{
		return "";
	}
	
	/**
	 * Activates all services and sends their init JSON to the bridge.
	 */
	private void initializeServices() {
		JSONArray inits = new JSONArray();
		
		for(JsApiService service : _services.values()){
			JSONObject initJson = service.activate(this);
			
			if(initJson == null) continue;			
			inits.put(initJson);
		}
		
		sendToBridge(inits, "_initialize");
	}
	
	/**
	 * Handles a single bridge event.
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void processJson(JSONObject json) throws JSONException{
		JSONObject event = json.getJSONObject("event");
		String type = event.getString("type");
		
		if(type.equals("BridgeInitialized")){
			_bridgeLocation = event.getString("bridgeLocation");
		} else if(type.equals(getJsApiReadyEventType())){
			_apiVersion = Version.fromString(event.getString("version"));
			_apiId = event.getString("id");
			
			DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(),
					_apiVersion, _apiId);
			
			initializeServices();
		} else if(type.equals(getJsApiActionsEventType()))	{
			JSONArray actions = event.getJSONArray("actions");

			int actionsLength = actions.length();
			for(int i = 0; i < actionsLength; ++i){
				JsApiAction jsapiAction = new JsApiAction(actions.getJSONObject(i));
				
				if(!_services.containsKey(jsapiAction.getDestination())) continue;
				_services.get(jsapiAction.getDestination()).processAction(jsapiAction);
			}
		}
	}
	
	private boolean	canSendPartialInput()
	{
		if(_canSendPartialInput == null) {
			_canSendPartialInput = (_apiVersion.compareTo(new Version(1, 0)) <= 0) ? false : true;
		}
		
		return _canSendPartialInput;
	}
	
	/**
	 * Sends a message to the JS interface of a folio
	 * @param updates
	 * @param method
	 */
	private void sendToBridge(JSONArray updates, final String method) {
		final String message = updates.toString();

		if (canSendPartialInput() && message.length() > MESSAGE_CHUNK_SIZE)
		{
			// Large messages are still sent in a single piece.
		}

		_threadUtils.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				_webView.loadUrl(
					String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, message, method));				
			}
		});
	}
	
	/**
	 * @return the id reported by the JS API
	 */
	public String getId() {
		return _apiId;
	}
}
