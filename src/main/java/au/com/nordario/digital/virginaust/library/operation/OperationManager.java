package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap;
import au.com.nordario.digital.virginaust.signal.collection.SignalingMap;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manager class for Operations. Keeps track of the currently running Operations
 * and hands out their IDs.
 * 
 */
@Singleton
public class OperationManager {

    /**
     * The write lock covers id assignment and map changes. The read lock covers handing out the
     * map.
     */
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();

    BackgroundExecutor _executor;

    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

    /**
     * A task used to ensure work is done possibly in a background thread, to ensure that 
     * the UUID is always available
     */
    private FutureTask<String> _uuidRequest = null;
    /**
     * Ids look like "Native-" followed by a random UUID, for 7 + 36 = 43 characters.
     */
    private Callable<String> _uuidCallable = new Callable<String>() {
        @Override
        public String call() throws Exception {
            return newOperationId();
        }
    };

    private static String newOperationId() {
        return "Native-" + UUID.randomUUID();
    }

    /**
     * Constructor for the OperationManager
     */
    @Inject
    public OperationManager(BackgroundExecutor executor) {
        // The first UUID starts on the executor right away, so the first registration usually does
        // not wait for it.
        _executor = executor;
        _uuidRequest = new FutureTask<String>(_uuidCallable);
        _executor.execute(_uuidRequest);
    }

    /**
     * Gets the map of Operations currently registered with the OperationManager
     * 
     * @return the current operations keyed by ID
     */
    public SignalingMap<String, Operation<?>> getCurrentOperations() {
        _readLock.lock();
        try {
            return _currentOperations;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Register an operation with a unique ID for this manager
     * 
     * @param operation the operation to register
     */
    void registerOperation(Operation<?> operation) {
        _writeLock.lock();
        try {
            try {
                // Only operations without an id get a generated one. A caller-supplied id is kept,
                // and a duplicate replaces the earlier entry in the map.
                if (operation.getId() == null) {
                    operation.setId(generateOperationId());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                DpsLog.e(DpsLogCategory.OPERATIONS, e,
                        "Unexpected InterruptionException when generating Operation ID");
            } catch (ExecutionException e) {
                DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
            }
            // If generation failed, an id is created directly on this thread before the operation
            // is put into the map.
            if (operation.getId() == null) {
                operation.setId(newOperationId());
            }
            _currentOperations.put(operation.getId(), operation);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Called when an operation has completed
     * 
     * @param operation the completed operation
     */
    void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            // The removal uses the current id, so an operation's id must not change between
            // registration and completion.
            _currentOperations.remove(operation.getId());
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Generates a new operation ID
     * 
     * @return the generated ID
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private String generateOperationId() throws InterruptedException, ExecutionException {
        // Blocks until the pending UUID is ready. Callers hold the write lock, so only one thread
        // swaps _uuidRequest at a time.
        try {
            return _uuidRequest.get();
        } finally {
            // The next UUID is queued in finally, so one is pending even after get() throws.
            _uuidRequest = new FutureTask<String>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }

}
