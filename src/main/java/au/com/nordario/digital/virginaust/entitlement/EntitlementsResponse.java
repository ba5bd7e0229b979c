/*
 * Holds a parsed entitlements-details response; the list fields stay null when their element is
 * absent.
 */
package au.com.nordario.digital.virginaust.entitlement;

import java.util.List;

public class EntitlementsResponse {

	public TicketResponse ticketResponse = null;

	public List<Entitlement> entitlements = null;

	public List<IntegratorDetails> integrators = null;
}
