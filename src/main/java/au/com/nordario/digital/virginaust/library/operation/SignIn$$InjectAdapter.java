/*
 * Dagger members injector for SignIn. It fills the two injected fields of a SignIn that already
 * exists, then has the Operation binding inject the inherited fields. attach looks up each binding
 * by its key, getDependencies reports them, and injectMembers reads one value from each, so attach
 * must run before injectMembers.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection Adapter class to allow POJO Injection
 * 
 */

public final class SignIn$$InjectAdapter extends Binding<SignIn> implements
		MembersInjector<SignIn> {
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<LibraryModel> _libraryModel;
	private Binding<Operation> supertype;

	public SignIn$$InjectAdapter() {
		// The provider key is null and there is no get method, so this binding cannot build a
		// SignIn. Instances come from its constructor, which takes arguments, and are only
		// injected here.
		super(
				null,
				"members/au.com.nordario.digital.virginaust.library.operation.SignIn",
				false, SignIn.class);
	}

	@Override
	public void attach(Linker linker) {
		_authenticationProvider = (Binding<AuthenticationProvider>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.auth.AuthenticationProvider",
						SignIn.class);
		_libraryModel = (Binding<LibraryModel>) linker
				.requestBinding(
						"au.com.nordario.digital.virginaust.library.model.LibraryModel",
						SignIn.class);
		supertype = (Binding<Operation>) linker
				.requestBinding(
						"members/au.com.nordario.digital.virginaust.library.operation.Operation",
						SignIn.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> injectionSet,
			Set<Binding<?>> dependenciesSet) {
		dependenciesSet.add(_authenticationProvider);
		dependenciesSet.add(_libraryModel);
		dependenciesSet.add(supertype);
	}

	@Override
	public void injectMembers(SignIn object) {
		object._authenticationProvider = _authenticationProvider.get();
		object._libraryModel = _libraryModel.get();
		supertype.injectMembers(object);
	}
}
