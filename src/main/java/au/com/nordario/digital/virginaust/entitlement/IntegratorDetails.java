/*
 * Integrator id and auth token read from one integratorDetails element.
 */
package au.com.nordario.digital.virginaust.entitlement;

public class IntegratorDetails {

	public String id = null;

	public String authToken = null;
}
