/*
 * Lets Dagger fill the injected fields of a LibraryUpdate. attach() asks the linker for one
 * binding per injected field plus a members binding for the Operation superclass.
 * getDependencies() reports all eight as members-injection dependencies. injectMembers() copies
 * each binding's value into the matching field, then hands the object to the superclass binding.
 * attach() has to run before injectMembers(), because the binding fields stay null until then.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;
import au.com.nordario.digital.virginaust.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for LibraryUpdate that is used by dependency injection to inject
 * its members. Warning: This class is generated code; do not modify.
 */
public final class LibraryUpdate$$InjectAdapter extends Binding<LibraryUpdate>
		implements MembersInjector<LibraryUpdate> {
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
	private Binding<EntitlementService> _entitlementService;
	private Binding<RenditionUtils> _renditionUtils;
	private Binding<DistributionService> _distributionService;
	private Binding<FolioFactory> _folioFactory;
	private Binding<SettingsService> _settingsService;
	private Binding<Operation> supertype;

	/**
	 * Passes no provider key, only the members key for LibraryUpdate, and false so the binding is
	 * not a singleton. The class literal is what the bindings requested in attach() are attributed
	 * to.
	 */
	public LibraryUpdate$$InjectAdapter() {
		super(null,
				"members/au.com.nordario.digital.virginaust.library.operation.LibraryUpdate",
				false, LibraryUpdate.class);
	}

	@Override
	public void attach(Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.persistence.PersistenceManager",
						LibraryUpdate.class);
		_purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory",
						LibraryUpdate.class);
		_entitlementService = (Binding<EntitlementService>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.entitlement.EntitlementService",
						LibraryUpdate.class);
		_renditionUtils = (Binding<RenditionUtils>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.utils.RenditionUtils",
						LibraryUpdate.class);
		_distributionService = (Binding<DistributionService>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.distribution.DistributionService",
						LibraryUpdate.class);
		_folioFactory = (Binding<FolioFactory>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.model.FolioFactory",
						LibraryUpdate.class);
		_settingsService = (Binding<SettingsService>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.configuration.SettingsService",
						LibraryUpdate.class);
		// The members key with the false and true flags requests the superclass member injector as
		// a library binding that need not have injections of its own, so Operation's fields are
		// filled even if it declares none.
		supertype = (Binding<Operation>) linker
				.requestBinding(
						"members/au.com.nordario.digital.virginaust.library.operation.Operation",
						LibraryUpdate.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// Only the members set is filled and getBindings is left untouched, because this binding
		// populates an existing LibraryUpdate instead of constructing one.
		injectMembersBindings.add(_persistenceManager);
		injectMembersBindings.add(_purchasingServiceFactory);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_renditionUtils);
		injectMembersBindings.add(_distributionService);
		injectMembersBindings.add(_folioFactory);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(LibraryUpdate object) {
		object._persistenceManager = _persistenceManager.get();
		object._purchasingServiceFactory = _purchasingServiceFactory.get();
		object._entitlementService = _entitlementService.get();
		object._renditionUtils = _renditionUtils.get();
		object._distributionService = _distributionService.get();
		object._folioFactory = _folioFactory.get();
		object._settingsService = _settingsService.get();
		// Runs after the seven fields of this class are set, so superclass injection happens last.
		supertype.injectMembers(object);
	}
}
