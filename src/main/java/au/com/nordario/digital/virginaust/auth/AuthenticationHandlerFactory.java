/*
 * Builds AuthenticationHandlers that share the injected LibraryModel with the caller's fragment
 * and sign-in delegate.
 */
package au.com.nordario.digital.virginaust.auth;

import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory {
	/**
	 * Field-injected after construction, so null until injection finishes.
	 */
	@Inject LibraryModel _libraryModel;

	@Inject
    public AuthenticationHandlerFactory() { }

	public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment parent, ISignInHandler delegate) {
		return new AuthenticationHandler(parent, _libraryModel, delegate);
	}
}
