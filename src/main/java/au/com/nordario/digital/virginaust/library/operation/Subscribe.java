/*
 * Applies the outcome of a subscription purchase to the library. When the purchase response is OK,
 * a Subscription is built from its receipt. A subscription new to the model is registered with the
 * entitlement service, added to the library model and persisted; one already present is updated
 * from the receipt instead. Other response codes are only logged, and only an unrecognised code or
 * a missing response or receipt fails the operation. Entitlement registration errors become
 * PurchasingException, some carrying a string resource id for an alert.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.exceptions.PurchasingException;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.model.Subscription;
import au.com.nordario.digital.virginaust.purchasing.PurchasingService;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void> {

	@Inject
	EntitlementService		_entitlementService;

	@Inject
	FolioFactory			_folioFactory;

	private LibraryModel	_libraryModel;

	private PurchasingService.PurchaseResponse	_response;

	private String	_productId;

	protected Subscribe(LibraryModel model, String productId, PurchasingService.PurchaseResponse response) {
		super(true);
		_libraryModel = model;
		_response = response;
		_productId = productId;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();

		// The library model given to the constructor becomes the operation's owner, set after the
		// superclass's own post-construction step has run.
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable {

		if (_response == null) {
			throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
		}

		if (_response.response == PurchasingService.Response.OK) {
			DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");

			if (_response.receipt == null) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
				throw new PurchasingException("No receipt found");
			}

			Subscription subscription = _folioFactory.createSubscription(_response.receipt);

			// Subscriptions are looked up by hash key, so a receipt whose subscription is already
			// in the model takes the update path instead of being registered and added again.
			if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {

				// Registration runs before the model is touched, so if it throws, nothing is added
				// or persisted.
				registerSubscriptionReceipt(_response.receipt);

				_libraryModel.addSubscriptions(_key, Arrays.asList(subscription));

				subscription.persist();

			} else {
				Subscription existing = _libraryModel.getSubscriptions().get(subscription.getHashKey());
				// Persisting happens only when updateWith returns true for this operation's _key
				// and the receipt.
				if (existing.updateWith(_key, _response.receipt)) {
					subscription.persist();
				}
			}
		} else {

			// The three known failure codes below are only logged; doWork returns normally for
			// them, so the operation does not fail.
			if (_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
				DpsLog.e(DpsLogCategory.PURCHASING,
						"Attempted to subscribe to something that is already subscribed.");
			} else if (_response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
				DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
			} else if (_response.response == PurchasingService.Response.ERROR) {
				DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
			} else {
				DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
				throw new PurchasingException("Reponse: "+_response);
			}
		}
	}

	/**
	 * INVALID_PURCHASE and PUBLICATION_CONFIGURATION become a PurchasingException with a null
	 * message and an alert resource id, and NOT_FOUND gets an account message. Any other
	 * exception, ViewerException or not, gets a generic message. The original exception is logged
	 * but not attached as the cause.
	 */
	private void registerSubscriptionReceipt(Receipt receipt) throws PurchasingException {
		try {
			_entitlementService.registerSubscriptionReceipt(receipt);
		} catch (Exception e) {
			if (e instanceof ViewerException
					&& ((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
				throw new PurchasingException(null, R.string.purchasing_invalid_purchase);
			} else if (e instanceof ViewerException
					&& ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
						"Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
				throw new PurchasingException(null, R.string.purchasing_publication_configuration);
			} else if (e instanceof ViewerException
					&& ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
						"Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
				throw new PurchasingException("Account ID not found");
			}
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
			throw new PurchasingException("Subscription receipt validation failed.");
		}
	}
}
