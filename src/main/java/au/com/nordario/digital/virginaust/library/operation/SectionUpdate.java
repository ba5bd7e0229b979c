package au.com.nordario.digital.virginaust.library.operation;

import android.util.Base64;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.OtherFolioPart;
import au.com.nordario.digital.virginaust.model.vo.ArticleInstallationDescriptor;
import au.com.nordario.digital.virginaust.persistence.ModelObjectCache;
import au.com.nordario.digital.virginaust.signal.collection.SignalingMap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Section download that replaces installed parts with their server versions. It keeps the orphaned
 * old parts and the new parts together so the update can be rolled back.
 */
@DatabaseTable
public class SectionUpdate extends
		BaseSectionDownload<SectionUpdate> {
	private static Dao<SectionUpdate, String> _dao = null;
	@Inject FolioFactory _folioFactory;
	
	/**
	 * Both part lists stored as one string, orphaned parts first and new parts second. They are
	 * read back lazily by loadSerializedData.
	 */
	@DatabaseField(columnName = "serializedUpdatedParts")
	protected String _serializedUpdatedParts;
	
	/**
	 * Ensures deserialization runs at most once per instance, even when it fails.
	 */
	private AtomicBoolean _haveLoadedSerializedData = new AtomicBoolean(false);
	private ArrayList<FolioPart<?>> _orphanedParts = new ArrayList<FolioPart<?>>();
	private ArrayList<FolioPart<?>> _newParts = new ArrayList<FolioPart<?>>();
	
	/**
	 * @return the section update dao
	 */
	public static Dao<SectionUpdate, String> getDao()
			throws SQLException {
		if (SectionUpdate._dao == null) {
			SectionUpdate._dao = _persistenceManager
					.createDao(SectionUpdate.class);
		}
		return SectionUpdate._dao;
	}

	SectionUpdate() {
	}

	@Override
	public void postConstruct() {
		if (getId() != null) {
			try {
				((ModelObjectCache) getDao().getObjectCache()).silentPut(
						SectionUpdate.class, getId(), this);
				
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE,
						"The was a problem adding a SectionUpdate to the database cache",
						e);
			}
		}
		super.postConstruct();
	}

	/**
	 * Persist this object along with the serialized orphaned and new parts
	 * needed to restore its state.
	 */
	@Override
	public void persist() throws SQLException {
		// Serialized only when a list is non-empty; otherwise the stored string is kept. If
		// serialization fails it is logged, and the previous string is persisted.
		if (_getOrphanedParts().size() > 0 || _getNewParts().size() > 0) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting SectionDownload w/id: %s and section: %s", 
					getId(), getSection());
			ArrayList<ArrayList<FolioPart<?>>> updatedParts = new ArrayList<ArrayList<FolioPart<?>>>(2);
			// Index 0 holds orphaned parts and index 1 new parts, matching the read order in
			// loadSerializedData.
			updatedParts.add(0,_getOrphanedParts());
			updatedParts.add(1,_getNewParts());
			try {
				_serializedUpdatedParts = _persistenceUtils.writeObjectCollectionsForPersistence(updatedParts);
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the FolioPart collections for sectionupdate [%s]",
						this);
			}
		}
		super.persist();
	}

	/**
	 * returns the orphaned and added parts from the initial section update.
	 * 
	 * @return
	 */
	public SectionBackupInfo getSectionBackupInfo() {
		// Passes the live lists themselves, not copies.
		return new SectionBackupInfo(_getOrphanedParts(), _getNewParts());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * au.com.nordario.digital.virginaust.persistence.Persistable#getInternalDao
	 * ()
	 */
	@Override
	public Dao<SectionUpdate, String> getInternalDao()
			throws SQLException {
		return SectionUpdate.getDao();
	}

	/**
	 * creates the update queue and download progress
	 * works in the same way that the base section download does, but we have to take into 
	 * account that the section may already contain previously downloaded parts.
	 */
	@Override
	protected void createQueuesAndProgress() {
		DpsLog.d(DpsLogCategory.DOWNLOAD, "SectionUpdate.createQueuesAndProgress: getState=%s", getState().toString());
		// we have to be smart here since the user may have downloaded part of the section
		// before the download was kicked off.
		if (getState() != OperationState.ACTIVE) {
			super.createQueuesAndProgress();
		} else {
			// recalculate sizes here, since we no doubt have some parts in installed state.
			long totalDownloadSize = 0;
			long totalDownloadedBytes = 0;
			long totalValidatedBytes = 0;
			long totalExtractedBytes = 0;
			
			SignalingMap<String, FolioPart<?>> updatedPartsMap = getSection().getPartsMap();
			// backup all the orphaned parts so we can restore them
			// if the update doesn't work out.
			synchronized(_downloadQueue) {
				// copy the old parts to a new list so we don't have problems
				// with concurrent modificiation exceptions.
				ArrayList<FolioPart<?>> oldOrphanedParts = new ArrayList<FolioPart<?>>();
				ArrayList<FolioPart<?>> newAddedParts = new ArrayList<FolioPart<?>>();
				for (FolioPart<?> curUpdatedPart : updatedPartsMap.values()) {
					// A server version of -1 means the part is gone from the server. It is
					// orphaned and its size is left out of the total.
					if (curUpdatedPart.getCurrentServerVersion() != -1) {
						// we're still valid
						totalDownloadSize += curUpdatedPart.getDownloadSize();
					} else {
						// this part is now invalid.  
						oldOrphanedParts.add(curUpdatedPart);
						continue;
					}
					
					// An installed, current part counts as fully downloaded, validated and
					// extracted. Example: with parts of 10, 20 and 30 bytes where only the 20-byte
					// one is current, the total is 60 and each stage starts at 20.
					if (curUpdatedPart.isInstalled() && !curUpdatedPart.canUpdate()) {
						// part is valid and up to date
						totalDownloadedBytes += curUpdatedPart.getDownloadSize();
						totalValidatedBytes += curUpdatedPart.getDownloadSize();
						totalExtractedBytes += curUpdatedPart.getDownloadSize();
					} else if (curUpdatedPart.getInstalledVersion() > -1) {
						FolioPart<?> newPart = null;
						// no amount of installed data will save us from a potentially
						// corrupt part.  make sure the system is clear, so we can
						// store the new part information.
						BaseSectionDownload.Progress._partProgressMap.remove(curUpdatedPart);
						// download a fresh version, this ignores installed version that part is at
						ArticleInstallationDescriptor desc = curUpdatedPart.createArticleInstallationDescriptor(false);
						if (curUpdatedPart instanceof Article) {
							newPart = _folioFactory.createArticle(desc, _getSection().getFolio());
						} else if (curUpdatedPart instanceof OtherFolioPart) {
							// Moves the old directory aside before the replacement part is
							// created.
							backupOtherFolioPartDir(curUpdatedPart);
							newPart = _folioFactory.createOtherFolioPart(desc, _getSection().getFolio());
						}
						DpsLog.d(DpsLogCategory.DOWNLOAD, 
								"FolioUpdate.createQueuesAndProgress: replace article, old=%s, new=%s",
								curUpdatedPart.getLocalStorageId(), newPart.getLocalStorageId());
						oldOrphanedParts.add(curUpdatedPart);
						newAddedParts.add(newPart);
					} else {
						// part is probably not downloaded at this point.  
						// add it as new
						newAddedParts.add(curUpdatedPart);
					}
				}
				// orphan the old parts, persist them
				// and drop their progress
				for (FolioPart<?> curOrphanedPart : oldOrphanedParts) {
					// Each orphaned part is persisted individually; a failed persist is logged and
					// the loop continues.
					curOrphanedPart.orphan();
					try {
						curOrphanedPart.persist();
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}
					BaseSectionDownload.Progress._partProgressMap.remove(curOrphanedPart);
				}
				_getOrphanedParts().addAll(oldOrphanedParts);
				
				for (FolioPart<?> addedPart : newAddedParts) {
					addedPart.associateSection(_getSection(), true);
					addedPart.associateFolio(_getSection().getFolio());
					// Keeps a part from being queued twice, or queued while it is already
					// downloading.
					if (!_getDownloadQueue().contains(addedPart) && !_activeDownloads.contains(addedPart)) {
						_getDownloadQueue().add(addedPart);
					}
					try {
						addedPart.persist();
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}
					BaseSectionDownload.Progress._partProgressMap.remove(addedPart);
				}
				
				// keep all the new added parts if we need to rollback
				_getNewParts().addAll(newAddedParts);
				
				// finally, we have to sort all the items since we are
				// about to get stuff to display in views.  
				Collections.sort(_getSection().getFolio().getArticles(), 
						new Folio.ArticleComparatorByIndex(
								_getSection().getFolio().isRightBinding()));
			}
			
			// update progress so we don't show the user the full download progress bar
			BaseSectionDownload.Progress progress = new BaseSectionDownload.Progress(
					_getSection(),
					totalDownloadSize);
			// Seeds progress with what is already installed so the bar does not start from zero.
			progress._bytesDownloaded = totalDownloadedBytes;
			progress._bytesValidated = totalValidatedBytes;
			progress._bytesExtracted = totalExtractedBytes;
			
			updateProgress(progress);
		}

	}
	

	/**
	 * Unlike SectionDownload, this does not touch the download queue.
	 */
	@Override
	protected void preDownloadSection() {
		try {
			persist();
			
			// now set the installed version of the section to the server version
			_getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DOWNLOAD, 
					"SQLException in SectionDownload.preDownloadSection, err=%s", 
						e.toString());
		}
	}

	private ArrayList<FolioPart<?>> _getOrphanedParts() {
		loadSerializedData();
		return _orphanedParts;
	}
	
	private ArrayList<FolioPart<?>> _getNewParts() {
		loadSerializedData();
		return _newParts;
	}
	
	/**
	 * Deserializes only into empty lists, so parts added before the first read are never
	 * overwritten. Errors are logged as warnings and leave the lists unchanged, and the flag is
	 * already set, so no retry happens.
	 */
	private void loadSerializedData() {
		synchronized(_haveLoadedSerializedData) {
			if (!_haveLoadedSerializedData.getAndSet(true)) {
				try {
					synchronized(_orphanedParts) {
						synchronized(_newParts) {
							if (_serializedUpdatedParts != null && _serializedUpdatedParts.length() > 0) {
								if (_orphanedParts.size() == 0 && _newParts.size() == 0) {
									byte[] data = Base64.decode(_serializedUpdatedParts, Base64.DEFAULT);
									ObjectInputStream inputStream = new ObjectInputStream(
											new ByteArrayInputStream(data));
									// Stored parts are resolved back to objects by id through
									// FolioPart.queryForId.
									Queryable<FolioPart<?>> queryable = new Queryable<FolioPart<?>>() {
										@Override
										public FolioPart<?> queryForId(String id)
												throws SQLException {
											return FolioPart.queryForId(id);
										}
									};
									
									// read orphaned parts
									_persistenceUtils.readPersistedObjectCollection(inputStream, _orphanedParts, queryable);
									// read new added parts 
									_persistenceUtils.readPersistedObjectCollection(inputStream, _newParts, queryable);
									
									inputStream.close();
								}
							}
						}
					}
				} catch (SQLException e) {
					DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for sectionupdate [%s]", this);
				} catch (IOException e) {
					DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unable to read persisted data for sectionupdate [%s]", this);
				}
			}
		}
	}
	
	/**
	 * Renames the directory to its path plus "TEMP_BACKUP" and repoints the part's root there.
	 * Nothing happens when the root is null or not a directory, and a failed rename keeps the old
	 * root.
	 */
	private void backupOtherFolioPartDir(
			FolioPart<?> curUpdatedPart) {
		
		if (curUpdatedPart instanceof OtherFolioPart) {
			File oldFile = curUpdatedPart.getRoot();
			File newFile = null;
			
			if (null != oldFile) {
				try {
					if (oldFile.isDirectory()) {
						newFile = new File(oldFile.getAbsolutePath() + "TEMP_BACKUP");
						DpsLog.d(DpsLogCategory.DOWNLOAD, "create new directory for non artilce. old filename=%s, new filename=%s", curUpdatedPart.getRoot().getAbsolutePath(), newFile.getAbsolutePath());
						if (!oldFile.renameTo(newFile)) {
							DpsLog.w(DpsLogCategory.DOWNLOAD, "rename part to new file[%s] failed",
									 newFile.getAbsolutePath());
						} else {
							((OtherFolioPart)curUpdatedPart).setRoot(_key, newFile);
						}
					}
				}catch (SecurityException se) {
					DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of SecurityException",
							oldFile.getAbsolutePath());
				} catch(NullPointerException npe) {
					DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of NullPointerException",
							oldFile.getAbsolutePath());
				}
					
			}
		}
			
	}
	
	/**
	 * Pairs the orphaned parts with the new parts of an update.
	 */
	public static class SectionBackupInfo {
		private ArrayList<FolioPart<?>> _orphanedParts;
		private ArrayList<FolioPart<?>> _newParts;

		/*package*/ SectionBackupInfo(ArrayList<FolioPart<?>> orphanedParts, ArrayList<FolioPart<?>> newParts) {
			_orphanedParts = orphanedParts;
			_newParts = newParts;
		}

		public ArrayList<FolioPart<?>> getOrphanedParts() {
			return _orphanedParts;
		}
		
		public ArrayList<FolioPart<?>> getNewParts() {
			return _newParts;
		}
	}

 
}
