/*
 * Exposes the library's folios to the JS side as "libraryService". On first activation it creates
 * two signal handlers, subscribes them to the folio map's add and remove signals, calls
 * addFolioSignals for each existing folio, and returns the full folio list as init JSON. Later
 * additions and removals become "add" and "remove" updates on the folioMap path. Per-folio changes
 * go out under folioMap['<id>'] through sendFolioUpdate.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jsapi library service
 * @see JsApiMediator
 * @see JsApiService
 *
 */
@Singleton
public class LibraryApi extends FolioApiService {

	private Signal.Handler<List<Folio>>	_folioRemovedHandler = null;
	private Signal.Handler<List<Folio>>	_folioAddedHandler = null;
	private LibraryModel _libraryModel = null;
	
	@Inject
	LibraryApi(LibraryModel libraryModel) {
		_libraryModel = libraryModel;
	}

	/*
	 * (non-Javadoc)
	 * @see JsApiService
	 */
	@Override
	public String getName() {
		return "libraryService";
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see JsApiService
	 */
	@Override
	public JSONObject onActivate() {
		// init must run first, because the handlers registered below stay null until init creates
		// them.
		init();

		SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();
		
		// With no folio map there is nothing to subscribe to, but the init JSON is still returned,
		// with an empty folioMap.
		if(folioMap != null) {
			folioMap.getAddSignal().add(_folioAddedHandler);
			folioMap.getRemoveSignal().add(_folioRemovedHandler);
			
			for(Folio folio : folioMap.values())			
				addFolioSignals(folio);
		}
		
		return super.onActivate();
	}

	/*
	 * (non-Javadoc)
	 * @see JsApiService
	 */
	@Override
	protected JSONObject getInitJson() {
		try	{
			JSONObject initJson = new JSONObject();
			// Shape sent to the bridge: {"path":"libraryService","update":{"folioMap":[...]}};
			// with no folios the array is empty.
			initJson.put("path", getName());
			
			JSONObject library = new JSONObject();
			JSONArray foliosJson = new JSONArray();
			
			SignalingMap<String, Folio> folios = _libraryModel.getFolios();
			Map<String, Folio> folioMap = folios != null ? folios.clone() : null;
			
			if(folioMap != null) {
				for(Folio folio : folioMap.values()) {
					foliosJson.put(getFolioJson(folio));
				}
			}
			
			library.put("folioMap", foliosJson);
			initJson.put("update", library);
			
			return initJson;
		}
		catch (JSONException ex)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}
		
		// JsApiMediator.initializeServices skips a null result, so the library service then
		// contributes no init entry.
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see FolioApiService
	 */
	@SuppressWarnings("serial")
	@Override
	protected void init() {
		super.init();
		
		_folioAddedHandler = new Signal.Handler<List<Folio>>() {

			@Override
			public void onDispatch(List<Folio> folios) {
				onFolioAdded(folios);				
			}
		};
		
		_folioRemovedHandler = new Signal.Handler<List<Folio>>() {
			@Override
			public void onDispatch(List<Folio> folios) {
				onFolioRemoved(folios);				
			}
		};
	}
	
	/*
	 * (non-Javadoc)
	 * @see FolioApiService
	 */
	@Override
	protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException {
		JSONObject folios = new JSONObject();
		folios.put("update", update);
		// sendUpdate prefixes the service name, so a folio with id "abc" is addressed as
		// libraryService.folioMap['abc']. The change itself is wrapped under "update".
		sendUpdate(folios, "folioMap['"+folio.getId()+"']");
	}
	
	/**
	 * Sends an update using the folioMap json
	 * 
	 * @param folioMap
	 * @throws JSONException
	 */
	private void sendFolioMapUpdate(JSONObject folioMap) throws JSONException	{
		sendUpdate(folioMap, "folioMap");
	}
	
	/**
	 * Delegate for onFolioAdded signal
	 * 
	 * @param folios
	 */
	private void onFolioAdded(List<Folio> folios) {
		try	{
			JSONObject json = new JSONObject();
			JSONArray foliosJson = new JSONArray();
			
			// Each new folio is subscribed before its JSON is added. If serializing fails partway,
			// the earlier folios stay subscribed but no update is sent.
			for(Folio folio : folios) {
				addFolioSignals(folio);
				foliosJson.put(getFolioJson(folio));
			}
			
			// An empty list still sends {"add":[]}.
			json.put("add", foliosJson);			
			sendFolioMapUpdate(json);
		}
		catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}
	}

	/**
	 * Delegate for onFolioRemoved signal
	 * 
	 * @param folios
	 */
	private void onFolioRemoved(List<Folio> folios) {
		try	{
			JSONObject json = new JSONObject();
			JSONArray idArray = new JSONArray();

			for(Folio folio : folios) {
				removeFolioSignals(folio);
				// Removals carry only ids, for example {"remove":["abc"]}, sent on
				// libraryService.folioMap.
				idArray.put(folio.getId());					
			}
			
			json.put("remove", idArray);			
			sendFolioMapUpdate(json);
		}
		catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}	
	}
}
