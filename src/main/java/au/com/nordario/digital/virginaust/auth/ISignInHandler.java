package au.com.nordario.digital.virginaust.auth;

import au.com.nordario.digital.virginaust.library.operation.SignIn;

/**
 * Returns a SignIn operation rather than a boolean outcome.
 */
public interface ISignInHandler {
	/**
	 * Method called with the user's email and password so it can be logged in.
	 */
	SignIn signIn(String email, String password);
}
