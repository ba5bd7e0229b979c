package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.operation.exceptions.OperationException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.SectionDownloadException;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.persistence.Persistable;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.persistence.PostConstruct;
import au.com.nordario.digital.virginaust.signal.Signal;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Downloads the parts of one {@link Section}, a few at a time, each through its own
 * {@link PartDownload}. Subclasses fill the download queue (in preDownloadSection or
 * createQueuesAndProgress). The section is marked installed once the queue and the active parts
 * are empty; if any part failed, the failures are thrown together as a
 * {@link SectionDownloadException} once the active parts have finished.
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable, PostConstruct {

	/**
	 * How many parts download at once. SectionDownload drops it to 1 once a reader asks for an
	 * article ahead of the others.
	 */
	static int NUM_SIMULTANEOUS_PART_DOWNLOADS = 2;

	@Inject static PersistenceManager _persistenceManager;

	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;

	/**
	 * Stored as a foreign key. After a database load this holds only the id until _getSection()
	 * fills it in.
	 */
	@DatabaseField(columnName = "sectionId", foreign = true)
	private Section _section;
	private final AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);

	protected final PriorityBlockingQueue<FolioPart<?>> _downloadQueue = new PriorityBlockingQueue<FolioPart<?>>();
	/**
	 * Parts whose download runs now. Lock order: _activeDownloads, then _downloadQueue.
	 */
	protected final Collection<FolioPart<?>> _activeDownloads = new ArrayList<FolioPart<?>>();
	/**
	 * The article a reader asked for last.
	 */
	protected Article _prioritizedArticle = null;

	private final List<Throwable> _partFailures = new ArrayList<Throwable>();

	private final Object _persistenceLock = new Object();
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	protected BaseSectionDownload() {
		super(true);

		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	/**
	 * Takes ownership of the section and builds the initial progress.
	 */
	public void setSection(Section section) {
		_section = section;
		_haveLoadedSection.set(true);

		setOwner(section);
		createQueuesAndProgress();
	}

	public Section getSection() {
		return _getSection();
	}

	/**
	 * Loads the full section once when this operation came from the database.
	 */
	protected Section _getSection() {
		synchronized (_haveLoadedSection) {
			if (!_haveLoadedSection.get() && _section != null) {
				try {
					setSection(Section.getDao().queryForId(_section.getLocalStorageId()));
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting section, sectionId = %s", _section.getLocalStorageId());
				}
			}
		}

		return _section;
	}

	protected PriorityBlockingQueue<FolioPart<?>> _getDownloadQueue() {
		return _downloadQueue;
	}

	@Override
	public Progress getProgress() {
		synchronized (_progressLock) {
			if (super.getProgress() == null) {
				setProgress(createProgress());
			}

			return super.getProgress();
		}
	}

	/**
	 * Builds the progress of the whole section: installed parts count in full, the others with
	 * what their earlier downloads left.
	 */
	protected void createQueuesAndProgress() {
		updateProgress(createProgress());
	}

	private Progress createProgress() {
		long total = 0;
		Progress progress = new Progress(_getSection(), 0);

		for (FolioPart<?> part : _getSection().getPartsMap().values()) {
			total += part.getDownloadSize();

			if (part.isInstalled()) {
				progress._bytesDownloaded += part.getDownloadSize();
				progress._bytesValidated += part.getDownloadSize();
				progress._bytesExtracted += part.getDownloadSize();
			} else {
				DownloadProgress partProgress = Progress._partProgressMap.get(part);

				if (partProgress != null) {
					progress._bytesDownloaded += partProgress.getBytesDownloaded();
					progress._bytesValidated += partProgress.getBytesValidated();
					progress._bytesExtracted += partProgress.getBytesExtracted();
				}
			}
		}

		progress._totalBytes = total;
		return progress;
	}

	/**
	 * Runs before the download loop; subclasses persist here and fill the queue.
	 */
	protected void preDownloadSection() {
	}

	/**
	 * Called after each part that finished installing.
	 */
	protected void notifyOthersPartDone() {
	}

	@Override
	protected void doWork() throws Throwable {
		synchronized (_partFailures) {
			_partFailures.clear();
		}

		if (_getSection() != null && !_haveLoadedSection.get()) {
			throw new SQLException("Could not load section " + _section.getLocalStorageId());
		}

		createQueuesAndProgress();
		preDownloadSection();

		while (true) {
			// Blocks while paused; throws once cancelled or suspended.
			checkForInterruption();

			synchronized (this) {
				boolean failed;
				synchronized (_partFailures) {
					failed = !_partFailures.isEmpty();
				}

				synchronized (_activeDownloads) {
					if (!failed) {
						fillActiveDownloads();
					}

					if (_activeDownloads.isEmpty() && (failed || _downloadQueue.isEmpty())) {
						break;
					}
				}

				// Woken by a part being removed, and by pause, resume, cancel and suspend.
				if (!wasInterrupted()) {
					wait();
				}
			}
		}

		synchronized (_partFailures) {
			if (!_partFailures.isEmpty()) {
				throw new SectionDownloadException("Failed to download " + _partFailures.size() + " part(s) of section " + _getSection(),
						new ArrayList<Throwable>(_partFailures));
			}
		}

		_getSection().setInstalled(_key, true);
		_getSection().persist();
	}

	/**
	 * Starts queued parts while slots are free, and restarts active parts whose download is no
	 * longer running. Must be called holding _activeDownloads.
	 */
	private void fillActiveDownloads() {
		for (FolioPart<?> part : new ArrayList<FolioPart<?>>(_activeDownloads)) {
			if (part.isInstalled()) {
				_activeDownloads.remove(part);
			} else {
				downloadPart(part);
			}
		}

		while (_activeDownloads.size() < NUM_SIMULTANEOUS_PART_DOWNLOADS) {
			FolioPart<?> part;

			synchronized (_downloadQueue) {
				part = _downloadQueue.poll();
			}

			if (part == null) {
				return;
			} else if (part.isInstalled()) {
				continue;
			}

			_activeDownloads.add(part);
			downloadPart(part);
		}
	}

	/**
	 * A part's earlier download that has ended but is not yet removed from the part is only
	 * watched; its removal wakes the loop, which then starts a new one.
	 */
	private void downloadPart(FolioPart<?> part) {
		Operation<?> current = part.getCurrentStateChangingOperation();

		if (current == null) {
			PartDownload partDownload = _operationFactory.createPartDownload(part);
			watchPartDownload(partDownload);

			try {
				partDownload.start(_executor);
			} catch (DoubleStartException e) {
				DpsLog.e(DpsLogCategory.DOWNLOAD, e);
			}
		} else if (current instanceof PartDownload) {
			watchPartDownload((PartDownload) current);

			if (current.isPaused()) {
				current.resume();
			} else if (part.getCurrentStateChangingOperation() != current) {
				// It left the part before it was watched.
				_partRemovedHandler.onDispatch((PartDownload) current);
			}
		}
	}

	private void watchPartDownload(PartDownload partDownload) {
		partDownload.getProgressSignal().add(_partProgressHandler);
		partDownload.getRemovedSignal().add(_partRemovedHandler);
	}

	/**
	 * Adds what a part gained since its last report to the section's progress.
	 */
	private final Signal.Handler<Operation<PartDownload.Progress>> _partProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
		@Override
		public void onDispatch(Operation<PartDownload.Progress> partDownload) {
			PartDownload.Progress partProgress = partDownload.getProgress();

			synchronized (_progressLock) {
				DownloadProgress old = Progress._partProgressMap.put((FolioPart<?>) partDownload.getOwner(), partProgress);
				Progress progress = getProgress().clone();

				progress._bytesDownloaded += partProgress.getBytesDownloaded() - (old == null ? 0 : old.getBytesDownloaded());
				progress._bytesValidated += partProgress.getBytesValidated() - (old == null ? 0 : old.getBytesValidated());
				progress._bytesExtracted += partProgress.getBytesExtracted() - (old == null ? 0 : old.getBytesExtracted());

				updateProgress(progress);
			}
		}
	};

	/**
	 * A part download has left its part. Failures are kept; a part not installed goes back into the
	 * queue unless it is queued already.
	 */
	private final Signal.Handler<Operation<PartDownload.Progress>> _partRemovedHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
		@Override
		public void onDispatch(Operation<PartDownload.Progress> partDownload) {
			FolioPart<?> part = (FolioPart<?>) partDownload.getOwner();

			partDownload.getProgressSignal().remove(_partProgressHandler);
			partDownload.getRemovedSignal().remove(_partRemovedHandler);

			synchronized (_activeDownloads) {
				_activeDownloads.remove(part);

				if (part.isInstalled()) {
					Progress._partProgressMap.remove(part);
				} else {
					if (partDownload.getState() == OperationState.FAILED) {
						synchronized (_partFailures) {
							_partFailures.add(partDownload.getThrowable());
						}
					}
					// Still to download: it stays queued, where SectionDownload looks for high priority parts.
					synchronized (_downloadQueue) {
						if (!_downloadQueue.contains(part)) {
							_downloadQueue.add(part);
						}
					}
				}
			}

			if (part.isInstalled()) {
				notifyOthersPartDone();
			}

			synchronized (BaseSectionDownload.this) {
				BaseSectionDownload.this.notifyAll();
			}
		}
	};

	@Override
	public boolean pause() {
		if (!super.pause()) {
			return false;
		}

		for (Operation<?> partDownload : getActivePartDownloads()) {
			partDownload.pause();
		}

		return true;
	}

	@Override
	public boolean resume() {
		if (!super.resume()) {
			return false;
		}

		for (Operation<?> partDownload : getActivePartDownloads()) {
			if (partDownload.isPaused()) {
				partDownload.resume();
			}
		}

		return true;
	}

	@Override
	public boolean cancel() {
		if (!super.cancel()) {
			return false;
		}

		for (Operation<?> partDownload : getActivePartDownloads()) {
			partDownload.cancel();
		}

		return true;
	}

	@Override
	public boolean suspend() {
		super.suspend();

		for (Operation<?> partDownload : getActivePartDownloads()) {
			partDownload.suspend();
		}

		return true;
	}

	private List<Operation<?>> getActivePartDownloads() {
		List<Operation<?>> partDownloads = new ArrayList<Operation<?>>();

		synchronized (_activeDownloads) {
			for (FolioPart<?> part : _activeDownloads) {
				Operation<?> operation = part.getCurrentStateChangingOperation();

				if (operation instanceof PartDownload) {
					partDownloads.add(operation);
				}
			}
		}

		return partDownloads;
	}

	/**
	 * Written at once, so callers can rely on the row existing when it returns.
	 */
	public void persist() throws SQLException {
		if (!_unpersisted.get()) {
			synchronized (_persistenceLock) {
				getInternalDao().createOrUpdate((T) this);
			}
		}
	}

	public void unpersist() throws SQLException {
		if (!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				getInternalDao().delete((T) this);
			}
		}
	}

	/**
	 * The row is deleted unless this is a failure that is not terminal.
	 */
	@Override
	protected void triggerCompletion(boolean forced) throws OperationException {
		super.triggerCompletion(forced);

		if (forced || getState() != OperationState.FAILED || isFailureTerminal()) {
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}

	public abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * Bytes of a section downloaded, validated and extracted. _partProgressMap keeps the last
	 * progress of each part's download across section operations, so that a part resumed later is
	 * not counted twice.
	 */
	public static class Progress implements Cloneable {
		static final Map<FolioPart<?>, DownloadProgress> _partProgressMap = new ConcurrentHashMap<FolioPart<?>, DownloadProgress>();

		long _totalBytes;
		long _bytesDownloaded = 0;
		long _bytesValidated = 0;
		long _bytesExtracted = 0;

		public Progress(Section section, long totalBytes) {
			_totalBytes = totalBytes;
		}

		public long getTotalBytes() {
			return _totalBytes;
		}

		public long getBytesDownloaded() {
			return _bytesDownloaded;
		}

		public long getBytesValidated() {
			return _bytesValidated;
		}

		public long getBytesExtracted() {
			return _bytesExtracted;
		}

		@Override
		public Progress clone() {
			try {
				return (Progress) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
