/*
 * Metadata retrieval failure with an empty detail message; the no-argument form uses
 * UNKNOWN_ERROR.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

public class MetadataRetrievalFailedException extends ViewerException {

	private static final long	serialVersionUID	= 1L;

	public MetadataRetrievalFailedException(ViewerExceptionCode code){
		super(code, "");
	}
	
	public MetadataRetrievalFailedException() {
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}
	
	@Override
	public String getUserFacingErrorMessage() {
		// The same download verification string is returned whatever the error code, so the code
		// matters only to callers that read it directly.
		return MainApplication.getResourceString(R.string.download_error_download_verification_failed);
	}

}
