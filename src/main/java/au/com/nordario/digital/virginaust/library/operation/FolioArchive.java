/*
 * Operation whose record lives in an ORMLite table linked to a folio. When it runs, doWork saves
 * the record, informs the download and playback managers, and resets the folio. In content-viewer
 * mode with no authenticated user, it also removes the folio from the library model and deletes
 * the folio's row. All instances share one DAO, built lazily from the statically injected
 * PersistenceManager, which must be set before getDao first runs.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.exceptions.OperationException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.persistence.Persistable;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable {
	private static Dao<FolioArchive, String> _dao = null;
	
	public static Dao<FolioArchive, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioArchive.class);
		}
		return _dao;
	}
	
	@Inject
	static PersistenceManager _persistenceManager;
	/**
	 * Only the folio's id is stored for this foreign field, so a record read back from the
	 * database holds an id-only Folio until _getFolio reloads it.
	 */
	@DatabaseField(columnName="folioId", foreign = true) private Folio _folio;
	@Inject DownloadManager _downloadManager;
	
	@Inject FileUtils _fileUtils;
	@Inject SettingsService _settingsService;
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject LibraryModel _libraryModel;
	
	@Inject BackgroundExecutor _executor;
	/**
	 * Stays false for a record loaded from the database until _getFolio has queried the full
	 * folio; setFolio sets it to true.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	@Inject MediaPlaybackManager _mediaPlaybackManager;
	
	protected FolioArchive() {
		super(true);
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		// An operation found PAUSED when construction finishes is resumed at once.
		if(getState().equals(OperationState.PAUSED)) {
			resume();
		}
	}
	
	public void setFolio(Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		setOwner(folio);
	}
	
	private final Object _persistenceLock = new Object();
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	public void persist() throws SQLException {
		// Once unpersist has run, persist does nothing, so a late call cannot recreate the deleted
		// row; the lock keeps createOrUpdate and delete from overlapping.
		if(!_unpersisted.get()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", getId(), _getFolio());
			synchronized (_persistenceLock) {
				getDao().createOrUpdate(this);
			}
		}
	}

	public void unpersist() throws SQLException {
		// getAndSet lets only the first call delete the row; later calls return without touching
		// the database.
		if(!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				getDao().delete(this);
			}
		}
	}

	protected Folio _getFolio() {
		// Locking on the flag makes concurrent callers wait for the first load. If the query
		// throws, the error is logged and the id-only folio is returned.
		synchronized (_haveLoadedFolio) {
			if(!_haveLoadedFolio.getAndSet(true)) {
				try {
					setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}
		return _folio;
	}
	
	@Override
	protected void doWork() throws Throwable {
		persist();
		_downloadManager.informOfArchive(_folio);
		_mediaPlaybackManager.informOfArchive(_folio);
		_folio.reset(_key);
		if (_settingsService.isAdobeContentViewer() && !_authenticationProvider.isAuthenticated()) {
			ArrayList<Folio> folios = new ArrayList<Folio>();
			folios.add(_folio);
			_libraryModel.removeFolios(_key,folios);
			_folio.unpersist();
			_libraryModel.persist();
		}
	}


	@Override
	protected void triggerCompletion(boolean forced) throws OperationException {
		super.triggerCompletion(forced);
		// only a recoverable failure keeps the operation in the database
		if(forced || getState() != OperationState.FAILED || isFailureTerminal()) {
			// Example: a forced end, any state other than FAILED, or a terminal failure deletes
			// the record; a non-terminal FAILED without force leaves it stored.
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
		
	}	
}
