/*
 * Network-unavailable failure with a fixed NETWORK_UNAVAILABLE code and an empty message, whose
 * user-facing text is the network unavailable download error string.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

public class NetworkUnavailableException extends ViewerException {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Takes no arguments, since both code and message are fixed.
	 */
	public NetworkUnavailableException() {
		super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
	}

	@Override
	public String getUserFacingErrorMessage() {
		return MainApplication.getResourceString(R.string.download_error_network_unavailable);
	}

}
