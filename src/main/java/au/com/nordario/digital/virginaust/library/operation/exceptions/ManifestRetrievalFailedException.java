/*
 * Manifest-specific metadata retrieval failure that adds no state and inherits the empty message,
 * the download verification user text and the UNKNOWN_ERROR default.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.ViewerExceptionCode;

public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException {

	private static final long	serialVersionUID	= 1L;

	public ManifestRetrievalFailedException(ViewerExceptionCode code){
		super(code);
	}

	public ManifestRetrievalFailedException() {
		this(ViewerExceptionCode.UNKNOWN_ERROR);
	}

}
