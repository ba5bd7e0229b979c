package au.com.nordario.digital.virginaust.entitlement.exceptions;

import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

/**
 * A failure reported by, or while talking to, the entitlement service.
 */
public class EntitlementException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public EntitlementException(ViewerExceptionCode code, String message) {
		super(code, message);
	}

	public EntitlementException(ViewerExceptionCode code, String message, boolean temporary) {
		super(code, message, temporary);
	}
}
