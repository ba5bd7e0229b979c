package au.com.nordario.digital.virginaust.configuration.exceptions;

/**
 * Thrown when the Config Service answer cannot be read or parsed.
 */
public class ConfigParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigParserException(Throwable cause) {
		super(cause);
	}
}
