package au.com.nordario.digital.virginaust.auth;

import au.com.nordario.digital.virginaust.signal.Signal;

/**
 * Callers can either poll isAuthenticated or listen on the changed signal. authenticate may throw,
 * which is distinct from returning false.
 */
public interface AuthenticationProvider {

    /*
     * Gets a signal that will be signalled with the new authentication
     * state when the authentication state changes.
     */
    public Signal<Boolean> getAuthenticationChangedSignal();

    /*
     * Gets the current authentication status.
     */
    public boolean isAuthenticated();

    /*
     * Causes this authentication provider to perform logout.
     */
    public void logout();

    /*
     * Causes this authentication provider to perform authentication.
     *
     * The return value should give the final result of authentication.
     */
    public boolean authenticate(String emailAddress, String password, String token) throws Exception;

}
