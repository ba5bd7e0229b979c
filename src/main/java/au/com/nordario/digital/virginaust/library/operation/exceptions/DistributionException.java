/*
 * Download distribution failure that keeps the request URL and response code and appends both to
 * the message; only INVALID_TICKET gets its own user-facing text.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {
	
	private static final long	serialVersionUID	= 1L;
	private final URL _url;
	private final int _responseCode;

	public DistributionException(ViewerExceptionCode code, String message, Throwable origin, URL url, int responseCode) {
		// The message is built by plain concatenation: message "Fetch failed ", no URL and code
		// 403 give "Fetch failed URL: Unknown, ResponseCode: 403".
		super(code, message + "URL: " + (url!=null? url.toString() : "Unknown")+", ResponseCode: "+responseCode, origin);
		_url = url;
		_responseCode = responseCode;
	}

	public int getResponseCode(){
		return _responseCode;
	}

	@Override
	public String getUserFacingErrorMessage() {
		switch (getErrorCode()) {
		case INVALID_TICKET:
			return MainApplication.getResourceString(R.string.download_error_invalid_ticket);
		default:
			// fall through ...
		}
		// Every code other than INVALID_TICKET reaches here and gets the unknown download error
		// string.
		return MainApplication.getResourceString(R.string.download_error_unknown);
	}

}
