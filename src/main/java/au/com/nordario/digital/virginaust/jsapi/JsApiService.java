package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Base class for JsApiService
 * 
 *
 */
public abstract class JsApiService {

	protected boolean _active = false;
	protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();
	
	/**
	 * This must be overridden by a concrete subclass.
	 * 
	 * @return The name of the service as it will be made available within the JS interface
	 */
	public abstract String getName();
	
	/**
	 * This must be overridden by a concrete subclass.
	 * 
	 * @return the JSON describing the initial state of the service
	 */
	protected abstract JSONObject getInitJson();
	
	/**
	 * This can be overridden.
	 * 
	 * @return
	 */
	public JSONObject onActivate()
	{
		return getInitJson();
	}
	
	/**
	 * This should be called when a mediator wants to tap into this service.
	 * If the service is not already active, it will make itself active
	 * via onActivate.
	 * 
	 * @param mediator
	 * @return
	 */
	public JSONObject activate(JsApiMediator mediator)
	{
		_mediators.add(mediator);
		
		if(!_active) {
			_active = true;			
			return onActivate();			
		}
		else {
			return getInitJson();
		}
	}
	
	/**
	 * Processes JsApiActions
	 * @param action The action
	 */
	public void	processAction(JsApiAction action) {
		// Generic processing of 'add' and 'call' actions
		// specific actions can (not required, optional overridden) treated separately in a dedicated service class
		if(action.action.equals("add")) {
			add(action);
		}
		else if(action.action.equals("call")) {
			call(action);
		}
		else {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
		}
	}
	
	/**
	 * Method for processing add actions; for example;
	 * 
	 * "actions":
	 *   [
	 *   	{
	 *   		"action":"add"
	 *   		"property":"reading"
	 *   		"service":"reading"
	 *   		"update":
	 *   			{
	 *   				"numberOfPages": 10
	 *   			}
	 *   	}
	 *   ]
	 * 
	 * @param action JsApiAction
	 */
	protected void add(JsApiAction action) {
	}

	/**
	 * Method for listening for call actions; for example
	 * 
	 * "actions":
	 *   [
	 *   	{
	 *   		"action":		"call"
	 *   		"method":		"nextPage"
	 *   		"parameters":	[]
	 *   		"service":		"reading"
	 *   		"uid":			2
	 *   	}
	 *   ] 
	 * 
	 * @param action JsApiAction
	 */
	protected void call(JsApiAction action) {
	}
	
	/**
	 * Use this method to send an update to the JS interface; path = getName()
	 * @param update A JSON Object to be sent
	 */
	protected void	sendUpdate(JSONObject update)	{
		sendUpdate(update, null);
	}
	
	/**
	 * Use this method to send an update to the JS interface; path = getName() + "." + path
	 * @param update A JSON Object to be sent
	 * @param path Object property path
	 */
	protected void	sendUpdate(JSONObject update, String path)
	{
		if(_active) {
			String pathStr = getName();
			if(!Strings.isNullOrEmpty(path)) pathStr += "." + path;

			for(JsApiMediator mediator : _mediators) {
				mediator.sendJsonUpdate(update, pathStr);
			}
		}
	}
}
