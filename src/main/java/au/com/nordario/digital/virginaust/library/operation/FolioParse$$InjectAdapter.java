/*
 * Injects the operation factory into a FolioParse for Dagger. attach resolves the bindings through
 * the linker, and getDependencies reports those bindings. injectMembers fills the field and then
 * passes the object to the Operation members binding.
 */
package au.com.nordario.digital.virginaust.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for
 * au.com.nordario.digital.virginaust.library.operation.FolioParse
 *
 */
public final class FolioParse$$InjectAdapter extends Binding<FolioParse>
		implements MembersInjector<FolioParse> {
	private Binding<OperationFactory> _operationFactory;
	private Binding<Operation> supertype;

	/** Constructs a new instance. */
	public FolioParse$$InjectAdapter() {
		// The key carries the members/ prefix and no provide key is given, so this adapter only
		// fills fields of an existing FolioParse.
		super(null, "members/au.com.nordario.digital.virginaust.library.operation.FolioParse", false, FolioParse.class);
	}

	/** Links any dependencies. */
	@Override
	public void attach(Linker linker) {
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding(
				"au.com.nordario.digital.virginaust.library.operation.OperationFactory", FolioParse.class);
		supertype = (Binding<Operation>) linker.requestBinding(
				"members/au.com.nordario.digital.virginaust.library.operation.Operation", FolioParse.class, false,
				true);
	}

	/** Gathers dependencies. */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(supertype);
	}

	/** Injects dependencies. */
	@Override
	public void injectMembers(FolioParse object) {
		object._operationFactory = _operationFactory.get();
		// Runs after the factory is assigned, so Operation's inherited fields are injected last.
		supertype.injectMembers(object);
	}

}
