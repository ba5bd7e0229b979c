package au.com.nordario.digital.virginaust.jsapi;

import android.app.Activity;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.library.operation.OperationManager;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.purchasing.PurchasingActivity;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jsapi transaction service: runs the operations that page scripts ask for and reports their
 * state under "transactions['id']". A call names the method, the folio ("folioId") or the
 * product ("productId" of getFolioInfo) where one is needed, and may give the transaction id
 * ("id") that the folio then lists in its currentTransactions; "cancel" stops the transaction
 * with that id.
 * @see JsApiMediator
 * @see JsApiService
 */
@Singleton
public class TransactionApi extends JsApiService {

	private final OperationFactory _operationFactory;
	private final OperationManager _operationManager;
	private final LibraryModel _libraryModel;
	private final BackgroundExecutor _executor;

	/**
	 * Reports every state change of a transaction started here.
	 */
	@SuppressWarnings("rawtypes")
	private final Signal.Handler _stateChangedHandler = new Signal.Handler<Operation<?>>() {
		@Override
		public void onDispatch(Operation<?> operation) {
			sendTransactionUpdate(operation.getId(), null, operation.getState().name(), null);
		}
	};

	@Inject
	TransactionApi(OperationFactory operationFactory, OperationManager operationManager, LibraryModel libraryModel,
			BackgroundExecutor executor) {
		_operationFactory = operationFactory;
		_operationManager = operationManager;
		_libraryModel = libraryModel;
		_executor = executor;
	}

	@Override
	public String getName() {
		return "transactionService";
	}

	@Override
	protected JSONObject getInitJson() {
		try {
			JSONObject initJson = new JSONObject();
			initJson.put("path", getName());
			JSONObject update = new JSONObject();
			update.put("transactions", new JSONObject());
			initJson.put("update", update);
			return initJson;
		}
		catch (JSONException ex) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
		}
		return null;
	}

	@Override
	protected void call(JsApiAction action) {
		try {
			final String method = action.data.getString("method");
			final String id = action.data.optString("id", null);

			if (method.equals("cancel")) {
				Operation<?> operation = id == null ? null : _operationManager.getCurrentOperations().get(id);
				if (operation == null || !operation.cancel()) {
					sendTransactionUpdate(id, method, null, "Transaction can't be cancelled");
				}
				return;
			}

			Operation<?> operation = null;
			String error = null;
			if (method.equals("signIn")) {
				if (_libraryModel.getCurrentStateChangingOperation() == null) {
					operation = _operationFactory.createSignIn(id, action.data.getString("username"),
							action.data.getString("password"), null);
				}
			}
			else if (method.equals("signOut")) {
				if (_libraryModel.getCurrentStateChangingOperation() == null) {
					operation = _operationFactory.createSignOut(id);
				}
			}
			else if (method.equals("updateLibrary")) {
				if (_libraryModel.getCurrentStateChangingOperation() == null) {
					operation = _operationFactory.createUpdate(id, _libraryModel);
				}
			}
			else if (method.equals("getFolioInfo")) {
				if (_libraryModel.getCurrentStateChangingOperation() == null) {
					operation = _operationFactory.createGetFolioInfo(id, action.data.getString("productId"), _libraryModel);
				}
			}
			else {
				Folio folio = _libraryModel.getFolios().get(action.data.getString("folioId"));
				if (folio == null) {
					error = "Unknown folio";
				}
				else if (method.equals("view")) {
					if (folio.isViewable()) {
						operation = _operationFactory.createViewFolio(id, folio);
					}
				}
				else if (folio.getCurrentStateChangingOperation() != null) {
					error = "The folio is busy";
				}
				else if (method.equals("download")) {
					if (folio.canDownload()) {
						operation = _operationFactory.createFolioDownload(id, folio);
					}
				}
				else if (method.equals("update")) {
					if (folio.canUpdate()) {
						operation = _operationFactory.createFolioUpdate(id, folio);
					}
				}
				else if (method.equals("archive")) {
					if (folio.canArchive()) {
						operation = _operationFactory.createFolioArchive(id, folio);
					}
				}
				else if (method.equals("purchase")) {
					Activity activity = MainApplication.getCurrentActivity();
					if (folio.canPurchase() && activity instanceof PurchasingActivity) {
						operation = _operationFactory.createFolioPurchase(id, folio, (PurchasingActivity) activity);
					}
				}
				else {
					error = "Unsupported method";
				}
			}

			if (operation == null) {
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction %s refused: %s", method, error);
				sendTransactionUpdate(id, method, null, error != null ? error : "Not allowed now");
			}
			else {
				start(operation, method);
			}
		}
		catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method or argument missing on call action");
			sendTransactionUpdate(action.data.optString("id", null), action.data.optString("method", null), null,
					"Method or argument missing");
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Operation<?> operation, String method) {
		operation.getStateChangeSignal().add(_stateChangedHandler);
		sendTransactionUpdate(operation.getId(), method, operation.getState().name(), null);
		try {
			operation.start(_executor);
		}
		catch (Operation.DoubleStartException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Unexpected double start");
		}
	}

	/**
	 * Sends {"update": {"id", "method", "state", "error"}} (null values left out) for the
	 * transaction.
	 */
	private void sendTransactionUpdate(String id, String method, String state, String error) {
		try {
			JSONObject transaction = new JSONObject();
			transaction.put("id", id);
			transaction.put("method", method);
			transaction.put("state", state);
			transaction.put("error", error);
			JSONObject json = new JSONObject();
			json.put("update", transaction);
			sendUpdate(json, "transactions['" + id + "']");
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}
}
