package au.com.nordario.digital.virginaust.entitlement.exceptions;

import au.com.nordario.digital.virginaust.ViewerExceptionCode;

/**
 * The entitlements of the reader could not be retrieved.
 */
public class EntitlementsRetrievalException extends EntitlementException {

	private static final long serialVersionUID = 1L;

	public EntitlementsRetrievalException(ViewerExceptionCode code, String message) {
		super(code, message);
	}

	public EntitlementsRetrievalException(ViewerExceptionCode code, String message, boolean temporary) {
		super(code, message, temporary);
	}
}
