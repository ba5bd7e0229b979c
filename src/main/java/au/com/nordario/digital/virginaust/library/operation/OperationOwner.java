package au.com.nordario.digital.virginaust.library.operation;

/**
 * An owner (or observer) of an Operation. An operation can complete and post back
 * to its owner for book keeping
 * 
 */
public interface OperationOwner {
    /**
     * Called when an operation finishes for this owner
     * 
     * @param operation the finished operation
     */
    public void operationComplete(Operation<?> operation);

    /**
     * Registers an operation with this owner
     * 
     * @param operation the operation to register
     */
    public void registerOperation(Operation<?> operation);
}
