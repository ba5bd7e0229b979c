/*
 * Dagger binding that fills the injected service fields of an already-built GetFolioInfo and then
 * its Operation superclass members. The linker must call attach first, which looks up one binding
 * per dependency by key string and stores each in a field. getDependencies reports those bindings
 * to the graph. injectMembers then copies each binding's value into the matching field of the
 * target object and hands the object to the supertype binding.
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
 * A {@code dagger.internal.Binding} implementation for
 * {@link GetFolioInfo}'s
 * members/ injections, superclass injections, or non-argument constructor.
 * 
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo>
		implements MembersInjector<GetFolioInfo> {
	/**
	 * These binding fields stay null until attach runs, so calling injectMembers or
	 * getDependencies before attach would fail or report nulls.
	 */
	private Binding<PersistenceManager> _persistenceManager;
	private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
	private Binding<EntitlementService> _entitlementService;
	private Binding<RenditionUtils> _renditionUtils;
	private Binding<DistributionService> _distributionService;
	private Binding<FolioFactory> _folioFactory;
	private Binding<SettingsService> _settingsService;
	private Binding<Operation> supertype;

	public GetFolioInfo$$InjectAdapter() {
		// A null provide key with only a members key means this binding cannot create a
		// GetFolioInfo; it only injects into an instance the caller already built, which fits
		// because GetFolioInfo's constructor takes arguments.
		super(null,
				"members/au.com.nordario.digital.virginaust.library.operation.GetFolioInfo",
				false, GetFolioInfo.class);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(final Linker linker) {
		_persistenceManager = (Binding<PersistenceManager>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.persistence.PersistenceManager",
						GetFolioInfo.class);
		_purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory",
						GetFolioInfo.class);
		_entitlementService = (Binding<EntitlementService>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.entitlement.EntitlementService",
						GetFolioInfo.class);
		_renditionUtils = (Binding<RenditionUtils>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.utils.RenditionUtils",
						GetFolioInfo.class);
		_distributionService = (Binding<DistributionService>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.distribution.DistributionService",
						GetFolioInfo.class);
		_folioFactory = (Binding<FolioFactory>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.model.FolioFactory",
						GetFolioInfo.class);
		_settingsService = (Binding<SettingsService>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.configuration.SettingsService",
						GetFolioInfo.class);
		// The members key asks for the superclass's field injection rather than an Operation
		// instance; the false flag lets Operation have no injectable members without failing the
		// lookup.
		supertype = (Binding<Operation>) linker
				.requestBinding(
						"members/au.com.nordario.digital.virginaust.library.operation.Operation",
						GetFolioInfo.class, false, true);
	}

	/** {@inheritDoc} */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// Every dependency goes into the members-injection set and none into the get set, because
		// each one is a field assignment, not a constructor argument.
		injectMembersBindings.add(_persistenceManager);
		injectMembersBindings.add(_purchasingServiceFactory);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_renditionUtils);
		injectMembersBindings.add(_distributionService);
		injectMembersBindings.add(_folioFactory);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(supertype);
	}

	/** {@inheritDoc} */
	@Override
	public void injectMembers(final GetFolioInfo object) {
		object._persistenceManager = _persistenceManager.get();
		object._purchasingServiceFactory = _purchasingServiceFactory.get();
		object._entitlementService = _entitlementService.get();
		object._renditionUtils = _renditionUtils.get();
		object._distributionService = _distributionService.get();
		object._folioFactory = _folioFactory.get();
		object._settingsService = _settingsService.get();
		// Superclass members are injected after this class's own fields, so Operation's fields are
		// set last.
		supertype.injectMembers(object);
	}
}
