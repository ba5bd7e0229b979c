/*
 * Runs one folio's download as a pausable, persistent Operation and leaves per-section work to
 * subclasses through abstract hooks. doWork checks the network and compatibility, saves itself and
 * then loops: preDownload runs entitlement, download-allowed, manifest and metadata requests in
 * parallel on the background executor and checks free space, after which processQueue moves
 * sections from a priority queue into a single active slot. Section operations report back through
 * the progress and done signal handlers, which fold byte counts into the folio progress, record
 * errors and wake the worker thread waiting on _workLock. The queue and active set are serialized
 * into a string column of this row and restored lazily on first access, so a restored download
 * continues where it stopped. When nothing is left, postDownload sends the completion nonce and
 * marks the folio installed and viewable.
 */
package au.com.nordario.digital.virginaust.library.operation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.distribution.EntitlementVerificationResponse;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.library.operation.exceptions.FolioDownloadException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.ManifestRetrievalFailedException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.MetadataRetrievalFailedException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.NetworkUnavailableException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.OperationException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.SectionDownloadException;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.logging.LoggingService;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.persistence.Persistable;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.persistence.PostConstruct;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.NotificationHelper;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.StorageLocation;
import au.com.nordario.digital.virginaust.utils.StorageUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The Operation responsible for downloading a {@link Folio}. Folios consist
 * of a {@link FolioDescriptor} alongside a set of {@link Section Sections}.
 * This operation begins by making sure the {@link Folio} we are downloading is
 * able to be downloaded. This includes: downloading the metadata
 * & manifest files, ensuring we have a legal entitlement for the Folio and
 * that there is enough storage space to accommodate the {@link Folio} on
 * the device chosen to store the {@link Folio}.<br><br>
 * Once this is complete, the queued {@link Section Sections} are downloaded
 * one at a time.
 */
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress> implements Persistable, PostConstruct {
	
	/**
	 * Only the folio's id is stored in this row, so after a database load this holds an id-only
	 * folio; _getFolio then uses its local storage id to query the full record.
	 */
	@DatabaseField(columnName = "folioId", foreign = true)
	private Folio _folio;
	/**
	 * False after a database load until _getFolio has fetched the full folio; setFolio sets it. It
	 * is also the lock object for that fetch.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	
	/**
	 * Set once the serialized queues have been read back, so loadSerializedPersistenceData decodes
	 * the data at most once per instance.
	 */
	private AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);
	/**
	 * Sections waiting to download, taken in Section's natural order; without a comparator,
	 * PriorityBlockingQueue needs Section to be Comparable.
	 */
	private final PriorityBlockingQueue<Section> _sectionQueue = new PriorityBlockingQueue<Section>();
	/**
	 * Capacity one is the single download slot: processQueue fills it only while it is empty, and
	 * add on a full ArrayBlockingQueue throws IllegalStateException.
	 */
	private final Collection<Section> _activeSections = new ArrayBlockingQueue<Section>(1);
	
	/**
	 * Last progress seen from each active section operation, used by _progressHandler to turn the
	 * cumulative counts sections report into deltas; _doneHandler removes an entry when its
	 * section leaves the active set.
	 */
	private final Map<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress> _operationProgress = new ConcurrentHashMap<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress>();
	
	/**
	 * Latest error reported by a section or set by the network handler; it is stored with the row,
	 * cleared by resume, and rethrown by checkForFailure on the worker thread.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Throwable _executionException = null;
	
	/**
	 * The doWork thread waits on this between loop passes; _doneHandler, resume and cancel notify
	 * it.
	 */
	private final Object _workLock = new Object();
	private final Object _persistenceLock = new Object();
	private final Object _exceptionLock = new Object();
	
	/**
	 * Base64 text from writeObjectCollectionsForPersistence holding the section queue and then the
	 * active sections, read back in the same order by loadSerializedPersistenceData.
	 */
	@DatabaseField(columnName = "serializedPersistenceData")
	protected String _serializedPersistenceData;
	/**
	 * Set once by unpersist; after that, calls to persist do nothing, so later saves do not
	 * recreate the deleted row.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	/**
	 * True once preDownload's checks have passed in the current run; resume clears it so every
	 * check repeats.
	 */
	protected boolean _preDownloadComplete = false;
	
	/**
	 * Entitlement response from preDownload. postDownload reads its completion nonce, so it
	 * depends on a successful preDownload in the same run.
	 */
	protected EntitlementVerificationResponse _er;
	
	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;
	@Inject DownloadManager _downloadManager;
	@Inject DistributionService _distributionService;
	@Inject NotificationHelper _notificationHelper;
	@Inject BitmapFactory _bitmapFactory;
	@Inject TrackerService _trackerService;
	@Inject BackgroundExecutor _executor;
	@Inject NetworkUtils _networkUtils;
	@Inject AlertUtils _alertUtils;
	@Inject FileUtils _fileUtils;
	@Inject SettingsService _settingsService;
	@Inject StreamFactory _streamFactory;
	@Inject FolioXmlReader _folioXmlReader;
	@Inject StorageUtils _storageUtils;
	@Inject LoggingService _loggingService;
	@Inject PreferencesService _preferencesService;
	@Inject FolioPreviewProvider _folioPreviewProvider;

	@Inject static PersistenceManager _persistenceManager;
	
	/**
	 * Created and held only while doWork runs.
	 */
	private WifiManager.WifiLock _wifiLock = null;

	

	public BaseFolioDownload() {
		super(true);

		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();

		// A download restored as CANCELLED is completed with forced=true, which removes its
		// database row.
		if (getState().equals(OperationState.CANCELLED)) {
			// A cancelled download restored from the database is reset and completed
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					_getFolio().reset(BaseFolioDownload.this._key);
					try {
						BaseFolioDownload.this.triggerCompletion(true);
					} catch (OperationException e) {
						DpsLog.e(DpsLogCategory.OPERATIONS, e);
					}
				}
			});
		}
	}

	/**
	 * Marking the folio as loaded stops _getFolio from replacing this instance with a database
	 * copy; the folio also becomes the operation's owner.
	 */
	public void setFolio(Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		
		setOwner(_folio);
	}
	
	/*
	 * (non-Javadoc)
	 * @see au.com.nordario.digital.virginaust.library.operation.Operation#getProgress()
	 */
	@Override
	public FolioDownloadProgress getProgress() {
		// Progress is built lazily under the progress lock, so concurrent first callers share the
		// result of a single resetProgress.
		synchronized (_progressLock) {
			if (super.getProgress() == null) {
				resetProgress();
			}

			return super.getProgress();
		}
	}
	
	@Override
	public void doWork() throws Throwable {
		try {
			_downloadManager.monitor(this);
			// Each run starts with _isFailureTerminal cleared.
			synchronized (_isFailureTerminalLock) {
				_isFailureTerminal = false;
			}

			// Aquire a wifi lock
			acquireWifiLock();
	
			// While monitoring is on, a change to a metered network can pause the download through
			// _networkChangedHandler; the finally block unregisters the handler and stops
			// monitoring.
			_networkUtils.monitorNetworkState();
			_networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
	
			if (!_networkUtils.isOnline()) {
				throw new NetworkUnavailableException();
			}
	
			if (_getFolio() == null) {
				throw new IllegalStateException("setFolio was never called for FolioDownload");
			} else if (!_getFolio().isCompatible()) {
				throw new FolioDownloadException(ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED,
						"Attempting to downlaod a " + _getFolio() + " that is newer (V" + _getFolio().getTargetViewerVersion() + ") than" +
								" this viewer (V" + MainApplication.VIEWER_VERSION + ") supports.");
			}
			
			
			// Saved before any network work, so the download can be restored even if it stops
			// during preDownload.
			persist();
			checkForInterruption(false);
	
			_getFolio().setInstalledVersion(_key, _getFolio().getCurrentServerVersion());
	
			// A volume chosen on an earlier run is kept, so a resumed download writes to the same
			// storage location.
			if (_getFolio().getVolumeId() == null) {
				_getFolio().setVolumeId(_key, _storageUtils.getSelectedLocationVolumeId());
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Setting volume id '%s' on folio", _getFolio().getVolumeId());
			} else {
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Using existing volume id '%s'", _getFolio().getVolumeId());
			}
	
			long startTime = System.currentTimeMillis();
	
			// Build the section queue if needed
			if (_getSectionQueue().isEmpty() && _getActiveSections().isEmpty()) {
				// Both collections empty means a fresh start rather than a restore, so every
				// section of the folio is queued; processQueue later drops those that
				// shouldDownloadSection rejects.
				_getSectionQueue().addAll(_getFolio().getSections().values());
			}
	
			// The main loop for this operation. This is where the download process takes place.
			while (!_preDownloadComplete || _getSectionQueue().size() > 0 || _getActiveSections().size() > 0) {
				// A PausedException from preDownload or processQueue is swallowed so the pass
				// still reaches the interruption check below, which decides whether the loop goes
				// on.
				preDownloadIfNecessary();
	
				if (_preDownloadComplete) {
					try {
						processQueue();
					} catch (PausedException ex) {
						// No-op
					}
				}
	
				synchronized (_workLock) {
					// Waits while preDownload is unfinished, until resume notifies, or while a
					// section is active, until _doneHandler notifies. Otherwise the loop checks
					// again at once, and it ends once nothing is queued or active.
					if (!_preDownloadComplete || !_getActiveSections().isEmpty()) {
						_workLock.wait();
					}
				}
	
				this.checkForInterruption();
				this.checkForFailure();
			}
	
			postDownload();
	
			DpsLog.v(DpsLogCategory.DOWNLOAD, "%s Total Time: %sms", _getFolio().getId(),
					(System.currentTimeMillis() - startTime));
	
		} catch (Throwable t) {
			// Every failure may raise a user alert and is then rethrown to the base Operation; the
			// finally block releases the wifi lock and network listener on every path.
			handleDownloadException(t);
			throw t;
		} finally {
			releaseWifiLock();
			_networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
			_networkUtils.stopMonitoringNetworkState();
		}
	}
	
	private void preDownloadIfNecessary() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, InterruptedException, IOException {
		if (!_preDownloadComplete) {
			try {
				preDownload();
			} catch (PausedException ex) {
				// No-op
			}
		}
	}

	/**
	 * Shows the exception's user-facing message in an alert, only for ViewerExceptions that carry
	 * one and only when the current activity is a LibraryActivity that has not disabled native
	 * alerts. The activity is checked again on the UI thread because it may have changed by then.
	 * Every error here is swallowed, so a problem with the alert cannot replace the failure that
	 * doWork rethrows.
	 */
	private void handleDownloadException(final Throwable t) {
		if (t instanceof ViewerException) {

			final ViewerException viewerException = (ViewerException) t;

			if (viewerException.getUserFacingErrorMessage() != null) {
				try {
					Activity activity = MainApplication.getCurrentActivity();

					if (activity instanceof LibraryActivity
							&& !((LibraryActivity) activity).shouldDisableNativeAlert()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String errMsg = viewerException.getUserFacingErrorMessage();

								try {
									AlertDialog.Builder builder = _alertUtils.createAlertBuilder();

									if (builder != null) {
										builder.setMessage(errMsg).setNegativeButton(
												R.string.generic_ok, null);
										AlertDialog dialog = builder.create();

										if (MainApplication.getCurrentActivity() instanceof LibraryActivity) {
											dialog.show();
										}
									}
								} catch (Throwable e) {
									// No - op
								}
							}
						});
					}
				} catch (Throwable exc) {
					// No-op
				}
			}
		}
	}


	@Override
	public boolean cancel() {
		boolean retval;

		if (super.cancel()) {
			for (Section section : _getActiveSections()) {
				Operation operation = section.getCurrentStateChangingOperation();

				if (null != operation) {
					operation.cancel();
				}
			}

			synchronized (_workLock) {
				_workLock.notifyAll();
			}

			retval = true;
		} else {
			retval = false;
		}

		return retval;
	}

	@Override
	public boolean suspend() {
		boolean retval;

		if (super.suspend()) {
			// Suspend our child operations
			for (Section section : _getActiveSections()) {
				Operation operation = section.getCurrentStateChangingOperation();

				if (null != operation) {
					operation.suspend();
				}
			}

			retval = true;
		} else {
			retval = false;
		}

		return retval;
	}

	@Override
	public boolean pause() {
		boolean retval = false;

		// A pause is tracked as such only when no error is pending, because checkForFailure calls
		// pause for errors and tracks them as recoverable errors instead.
		if (null == _executionException) {
			trackPaused();
		}

		if (super.pause()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] Foliodownload w/ ID %s, %d active sections", getId(),
					_getActiveSections().size());

			// Pause our child operations
			for (Section section : _getActiveSections()) {
				Operation operation = section.getCurrentStateChangingOperation();

				if (null != operation) {
					operation.pause();
				}
			}

			// Saves the queue and active-section state so a restart restores the paused position.
			this.persistIfStarted();

			retval = true;
		}

		return retval;
	}

	@Override
	public boolean resume() {
		boolean retval = false;
		// Cleared before the base resume, and even when it refuses, so the next loop pass reruns
		// every preDownload check with no stale error.
		_preDownloadComplete = false;
		_executionException = null;

		if (super.resume()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[RESUME] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());

			// Progress shows QUOTA_PENDING until preDownload moves it on, and doMoreWork wakes the
			// worker waiting in doWork.
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null,
					FolioDownloadProgress.State.QUOTA_PENDING));
			this.persistIfStarted();
			doMoreWork();

			retval = true;
		}

		return retval;
	}

	/**
	 * Adds a section to the download queue.
	 * @param section	The section to be added to this operation
	 * @return			Whether or not the section has been successfully added to the operation
	 */
	public boolean addSection(Section section) {
		boolean retval = false;

		// Sections outside this folio or rejected by shouldDownloadSection are refused and leave
		// progress unchanged.
		if (_getFolio().getSections().values().contains(section) && shouldDownloadSection(section)) {
			synchronized (_getSectionQueue()) {
				retval = _getSectionQueue().add(section);
				// The requested total grows by the section's size: 40,000,000 requested bytes plus
				// a 5,000,000-byte section gives 45,000,000.
				this.updateRequestedBytesProgress(this.getProgress().getTotalRequestedBytes() + section.getDownloadSize());

				// If the operation has started, update its database record.
				this.persistIfStarted();
			}
		}

		return retval;
	}
	
	
	/**
	 * Serializes both section collections and upserts this row on the background executor, so
	 * callers never block on the database. Nothing is queued once unpersist has run. Failures are
	 * only logged; if serialization fails, the row is still written with the earlier serialized
	 * string.
	 */
	public void persist() throws SQLException {
		if (!_unpersisted.get()) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioDownload w/id: %s and folio: %s", BaseFolioDownload.this.getId(), BaseFolioDownload.this._folio);

					// Index 0 is the queue and index 1 the active sections, the same order
					// loadSerializedPersistenceData reads them in.
					ArrayList data = new ArrayList(2);
					data.add(0, _getSectionQueue());
					data.add(1, _getActiveSections());

					try {
						_serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(data);
					} catch (IOException e) {
						DpsLog.e(DpsLogCategory.DOWNLOAD, e,
								"There was a problem serializing the Section collections for foliodownload [%s]",
								BaseFolioDownload.this);
					}

					// Shares its lock with unpersist, so a save and a delete of this row never run
					// at the same time.
					synchronized (_persistenceLock) {
						try {
							getInternalDao().createOrUpdate((T) BaseFolioDownload.this);
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to persist FolioDownload");
						}
					}
				}
			});
		}
	}

	public void unpersist() throws SQLException {

		// getAndSet makes the delete happen at most once, however many times completion fires.
		if (!_unpersisted.getAndSet(true)) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					synchronized (_persistenceLock) {
						try {
							getInternalDao().delete((T) BaseFolioDownload.this);
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to unpersist FolioDownload");
						}
					}
				}
			});
		}
	}

	public Folio getFolio() {
		return _getFolio();
	}

	/**
	 * On the first call after a database load, replaces the id-only folio with the full record
	 * through setFolio. If the query fails the id-only folio stays and the flag stays set, so the
	 * query is not tried again.
	 */
	protected Folio _getFolio() {
		synchronized (_haveLoadedFolio) {
			if (!_haveLoadedFolio.getAndSet(true)) {
				try {
					this.setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s",
							_folio.getLocalStorageId());
				}
			}
		}

		return _folio;
	}

	@Override
	protected void cleanUp() {
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist BaseFolioDownload during cleanup");
		}

		// Resets the folio's state under this operation's key after the queue state has been
		// queued for saving.
		_getFolio().reset(_key);
	}

	@Override
	protected void triggerCompletion(boolean forced) throws OperationException {
		super.triggerCompletion(forced);

		if (this.getState() == OperationState.CANCELLED) {
			trackCancel();
		}

		// The row is deleted on a forced completion, on any end state other than FAILED, or on a
		// terminal failure; a recoverable failure keeps the row for a later resume.
		if (forced || getState() != OperationState.FAILED
				|| isFailureTerminal()) {
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}
	
	protected PriorityBlockingQueue<Section> _getSectionQueue() {
		// Both accessors restore the persisted collections first, so callers see a restored
		// download's sections and not empty collections.
		loadSerializedPersistenceData();

		return _sectionQueue;
	}

	protected Collection<Section> _getActiveSections() {
		loadSerializedPersistenceData();

		return _activeSections;
	}

	/**
	 * Reads the section queue and then the active sections from the Base64 string, looking up each
	 * section by id through Section's DAO. It runs once per instance; a read error is logged and
	 * can leave one or both collections partly or wholly empty.
	 */
	private void loadSerializedPersistenceData() {
		synchronized (_haveLoadedQueues) {
			if (!_haveLoadedQueues.getAndSet(true)) {
				try {
					if (null != _serializedPersistenceData && _serializedPersistenceData.length() > 0) {
						byte[] bytes = Base64.decode(_serializedPersistenceData, Base64.DEFAULT);
						ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
						Queryable<Section> queryable = new Queryable<Section>() {
							@Override
							public Section queryForId(String id) throws SQLException {
								return Section.getDao().queryForId(id);
							}
						};

						_persistenceUtils.readPersistedObjectCollection(ois, _sectionQueue, queryable);
						_persistenceUtils.readPersistedObjectCollection(ois, _activeSections, queryable);

						ois.close();
					}
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
				} catch (SQLException e) {
					DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
				}
			}
		}
	}
	
	/**
	 * A full-mode wifi lock keeps wifi on during the download. It is created only when the app
	 * context and wifi service exist, which is why releaseWifiLock checks for null.
	 */
	private void acquireWifiLock() {
		Context context = MainApplication.getAppContext();

		if (null != context) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			if (null != wifiManager) {
				_wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
						DpsLogCategory.DOWNLOAD.name());

				if (!_wifiLock.isHeld()) {
					_wifiLock.acquire();
				}
			}
		}
	}
	
	private void releaseWifiLock() {
		if (null != _wifiLock && _wifiLock.isHeld()) {
			_wifiLock.release();
		}
	}
	
	/**
	 * Starts the entitlement, download-allowed, manifest and metadata requests together on the
	 * executor, then reads their results in a fixed order and checks for interruption between
	 * steps. The space check starts only after the entitlement descriptor has updated the folio,
	 * because it reads the folio's size and root. Known failure types are unwrapped and rethrown
	 * as they are; any other becomes an UNKNOWN_ERROR FolioDownloadException. Every one of these
	 * failures is tracked before it is thrown.
	 */
	@TargetApi(18)
	private void preDownload() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, PausedException,
	InterruptedException, IOException {
		checkForInterruption(true);

		FutureTask<Boolean> verifyDownloadAllowedFuture = new FutureTask<Boolean>(
				new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return _distributionService.verifyDownloadAllowed();
					}
				});

		FutureTask<EntitlementVerificationResponse> verifyEntitlementFuture = new FutureTask<EntitlementVerificationResponse>(
				new Callable<EntitlementVerificationResponse>() {
					@Override
					public EntitlementVerificationResponse call()
							throws Exception {
						return _distributionService
								.verifyEntitlement(_getFolio());
					}
				});

		FutureTask<FolioDownloadException> checkSpaceFuture = new FutureTask<FolioDownloadException>(
				new Callable<FolioDownloadException>() {
					@Override
					public FolioDownloadException call() throws Exception {
						FolioDownloadException exc = null;

						// A folio below the minimum parseable format version fails here without
						// touching storage.
						if (_folio.getFormatVersion().compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0) {
							exc = new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED,
									 "Attempting to download a " + _folio + "which format version (" +
									 _folio.getFormatVersion() + ") is smaller than the min version(" + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION+ ")");
						} else {
							StorageLocation location = _storageUtils.getLocation(_folio.getVolumeId());

							if (location != null && location.canWrite()) {
								// availableBlocks * blockSize == FS space available
								StatFs statFs = _fileUtils.createStatFs(
										_getFolio().getRoot().getParent());
								long availableBlocks;
								long blockSize;

								// The long-returning StatFs getters exist only from API 18, so
								// older devices use the int getters.
								if (Build.VERSION.SDK_INT < 18) {
									availableBlocks = statFs.getAvailableBlocks();
									blockSize = statFs.getBlockSize();
								} else {
									availableBlocks = statFs.getAvailableBlocksLong();
									blockSize = statFs.getBlockSizeLong();
								}

								// For example, 1,000 free blocks of 4,096 bytes give 4,096,000
								// bytes, so a 5,000,000-byte folio fails with
								// NOT_ENOUGH_SPACE_TO_DOWNLOAD.
								if (blockSize * availableBlocks < _getFolio()
										.getDownloadSize()) {
									exc = new FolioDownloadException(
											ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD,
											"There is not enough space to download " + _getFolio());
								}
							} else {
								exc = new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR,
										"External storage is not " + "present! Cannot download content.");
							}
						}

						// The problem is returned rather than thrown, so the caller can rethrow it
						// as is instead of getting it wrapped in an ExecutionException.
						return exc;
					}
				});

		FutureTask<FolioDescriptor> manifestFuture = getManifestFuture();
		FutureTask<FolioDescriptor> metadataFuture = getMetadataFuture();

		_executor.execute(verifyEntitlementFuture);
		_executor.execute(verifyDownloadAllowedFuture);
		_executor.execute(manifestFuture);
		_executor.execute(metadataFuture);

		try {
			// Check that downloads are allowed
			if (!verifyDownloadAllowedFuture.get()) {
				throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED,
						"It appears that this publisher account has run out of downloads.");
			}

			checkForInterruption(true);

			// Store the entitlement response
			_er = verifyEntitlementFuture.get();

			checkForInterruption(true);

			// A null response counts as no valid entitlement.
			if (_er == null) {
				throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED,
						"The entitlement provided for the " + _getFolio()
								+ " does not appear to be valid");
			}

			// Update the folio with the descriptor embedded in the entitlement response
			_getFolio().updateWith(_key, _er.folioDescriptor);

			// Grab the space result
			_executor.execute(checkSpaceFuture);
			checkForInterruption(true);
			FolioDownloadException exc = checkSpaceFuture.get();

			if (exc != null) {
				throw exc;
			}

			checkForInterruption(true);

			// Update the request total bytes if needed
			long sum = 0;
			// The sum of queued sizes is used only when no positive requested total exists yet, as
			// after a restore; otherwise null is passed and the total set by addSection stays.
			Iterator<Section> iter = _getSectionQueue().iterator();
			while (iter.hasNext()) {
				sum += iter.next().getDownloadSize();
			}

			updateProgress(getProgress().cloneForUpdate(_getFolio().getDownloadSize(),
					getProgress().getTotalRequestedBytes() <= 0 ? sum : null, null,
					null, null, FolioDownloadProgress.State.METADATA));

			this.trackStartResume();

			// Test the manifest result
			FolioDescriptor descriptor = manifestFuture.get();
			checkForInterruption(true);

			// A null manifest counts as a failed retrieval.
			if (descriptor == null) {
				ManifestRetrievalFailedException ex = new ManifestRetrievalFailedException(
						ViewerExceptionCode.UNKNOWN_ERROR);
				this.trackFailure(ex);
				throw ex;
			}

			_getFolio().updateWith(_key, descriptor);
			// The manifest may name sections that the folio did not have when the queue was built
			for (Section section : _getFolio().getSections().values()) {
				if (!_getSectionQueue().contains(section) && !_getActiveSections().contains(section)) {
					// addSection also raises the requested-byte total and persists when the
					// operation has started.
					addSection(section);
				}
			}
			checkForInterruption(true);

			// Test the metadata result
			descriptor = metadataFuture.get();
			checkForInterruption(true);

			if (descriptor == null) {
				MetadataRetrievalFailedException ex = new MetadataRetrievalFailedException(
						ViewerExceptionCode.UNKNOWN_ERROR);
				this.trackFailure(ex);

				throw ex;
			}

			_getFolio().updateWith(_key, descriptor);
		} catch (ExecutionException e) {
			// FutureTask wraps any exception its callable throws, so the cause is checked and
			// unwrapped here.
			Throwable cause = e.getCause();

			if (cause instanceof IllegalArgumentException) {
				this.trackFailure(cause);
				throw (IllegalArgumentException) cause;
			} else if (cause instanceof ManifestRetrievalFailedException) {
				this.trackFailure(cause);
				throw (ManifestRetrievalFailedException) cause;
			} else if (cause instanceof MetadataRetrievalFailedException) {
				this.trackFailure(cause);
				throw (MetadataRetrievalFailedException) cause;
			} else {
				DpsLog.e(DpsLogCategory.DOWNLOAD, e,
						"Caught unexpected pre-download exception");
				this.trackFailure(cause);
				throw new FolioDownloadException(ViewerExceptionCode.UNKNOWN_ERROR,
						"Pre-download failed for " + _getFolio() + ": " + cause);
			}
		}

		checkForInterruption(true);

		// The updated folio is saved in the background; a failed save is only logged and does not
		// stop the download.
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					_getFolio().persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e,
							"Error when trying to persist folio to database");
				}

			}
		});

		// Subclasses that override this hook must still set _preDownloadComplete, or doWork calls
		// preDownload again on every pass.
		preDownloadExtra();
	}
	
	protected void preDownloadExtra() {
		this.updateProgressState(FolioDownloadProgress.State.DOWNLOADING);

		_preDownloadComplete = true;
	}

	private FutureTask<FolioDescriptor> getManifestFuture() throws ManifestRetrievalFailedException {
		return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>() {
			public FolioDescriptor call() throws Exception {
				return _distributionService.retrieveManifest(_folio);
			}
		});
	}

	private FutureTask<FolioDescriptor> getMetadataFuture() throws MetadataRetrievalFailedException {
		return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>() {
			public FolioDescriptor call() throws Exception {
				return _distributionService.retrieveMetadata(_folio);
			}
		});
	}
	
	/**
	 * Reports completion with the nonce from the entitlement response. If that report is refused,
	 * the method throws before the folio is marked installed and viewable.
	 */
	protected void postDownload() throws FolioDownloadException {

		this.updateProgressState(FolioDownloadProgress.State.NONCE);

		if (!_distributionService.sendDownloadComplete(_getFolio(),
				_er.downloadCompleteNonce)) {
			throw new FolioDownloadException(
					ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED,
					"Failed to send download complete");
		}

		this.updateProgressState(FolioDownloadProgress.State.COMPLETED);

		this.trackComplete();
		_getFolio().setInstalled(_key, true);
		_getFolio().setViewable(_key, true);
	}
	
	/**
	 * Under the instance lock, first restarts or re-watches the active section, then fills the
	 * single slot from the queue. Each operation is watched before resume is called on it. A
	 * section with no operation gets one through downloadSection.
	 */
	private void processQueue() throws InterruptedException {
		this.checkForInterruption(true);

		synchronized (this) {
			// Check for and resume any active sections
			if (!_getActiveSections().isEmpty()) {

				for (Section section : _getActiveSections()) {
					Operation operation = section
							.getCurrentStateChangingOperation();

					if (null == operation) {
						this.downloadSection(section);
					} else if (!operation.isActive()) {
						watchOperation(section);
						operation.resume();
					} else {
						watchOperation(section);
					}
				}
			}

			// Fill our DL slots as needed
			while (!(_getActiveSections().size() >= 1)) {
				Section section;

				synchronized (_getSectionQueue()) {
					section = _getSectionQueue().poll();
				}

				if (null == section) {
					return;
				} else if (!shouldDownloadSection(section)) {
					continue;
				}

				_getActiveSections().add(section);

				Operation operation = section
						.getCurrentStateChangingOperation();

				if (null != operation) {
					watchOperation(section);
					operation.resume();
				} else {
					this.downloadSection(section);
				}
			}
		}

		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e,
					"There was a problem persisting the queue changes for foliodownload [%s]", this);
		}
	}

	/*
	 * Subscribes to the progress and completion signals of the section's current download operation.
	 */
	protected void watchOperation(Section section) {
		// Only BaseSectionDownload operations are subscribed; any other operation type is left
		// unwatched.
		Operation operation = section.getCurrentStateChangingOperation();

		if (operation instanceof BaseSectionDownload) {
			BaseSectionDownload op = (BaseSectionDownload) operation;

			op.getProgressSignal().add(_progressHandler);
			op.getWorkDoneSignal().add(_doneHandler);
		}
	}

	/**
	 * notify wakes a single waiter, which is enough because in this class only the doWork thread
	 * waits on _workLock.
	 */
	private void doMoreWork() {
		synchronized (_workLock) {
			_workLock.notify();
		}
	}

	private void updateDownloadProgress(DownloadProgress progress) {
		synchronized (_progressLock) {
			// Takes the folio total and the three byte counts from the given progress; null leaves
			// the requested bytes and the state as they are.
			this.updateProgress(this.getProgress().cloneForUpdate(progress.getTotalBytes(), null,
					progress.getBytesDownloaded(), progress.getBytesExtracted(),
					progress.getBytesValidated(), null));
		}
	}

	protected void updateProgressState(FolioDownloadProgress.State state) {
		synchronized (this._progressLock) {
			this.updateProgress(this.getProgress().cloneForUpdate(null, null, null, null, null,
					state));
		}
	}

	protected void updateRequestedBytesProgress(long requestedBytes) {
		synchronized (this._progressLock) {
			this.updateProgress(this.getProgress().cloneForUpdate(null, requestedBytes, null, null, null, null));
		}
	}
	
	/**
	 * A pending error pauses the download, is tracked as recoverable and is rethrown to end
	 * doWork; resume clears it later.
	 */
	private void checkForFailure() throws Throwable {
		if (this.getState() == OperationState.FAILED) {
			throw new IllegalStateException("FolioDownload appears to have failed but the thread is still executing!");
		}

		synchronized (_exceptionLock) {
			if (null != _executionException) {
				pause();
				this.trackRecoverableError(_executionException);
				throw _executionException;
			}
		}
	}
	
	private Signal.Handler<NetworkInfo> _networkChangedHandler = new Signal.Handler<NetworkInfo>() {
		
		@Override
		public void onDispatch(NetworkInfo info) {
			// Unless the quota preference is on, a metered network pauses the download. The error
			// is set first so that pause skips its paused tracking and checkForFailure later
			// rethrows it on the worker thread.
			if (!_preferencesService.getBoolean(R.string.pref_show_quota, false)
					&& _networkUtils.isNetworkMetered()) {
						_executionException = new IOException("Mimicking legacy switch from mobile to wifi network");
						pause();
			}
		}
	};
	
	/**
	 * Section operations report cumulative counts, so the last counts stored for that operation
	 * are subtracted and the difference is added to the folio totals. For example, if a section
	 * last reported 300 downloaded bytes and now reports 500 while the folio stands at 10,000, the
	 * folio becomes 10,200. The map is updated even when this download is not ACTIVE, so deltas
	 * stay correct after a resume.
	 */
	private Signal.Handler<Operation<BaseSectionDownload.Progress>> _progressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>() {

		@Override
		public synchronized void onDispatch(Operation<BaseSectionDownload.Progress> someOperation) {

			BaseSectionDownload.Progress oldProgress = _operationProgress.get(someOperation);

			// Old download progress
			long oldD = oldProgress == null ? 0 : oldProgress.getBytesDownloaded();
			long oldE = oldProgress == null ? 0 : oldProgress.getBytesExtracted();
			long oldV = oldProgress == null ? 0 : oldProgress.getBytesValidated();

			// New download progress
			long deltaD = someOperation.getProgress().getBytesDownloaded() - oldD;
			long deltaE = someOperation.getProgress().getBytesExtracted() - oldE;
			long deltaV = someOperation.getProgress().getBytesValidated() - oldV;
			FolioDownloadProgress progress = getProgress().cloneForUpdate(null, null,
					getProgress().getBytesDownloaded() + deltaD,
					getProgress().getBytesExtracted() + deltaE,
					getProgress().getBytesValidated() + deltaV, null);

			// Update the map
			_operationProgress.put(someOperation, someOperation.getProgress().clone());

			if (OperationState.ACTIVE.equals(getState())) {
				updateDownloadProgress(progress);
			}
		}
	};

	/**
	 * Records any section error and unsubscribes both handlers. The slot is freed when the section
	 * succeeded or failed terminally, and in the terminal case with an error pending the section's
	 * owner goes back in the queue. A recoverable failure leaves the section active, so
	 * processQueue resumes its operation on a later pass. The worker is woken in every case.
	 */
	private Signal.Handler<Operation<BaseSectionDownload.Progress>> _doneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>() {

		@Override
		public void onDispatch(Operation<BaseSectionDownload.Progress> section) {
			
			synchronized (_exceptionLock) {
				if (null != section.getThrowable()) {
					_executionException = section.getThrowable();
				}
			}
			
			section.getWorkDoneSignal().remove(_doneHandler);
			section.getProgressSignal().remove(_progressHandler);
			
			if (section.isFailureTerminal() || _executionException == null) {
				_getActiveSections().remove(((BaseSectionDownload) section).getSection());
				_operationProgress.remove(section);
				
				if (_executionException != null) {
					_getSectionQueue().add((Section) section.getOwner());
				}
			}

			onSectionDownloadDone(section);

			doMoreWork();
		}
	};
	
	/**
	 * Rebuilds progress from scratch: bytes already downloaded by active section operations plus
	 * the full size of each installed section. For example, installed sections of 2 MB and 3 MB
	 * and an active one at 1 MB give 6 MB. It also links active sections to this folio and seeds
	 * _operationProgress, so later deltas start from these counts.
	 */
	private void resetProgress() {
		FolioDownloadProgress progress = new FolioDownloadProgress(_getFolio().getDownloadSize());
		long bytesDownloaded = 0;

		for (Section section : _getActiveSections()) {
			section.associateFolio(_getFolio());

			if (section.getCurrentStateChangingOperation() instanceof BaseSectionDownload) {
				BaseSectionDownload op = (BaseSectionDownload) section.getCurrentStateChangingOperation();
				BaseSectionDownload.Progress oldProgress = op.getProgress();

				bytesDownloaded += oldProgress.getBytesDownloaded();
				_operationProgress.put(op, oldProgress);
			}
		}

		for (Section section : _getFolio().getSections().values()) {
			if (section.isInstalled()) {
				bytesDownloaded += section.getDownloadSize();
			}
		}

		progress.setBytesDownloaded(bytesDownloaded);
		this.setProgress(progress);
	}
	
	protected void persistIfStarted() {
		// Saves only once the operation has started, so sections added before the run create no
		// row.
		if (this._started.get()) {
			try {
				this.persist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e,
						"Unable to persist Operation update to the database");
			}
		}
	}
	
	public String getFolioName() {
		return _getFolio().getMagazineTitle() + ": " + _getFolio().getProductId() + ": " + _getFolio().getIssueId();
	}
	
	
	/**
	 * Subclass hooks: whether a section should be fetched, how its download starts, what happens
	 * when a section operation ends, and the DAO that stores this row.
	 */
	protected abstract boolean shouldDownloadSection(Section section);

	protected abstract void downloadSection(Section section);

	protected abstract void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> section);

	public abstract Dao<T, String> getInternalDao() throws SQLException;

	
    protected abstract void trackStartResume();
    protected abstract void trackPausedByAnotherDownload();
    protected abstract void trackRecoverableError(final Throwable ex);
    protected abstract void trackComplete();
    protected abstract void trackCancel();
    protected abstract void trackPaused();
    protected abstract void trackFailure(final Throwable ex);
	
}
