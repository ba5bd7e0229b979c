package au.com.nordario.digital.virginaust.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.entitlement.Entitlement;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.exceptions.DistributionException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.model.Subscription;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.purchasing.Product;
import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;
import au.com.nordario.digital.virginaust.purchasing.Receipt;
import au.com.nordario.digital.virginaust.utils.HttpUtils;
import au.com.nordario.digital.virginaust.utils.RenditionUtils;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Retrieve folio information given a productId and information about the folio
 * may be returned to the user if there is an error
 */
public class GetFolioInfo extends Operation<Void> {

	/**
	 * Filled from the Folio table on the first doWork run; a value already set here skips that
	 * lookup.
	 */
	protected Folio _existingFolio = null;

	private LibraryModel _library;
	private final String _productId;

	@Inject
	DistributionService _distributionService;

	@Inject
	EntitlementService _entitlementService;

	@Inject
	SettingsService _settingsService;

	// Folio factory for creating various model.
	@Inject
	FolioFactory _folioFactory;

	/**
	 * Persistence manager to store the results of hydrating folios
	 */
	@Inject
	PersistenceManager _persistenceManager;

	@Inject
	PurchasingServiceFactory _purchasingServiceFactory;

	/**
	 * Utility class for filtering folios by renditions, and other rendition
	 * utilities
	 */
	@Inject
	RenditionUtils _renditionUtils;

	public GetFolioInfo(final LibraryModel library, final String productId) {
		super(true);
		_library = library;
		_isCancelable = true;
		_productId = productId;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		this.setOwner(_library);
	}

	/**
	 * Retrieve the folio that was populated as a result of the operation. This
	 * method should only be called on an operation that was successful,
	 * otherwise null may be returned
	 */
	public Folio getFolio() {
		return _existingFolio;
	}

	@Override
	public void doWork() throws Throwable {

		// If several rows share the productId, the first one is used. If the read fails, the error
		// is only logged and the product is treated as having no existing folio.
		if (_existingFolio == null) {
			try {
				List<Folio> existingFolios = Folio.getDao().queryForEq(
						"productId", _productId);
				if (existingFolios != null && existingFolios.size() > 0) {
					_existingFolio = existingFolios.get(0);
				}
				else {
					_existingFolio = null;
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e,
						"Failure reading from Folio table");
			}
		}

		boolean shouldPersist = false;
		DistributionService.GetFoliosResponse response = _distributionService
				.getFolio(_productId);

		try {
			// An expired ticket, a missing response or a non-2xx, non-304 code goes through
			// handleException and is then rethrown, so the library is not touched.
			checkResponse(response);
		} catch (DistributionException e) {
			// Handle errors from the checkResponse by showing a dialog and
			// rethrowing to inform the caller that an error has occurred.
			handleException(e, response);
			throw e;
		}

		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE,
				"[After 1] GetfolioInfo: checkForInterruption()");
		checkForInterruption();

