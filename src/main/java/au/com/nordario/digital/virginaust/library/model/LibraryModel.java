/*
 * Holds the library's folios and subscriptions in signalling maps that are loaded from the
 * database on first use, and allows changes to them only to callers holding the current
 * modification key. Update, sign-in, sign-out and subscribe operations are created through the
 * operation factory and started on the background executor. Only one state-changing operation can
 * be registered at a time; it receives the key when it registers, and the key is replaced when it
 * completes. Changes to the current operation, to the signed-in state and to the subscribed state
 * are published on a single changed signal. The active subscription is a stored subscription with
 * no end date, and the model watches that subscription's own changed signal.
 */
package au.com.nordario.digital.virginaust.library.model;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.operation.LibraryUpdate;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.library.operation.OperationOwner;
import au.com.nordario.digital.virginaust.library.operation.SignIn;
import au.com.nordario.digital.virginaust.library.operation.SignOut;
import au.com.nordario.digital.virginaust.library.operation.Subscribe;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.model.Subscription;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.purchasing.PurchasingService;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap;
import au.com.nordario.digital.virginaust.signal.collection.SignalingMap;
import au.com.nordario.digital.virginaust.utils.AssetUtils;
import au.com.nordario.digital.virginaust.utils.ModificationKey;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryModel implements OperationOwner
{
    @Inject
    SettingsService _settingsService;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    FolioFactory _folioFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    AssetUtils _assetUtils;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    SignalFactory _signalFactory;

    /**
     * Handed to the state-changing operation when it registers. validateKey compares keys by
     * identity, and operationComplete replaces the key, so a finished operation's key stops
     * working.
     */
    protected ModificationKey _modificationKey = new ModificationKey();
    /**
     * Every registered operation, state-changing or not, keyed by operation id; entries are
     * removed in operationComplete.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    /**
     * Set in registerOperation and cleared in operationComplete, both while holding this; a
     * non-null value makes update, signIn, signOut and subscribe start nothing.
     */
    protected Operation<?> _currentStateChangingOperation = null;

    /**
     * Load-once flags. Each is also the lock that serialises its lazy load. The flag lock is
     * taken before this during the lazy load, while addSubscriptions and removeSubscriptions take
     * the flag lock while holding this.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);

    /**
     * Keyed by folio id; filled by the lazy load and changed by addFolios and removeFolios.
     */
    private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();

    private String _serverLastModifiedDate = null;
    /**
     * Null when no stored subscription lacks an end date; isCurrentlySubscribed reads only this
     * field.
     */
    private Subscription _activeSubscription = null;

    /**
     * Created in the constructor from the signal factory passed to it, because the injected
     * factory field is not set yet at that point.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;

    /**
     * Database errors are logged, and the map is returned holding whatever the load managed to put
     * in it.
     */
    public SignalingMap<String, Folio> getFolios()
    {
        try
        {
            return _getFolios();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            return _folios;
        }
    }

    private SignalingHashMap<String, Folio> _getFolios() throws SQLException
    {
        synchronized (_haveLoadedFolios)
        {
            // The flag is set before loading, so a load that fails is never retried. Concurrent
            // callers wait on the flag lock until the first load has finished.
            if (!_haveLoadedFolios.getAndSet(true))
            {
                synchronized (this)
                {
                    try
                    {
                        for (Folio folio : Folio.getDao())
                        {
                            // Keeps folios that should persist or that have an installed version.
                            // For example, a folio with shouldPersist false and installed version
                            // -1 is unpersisted and never enters the map.
                            if (folio.shouldPersist() || folio.getInstalledVersion() > -1)
                            {
                                _folios.put(folio.getId(), folio);
                            }
                            else
                            {
                                folio.unpersist();
                            }
                        }
                    }
                    catch (SQLException e)
                    {
                        // Folios put into the map before the error stay there.
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }
                }
            }
        }

        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions()
    {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions()
    {
        synchronized (_haveLoadedSubscriptions)
        {
            // Set before loading, as with folios, so a failed subscription load is not retried.
            if (!_haveLoadedSubscriptions.getAndSet(true))
            {
                try
                {
                    synchronized (this)
                    {
                        for (Subscription subscription : Subscription.getDao())
                            _subscriptions.put(subscription.getHashKey(), subscription);

                        // refreshIsCurrentlySubscribed calls _getSubscriptions again. That call
                        // re-enters the flag lock this thread already holds and finds the flag
                        // set, so it does not load a second time.
                        refreshIsCurrentlySubscribed();
                    }
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }
            }
        }

        return _subscriptions;
    }

    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Checks the key, then indexes the list by folio id, so a later duplicate id in the list
     * replaces an earlier one. The stored folios are loaded before the merge, so new folios
     * overwrite stored entries that have the same id.
     */
    public void addFolios(ModificationKey key, List<Folio> folios)
    {
        if (!validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        try
        {
            Map<String, Folio> mapFolios = new HashMap<String, Folio>();
            for (Folio folio : folios)
            {
                mapFolios.put(folio.getId(), folio);
            }

            // Loads outside the lock on this, keeping the flag-lock-then-this order used by the
            // lazy load.
            SignalingHashMap<String, Folio> existingFolios = _getFolios();
            synchronized (this)
            {
                existingFolios.putAll(mapFolios);
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void removeFolios(ModificationKey key, List<Folio> folios)
    {
        // Passes with the model's key, or with a key that every folio in the list accepts. With an
        // empty list and a key other than the model's, the loop never runs and the call throws.
        boolean validated = validateKey(key);

        if (!validated)
        {
            // Without the model's key, every folio must accept the key.
            for (Folio folio : folios)
            {
                if (!(validated = folio.validateKey(key)))
                    break;
            }
        }

        if (!validated)
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        try
        {
            List<String> forMapRemove = new ArrayList<String>();
            for (Folio folio : folios)
            {
                forMapRemove.add(folio.getId());
            }

            SignalingHashMap<String, Folio> existingFolios = _getFolios();
            synchronized (this)
            {
                // Removes by id; ids that are not in the map have no effect.
                existingFolios.removeAll(forMapRemove);
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    /**
     * Indexes the list by hash key, with the last duplicate winning, merges it into the stored
     * subscriptions and then picks the active subscription again while holding this.
     */
    public void addSubscriptions(ModificationKey key, List<Subscription> subscriptions)
    {
        if (!validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        Map<Subscription.SubscriptionHashKey, Subscription> mapSubs = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
        for (Subscription subscription : subscriptions)
        {
            mapSubs.put(subscription.getHashKey(), subscription);
        }

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> existing = _getSubscriptions();
        synchronized (this)
        {
            existing.putAll(mapSubs);
            refreshIsCurrentlySubscribed();
        }
    }

    /**
     * Removes by hash key, then picks the active subscription again, which clears it if the
     * removed subscription was the active one.
     */
    public void removeSubscriptions(ModificationKey key, List<Subscription> subscriptions)
    {
        if (!validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<Subscription.SubscriptionHashKey> forMapRemove = new ArrayList<Subscription.SubscriptionHashKey>();
        for (Subscription subscription : subscriptions)
        {
            forMapRemove.add(subscription.getHashKey());
        }

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> existing = _getSubscriptions();
        synchronized (this)
        {
            existing.removeAll(forMapRemove);
            refreshIsCurrentlySubscribed();
        }
    }

    /**
     * Returns null when a state-changing operation is already registered, or when starting the new
     * operation throws a double-start exception.
     */
    public LibraryUpdate update()
    {
        LibraryUpdate operation = null;
        if (getCurrentStateChangingOperation() == null)
        {
            operation = _operationFactory.createUpdate(this);

            try
            {
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                operation = null;
            }
        }

        return operation;
    }

    public SignIn signIn(String email, String password)
    {
        SignIn operation = null;
        if (getCurrentStateChangingOperation() == null)
        {
            operation = _operationFactory.createSignIn(email, password, null);

            try
            {
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                operation = null;
            }
        }

        return operation;
    }

    /**
     * Starts the sign-out once a cancelled update has been removed. If another state-changing
     * operation registered in the meantime, _signOut starts nothing.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            _signOut();
        }
    };

    /**
     * With nothing running, the sign-out starts now and is returned. With an update running, the
     * update is cancelled and null is returned, and the sign-out starts later through the handler.
     * With any other state-changing operation running, null is returned and nothing is scheduled.
     */
    public SignOut signOut()
    {
        SignOut operation = null;

        Operation<?> currentlyRunning = getCurrentStateChangingOperation();
        if (currentlyRunning == null)
        {
            operation = _signOut();
        }
        else if (currentlyRunning instanceof LibraryUpdate)
        {
            ((LibraryUpdate) currentlyRunning).getRemovedSignal().addOnce(_chainedSignOutHandler);
            currentlyRunning.cancel();
        }

        return operation;
    }

    /**
     * Checks again for a running state-changing operation, because the chained handler calls this
     * after the update has been removed.
     */
    private SignOut _signOut()
    {
        SignOut operation = null;
        if (getCurrentStateChangingOperation() == null)
        {
            operation = _operationFactory.createSignOut();

            try
            {
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                operation = null;
            }
        }

        return operation;
    }

    /**
     * Unlike the other starters, a double start here is only logged, and the created operation is
     * still returned.
     */
    public Subscribe subscribe(String orderId, PurchasingService.PurchaseResponse response)
    {
        Subscribe operation = null;
        if (getCurrentStateChangingOperation() == null)
        {
            operation = _operationFactory.createSubscribe(this, orderId, response);

            try
            {
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }

        return operation;
    }

    /**
     * Compares by identity. _modificationKey is always a non-null instance, so a null key never
     * passes.
     */
    public synchronized boolean validateKey(ModificationKey key)
    {
        return key == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation()
    {
        return _currentStateChangingOperation;
    }

    /**
     * A state-changing operation is rejected while another one is current; otherwise it becomes
     * current, receives the key, and a change from null to the new operation is dispatched. Every
     * operation is recorded in _currentOperations.
     */
    @Override
    public synchronized void registerOperation(Operation<?> operation)
    {
        List<PropertyChange<LibraryModel>> changes = null;

        if (operation.isStateChanging())
        {
            if (null != _currentStateChangingOperation)
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");

            _currentStateChangingOperation = operation;
            operation.provideKey(_modificationKey);

            changes = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
        }

        _currentOperations.put(operation.getId(), operation);

        if (null != changes)
        {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Any operation is dropped from _currentOperations. Only the current state-changing one also
     * clears the slot, gets a new key created so its old key no longer validates, and has a change
     * to null dispatched.
     */
    @Override
    public synchronized void operationComplete(Operation<?> operation)
    {
        _currentOperations.remove(operation.getId());

        if (_currentStateChangingOperation == operation)
        {
            _currentStateChangingOperation = null;
            _modificationKey = new ModificationKey();

            List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            _changedSignal.dispatch(changes);
        }
    }

    public synchronized String getServerLastModifiedDate()
    {
        return _serverLastModifiedDate;
    }
    /**
     * The key is checked before taking the lock; the write itself is done while holding this,
     * matching the synchronized getter.
     */
    public void setServerLastModifiedDate(ModificationKey key, String serverLastModifiedDate)
    {
        if (!validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        synchronized (this)
        {
            _serverLastModifiedDate = serverLastModifiedDate;
        }
    }

    final AuthenticationProvider _authenticationProvider;
    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(Boolean dispatchData)
        {
            boolean signedIn = dispatchData.booleanValue();
            // The old value is taken as the opposite of the new one; for example, true is
            // dispatched as a change from false to true.
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !signedIn, signedIn));
        }
    };

    /**
     * _changedSignal is assigned before the handler is added because the handler dispatches on it.
     * Field initialisers have already created the handler by the time the constructor body runs.
     */
    @Inject
    public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider)
    {
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;

        // Translate auth changes into SignedIn changes.
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    public boolean isSignedIn()
    {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * If the subscriptions are not loaded yet, loading them also picks the active subscription.
     */
    public boolean isCurrentlySubscribed()
    {
        if (!_haveLoadedSubscriptions.get())
            _getSubscriptions();

        return (null != _activeSubscription);
    }

    /**
     * Picks the first subscription without an end date in the map's iteration order, moves the
     * changed-signal handler to it and dispatches a change only if the active subscription
     * changed. For example, switching from one open subscription to another dispatches false to
     * true, even though the model was subscribed both before and after.
     */
    private void refreshIsCurrentlySubscribed()
    {
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> existing = _getSubscriptions();

        boolean foundActive = false;
        boolean newActive = false;
        synchronized (this)
        {
            for (Subscription subscription : existing.values())
            {
                // A subscription with an end date never counts as active.
                if (null != subscription.getEndDate())
                    continue;

                // Existing Subscription has either been removed or has an EndDate set.
                // These are both handled outside of the Loop - just get out of the way.

                if (_activeSubscription != subscription)
                {
                    if (null != _activeSubscription)
                        _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);

                    _activeSubscription = subscription;
                    _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);

                    newActive = true;
                }

                foundActive = true;
                break;
            }

            // None is open any more, so the model drops the previous active subscription and
            // reports a change from true to false. The handler is not removed from the old
            // subscription's signal here.
            if (!foundActive && null != _activeSubscription)
            {
                _activeSubscription = null;
                newActive = true;
            }
        }

        if (newActive)
        {
            _changedSignal.dispatch(PropertyChange.createList(this, "isCurrentlySubscribed", !foundActive, foundActive));
        }
    }

    /**
     * Runs a refresh for each endDate change in the list, so the active subscription is picked
     * again as soon as it gets an end date.
     */
    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Subscription>> changes)
        {
            for (PropertyChange<Subscription> change : changes)
            {
                if (change.getPropertyName().equals("endDate"))
                    refreshIsCurrentlySubscribed();
            }
        }
    };

    /**
     * Saves subscriptions first and then folios, loading either map first if needed. Any
     * SQLException ends the whole pass and is logged, so items after the failure are not
     * persisted.
     */
    public void persist()
    {
        try
        {
            for(Subscription sub : _getSubscriptions().values())
            {
                sub.persist();
            }

            for(Folio f : _getFolios().values())
            {
                f.persist();
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }
    }
}
