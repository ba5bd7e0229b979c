/*
 * Runs a single-folio in-app purchase as an Operation and turns the store's answer into an
 * entitlement saved on the folio. doWork buys the folio's product id and accepts only OK or
 * ITEM_ALREADY_OWNED. For ITEM_ALREADY_OWNED it looks for a matching receipt among the store's
 * receipts. The receipt is then registered with the entitlement service. Success, or any failure
 * other than three rejected validation codes, marks the folio entitled through setEntitled. alert
 * shows a dialog only when the current activity is a LibraryActivity that allows native alerts.
 */
package au.com.nordario.digital.virginaust.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.analytics.PurchaseType;
import au.com.nordario.digital.virginaust.analytics.TrackEventType;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.library.operation.exceptions.PurchasingException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.purchasing.PurchasingActivity;
import au.com.nordario.digital.virginaust.purchasing.PurchasingService;
import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * The progress type is Void, so no progress values are reported; failures surface as thrown
 * exceptions, mostly PurchasingException.
 */
public class FolioPurchase extends Operation<Void>{

	@Inject
	EntitlementService _entitlementService;
	
	@Inject
	TrackerService _trackerService;
	
	@Inject
	PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    PersistenceManager _persistenceManager;
	
	private Folio _folio;
	private PurchasingActivity _activity;
	
	protected FolioPurchase(Folio folio, PurchasingActivity activity) {
		super(true);
		this._folio = folio;
		_activity = activity;
	}
	
	/**
	 * The folio becomes the owner only after the base class's postConstruct has run.
	 */
	@Override
	public void postConstruct() {
		super.postConstruct();
		
		this.setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable {
		final String productId = _folio.getProductId();

	    // The start event is tracked before the service check, so it is recorded even when the
	    // purchase fails at once.
	    _trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE, productId, _folio.getId(), _folio.getIssueId(),
                                    	    _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());

		// A missing purchasing service fails with a message-less PurchasingException before any
		// store call. getPurchasingService is called again below rather than cached.
		if(_purchasingServiceFactory.getPurchasingService() == null)
			throw new PurchasingException(null);
		
		final PurchasingService.PurchaseResponse pr = this._purchasingServiceFactory.getPurchasingService().purchase(_activity, productId, "");
		if(pr == null)
			throw new PurchasingException(null);
		
		// Any response other than OK or ITEM_ALREADY_OWNED ends the operation. BILLING_UNAVAILABLE
		// first shows a warning, and the exception message carries the response name.
		if(pr.response != PurchasingService.Response.ITEM_ALREADY_OWNED &&
		   pr.response != PurchasingService.Response.OK) {
			if(pr.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
				alert(MainApplication.getResourceString(R.string.warning_amazonmarket_billing));
			}
			throw new PurchasingException("Response: " + pr.response);
		}
		
		// OK records a completion event with the same fields as the start event.
		// ITEM_ALREADY_OWNED records no event and instead fills pr.receipt from the store.
		if(pr.response == PurchasingService.Response.OK)  {
			_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, productId, _folio.getId(), _folio.getIssueId(),
                                        	    _folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());
		} else if(pr.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
			// look up the existing receipt for this product in the store
			DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()...");
			List<Receipt> list  = null;
			try {
				// An interrupt while fetching is logged and swallowed, which leaves list null and
				// leads to the missing-receipt error below.
				list = _purchasingServiceFactory.getPurchasingService().getReceipts();
			} catch(InterruptedException e) {
				DpsLog.e(DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
			}
			if(list != null) {
				for(final Receipt r : list) {
					// The first receipt whose product id matches wins. Because productId is the
					// receiver of equals, a receipt with a null productId does not throw.
					if(productId.equals(r.productId)) {
						// this is our receipt
						pr.receipt         = r;
						DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId);
						break;
			    	}
				}
			}
			// With no matching receipt, the already-purchasing message is shown and the operation
			// fails without changing the entitlement.
			if(pr.receipt == null) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId);
				alert(MainApplication.getResourceString(R.string.error_already_purchasing));
				throw new PurchasingException("Response: " + pr.response);
			}
		}

		try {
			// The receipt is registered before the folio is marked, so a rejected validation
			// leaves the folio's entitlement unchanged.
			_entitlementService.registerReceipt(_folio.getId(), pr.receipt);
			setEntitled("receipt");
		}
		catch(Exception e) {
			if(e instanceof ViewerException) {
				final ViewerException ve = (ViewerException) e;
				// INVALID_PURCHASE and PUBLICATION_CONFIGURATION show the exception's own
				// user-facing message, while NOT_FOUND shows a fixed warning. All three throw. Any
				// other code falls out of the switch.
				switch(ve.getErrorCode()) {
					case INVALID_PURCHASE:
					case PUBLICATION_CONFIGURATION:
						DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
						alert(ve.getUserFacingErrorMessage());
						throw new PurchasingException(null);
					case NOT_FOUND:
						DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
						alert(MainApplication.getResourceString(R.string.warning_unrecognised_purchase));
						throw new PurchasingException(null);
				}
			}

			// Validation failed for another reason; the folio is entitled anyway.
			setEntitled("UNSYNCED");
			// Reached for every other failure, including exceptions that are not ViewerException,
			// after the folio has already been marked UNSYNCED.
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation failed. Folio marked entitled anyway.");
		}
	}

    /**
     * Applies a descriptor holding only the id and entitlement type through updateWith, then
     * persists it. A SQLException is logged, not rethrown, so the in-memory entitlement stays even
     * when storage fails.
     */
    private void setEntitled(String entitlementType) {
        final FolioDescriptor fd = new FolioDescriptor();
        fd.id = _folio.getId();
        fd.entitlementType = entitlementType;
        _folio.updateWith(_key, fd);
        try {
            _folio.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
        }
    }

    private void alert(final String message) {
		// only alerts in certain activity
		final Activity currentActivity = MainApplication.getCurrentActivity();

		if (message == null
				|| !(currentActivity instanceof LibraryActivity)
				|| ((LibraryActivity) currentActivity)
						.shouldDisableNativeAlert())
			// only alerts if the message exists and the library activity
			// allows native alerts
			return;

		// The dialog is posted through the purchasing activity, not the current activity checked
		// above, so the two may differ.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(_activity).setMessage(message)
						.setPositiveButton(R.string.OK, null).show();
			}
		});
	}
}
