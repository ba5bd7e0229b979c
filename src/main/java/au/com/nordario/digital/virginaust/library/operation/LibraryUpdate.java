/*
 * Refreshes the library model's folios and subscriptions from the distribution server and the
 * purchasing store, as a cancelable operation. doWork() snapshots the current folios into
 * _pendingRemovals and queues descriptors that need store data in _pendingFolioUpdates, keyed by
 * product ID. The helpers read and change these two maps, so they only work during doWork(), which
 * sets both back to null at the end. Receipts, entitlements and product prices are laid onto the
 * queued descriptors before they are applied to folios, and the model is persisted once if any
 * step reported a change.
 */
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
import au.com.nordario.digital.virginaust.entitlement.exceptions.EntitlementException;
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
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LibraryUpdate extends Operation<Void> {
	@Inject
	PersistenceManager _persistenceManager;

	@Inject
	PurchasingServiceFactory _purchasingServiceFactory;

	@Inject
	EntitlementService _entitlementService;

	@Inject
	RenditionUtils _renditionUtils;

	@Inject
	DistributionService _distributionService;

	@Inject
	FolioFactory _folioFactory;

	@Inject
	SettingsService _settingsService;

	/**
	 * Starts as a copy of the model's folios keyed by ID. Each folio the server still lists is
	 * removed from it, so what remains after processLatestFolioList are folios the server no
	 * longer returns.
	 */
	Map<String, Folio> _pendingRemovals = null;
	/**
	 * Descriptors waiting for store data, keyed by product ID. One key can hold several
	 * descriptors, and entries are removed once they are applied to their folio.
	 */
	Multimap<String, FolioDescriptor> _pendingFolioUpdates = null;
	private LibraryModel _libraryModel;

	public LibraryUpdate(LibraryModel model) {
		super(true);
		_libraryModel = model;
		_isCancelable = true;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		setOwner(_libraryModel);
	}

	@Override
	public void doWork() throws Throwable {
		// Works on a clone so that entries can be dropped as the server confirms them without
		// touching the model's own map.
		_pendingRemovals = _libraryModel.getFolios().clone();
		_pendingFolioUpdates = HashMultimap.create();

		boolean needsPersist = false;
		// Holds a distribution failure so the local and store stages still run; it is rethrown at
		// the end.
		DistributionException throwable = null;

		DistributionService.GetFoliosResponse response = null;

		// The server is queried unless the content-viewer setting is on and the distribution
		// service is not authenticated. In that case response stays null and control falls to the
		// local-folio branch below.
		if (!_settingsService.isAdobeContentViewer() || _distributionService.isAuthenticated()) {
			response = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService.getSupportedRenditionsAsServerString());
			try {
				checkResponse(response);
			} catch (DistributionException e) {
				// handleException may show an alert, but the exception is only recorded here, not
				// thrown yet.
				handleException(e, response);
				throwable = e;
			}
		}

		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
		checkForInterruption();

		// check to see if the response is null or unsuccessful
		if ((response != null) && (response.descriptors != null) && HttpUtils.isHttpSuccessful(response.responseCode)) {
			// process the successful response
			needsPersist = processLatestFolioList(response);
		} else {
			// Reached when the request failed or returned no list. A 304 means the list is
			// unchanged since the stored last-modified date, so only folios that are not viewable
			// and have server version -1 are dropped. For any other failure no folio is removed.
			if ((response != null) && (response.responseCode == 304)) {
				// 304 Not Modified case
				needsPersist = removeUnavailableFolios();
			}

			// This will get the productId for all the folios and add it to
			// _pendingFolioUpdates so that we can perform a batch query against
			// the service
			for (Folio folio : _libraryModel.getFolios().values()) {
				// Without a fresh server list, every existing folio with a product ID is queued
				// with a descriptor carrying only its ID, so prices and entitlements can still be
				// refreshed in one batch.
				if (!Strings.isNullOrEmpty(folio.getProductId())) {
					FolioDescriptor descriptor = new FolioDescriptor();
					descriptor.id = folio.getId();
					_pendingFolioUpdates.put(folio.getProductId(), descriptor);
				}
				checkForInterruption();
			}
		}

		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
		checkForInterruption();

		// The whole store stage runs only when the content-viewer setting is off.
		if (!_settingsService.isAdobeContentViewer()) {
			// Get Information From SKUStore
			// We get the receipts along with the subscriptions from the
			// purchasing store
			needsPersist = updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() || needsPersist;
			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
			checkForInterruption();

			// Any pending descriptor forces a persist, even if no folio turns out to differ.
			if (_pendingFolioUpdates.size() > 0) {
				needsPersist = true;
				updatePendingFolioDescriptorsWithEntitlements();
				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
				checkForInterruption();
				List<Product> products = getProducts();
				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
				checkForInterruption();

				// When the store gives no product list (no purchasing service, or an interrupt),
				// the descriptors stay queued and are applied by the loop further down without
				// price changes.
				if (products != null) {
					for (Product product : products) {
						String id = product.id;
						// One product ID can map to several folios, so each descriptor under it
						// gets the same price and description.
						for (FolioDescriptor descriptor : _pendingFolioUpdates.get(id)) {
							updatePrice(descriptor, product.price, product.priceAmountMicros, product.priceCurrencyCode);
							updateStoreDescription(descriptor, product.description);
							applyDescriptorForFolio(descriptor);
						}
						// Dropping the key once it has been applied leaves only the descriptors
						// the store did not report for the next loop.
						_pendingFolioUpdates.removeAll(id);
					}

					// update the folios with no product info
					for (Iterator<FolioDescriptor> itr = _pendingFolioUpdates.values().iterator(); itr.hasNext();) {
						FolioDescriptor descriptor = itr.next();
						updatePrice(descriptor, null, null, null);
						applyDescriptorForFolio(descriptor);
						itr.remove();
					}
				}
			}
		}

		// Still holds entries when the store stage was skipped or returned no products.
		// Descriptors whose folio exists are applied and removed, and those whose folio is missing
		// stay until the map is dropped below.
		if (_pendingFolioUpdates.size() > 0) {
			needsPersist = true;
			Iterator<FolioDescriptor> descriptorIterator = _pendingFolioUpdates.values().iterator();
			while (descriptorIterator.hasNext()) {
				FolioDescriptor descriptor = descriptorIterator.next();
				if (applyDescriptorForFolio(descriptor)) {
					descriptorIterator.remove();
				}
			}

		}

		if (needsPersist) {
			_libraryModel.persist();
		}

		// Clearing both maps ends the run; the helpers that read them must not be called after
		// this.
		_pendingRemovals = null;
		_pendingFolioUpdates = null;

		// Rethrown only after the local update and the persist, so callers see the distribution
		// failure even though the store-based changes were saved.
		if (throwable != null) {
			throw throwable;
		}
	}

	/**
	 * Used for 304 replies. No folio was confirmed, so _pendingRemovals still holds every folio,
	 * and only those that cannot be viewed and report server version -1 are removed from the model
	 * and unpersisted. Returns whether anything was removed.
	 */
	private boolean removeUnavailableFolios() throws SQLException {
		List<Folio> removeList = new ArrayList<Folio>();
		for (Folio folio : _pendingRemovals.values()) {
			if (!folio.isViewable() && (folio.getCurrentServerVersion() == -1)) {
				removeList.add(folio);
			}
		}

		if (removeList.size() > 0) {
			_libraryModel.removeFolios(_key, removeList);
			for (Folio folio : removeList) {
				folio.unpersist();
			}
			return true;
		}

		return false;
	}

	/**
	 * Matches each descriptor that survives the rendition filter against the snapshot by ID. Known
	 * folios are updated or queued for store data and are dropped from the snapshot. Unknown
	 * descriptors become new folios and are queued when they have a product ID. Whatever stays in
	 * the snapshot is gone from the server: viewable folios are only marked for deletion, and the
	 * rest are removed and unpersisted. Example: local A, B, C and server A, D gives A updated, D
	 * added, and B and C handled as removals.
	 */
	protected boolean processLatestFolioList(DistributionService.GetFoliosResponse response) throws SQLException {
		boolean needsPersist = false;

		List<Folio> addList = new ArrayList<Folio>();
		List<Folio> removeList = new ArrayList<Folio>();

		for (FolioDescriptor descriptor : _renditionUtils.filterFolioByRenditions(response.descriptors)) {
			Folio folio = _pendingRemovals.get(descriptor.id);
			if (folio != null) {
				// A folio flagged not to persist is switched back, because the server lists it.
				if (!folio.shouldPersist()) {
					folio.setShouldPersist(_key, true);
					needsPersist = true;
				}
				// The call comes before the || so it runs even when needsPersist is already true.
				needsPersist = processUpdatedFolioDetails(descriptor, folio) || needsPersist;
			} else {
				addList.add(_folioFactory.createFolio(descriptor));
				if (!Strings.isNullOrEmpty(descriptor.productId)) {
					_pendingFolioUpdates.put(descriptor.productId, descriptor);
				}
			}
		}

		for (Folio folio : _pendingRemovals.values()) {
			if (folio.isViewable()) {
				folio.markForDeletion(_key);
			} else {
				removeList.add(folio);
			}
		}

		// add in the new list
		if (addList.size() > 0) {
			_libraryModel.addFolios(_key, addList);
			needsPersist = true;
		}

		// process the removed list
		if (removeList.size() > 0) {
			_libraryModel.removeFolios(_key, removeList);
			for (Folio folio : removeList) {
				folio.unpersist();
			}
			needsPersist = true;
		}
		// Stored on every successful list, so the next getFolios call sends this response's value.
		_libraryModel.setServerLastModifiedDate(_key, response.lastModified);
		return needsPersist;
	}

	/**
	 * When the server now lists a paid folio as free, the descriptor's price fields are blanked. A
	 * folio with a product ID on both sides is deferred to the store stage and updated later with
	 * store data. Otherwise the descriptor is applied now, and its result is the return value.
	 */
	private boolean processUpdatedFolioDetails(FolioDescriptor descriptor, Folio folio) {
		boolean needsPersist = false;
		if (!folio.isFree() && descriptor.isFree) {
			descriptor.price = "";
			descriptor.priceAmountMicros = "";
			descriptor.priceCurrencyCode = "";
		}

		// Removing the ID marks the folio as still on the server, so it is not treated as a
		// removal.
		_pendingRemovals.remove(descriptor.id);

		if (!Strings.isNullOrEmpty(folio.getProductId()) && !Strings.isNullOrEmpty(descriptor.productId)) {
			_pendingFolioUpdates.put(descriptor.productId, descriptor);
		} else {
			if (folio.updateWith(_key, descriptor)) {
				needsPersist = true;
			}
		}

		return needsPersist;
	}

	/**
	 * Asks the store for all queued product IDs in one call. Returns null when there is no
	 * purchasing service or the call is interrupted, and the caller treats null as no product
	 * data.
	 */
	private List<Product> getProducts() {
		List<Product> products = null;
		try {
			if (_purchasingServiceFactory.getPurchasingService() != null) {
				products = _purchasingServiceFactory.getPurchasingService().getProducts(new ArrayList<String>(_pendingFolioUpdates.keySet()));
			}
		} catch (InterruptedException e) {
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
		}
		return products;
	}

	private void updatePendingFolioDescriptorsWithEntitlements() {
		// A copy, so that whatever is still in it after matching is the set of descriptors with no
		// entitlement.
		Multimap<String, FolioDescriptor> notEntitledDescriptors = HashMultimap.create(_pendingFolioUpdates);
		List<Entitlement> entitlements = null;
		try {
			entitlements = _entitlementService.getEntitlements();
		} catch (EntitlementException e) {
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "exception while trying to get entitlements.");
		}

		// If the service failed or returned null, no descriptor is changed.
		if (entitlements != null) {
			for (Entitlement entitlement : entitlements) {
				Collection<FolioDescriptor> descriptors = _pendingFolioUpdates.get(entitlement.productId);
				for (FolioDescriptor descriptor : descriptors) {
					// Null entitlement values become empty strings on the descriptor.
					descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
					descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
					descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
					notEntitledDescriptors.remove(entitlement.productId, descriptor);
				}

				// An entitlement for a product that is not queued is only logged.
				if (descriptors.isEmpty()) {
					DpsLog.w(DpsLogCategory.ENTITLEMENT, "productID: [%s] is entitled, but unavailable in our non-free list.", entitlement.productId);
				}
			}
			// We want to remove entitlements from any items that should not be
			// entitled, except for those that were unsynced and hopefully will
			// remain unsynced
			for (FolioDescriptor descriptor : notEntitledDescriptors.values()) {
				// Unmatched descriptors lose their entitlement type unless their folio is
				// currently UNSYNCED.
				Folio currentFolio = _libraryModel.getFolios().get(descriptor.id);
				if (!"UNSYNCED".equals(currentFolio.getEntitlementType())) {
					descriptor.entitlementType = "";
				}
			}
		}
	}

	/**
	 * This function will fetch the receipts and grab subscriptions as well as
	 * (if necessary) validate them. Subscriptions without a matching receipt
	 * are removed from the subscription list.
	 *
	 * @throws SQLException
	 * @return true if the subscriptions changed and need to be persisted.
	 */
	private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException {
		List<Receipt> receipts = null;
		// Starts as a copy of every known subscription, and each subscription receipt removes its
		// key. What remains has no receipt and is removed below. When no receipts are obtained,
		// every subscription counts as left over.
		Map<Subscription.SubscriptionHashKey, Subscription> leftOverSubscriptions = _libraryModel.getSubscriptions().clone();
		boolean needToPersist = false;

		try {
			if (_purchasingServiceFactory.getPurchasingService() != null) {
				receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
			}
		} catch (InterruptedException e) {
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
		}

		// We process the receipts, building up a map.
		if (receipts != null) {
			for (Receipt receipt : receipts) {
				if (receipt.type == Product.Type.SINGLE) {
					// Only the first descriptor for the product is used, even when several folios
					// share that product ID.
					FolioDescriptor descriptor = Iterables.getFirst(_pendingFolioUpdates.get(receipt.productId), null);
					if (descriptor != null) {
						String existingEntitlementType = _libraryModel.getFolios().get(descriptor.id).getEntitlementType();
						// A receipt is registered only for folios with no entitlement type yet or
						// still UNSYNCED, so folios that are already entitled are not validated
						// again.
						if (Strings.isNullOrEmpty(existingEntitlementType) || existingEntitlementType.equals("UNSYNCED")) {
							try {
								_entitlementService.registerReceipt(descriptor.id, receipt);
								descriptor.entitlementType = "receipt";
							} catch (Exception e) {
								// Invalid-purchase, publication-configuration and not-found errors
								// leave the folio unentitled. Any other failure marks it UNSYNCED,
								// so the check at the top of this branch registers it again on a
								// later run.
								if ((e instanceof ViewerException) && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE
										|| ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION || ((ViewerException) e)
										.getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
									DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", descriptor.productId);
								} else {
									descriptor.entitlementType = "UNSYNCED";
									DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", descriptor.productId);
								}
							}
						}
					} else {
						DpsLog.w(DpsLogCategory.LIBRARY_UPDATE, "productID: [%s] has a receipt, but unavailable in our non-free list.", receipt.productId);
					}
				} else if (receipt.type == Product.Type.SUBSCRIPTION) {
					Subscription validatedSubscription = _folioFactory.createSubscription(receipt);
					// A known subscription is updated from the receipt. A new one is registered
					// with the entitlement service before it is added, and a failed registration
					// leaves it out.
					if (_libraryModel.getSubscriptions().containsKey(validatedSubscription.getHashKey())) {
						needToPersist = _libraryModel.getSubscriptions().get(validatedSubscription.getHashKey()).updateWith(_key, receipt) || needToPersist;
					} else {
						try {
							// add the subscription to the subscription list
							_entitlementService.registerSubscriptionReceipt(receipt);
							_libraryModel.addSubscriptions(_key, Arrays.asList(validatedSubscription));
							needToPersist = true;
						} catch (Exception e) {
							DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
						}
					}
					// The key leaves the leftovers whether or not registration succeeded.
					leftOverSubscriptions.remove(validatedSubscription.getHashKey());
				}
			}
		}

		// Now we need to go to the left over subscriptions and remove them
		// from the subscription list.
		if (leftOverSubscriptions.size() > 0) {
			ArrayList<Subscription> removeList = new ArrayList<Subscription>(leftOverSubscriptions.values());
			_libraryModel.removeSubscriptions(_key, removeList);
			for (Subscription subscription : removeList) {
				subscription.unpersist();
			}
		}

		return needToPersist;
	}

	/**
	 * Returns false and logs when the folio is no longer in the model. The result of updateWith is
	 * ignored, so true means only that the folio was found.
	 */
	private boolean applyDescriptorForFolio(FolioDescriptor descriptor) {
		Folio folio = _libraryModel.getFolios().get(descriptor.id);
		if (folio != null) {
			folio.updateWith(_key, descriptor);
			return true;
		}
		DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "A pending update for folio with ID %s cannot complete because the folio cannot be found.", descriptor.id);
		return false;

	}

	/**
	 * Checks in order: an expired ticket, then a null response or a success with no list, then any
	 * non-success other than 304. A 304, or a success with a list, passes. Example: code 500 gives
	 * BAD_RESPONSE carrying 500, and code 200 with null descriptors gives UNKNOWN_ERROR.
	 */
	private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException {
		if ((response != null) && response.ticketIsExpired) {
			throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
		} else if ((response == null) || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
			throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
		} else if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != 304) {
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
		}
	}

	/**
	 * The error is always logged. An alert is shown only when the library is empty or the ticket
	 * expired, and only if the current activity is a LibraryActivity that does not disable native
	 * alerts.
	 */
	private void handleException(final DistributionException e, final DistributionService.GetFoliosResponse response) {
		DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", response);

		if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
			final Activity currentActivity = MainApplication.getCurrentActivity();
			if ((currentActivity != null) && (currentActivity instanceof LibraryActivity) && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) {
				// The dialog is built and shown on that activity's UI thread, because doWork may
				// run elsewhere.
				currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String message = e.getUserFacingErrorMessage();

						AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
						builder.setMessage(message);
						builder.setNegativeButton(R.string.ok, null);
						builder.create().show();
					}
				});
			} else {
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
			}
		}
	}

	/**
	 * Null and empty inputs both become empty strings, so the price fields are never null; passing
	 * all nulls clears the price.
	 */
	private void updatePrice(FolioDescriptor descriptor, String price, String priceAmountMicros, String priceCurrencyCode) {
		if (!Strings.isNullOrEmpty(price)) {
			descriptor.price = price;
		} else {
			descriptor.price = "";
		}

		if (!Strings.isNullOrEmpty(priceAmountMicros)) {
			descriptor.priceAmountMicros = priceAmountMicros;
		} else {
			descriptor.priceAmountMicros = "";
		}

		if (!Strings.isNullOrEmpty(priceCurrencyCode)) {
			descriptor.priceCurrencyCode = priceCurrencyCode;
		} else {
			descriptor.priceCurrencyCode = "";
		}
	}

	/**
	 * Same null-to-empty rule as updatePrice, applied to the store description.
	 */
	private void updateStoreDescription(FolioDescriptor descriptor, String storeDescription) {
		if (!Strings.isNullOrEmpty(storeDescription)) {
			descriptor.storeDescription = storeDescription;
		} else {
			descriptor.storeDescription = "";
		}
	}
}
