/*
 * Abstract base for viewer errors that carries a ViewerExceptionCode and a temporary flag. Every
 * constructor appends the code to the message and stores it. Subclasses may override
 * getUserFacingErrorMessage, which returns null here.
 */
package au.com.nordario.digital.virginaust;

abstract public class ViewerException extends Exception {

    private static final long serialVersionUID = 1L;
    private final ViewerExceptionCode _errorCode;
    public boolean temporary = false;

    public ViewerException(ViewerExceptionCode errorCode, String errorMessage) {
		// For NOT_FOUND and the message "Missing", the text becomes "Missing (Code NOT_FOUND)",
		// because the enum constant's name, not its numeric code, is concatenated.
		super(errorMessage + " (Code " + errorCode + ")");
		_errorCode = errorCode;
	}

	public ViewerException(ViewerExceptionCode errorCode, String errorMessage, Throwable cause) {
		super(errorMessage + " (Code " + errorCode + ")", cause);
		_errorCode = errorCode;
	}

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean temp){
        super(message + " (Code " + errorCode + ")", cause);
        _errorCode = errorCode;
        temporary = temp;
    }

    public ViewerException(ViewerExceptionCode errorCode, String errorMessage, boolean temp) {
        super(errorMessage + " (Code " + errorCode + ")");
        _errorCode = errorCode;
        temporary = temp;
    }

	public ViewerExceptionCode getErrorCode() {
		return _errorCode;
	}

	public String getUserFacingErrorMessage() {
		return null;
	}

}
