/*
 * Exposes the folio currently open in the viewer to the JS side as "readingService". On first
 * activation it creates a change handler, calls addFolioSignals for the current folio, subscribes
 * to the view model's current-folio-changed signal, and returns the current folio as init JSON.
 * When the current folio switches, signals move from the old folio to the new one and a fresh
 * currentFolio update is sent. Per-folio changes go out on the currentFolio path.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jsapi ReadingApi service
 * @see JsApiMediator
 * @see JsApiService
 *
 */
@Singleton
public class ReadingApi extends FolioApiService {
	
	private FolioViewModel _folioViewModel = null;
	private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;
	
	@Inject
	public ReadingApi(FolioViewModel folioViewModel) {
		_folioViewModel = folioViewModel;		
	}

	/*
	 * (non-Javadoc)
	 * @see JsApiService
	 */
	@Override
	public String getName() {
		return "readingService";
	}
	
	/*
	 * (non-Javadoc)
	 * @see JsApiService
	 */
	@Override
	protected JSONObject getInitJson() {
		try {
			return getFolioUpdateJson(getCurrentFolio());
		}
		catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see JsApiService
	 */
	@Override
	public JSONObject onActivate() {
		// init must come before the subscription below, because _currentFolioChanged is null until
		// init creates it.
		init();
		
		Folio currentFolio = getCurrentFolio();
		addFolioSignals(currentFolio);
		
		_folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);
		
		return super.onActivate();
	}
	
	/*
	 * (non-Javadoc)
	 * @see FolioApiService
	 */
	@Override
	protected void	sendFolioUpdate(JSONObject update, Folio folio) throws JSONException {
		JSONObject currentFolio = new JSONObject();
		currentFolio.put("update", update);
		// The folio argument is unused because only one folio is tracked; the path becomes
		// readingService.currentFolio.
		sendUpdate(currentFolio, "currentFolio");
	}
	
	/*
	 * (non-Javadoc)
	 * @see FolioApiService
	 */
	@SuppressWarnings("serial")
	@Override
	protected void	init() {
		super.init();	
		
		_currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {

			@Override
			public void onDispatch(ChangeSignalMessage<Folio> event) {
				onCurrentFolioChanged(event.getOldValue(), event.getNewValue());
			}
		};
	}
	
	/**
	 * Convenience method for getting the current folio
	 * 
	 * @return
	 */
	private Folio getCurrentFolio() {
		return _folioViewModel.getCurrentFolio();
	}
	
	/**
	 * Delegate for currentFolioChanged signal
	 * 
	 * @param oldValue
	 * @param newValue
	 */
	private void onCurrentFolioChanged(Folio oldValue, Folio newValue) {
		// The old folio's signals are removed before the null check, so switching to no folio
		// still detaches them. In that case no update is sent.
		removeFolioSignals(oldValue);
		
		if (newValue == null) return;
		
		addFolioSignals(newValue);

		try	{		
			// With no path, sendUpdate targets "readingService". The mediator's put of "path"
			// overwrites the same value that getFolioUpdateJson already set.
			sendUpdate(getFolioUpdateJson(newValue));
		}
		catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}
	}
	
	/**
	 * Returns a JSONObject for the specified folio
	 * 	 
	 * @param folio
	 * @return 
	 * @throws JSONException
	 */
	private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
		JSONObject folioUpdateJson = new JSONObject();
		// Result shape: {"path":"readingService","update":{"currentFolio":<folio JSON>}}, used
		// both as init JSON and as the change update.
		folioUpdateJson.put("path", getName());
		
		JSONObject currentFolioJson = new JSONObject();
		currentFolioJson.put("currentFolio", getFolioJson(folio));
		
		folioUpdateJson.put("update", currentFolioJson);
		
		return folioUpdateJson;
	}
}
