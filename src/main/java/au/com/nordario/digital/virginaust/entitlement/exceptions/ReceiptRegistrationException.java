package au.com.nordario.digital.virginaust.entitlement.exceptions;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

/**
 * The entitlement service did not accept a purchase receipt.
 */
public class ReceiptRegistrationException extends EntitlementException {

	private static final long serialVersionUID = 1L;

	public ReceiptRegistrationException(ViewerExceptionCode code, String message) {
		super(code, message);
	}

	public ReceiptRegistrationException(ViewerExceptionCode code, String message, boolean temporary) {
		super(code, message, temporary);
	}

	/**
	 * FolioPurchase shows this text for a rejected purchase; other codes have none.
	 */
	@Override
	public String getUserFacingErrorMessage() {
		switch (getErrorCode()) {
		case INVALID_PURCHASE:
			return MainApplication.getResourceString(R.string.purchasing_invalid_purchase);
		case PUBLICATION_CONFIGURATION:
			return MainApplication.getResourceString(R.string.purchasing_publication_configuration);
		default:
			return null;
		}
	}
}
