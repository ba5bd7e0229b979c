/*
 * Failure of one part download, with a caller-chosen code and message and an optional cause;
 * SectionDownloadException reads its code when classifying failed parts.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

public class PartDownloadException extends ViewerException {

	private static final long	serialVersionUID	= 1L;

	public PartDownloadException(ViewerExceptionCode code, String message) {
		super(code, message);
	}
	
	public PartDownloadException(ViewerExceptionCode code, String message, Throwable withSource) {
		super(code, message, withSource);
	}
}
