package au.com.nordario.digital.virginaust.utils.concurrent;

/**
 * Thrown when a method is called from the wrong thread.
 * 
 */
public class CalledFromWrongThreadException extends RuntimeException {

	/**
	 * Keeps serialized instances compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -2198043386254966905L;

	public CalledFromWrongThreadException(String message) {
		super(message);
	}
}
