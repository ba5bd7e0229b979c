package au.com.nordario.digital.virginaust.entitlement;

/**
 * A Direct Entitlement response.
 */
public class DirectEntitlementResponse {
    
    /**
     * The HTTP response from the server.
     */
    public int httpResponseCode = -1;
    
    /**
     * The authentication token.
     */
    public String token = null;
    
    /**
     * The external error code (if available).
     */
    public String errorCode = null;
    
}
