/*
 * Supplies the four services that FolioPurchase marks with @Inject, resolving them through
 * Dagger's linker. attach must run before injectMembers, because injectMembers reads the binding
 * fields that attach fills. getDependencies reports the same five bindings so the object graph can
 * check them before use.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for
 * au.com.nordario.digital.virginaust.library.operation.FolioPurchase
 *
 */
public final class FolioPurchase$$InjectAdapter extends Binding<FolioPurchase>
		implements MembersInjector<FolioPurchase> {
	private Binding<EntitlementService> _entitlementService;
	private Binding<TrackerService> _trackerService;
	private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<Operation> supertype;

	/** Constructs a new instance. */
	public FolioPurchase$$InjectAdapter() {
		// Registered only under the members/ key with a null provide key, so it fills the fields
		// of a FolioPurchase built elsewhere, such as through its protected constructor.
		super(null, "members/au.com.nordario.digital.virginaust.library.operation.FolioPurchase", false, FolioPurchase.class);
	}

	/** Links any dependencies. */
	@Override
	public void attach(Linker linker) {
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding(
				"au.com.nordario.digital.virginaust.entitlement.EntitlementService", FolioPurchase.class);
		_trackerService = (Binding<TrackerService>) linker.requestBinding(
				"au.com.nordario.digital.virginaust.analytics.TrackerService", FolioPurchase.class);
		_purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding(
				"au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory", FolioPurchase.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
                "au.com.nordario.digital.virginaust.persistence.PersistenceManager", FolioPurchase.class);
		// Requesting the Operation members binding lets the inherited fields be injected by that
		// binding rather than being repeated here.
		supertype = (Binding<Operation>) linker.requestBinding("members/au.com.nordario.digital.virginaust.library.operation.Operation", FolioPurchase.class, false, true);
	}

	/** Gathers dependencies. */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_trackerService);
		injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_persistenceManager);
		// Only members-injection dependencies are added; the get-bindings set is left untouched
		// because this adapter never provides an instance.
		injectMembersBindings.add(supertype);
	}

	/** Injects dependencies. */
	@Override
	public void injectMembers(FolioPurchase object) {
		object._entitlementService = _entitlementService.get();
		object._trackerService = _trackerService.get();
		object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._persistenceManager = _persistenceManager.get();
		// Called after the four assignments, so Operation's own fields are filled last. Each get()
		// hands over whatever instance its bound provider returns.
		supertype.injectMembers(object);
	}

}
