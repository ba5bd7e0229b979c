/*
 * A checked exception that `parseSignInResponse` throws around the I/O, pull-parser or
 * number-format failure that caused it.
 */
package au.com.nordario.digital.virginaust.entitlement;

/**
 * Direct Entitlement Parser exception.
 */
public class DirectEntitlementParserException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    public DirectEntitlementParserException(Throwable cause) {
        super(cause);
    }
    
}
