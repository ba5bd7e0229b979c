package au.com.nordario.digital.virginaust.library.operation;

/**
 * OperationState - Enumerates the different Operation states
 * 
 * 
 */
public enum OperationState {
    /** Operation is in its original state and has not been started */
    INITIALIZED,
    /** Operation is paused */
    PAUSED,
    /** Operation has been started and is running (may be in background thread etc) */
    ACTIVE,
    /** Operation has completed successfully */
    COMPLETED,
    /** Operation has completed unsuccessfully */
    FAILED,
    /** Operation has been cancelled */
    CANCELLED,

    /** Operation has been suspended until some external action occurs (for example a successful authorisation) */
    SUSPENDED
}
