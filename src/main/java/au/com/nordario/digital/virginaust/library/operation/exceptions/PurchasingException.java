/*
 * Purchasing failure with the fixed code PURCHASING_EXCEPTION plus an alert message resource id
 * that callers can read back.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

public class PurchasingException extends ViewerException {

	private static final long	serialVersionUID	= 1L;
	private final int _alertMessageId;

	public PurchasingException(String message) {
		// The one-argument form stores 0 as the alert message id.
		this(message, 0);
	}

	public PurchasingException(String message, int alertMessageId) {
		// A null message is replaced with "Unknown purchasing exception", which Subscribe relies
		// on when it passes null with a resource id.
		super(ViewerExceptionCode.PURCHASING_EXCEPTION, message == null ? "Unknown purchasing exception" : message);
		_alertMessageId = alertMessageId;
	}

	/**
	 * @return the alertMessageId
	 */
	public int getAlertMessageId() {
		return _alertMessageId;
	}

}
