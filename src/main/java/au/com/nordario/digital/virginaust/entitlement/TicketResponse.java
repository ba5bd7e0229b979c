/*
 * Ticket text and login flag parsed from a ticket or entitlements response.
 */
package au.com.nordario.digital.virginaust.entitlement;

public class TicketResponse {

	public String ticket = null;
	public boolean isLoggedIn = false;
}
