package au.com.nordario.digital.virginaust.model;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationOwner;
import au.com.nordario.digital.virginaust.persistence.Persistable;
import au.com.nordario.digital.virginaust.persistence.PostConstruct;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap;
import au.com.nordario.digital.virginaust.signal.collection.SignalingMap;
import au.com.nordario.digital.virginaust.utils.ModificationKey;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import dagger.ObjectGraph;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Base of the model objects. Like the LibraryModel, each object hands its modification key to the
 * one state-changing operation registered with it at a time, and only holders of a valid key may
 * change it. A key is valid when it is this object's, its parent's (a part's section or folio, a
 * section's folio) or, for objects without a parent, the library's.
 */
public abstract class ContentImpl<T> implements Content<T>, OperationOwner, PostConstruct {
	@Inject SignalFactory _signalFactory;
	@Inject ObjectGraph _applicationGraph;

	/**
	 * Replaced whenever the state-changing operation completes.
	 */
	protected ModificationKey modificationKey = new ModificationKey();

	@DatabaseField(columnName = "localStorageId", id = true)
	protected String _localStorageId = UUID.randomUUID().toString();
	@DatabaseField(columnName = "id")
	protected String _id;
	@DatabaseField(columnName = "isInstalled")
	protected boolean _isInstalled = false;
	@DatabaseField(columnName = "installedVersion")
	protected int _installedVersion = -1;
	@DatabaseField(columnName = "currentServerVersion")
	protected int _currentServerVersion = -1;
	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = 0;
	/**
	 * The id of the persistable state-changing operation, written by persist() and looked up again
	 * when the object is read back.
	 */
	@DatabaseField(columnName = "currentStateChangingOperationId")
	private String _currentStateChangingOperationId;

	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	protected Operation<?> _currentStateChangingOperation = null;
	private SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;
	private boolean _hasPostConstructed = false;
	/**
	 * Once set, persist() does nothing, so a later write cannot bring back a deleted row.
	 */
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Runs once injected: creates the signals and, for an object read back from the database, takes
	 * back its pending state-changing operation.
	 */
	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();

		if (_currentStateChangingOperationId != null) {
			try {
				Operation<?> operation = Operation.getOperationById(this, _currentStateChangingOperationId);
				if (operation != null) {
					operation.setOwner(this);
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the operation of [%s]", this);
			}
		}
	}

	/**
	 * The DAO of the concrete class.
	 */
	protected abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * The object whose key is also valid for this one, or null.
	 */
	protected ContentImpl<?> getParent() {
		return null;
	}

	/**
	 * The directory holding the object's files, or null when it has none (yet).
	 */
	public abstract File getRoot();

	@Override
	public String getLocalStorageId() {
		return _localStorageId;
	}

	public synchronized String getId() {
		return _id;
	}

	public Signal<List<PropertyChange<T>>> getChangedSignal() {
		return _changedSignal;
	}

	public SignalingMap<String, Operation<?>> getCurrentOperations() {
		return _currentOperations;
	}

	public synchronized Operation<?> getCurrentStateChangingOperation() {
		return _currentStateChangingOperation;
	}

	public synchronized boolean isNewStateChangingOperationAllowed() {
		return _currentStateChangingOperation == null;
	}

	public boolean validateKey(ModificationKey key) {
		if (key == null) {
			return false;
		}
		synchronized (this) {
			if (key == modificationKey) {
				return true;
			}
		}
		ContentImpl<?> parent = getParent();
		if (parent != null) {
			return parent.validateKey(key);
		}
		return _applicationGraph != null && _applicationGraph.get(LibraryModel.class).validateKey(key);
	}

	protected void checkKey(ModificationKey key) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}
	}

	/**
	 * A state-changing operation receives the current key; only one may be registered at a time
	 * (registering the same one again is allowed).
	 */
	@Override
	public void registerOperation(Operation<?> operation) {
		List<PropertyChange<T>> changes = null;
		synchronized (this) {
			if (operation.isStateChanging()) {
				if (_currentStateChangingOperation != null && _currentStateChangingOperation != operation) {
					throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
				}
				if (_currentStateChangingOperation == null) {
					_currentStateChangingOperation = operation;
					changes = createChangeList("currentStateChangingOperation", null, operation);
				}
				operation.provideKey(modificationKey);
			}
			_currentOperations.put(operation.getId(), operation);
		}
		dispatch(changes);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		List<PropertyChange<T>> changes = null;
		synchronized (this) {
			_currentOperations.remove(operation.getId());
			// An operation registered before it had an id sits under null
			if (_currentOperations.get(null) == operation) {
				_currentOperations.remove(null);
			}
			if (_currentStateChangingOperation == operation) {
				_currentStateChangingOperation = null;
				modificationKey = new ModificationKey();
				changes = createChangeList("currentStateChangingOperation", operation, null);
			}
		}
		dispatch(changes);
	}

	public synchronized boolean isInstalled() {
		return _isInstalled;
	}

	public void setInstalled(ModificationKey key, boolean isInstalled) {
		checkKey(key);
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		synchronized (this) {
			_isInstalled = change(changes, "isInstalled", _isInstalled, isInstalled);
		}
		dispatch(changes);
	}

	public synchronized int getInstalledVersion() {
		return _installedVersion;
	}

	public void setInstalledVersion(ModificationKey key, int installedVersion) {
		checkKey(key);
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		synchronized (this) {
			_installedVersion = change(changes, "installedVersion", _installedVersion, installedVersion);
		}
		dispatch(changes);
	}

	/**
	 * The version the server offers, -1 once the server no longer offers it.
	 */
	public synchronized int getCurrentServerVersion() {
		return _currentServerVersion;
	}

	/**
	 * True when an installed object has a newer version on the server.
	 */
	public synchronized boolean canUpdate() {
		return _isInstalled && _currentServerVersion > _installedVersion;
	}

	/**
	 * Marks the object as no longer offered by the server.
	 */
	public void markForDeletion(ModificationKey key) {
		checkKey(key);
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		synchronized (this) {
			_currentServerVersion = change(changes, "currentServerVersion", _currentServerVersion, -1);
		}
		dispatch(changes);
	}

	public synchronized long getDownloadSize() {
		return _downloadSize;
	}

	/**
	 * Back to not installed.
	 */
	public void reset(ModificationKey key) {
		checkKey(key);
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		synchronized (this) {
			resetState(changes);
		}
		dispatch(changes);
	}

	protected void resetState(List<PropertyChange<T>> changes) {
		_isInstalled = change(changes, "isInstalled", _isInstalled, false);
		_installedVersion = change(changes, "installedVersion", _installedVersion, -1);
	}

	/**
	 * Writes the object to the database, with the id of its persistable state-changing operation.
	 */
	@SuppressWarnings("unchecked")
	public void persist() throws SQLException {
		synchronized (_unpersisted) {
			if (_unpersisted.get()) {
				return;
			}
			synchronized (this) {
				_currentStateChangingOperationId = (_currentStateChangingOperation instanceof Persistable) ? _currentStateChangingOperation.getId() : null;
			}
			getInternalDao().createOrUpdate((T) this);
		}
	}

	@SuppressWarnings("unchecked")
	public void unpersist() throws SQLException {
		synchronized (_unpersisted) {
			_unpersisted.set(true);
			getInternalDao().delete((T) this);
		}
	}

	/**
	 * Records a change of propertyName in changes when the value differs, and returns the new value.
	 */
	@SuppressWarnings("unchecked")
	protected <V> V change(List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue) {
		if (!Objects.equal(oldValue, newValue)) {
			changes.add(new PropertyChange<T>((T) this, propertyName, oldValue, newValue));
		}
		return newValue;
	}

	/**
	 * Like change, but a null new value (not supplied) keeps the old one.
	 */
	protected <V> V update(List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue) {
		return newValue == null ? oldValue : change(changes, propertyName, oldValue, newValue);
	}

	@SuppressWarnings("unchecked")
	private List<PropertyChange<T>> createChangeList(String propertyName, Object oldValue, Object newValue) {
		return PropertyChange.createList((T) this, propertyName, oldValue, newValue);
	}

	/**
	 * Sends the changes, if any, to the changed signal's listeners. Call it outside the lock.
	 */
	protected void dispatch(List<PropertyChange<T>> changes) {
		if (changes != null && !changes.isEmpty() && _changedSignal != null) {
			_changedSignal.dispatch(changes);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + _id + ", " + _localStorageId + "]";
	}
}
