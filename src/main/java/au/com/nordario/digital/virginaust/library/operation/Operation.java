package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.operation.exceptions.OperationException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.persistence.PostConstruct;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ModificationKey;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * <p>
 * Base Operation class. Subclasses do their actual work in the
 * {@link Operation#doWork()} method.
 * <p>
 * Operations require an {@link Executor} to function. They run via the
 * {@link Operation#start(Executor)} method, which passes the
 * {@link Operation} instance to it to start executing.
 */
public class Operation<T> implements PostConstruct, Runnable {
  /**
   * These injected fields must be set before postConstruct, which dereferences the signal factory
   * and the manager.
   */
  @Inject BackgroundExecutor _executor;
  @Inject OperationManager _operationManager;
  @Inject SignalFactory _signalFactory;
  protected OperationOwner _owner;
  private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
  private SignalFactory.SignalImpl<Operation<T>> _removedSignal;
  private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
  private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
  /**
   * This is counted down once per run in triggerCompletion. resume() replaces it before a restart,
   * because a latch at zero would make the next completion throw DOUBLE_COMPLETION.
   */
  private CountDownLatch _latch = new CountDownLatch(1);
  /**
   * Set by start() and run(), cleared by triggerCompletion. A false value therefore means either
   * never started or already completed, and resume() uses that to decide whether to restart.
   */
  protected AtomicBoolean _started = new AtomicBoolean(false);

  private boolean _hasPostConstructed = false;

  @DatabaseField(columnName = "id", id = true)
  private String _id = null;

  /**
   * Guards _state. Every compound check-then-set of the state holds this lock.
   */
  private Object _stateLock = new Object();
  @DatabaseField(columnName = "state")
  private OperationState _state = OperationState.INITIALIZED;
  private Throwable _throwable = null;

  protected T _progress = null;

  @DatabaseField(columnName = "isCancelable")
  protected boolean _isCancelable = false;

  @DatabaseField(columnName = "isPausable")
  protected boolean _isPausable = false;

  @DatabaseField(columnName = "isDeterminate")
  protected boolean _isDeterminate = false;

  /**
   * Defaults to true, meaning a failure cleans up and removes the operation. When false, a failed
   * operation stays with its owner and the manager so it can be resumed.
   */
  @DatabaseField(columnName = "isFailureTerminal")
  protected boolean _isFailureTerminal = true;

  protected ModificationKey _key = null;

  @DatabaseField(columnName = "isStateChanging")
  private boolean _isStateChanging;

  protected final Object _idLock = new Object();
  protected final Object _throwableLock = new Object();
  protected final Object _progressLock = new Object();
  protected final Object _isFailureTerminalLock = new Object();

  /**
   * Tables are searched in a fixed order and the first match wins. Owners other than Folio or
   * Section, or an id found nowhere, yield null.
   */
  public static Operation<?> getOperationById(OperationOwner owner, String id) throws SQLException {
    Operation<?> operation;

    if (owner instanceof Folio) {
      operation = FolioDownload.getDao().queryForId(id);
      if (operation != null) {
        return operation;
      }

      operation = FolioUpdate.getDao().queryForId(id);
      if (operation != null) {
        return operation;
      }

      operation = FolioArchive.getDao().queryForId(id);
      if (operation != null) {
        return operation;
      }

      DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Folio [%s]", id);
    }
    else if (owner instanceof Section) {
      operation = SectionDownload.getDao().queryForId(id);
      if (operation != null) {
        return operation;
      }

      operation = SectionUpdate.getDao().queryForId(id);
      if (operation != null) {
        return operation;
      }

      DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Section [%s]", id);
    }

    return null;
  }

  public Operation() {

  }

  protected Operation(boolean isStateChanging) {
    _isStateChanging = isStateChanging;
  }

  public void postConstruct() {
    _hasPostConstructed = true;
    // An ACTIVE state at this point, which can come from the persisted state column, is turned
    // into PAUSED. The operation then needs resume() to run again.
    if (isActive()) {
      _state = OperationState.PAUSED;
    }
    // Signals exist only after this call, so the signal getters return null before it; setState
    // and updateProgress check for that.
    _workDoneSignal = _signalFactory.createSignal();
    _removedSignal = _signalFactory.createSignal();
    _progressSignal = _signalFactory.createSignal();
    _stateChangeSignal = _signalFactory.createSignal();

    // Calling this twice would register the operation twice; shouldPostConstruct() lets callers
    // avoid that.
    _operationManager.registerOperation((Operation<?>)this);
  }

  public boolean shouldPostConstruct() {
    return !_hasPostConstructed;
  }

  /**
   * Sets the Operation's owner to the passed in
   * {@link au.com.nordario.digital.virginaust.library.operation.OperationOwner}. A null
   * owner is ignored.
   * 
   * @param owner The owner of the Operation.
   */
  public void setOwner(OperationOwner owner) {
    if (owner != null) {
      _owner = owner;
      _owner.registerOperation(this);
    }
  }

  /**
   * Signals this Operation to start its work if it has not already done so.
   * 
   * @param executor The {@link Executor} with which the Operation should execute.
   * @throws DoubleStartException In case start is called twice or more.
   */
  public void start(Executor executor) throws DoubleStartException {
    // getAndSet makes the check and the mark one atomic step, so two concurrent starts cannot both
    // execute.
    if (_started.getAndSet(true)) {
      throw new DoubleStartException("An Operation can't be started more than once");
    }

    executor.execute(this);
  }

  /**
   * This is the main method of this class. It will run the Operation within. It
   * is designed to run on any sort of
   * {@link java.util.concurrent.Executor}. UI calls are forbidden within nor
   * should any run here.
   * <p>
   * Process,
   * <ol>
   * <li>Check for interruption</li>
   * <li>Set state to ACTIVE</li>
   * <li>Do work</li>
   * <li>Set state to COMPLETED</li>
   * </ol>
   * 
   * ...with one change, if any exception is thrown that takes the state from
   * ACTIVE to whatever state, the state is set as FAILED
   */
  @Override
  public void run() {
    Thread thread = Thread.currentThread();
    String name = thread.getName();
    thread.setName(this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));

    // This also marks a direct run() without start(), so that triggerCompletion counts the latch
    // down and dispatches workDone.
    _started.set(true);

    try {
      // A state other than INITIALIZED may be PAUSED, which blocks here until resumed, or
      // CANCELLED or SUSPENDED, which throw. It may also be ACTIVE after a restart from resume(),
      // in which case the check returns and the work proceeds.
      if (!compareAndSetState(OperationState.INITIALIZED, OperationState.ACTIVE)) {
        // checkForInterruption only throws if it needs to cancel now
        checkForInterruption();
      }

      doWork();

      // If the state left ACTIVE during doWork, for example through a pause, handle that first and
      // then retry the transition.
      if (!compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED)) {
        // checkForInterruption only throws if it needs to cancel now
        checkForInterruption();

        // then set state to completed
        compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED);
      }
    }
    catch (SuspensionException e) {
      // SuspensionException is also a CancellationException, so this catch must come before the
      // next one.
      setState(OperationState.SUSPENDED);
    }
    catch (CancellationException e) {
      // PausedException also extends CancellationException and therefore lands here.
      setState(OperationState.CANCELLED);
    }
    catch (Throwable e) {
      DpsLog.e(DpsLogCategory.OPERATIONS, e);

      // The throwable is stored before the state change, so FAILED listeners can read it through
      // getThrowable().
      synchronized (_throwableLock) {
        _throwable = e;
      }

      setState(OperationState.FAILED);

      // A non-terminal failure keeps its artifacts so that a resumed run can reuse them.
      if (isFailureTerminal()) {
        cleanUp();
      }
    }

    try {
      // This runs for every outcome: completed, failed, cancelled or suspended.
      triggerCompletion(false);
    }
    catch (OperationException e) {
      DpsLog.e(DpsLogCategory.OPERATIONS, e);
    }

    // Restores the name so the executor thread does not keep this operation's name.
    thread.setName(name);
  }

  /**
   * Triggers the completion of the Operation, whether it was complete, failed,
   * cancelled, or generally if the user has tried to finish it regardless of
   * external factors.
   * 
   * @param forced Whether to forcefully remove the Operation.
   */
  protected void triggerCompletion(boolean forced) throws OperationException {
    // Only the first completion after a start counts the latch down and dispatches workDone. A
    // later forced call, such as suspend after run finished, skips this block.
    if (_started.getAndSet(false)) {
      if (_latch.getCount() == 0) {
        throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION, "triggerCompletion has already been called!");
      }

      _latch.countDown();

      _workDoneSignal.dispatch(this);
    }

    // A non-terminal failure stays registered unless the removal is forced.
    if (!forced && getState() == OperationState.FAILED && !isFailureTerminal()) {
      return;
    }

    // An owner must have been set; a null _owner fails here.
    _owner.operationComplete((Operation<?>)this);
    _operationManager.operationComplete((Operation<?>)this);
    _removedSignal.dispatch(this);
  }

  /**
   * <p>
   * This is where the Operation will do its actual work.
   * <p>
   * This is generally where checks for cancellation should occur.
   * 
   * @throws Throwable
   */
  protected void doWork() throws Throwable {

  }

  /**
   * <p>
   * Checks, via {@link Operation#wasInterrupted()} to see if the user has or
   * intends to alter the state of the underlying task. If the task has been
   * interrupted, the following will occur...
   * <p>
   * <ul>
   * <li>PAUSED</li>
   * <ul>
   * <li>with throwOnPause = true, a
   * {@link au.com.nordario.digital.virginaust.library.operation.Operation.PausedException} will be
   * thrown</li>
   * <li>with throwOnPause = false, it will call
   * {@link Operation#waitForResume()} and when that finally returns, it will
   * regain control</li>
   * </ul>
   * <li>CANCELLED</li>
   * <ul>
   * <li>cleanup will be issued</li>
   * <li>a {@link CancellationException} will be thrown</li>
   * </ul>
   * <li>SUSPENDED</li>
   * <ul>
   * <li>a {@link SuspensionException} will be thrown</li>
   * </ul>
   * </ul>
   * 
   * @param throwOnPause if the operation was interrupted while paused, a
   *          {@link PausedException} will be thrown instead of calling
   *          {@link Operation#waitForResume()}
   * @throws InterruptedException If waiting for the resume was interrupted
   * @throws SuspensionException If the user attempts to suspend the Operation
   */
  protected synchronized void checkForInterruption(boolean throwOnPause) throws InterruptedException {
    // The method is synchronized on this so that wait() inside waitForResume holds the monitor
    // that resume(), cancel() and suspend() notify.
    if (!wasInterrupted()) {
      return;
    }

    // Interrupted but not paused means the state is either CANCELLED or SUSPENDED.
    if (!isPaused()) {
      if (isCancelled()) {
        cleanUp();

        throw new CancellationException();
      }
      else {
        throw new SuspensionException();
      }
    }

    try {
      if (throwOnPause) {
        throw new PausedException();
      }
      else {
        waitForResume();
      }
    }
    catch (InterruptedException e) {
      // waitForResume throws InterruptedException when the state became CANCELLED or SUSPENDED.
      // That case is mapped to the matching exception here.
      if (isCancelled()) {
        cleanUp();

        throw new CancellationException();
      }

      if (isSuspended()) {
        throw new SuspensionException();
      }

      // A real thread interrupt while paused is passed on unchanged.
      throw e;
    }
  }

  protected void checkForInterruption() throws InterruptedException {
    checkForInterruption(false);
  }

  protected boolean wasInterrupted() {
    synchronized (_stateLock) {
      return (_state == OperationState.PAUSED || _state == OperationState.CANCELLED || _state == OperationState.SUSPENDED);
    }
  }

  protected void waitForResume() throws InterruptedException {
    // The loop re-checks the state after every wakeup, covering spurious wakeups and notifies that
    // do not resume.
    while (getState() == OperationState.PAUSED) {
      wait();

      // if it has been cancelled or suspended, halt all official activity
      synchronized (_stateLock) {
        if (_state == OperationState.CANCELLED || _state == OperationState.SUSPENDED) {
          throw new InterruptedException("Operation was halted via cancel or suspend");
        }
      }
    }
  }

  /**
   * Notify the user of progress via a signal. Utilizes the
   * {@link au.com.nordario.digital.virginaust.signal.Signal} subclass and must be implemented
   * into the current system.
   * 
   * @param progress The progress object that will be passed through the Signal
   */
  protected void updateProgress(T progress) {
    // Setting and dispatching under one lock keeps concurrent updates dispatched in the order they
    // were set.
    synchronized (_progressLock) {
      setProgress(progress);
      if (_progressSignal != null) {
        _progressSignal.dispatch(this);
      }
    }
  }

  protected void setProgress(T progress) {
    synchronized (_progressLock) {
      _progress = progress;
    }
  }

  /**
   * Cleans up any artifacts the Operation might have left behind.
   */
  protected void cleanUp() {

  }

  /**
   * This processes a comparison and sets the state of the object and notifies
   * listeners.
   * 
   * @param expect The state to expect at the time of the request. After all,
   *          things might change at the first cause
   * @param newState The state to set if the expectation is valid
   * @return Whether the state was able to be set. False is if the state
   *         currently is different than the expection sent through
   */
  public boolean compareAndSetState(OperationState expect, OperationState newState) {
    synchronized (_stateLock) {
      // _state is never null here, since it starts as INITIALIZED.
      if (_state.equals(expect)) {
        setState(newState);

        return true;
      }
      else {
        return false;
      }
    }
  }

  public boolean pause() {
    synchronized (_stateLock) {
      // Pausing an already paused operation counts as success, even when it is not pausable.
      if (_state.equals(OperationState.PAUSED)) {
        return true;
      }

      // can't pause unless active or initialized
      if (_isPausable && (_state.equals(OperationState.ACTIVE) || _state.equals(OperationState.INITIALIZED))) {
        setState(OperationState.PAUSED);
      }
      else {
        return false;
      }
    }

    return true;
  }

  public boolean resume() {
    boolean result;

    // Lock order is this first, then _stateLock. notifyAll needs the monitor of this to wake
    // waitForResume.
    synchronized (this) {
      synchronized (_stateLock) {
        // set state to active if it is paused, and notify waiting thread
        if (_state.equals(OperationState.PAUSED)) {
          result = true;

          setState(OperationState.ACTIVE);
          notifyAll();
        }
        else {
          // if the state is anything other than paused, the whole thing
          // fails
          result = false;
        }

      }
    }

    // Not started means the operation either never ran or already completed, for example a paused
    // restored operation or a non-terminal failure. The state is set to ACTIVE first, so run()
    // skips the INITIALIZED path and goes straight to doWork.
    if (!_started.get()) {

      // these calls can throw exceptions
      try {
        setState(OperationState.ACTIVE);

        _throwable = null;
        _latch = new CountDownLatch(1);

        start(_executor);

        result = true;
      }
      catch (DoubleStartException e) {
        // this should never happen, since we've checked it
        // already...
        DpsLog.w(DpsLogCategory.OPERATIONS, e, "Tried to start this operation [%s], but it was already started.", this);
      }
    }

    return result;
  }

  public boolean cancel() {
    // A non-cancelable operation keeps its state and returns false.
    if (!_isCancelable) {
      return false;
    }

    boolean wasFailed, wasCancelled;
    synchronized (_stateLock) {
      wasFailed = (_state == OperationState.FAILED);
      wasCancelled = (_state == OperationState.CANCELLED);

      setState(OperationState.CANCELLED);
    }

    // A running operation, or one already cancelled, is only woken; its own run cleans up through
    // checkForInterruption. An operation that never started or has failed is cleaned up and
    // removed here.
    if ((_started.get() && !wasFailed) || wasCancelled) {
      synchronized (this) {
        notifyAll();
      }
    }
    else {
      cleanUp();

      try {
        triggerCompletion(true);
      }
      catch (OperationException e) {
        DpsLog.e(DpsLogCategory.OPERATIONS, e);
      }
    }

    return true;
  }

  /**
   * Sets SUSPENDED from any state and, unlike cancel, does not call cleanUp. A started operation
   * completes through its own run(); one that is not running is completed on the executor.
   * <p>
   * @return always true
   */
  public boolean suspend() {
    // This sets SUSPENDED from any state, even COMPLETED or FAILED.
    setState(OperationState.SUSPENDED);

    synchronized (this) {
      notifyAll();
    }

    // A started operation completes through its own run(), which sees the suspension.
    if (_started.get()) {
      return true;
    }

    // Completion is forced on the executor, so the caller's thread does not run owner or manager
    // callbacks, and a non-terminal failure is still removed.
    _executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          triggerCompletion(true);
        }
        catch (OperationException e) {
          DpsLog.e(DpsLogCategory.OPERATIONS, e);
        }
      }
    });

    return true;
  }

  public String getId() {
    synchronized (_idLock) {
      return _id;
    }
  }

  public void setId(String id) {
    synchronized (_idLock) {
      _id = id;
    }
  }

  public OperationOwner getOwner() {
    return _owner;
  }

  public OperationState getState() {
    synchronized (_stateLock) {
      return _state;
    }
  }

  protected OperationState setState(OperationState state) {
    synchronized (_stateLock) {
      OperationState original = _state;

      // The change signal fires only on an actual change. The previous state is returned either
      // way.
      if (!_state.equals(state)) {
        _state = state;

        if (_stateChangeSignal != null) {
          _stateChangeSignal.dispatch(this);
        }
      }

      return original;
    }
  }

  public boolean isActive() {
    return getState() == OperationState.ACTIVE;
  }

  public boolean isCancelled() {
    return getState() == OperationState.CANCELLED;
  }

  public boolean isPaused() {
    return getState() == OperationState.PAUSED;
  }

  public boolean isSuspended() {
    return getState() == OperationState.SUSPENDED;
  }

  public boolean isDone() {
    OperationState state = getState();

    // This relies on enum declaration order: COMPLETED and every state declared after it count as
    // done.
    return state.compareTo(OperationState.COMPLETED) >= 0;
  }

  public boolean isCancelable() {
    return _isCancelable;
  }

  public boolean isPausable() {
    return _isPausable;
  }

  public boolean isDeterminate() {
    return _isDeterminate;
  }

  public boolean isFailureTerminal() {
    synchronized (_isFailureTerminalLock) {
      return _isFailureTerminal;
    }
  }

  public T getProgress() {
    synchronized (_progressLock) {
      return _progress;
    }
  }

  public Throwable getThrowable() {
    synchronized (_throwableLock) {
      return _throwable;
    }
  }

  public boolean isStateChanging() {
    return _isStateChanging;
  }

  /**
   * A {@link au.com.nordario.digital.virginaust.signal.Signal} object that notifies listeners that
   * the {@link au.com.nordario.digital.virginaust.library.operation.Operation} has finished its work
   * or been cancelled without running
   */
  public Signal<Operation<T>> getWorkDoneSignal() {
    return _workDoneSignal;
  }

  /**
   * A {@link Signal} object that notifies listeners when the state of the
   * object has changed.
   */
  public Signal<Operation<T>> getStateChangeSignal() {
    return _stateChangeSignal;
  }

  /**
   * A {@link au.com.nordario.digital.virginaust.signal.Signal} object that notifies listeners that
   * the {@link au.com.nordario.digital.virginaust.library.operation.Operation} has been removed
   * from the running {@link au.com.nordario.digital.virginaust.library.operation.OperationManager} or
   * that the {@link au.com.nordario.digital.virginaust.library.operation.Operation} was interrupted
   * and will not be run until it is resumed.
   */
  public Signal<Operation<T>> getRemovedSignal() {
    return _removedSignal;
  }

  public Signal<Operation<T>> getProgressSignal() {
    return _progressSignal;
  }

  /**
   * Provide a {@link ModificationKey} for this Operation.
   * 
   * @param key The {@link ModificationKey} to keep
   */
  public void provideKey(ModificationKey key) {
    _key = key;
  }

  /**
   * Thrown by start() on a second start without completion in between.
   */
  public static class DoubleStartException extends Exception {
    private static final long serialVersionUID = 8758051277016709586L;

    public DoubleStartException(String message) {
      super(message);
    }
  }

  public static class PausedException extends CancellationException {
    private static final long serialVersionUID = 1L;
  }

  public static class SuspensionException extends CancellationException {
    private static final long serialVersionUID = 1L;
  }
}
