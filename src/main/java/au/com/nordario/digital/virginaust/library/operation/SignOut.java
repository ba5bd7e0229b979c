package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.entitlement.Entitlement;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.entitlement.exceptions.EntitlementException;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * Unsets the current logged in user as well as removing the entitlements of any library folios for this user.
 */
public class SignOut extends Operation<Void> {

    @Inject
    AuthenticationProvider _authenticationProvider;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    SettingsService _settingsService;

    protected SignOut() {
        super(true);
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        // Only the offline and failed-lookup paths set this flag; the successful online path
        // persists on its own, so the library is not persisted twice.
        boolean modifiedEntitlements = false;

        // Clear out our logged in user.
        _authenticationProvider.logout();

        // The Adobe Content Viewer has its own sign out work.
        if (_settingsService.isAdobeContentViewer()) {
            // The content viewer path does not read or change entitlements. The user is already
            // logged out at this point.
            doWorkForAdobeContentViewer();
            return;
        }

        // Several folios can share one product id, so each key maps to a set of folios. Adding the
        // same folio twice under the same id keeps one entry.
        Multimap<String, Folio> folios = HashMultimap.create();

        // First, loop through and build up the entries where we need entitlements.
        for (Folio folio : _libraryModel.getFolios().values()) {
            String productId = folio.getProductId();

            //The folio may not have an identifier which is required to get the entitlements
            if (Strings.isNullOrEmpty(productId)) {
                // Folios without a product id are never updated or cleared here, not even
                // integrator ones.
                continue;
            }

            // We want to add this folio to this list.
            folios.put(productId, folio);

            // If a paid, entitled folio is being downloaded when the user signs out, cancel the download.
            if (!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null) {
                // Only downloads are cancelled. Any other state-changing operation keeps running.
                Operation op = folio.getCurrentStateChangingOperation();

                if (op != null && op instanceof BaseFolioDownload) {
                    op.cancel();
                }
            }
        }

        // If the device is online.
        if (_networkUtils.isOnline()) {
            boolean modified = false;

            try {
                List<Entitlement> entitlements = _entitlementService.getEntitlements();

                // A null list changes nothing: no folio is blanked and nothing is persisted.
                if (entitlements != null) {
                    // Process each of the entitlements.
                    for (Entitlement entitlement : entitlements) {
                        // Guava returns an empty collection, never null, for an unknown product
                        // id.
                        Collection<Folio> entitlementFolios = folios.get(entitlement.productId);
                        if (!entitlementFolios.isEmpty()) {
                            // Update each folio with the entitlement.
                            for (Folio folio : entitlementFolios) {
                                FolioDescriptor fd = new FolioDescriptor();
                                fd.id = folio.getId();
                                fd.entitlementType = Strings.nullToEmpty(entitlement.type);
                                fd.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                                fd.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                                // updateWith comes before the || so it runs for every folio even
                                // after modified is already true.
                                modified = folio.updateWith(_key, fd) || modified;
                            }
                            // Remove this from the multimap.
                            folios.removeAll(entitlement.productId);
                        } else {
                            DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s " +
                                    "could not complete because the folio could not be found.", entitlement.productId);
                        }
                    }

                    // Now update all the remaining folios with blank entitlements.
                    for (Folio folio : folios.values()) {
                        // Only the type is blanked here; the subscriber fields are not set, unlike
                        // above.
                        FolioDescriptor fd = new FolioDescriptor();
                        fd.id = folio.getId();
                        fd.entitlementType = "";
                        modified = folio.updateWith(_key, fd) || modified;
                    }

                    // Persist if any of our folios were modified.
                    if (modified) {
                        _libraryModel.persist();
                    }
                }
            } catch (EntitlementException e) {
                DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");

                // We couldn't get the entitlements, so clear the integrator entitlements.
                if (clearIntegratorEntitlements(folios.values()) || modified) {
                    modifiedEntitlements = true;
                }
            }
        } else {
            // Remove only the entitlements for the integrator library.
            if (clearIntegratorEntitlements(folios.values())) {
                modifiedEntitlements = true;
            }
        }

        if (modifiedEntitlements) {
            _libraryModel.persist();
        }
    }

    /**
     * Does the work for Adobe Content Viewer. The work looks like this.
     *
     * <ol>
     * <li>Cancel any active folio downloads.</li>
     * <li>Unpersist any folios that are not installed.</li>
     * </ol>
     */
    private void doWorkForAdobeContentViewer() throws Throwable {
        List<Folio> unpersist = new ArrayList<>();
        for (Folio folio : _libraryModel.getFolios().values()) {
            // A null operation fails instanceof, so folios with no operation are skipped.
            Operation op = folio.getCurrentStateChangingOperation();

            if (op instanceof BaseFolioDownload) {
                op.cancel();
            }

            if (!folio.isInstalled()) {
                // Remove this folio because it is not installed.
                unpersist.add(folio);
            }
        }

        // With no uninstalled folios nothing is removed and nothing is persisted.
        if (unpersist.size() > 0) {
            // Remove the folios from the library and unpersist them.
            _libraryModel.removeFolios(_key, unpersist);
            _libraryModel.persist();

            for (Folio folio : unpersist) {
                folio.unpersist();
            }
        }
    }

    /**
     * Clears the entitlement of any folios from the "integrator" library.
     *
     * @param folios the folios to check
     * @return true if we modified an entitlement;
     */
    private boolean clearIntegratorEntitlements(Collection<Folio> folios) {
        boolean modifiedEntitlements = false;
        for (Folio folio : folios) {
            // If this is the integrator library.
            if ("integrator".equals(folio.getEntitlementType())) {
                // Then clear out the entitlement.
                FolioDescriptor fd = new FolioDescriptor();
                fd.id = folio.getId();
                fd.entitlementType = "";
                modifiedEntitlements = folio.updateWith(_key, fd) || modifiedEntitlements;
            }
        }

        return modifiedEntitlements;
    }
}
