/*
 * Registers a purchase receipt with EntitlementService, records on the folio how it is entitled,
 * then saves the folio. The factory's inject call fills _entitlementService, and postConstruct
 * sets the folio as owner before doWork runs.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.purchasing.Product;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Operation responsible for registering receipts with the entitlement service.
 * 
 */
public class RegisterReceipt extends Operation<Void> {

    @Inject
    EntitlementService _entitlementService;
    
    private Folio _folio;
    private Receipt _receipt;

    /**
     * Constructor for a RegisterReceipt operation
     */

    protected RegisterReceipt(Folio folio, Receipt receipt) {
        super(true);
        _folio = folio;
        _receipt = receipt;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The folio becomes this operation's owner only after the base class's own set-up in
        // super.postConstruct.
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable {
        // A subscription receipt goes through registerSubscriptionReceipt, and any other type
        // through registerReceipt with the folio id. An exception from either call leaves doWork
        // before the folio is updated.
        if (_receipt.type == Product.Type.SUBSCRIPTION) {
            _entitlementService.registerSubscriptionReceipt(_receipt);
        } else {
            _entitlementService.registerReceipt(_folio.getId(), _receipt);
        }

        FolioDescriptor folioDescriptor = new FolioDescriptor();
        folioDescriptor.id = _folio.getId();
        folioDescriptor.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription"
                : "receipt";

        // The descriptor sets only id and entitlementType, and these are what updateWith receives
        // along with the inherited _key.
        _folio.updateWith(_key, folioDescriptor);

        // Persist the updated folio to the database
        try {
            // A database failure is logged and not rethrown, so doWork still ends normally once
            // the receipt has been registered.
            _folio.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
        }
    }
}
