/*
 * Generic operation failure that passes a caller-chosen error code and message to ViewerException,
 * with no extra state and no user-facing text override.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

public class OperationException extends ViewerException {
	
	private static final long	serialVersionUID	= 1L;

	public OperationException(ViewerExceptionCode code, String message) {
		super(code, message);
	}
}
