package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.OtherFolioPart;
import au.com.nordario.digital.virginaust.model.vo.DownloadPriority;
import au.com.nordario.digital.virginaust.persistence.ModelObjectCache;
import au.com.nordario.digital.virginaust.persistence.Persistable;
import au.com.nordario.digital.virginaust.persistence.PostConstruct;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Download operation for a whole section. It is persisted through its own DAO, and it fires a
 * one-shot signal once the high-priority parts are done.
 */
@DatabaseTable
public class SectionDownload extends
		BaseSectionDownload<SectionDownload> implements Persistable,
		PostConstruct {
    /**
     * Shared by all instances and created on the first getDao call.
     */
    private static Dao<SectionDownload, String> _dao = null;
    private SignalFactory.SignalImpl<Void> _highPriorityDoneSignal;
    private boolean _shouldNotifyHighPriorityDone = false;
	/**
	 * @return the section download dao
	 */
	public static Dao<SectionDownload, String> getDao()
			throws SQLException {
		if (SectionDownload._dao == null) {
			SectionDownload._dao = _persistenceManager
					.createDao(SectionDownload.class);
		}
		return SectionDownload._dao;
	}

    /**
     * Called as parts finish. The signal fires once, the first time no high-priority part is
     * active or at the head of the queue, and only if preDownloadSection found one to begin with.
     */
    @Override
    protected void notifyOthersPartDone() {
        if (_shouldNotifyHighPriorityDone && !hasHighPriorityPart()) {
            // disable signal so it is only sent once.
            _shouldNotifyHighPriorityDone = false;
            _highPriorityDoneSignal.dispatch(null);
        }
    }

	SectionDownload() {
	}
	
	/*package*/ boolean reprioritizeArticle(Article article) {
		boolean result = true;
		if (_getSection().getFolio().isViewable()) {
			if (!article.isInstalled()) {
				/*
				 * this algorithm assumes that there is only ever going to be
				 * a max of 1 active article download in the _activeDownloads
				 * list. 
				 */
				if (this._downloadQueue.peek() != article) {
					// always the most recent, used for progress stats
					_prioritizedArticle = article; 
					// create a new priority queue with the 
					// currently prioritized article
					synchronized (_activeDownloads) {
						// Every other part is suspended and dropped from the active list. The
						// article stays active only if its operation was neither cancelled nor
						// suspended, and it is resumed if inactive.
						boolean articleExistsInActiveList = false;
						for (FolioPart curPart : _activeDownloads) {
							// get current operation
							Operation curOperation = curPart.getCurrentStateChangingOperation();
							if (curPart.equals(article) && curOperation != null && !curOperation.isCancelled() && !curOperation.isSuspended()) {
								articleExistsInActiveList = true;
							} else if (curOperation != null) {
								curOperation.suspend();
							}
						}
						// clear the active list
						_activeDownloads.clear();
						// now, if the article is suspended, re-activate it.
						if (articleExistsInActiveList) {
							// must resume the operation or it will stay suspended
							if (!article.getCurrentStateChangingOperation().isActive()) {
								article.getCurrentStateChangingOperation().resume();
							}
							// now add to active list
							_activeDownloads.add(article);
						}
					}
					// we'll re-priortize in the SectionDownload queue, but dont' notify others
					// there are still parts to download after the article, that's all.
					synchronized(_activeDownloads) {
						// Locks are taken as _activeDownloads then _downloadQueue, the same order
						// as preDownloadSection. The queue is rebuilt while paused, skipping
						// installed and active parts.
						synchronized(_downloadQueue) {
							setState(OperationState.PAUSED);
							_downloadQueue.clear(); 
							for (FolioPart curPart : getSection().getPartsMap().values()) {
								if (!curPart.isInstalled() && !_activeDownloads.contains(curPart)) {
									_downloadQueue.add(curPart);
								}
							}
						}
					}
					// only one part download at a time, so we set the simultaneous downloads down to 1
					NUM_SIMULTANEOUS_PART_DOWNLOADS = 1;
					// we can resume now
					resume();
				}
			}
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	

	/**
	 * Caches this instance under its id before base setup, so id lookups return this object;
	 * without an id nothing is cached. The signal exists only after super.postConstruct.
	 */
	@Override
	public void postConstruct() {
		if (getId() != null) {
			try {
				((ModelObjectCache) getDao().getObjectCache()).silentPut(
						SectionDownload.class, getId(), this);
				
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE,
						"The was a problem adding a SectionDownload to the database cache",
						e);
			}
		}
		super.postConstruct();
		_highPriorityDoneSignal = _signalFactory.createSignal();
	}
	
	public SignalFactory.SignalImpl<Void> getPriorityDownloadDoneSignal() {
	    return _highPriorityDoneSignal;
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * au.com.nordario.digital.virginaust.persistence.Persistable#getInternalDao
	 * ()
	 */
	@Override
	public Dao<SectionDownload, String> getInternalDao()
			throws SQLException {
		return SectionDownload.getDao();
	}
	
	/**
	 * Persist comes first, so the installed version is set and the queue filled only after it
	 * succeeds. If persist throws, the queue is left as it was and the error is only logged.
	 */
	@Override
	protected void preDownloadSection() {
		try {
			persist();
			
			// now that we know the operation persisted successfully, 
			// we can set the installed version of the section
			_getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());
			// important:
			// create the download queue here, after the persist, so we can guarantee that
			// the download queue is populated only once this operation has been persisted.
			synchronized(_activeDownloads) {
				// synchronize so the number of active parts doesn't change
				// while we're adding to the download queue
                synchronized (_downloadQueue) {
                    // possible we could be coming back from an error state, so clear it on the 
                    // offchance there's something there still from before.
                    _downloadQueue.clear();
                    // fill in the download queue with every part of the section
                    // that is neither installed nor already downloading.
                    for (FolioPart curPart : getSection().getPartsMap().values()) {
                        if (!curPart.isInstalled() && !_activeDownloads.contains(curPart)) {
                            _downloadQueue.add(curPart);
                        }
                    }
                    // Decided once per queue fill. If no high-priority part is pending now, the
                    // done signal never fires for this run.
                    _shouldNotifyHighPriorityDone = hasHighPriorityPart();
                }
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DOWNLOAD, 
					"SQLException in SectionDownload.preDownloadSection, err=%s", 
						e.toString());
		}
	}
	
	/**
	 * True when any active part, or the part at the head of the queue, is high priority. Only the
	 * head of the queue is checked.
	 */
	private boolean hasHighPriorityPart() {
	    synchronized(_activeDownloads) {
	        for (FolioPart curActivePart : _activeDownloads) {
	            if (isHighPriorityPart(curActivePart)) {
	                return true;
	            }
	        }
	    }
	    
	    synchronized(_downloadQueue) {
	        FolioPart firstPart = _getDownloadQueue().peek();
	        return firstPart != null && isHighPriorityPart(firstPart);
	    }
	}
	
	/**
	 * High priority means HIGH download priority, any OtherFolioPart, or the article at index 0.
	 */
	private boolean isHighPriorityPart(FolioPart<?> part) {
	    return part.getDownloadPriority().equals(DownloadPriority.HIGH) ||
	            part instanceof OtherFolioPart || 
	            part instanceof Article && ((Article) part).getIndex() == 0;
	}
}