		// Folio descriptor to represent the info for the recieved folio
		FolioDescriptor folioDescriptor = null;
		// If the response is successful, get the descriptor. If it yields no
		// descriptor, remove the existing folio from the library
		if (response != null && response.descriptors != null
				&& HttpUtils.isHttpSuccessful(response.responseCode)) {

			if (response.descriptors.size() > 0) {
				List<FolioDescriptor> filteredFolioList = _renditionUtils
						.filterFolioByRenditions(response.descriptors);
				folioDescriptor = filteredFolioList.get(0);
			}
			else {
				folioDescriptor = null;
			}

			// With no descriptor and no existing folio, execution falls through to the
			// IllegalArgumentException below.
			if (folioDescriptor == null && _existingFolio != null) {
				_library.removeFolios(_key,
						Lists.newArrayList(_existingFolio));

				// unpersisting, since it is no longer available
				_existingFolio.unpersist();
				// Returns without calling _library.persist().
				return;
			}
		}

		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE,
				"[After 1A] GetfolioInfo: checkForInterruption()");
		checkForInterruption();

		// A descriptor with an empty productId skips receipts, entitlements and pricing, but it is
		// still applied to the folio below.
		if (folioDescriptor != null
				&& !Strings.isNullOrEmpty(folioDescriptor.productId)) {

			// A folio that has become free drops its old price
			if (_existingFolio != null && !_existingFolio.isFree()
					&& folioDescriptor.isFree) {

				// The price set here can still be overwritten by updatePrice when the store
				// returns exactly one product.
				folioDescriptor.price = "";

			}

			shouldPersist = true;

			// Attempt to get an updated list of receipts from the purchasing
			// service. This may be null if the purchasing service fails.
			Map<Subscription.SubscriptionHashKey, Subscription> currentSubscriptions = _library
					.getSubscriptions().clone();

			List<Receipt> receipts;
			try {
				if (_purchasingServiceFactory.getPurchasingService() == null) {
					receipts = null;
				}
				else {
					receipts = _purchasingServiceFactory
							.getPurchasingService().getReceipts();
				}
			} catch (InterruptedException e) {
				DpsLog.e(DpsLogCategory.LIBRARY_UPDATE,
						e,
						"Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
				receipts = null;
			}

			// When receipts are null, subscriptions are left as they are. An empty list removes
			// every subscription.
			if (receipts != null) {
				boolean subscriptionsModified = false;

				// See if we have any new receipts. If so, then we re-validate
				// the receipt with distribution/entitlement.
				for (Receipt r : receipts) {
					if (r.type == Product.Type.SINGLE) {
						if (r.productId.equals(folioDescriptor.productId)) {

							String existingEntitlement = _existingFolio != null ? _existingFolio
									.getEntitlementType() : null;

							// Register the receipt if the folio has no
							// entitlement yet or is still unsynced
							if (Strings.isNullOrEmpty(existingEntitlement)
									|| existingEntitlement
											.equals("UNSYNCED")) {
								try {

									_entitlementService.registerReceipt(
											folioDescriptor.id, r);

									// If this receive leaves the folio as
									// entitled, then update the folio domain
									// object.
									// Don't need to set the subscriberId or
									// subscriberType, as this is a user
									// purchased folio
									folioDescriptor.entitlementType = "receipt";
								} catch (Exception e) {
									// For these three codes entitlementType is left unchanged, so
									// the folio is not marked UNSYNCED and is not retried.
									if (e instanceof ViewerException
											&& (((ViewerException) e)
													.getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE
											|| ((ViewerException) e)
													.getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION
											|| ((ViewerException) e)
													.getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {

										DpsLog.e(
												DpsLogCategory.LIBRARY_UPDATE,
												e,
												"Receipt validation for %s failed. Folio not marked entitled.",
												folioDescriptor.productId);
									}
									else {
										folioDescriptor.entitlementType = "UNSYNCED";
										DpsLog.e(
												DpsLogCategory.LIBRARY_UPDATE,
												e,
												"Receipt validation for %s failed. Folio marked as unsynced.",
												folioDescriptor.productId);
									}
								}
							}
						}
					}
					else if (r.type == Product.Type.SUBSCRIPTION) {
						// Create the subscription domain object with the
						// folio factory
						Subscription subscription = _folioFactory
								.createSubscription(r);

						if (!_library.getSubscriptions().containsKey(
								subscription.getHashKey())) {
							// We don't have this subscription. It's a new one.
							try {
								// If this receive leaves the subscription as
								// entitled, then add the subscription domain
								// object to the library.
								_entitlementService
										.registerSubscriptionReceipt(r);
								_library.addSubscriptions(_key,
										Arrays.asList(subscription));
								subscriptionsModified = true;
							} catch (Exception e) {
								DpsLog.e(
										DpsLogCategory.LIBRARY_UPDATE,
										e,
										"Receipt validation for subscription %s failed. Not added to subscription list",
										r.productId);
							}
						}
						else {
							// Update the existing subscription using the
							// new receipt.
							subscriptionsModified = _library
									.getSubscriptions()
									.get(subscription.getHashKey())
									.updateWith(_key, r)
									|| subscriptionsModified;
						}

						// Remove from the list of current subscriptions
						currentSubscriptions.remove(subscription
								.getHashKey());
					}
				}

				if (currentSubscriptions.size() > 0) {
					// Any subscriptions left in 'currentSubscriptions' have
					// no matching receipt in the purchasing store. Remove
					// them from the library.

					ArrayList<Subscription> removedSubscriptions = new ArrayList<Subscription>(
							currentSubscriptions.values());
					_library.removeSubscriptions(_key,
							removedSubscriptions);

					// unpersist the subscriptions which are being removed
					for (Subscription removedSubscription : removedSubscriptions) {
						removedSubscription.unpersist();
					}
				}

				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE,
						"[After 2] GetFolioInfo: checkForInterruption()");
				// We check if we need to cancel the operation after setting
				// the entitlements if something has been
				// marked as entitled.
				checkForInterruption();
			}

			// Let's get the entitlement for the requested folio.
			List<Entitlement> theMagEntitlements = _entitlementService
					.getEntitlements(Arrays.asList(folioDescriptor.productId));

			if (theMagEntitlements != null) {
				Entitlement entitlement = null;
				if (theMagEntitlements.size() > 0) {
					entitlement = theMagEntitlements.get(0);
				}
				if (entitlement != null) {
					// Only set the folio to entitled if
					// distribution/entitlement returned something for
					// this product.
					folioDescriptor.entitlementType = Strings
							.nullToEmpty(entitlement.type);
					folioDescriptor.subscriberId = Strings
							.nullToEmpty(entitlement.subscriberId);
					folioDescriptor.subscriberType = Strings
							.nullToEmpty(entitlement.subscriberType);
				}
				else {
					// If a product doesn't have an entitlement and is
					// being looked at, this will enforce that the product
					// isn't entitled to the user
					folioDescriptor.entitlementType = "";
				}
			}

			// We check if something has been marked as entitled and
			// if we need to cancel the operation.
			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE,
					"[After 3] GetFolioInfo: checkForInterruption()");
			checkForInterruption();

			List<Product> productInfo = getProductInfo(_productId);

			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE,
					"[After 4] GetFolioInfo: checkForInterruption()");
			checkForInterruption();

			// A null list (no purchasing service, or interrupted) and a list of more than one
			// product both leave price and store description unchanged.
			if (productInfo != null) {
				if (productInfo.size() > 1) {
					DpsLog.e(DpsLogCategory.LIBRARY_UPDATE,
							"More then one productInfo returned for a single productId");
				}
				else if (productInfo.size() == 1) {
					Product product = productInfo.get(0);
					updatePrice(folioDescriptor, product.price);
					updateStoreDescription(folioDescriptor,
							product.description);
				}
				else {
					// With no matching store product, the price is cleared, including any price
					// from distribution.
					updatePrice(folioDescriptor, null);
				}
			}
		}

		// Reached with a null descriptor after a 304, or after an empty descriptor list when there
		// was no existing folio.
		if (folioDescriptor == null) {
			throw new IllegalArgumentException(
					"No folio found with the provided productId");
		}

		// Update or add the folio domain object with the folio descriptor.
		if (_existingFolio != null) {
			// The same id updates the folio in place. A different id replaces it, so the library
			// never holds two folios for one productId.
			if (_existingFolio.getId().equals(folioDescriptor.id)) {
				_existingFolio.updateWith(_key, folioDescriptor);
			}
			else {
				// The folio id has changed. If we have a download in
				// progress we will ignore this change
				if (!_existingFolio.isInstalled()
						&& !_existingFolio.isDownloading()) {
					// Remove from library and create folio.
					_library.removeFolios(_key,
							Lists.newArrayList(_existingFolio));

					// unpersist this folio, since it is gone from the library
					_existingFolio.unpersist();

					Folio newFolio = _folioFactory
							.createFolio(folioDescriptor);
					_library.addFolios(_key,
							Lists.newArrayList(newFolio));
					_existingFolio = newFolio;
				}
			}
		}
		else {
			Folio newFolio = _folioFactory.createFolio(folioDescriptor);

			// don't persist, it will get added to the model, but it is up to
			// the caller to persist
			newFolio.setShouldPersist(_key, false);
			_library.addFolios(_key, Lists.newArrayList(newFolio));
			_existingFolio = newFolio;
		}

		// Only true when the descriptor had a productId. A new folio still has its own
		// shouldPersist set to false.
		if (shouldPersist) {
			_library.persist();
		}
	}

	/**
	 * Returns null when there is no purchasing service or the call is interrupted. Callers treat
	 * null as "no information".
	 */
	private List<Product> getProductInfo(String productId) {
		List<Product> productInfo = null;
		try {
			if (_purchasingServiceFactory.getPurchasingService() == null) {
				productInfo = null;
			}
			else {
				productInfo = _purchasingServiceFactory
						.getPurchasingService().getProducts(
								Lists.newArrayList(productId));
			}
		} catch (InterruptedException ie) {
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ie,
					"Got an interrupted exception while attempting to retrieve products from purchasing store.");
		}
		return productInfo;
	}

	/**
	 * checkResponse verifies that the response from the distribution server is
	 * successful.
	 * 
	 * @param response
	 *            the response
	 * @throws DistributionException
	 *             if the response is expired, missing or unsuccessful
	 */
	private void checkResponse(DistributionService.GetFoliosResponse response)
			throws DistributionException {
		// Checked before the null-response check so that an expired ticket gets INVALID_TICKET and
		// not UNKNOWN_ERROR.
		if (response != null && response.ticketIsExpired) {
			throw new DistributionException(ViewerExceptionCode.INVALID_TICKET,
					"UpdateLibrary failed due to expired ticket", null, null, 0);
		}

		// Ensure that we got a valid response
		if (response == null
				|| (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
			throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR,
					"UpdateLibrary Failed due to null response", null, null, 0);
		}

		// If the response was not a success and was not a 304 (not modified)
		// then update the status
		if (!HttpUtils.isHttpSuccessful(response.responseCode)
				&& response.responseCode != 304) {
			throw new DistributionException(
					ViewerExceptionCode.BAD_RESPONSE,
					"UpdateLibrary Failed due to Bad Distribution Response",
					null, null, response.responseCode);
		}
	}

	private void handleException(final DistributionException e,
			final DistributionService.GetFoliosResponse response) {
		DpsLog.e(
				DpsLogCategory.LIBRARY_UPDATE,
				e,
				"Unable to check response code after attempting to get folios from distribution server. Response: %s",
				response);

		// A dialog is shown only when the library has no folios or the ticket expired. Otherwise
		// the error is only logged.
		if (_library.getFolios().isEmpty()
				|| e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
			final Activity currentActivity = MainApplication
					.getCurrentActivity();
			if (currentActivity == null
					|| !(currentActivity instanceof LibraryActivity)
					|| ((LibraryActivity) currentActivity)
							.shouldDisableNativeAlert()) {
				// Do not display an exception dialog if we cannot cast the
				// activity to a library activity
				// We should not disable a native alert if the activity is not a
				// library activity because this would mean that we could
				// potentially suppress exception dialogs in other
				// activities. e.g., From the settings screen.
				DpsLog.e(DpsLogCategory.ACTIVITY,
						"Cannot show exception dialog because the currentActivity is null");

			}
			else {
				// Show the user facing error message on the UI thread.
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String message = e.getUserFacingErrorMessage();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								currentActivity);
						builder.setMessage(message);
						builder.setNegativeButton(R.string.ok_accept, null);

						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
			}
		}
	}

	/**
	 * Update the price of a folio with the price retrieved from the
	 * purchasing store
	 */
	private void updatePrice(FolioDescriptor descriptor, String localizedPrice) {
		// Null and "" both store "" so that the price is never null after this call.
		if (!Strings.isNullOrEmpty(localizedPrice)) {
			// We found a price. Set it accordingly.
			descriptor.price = localizedPrice;
		}
		else {
			descriptor.price = "";
		}
	}

	/**
	 * Update the store description for a folio using the local store
	 * description from purchasing
	 */
	private void updateStoreDescription(FolioDescriptor descriptor,
			String storeDescription) {
		// Null and "" both store "", as in updatePrice.
		if (!Strings.isNullOrEmpty(storeDescription)) {
			descriptor.storeDescription = storeDescription;
		}
		else {
			descriptor.storeDescription = "";
		}
	}
}
