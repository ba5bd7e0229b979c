/*
 * A checked exception for entitlement parsing failures; it can only be built from a cause.
 */
package au.com.nordario.digital.virginaust.entitlement;

/**
 * Entitlement Parser exception.
 */
public class EntitlementParserException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    public EntitlementParserException(Throwable cause) {
        super(cause);
    }
    
}
