/*
 * Operation that signs in when its work runs, by passing the username, password and token it was
 * built with to the injected authentication provider.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import javax.inject.Inject;

public class SignIn extends Operation<Void> {
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject LibraryModel _libraryModel;
	
	private String _username;
	private String _password;
	private String _token;
	
	/**
	 * @param username
	 * @param password
	 * @param token
	 */
	protected SignIn(String username, String password, String token) {
		super(true);
		_username = username;
		_password = password;
		_token = token;
		_isCancelable = true;
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		// Reads the injected library model, so injection must finish before postConstruct runs; if
		// it has not, the owner is set to null.
		this.setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable {
		_authenticationProvider.authenticate(_username, _password, _token);
	}
}
