/*
 * Creates Operations and fills their three injected fields from bindings the Dagger linker
 * resolves. LoadPreview's adapter reuses this one through the members key to inject the inherited
 * fields. attach must run first, because it sets the bindings that get and injectMembers read.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code ProviderBinding} for {@link au.com.nordario.digital.virginaust.library.operation.Operation}.
 */
public final class Operation$$InjectAdapter extends Binding<Operation> implements Provider<Operation>, MembersInjector<Operation> {

	private Binding<OperationManager> _operationManager;
	private Binding<SignalFactory> _signalFactory;
	private Binding<BackgroundExecutor> _executor;
	
	public Operation$$InjectAdapter() {
		// Registers both a provide key and a members key, so the linker can use this adapter both
		// to construct Operations and to inject existing ones.
		super("au.com.nordario.digital.virginaust.library.operation.Operation<T>",
				"members/au.com.nordario.digital.virginaust.library.operation.Operation",
				false, Operation.class);
	}
	
	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override public void attach(Linker linker) {
		_operationManager = (Binding<OperationManager>) linker.requestBinding(
				"au.com.nordario.digital.virginaust.library.operation.OperationManager",
				au.com.nordario.digital.virginaust.library.operation.Operation.class);
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding(
				"au.com.nordario.digital.virginaust.signal.SignalFactory",
				au.com.nordario.digital.virginaust.library.operation.Operation.class);
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
				"au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor",
				au.com.nordario.digital.virginaust.library.operation.Operation.class);
	}

	/**
	 * Lists the three bindings as members-injection dependencies so the linker resolves them
	 * before any get.
	 */
	@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_operationManager);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_executor);
	}
	
	@Override
	public Operation get() {
		// Injects fields but does not call postConstruct. That call must still follow, since it
		// uses the injected signal factory and operation manager.
		Operation result = new Operation();
	    injectMembers(result);
	    return result;
	}
	
	@Override
	public void injectMembers(Operation object) {
		object._operationManager = _operationManager.get();
		object._signalFactory = _signalFactory.get();
		object._executor = _executor.get();
	}

}
