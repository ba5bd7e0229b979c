package au.com.nordario.digital.virginaust.foliomodel.parser;

/**
 * Thrown when a folio or article manifest cannot be read.
 */
public class FolioReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public FolioReaderException(String message) {
		super(message);
	}

	public FolioReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
