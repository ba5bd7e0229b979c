package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.analytics.AnalyticsFolioDownloadErrorType;
import au.com.nordario.digital.virginaust.analytics.AnalyticsFolioDownloadPathingState;
import au.com.nordario.digital.virginaust.analytics.PurchaseType;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.operation.exceptions.FolioDownloadException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.ManifestRetrievalFailedException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.MetadataRetrievalFailedException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.SectionDownloadException;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.persistence.ModelObjectCache;
import au.com.nordario.digital.virginaust.signal.Signal;

import com.google.common.base.MoreObjects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayDeque;

/**
 * Operation which executes section downloads to entirely download a Folio (issue/magazine).
 */
@DatabaseTable
public class FolioDownload
		extends BaseFolioDownload<FolioDownload> {

	/**
	 * Created lazily from the injected persistence manager on the first getDao call.
	 */
	private static Dao<FolioDownload, String> _dao = null;

	public static Dao<FolioDownload, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioDownload.class);
		}
		return _dao;
	}

	/**
	 * The last article which was handed on for prioritization.
	 */
	private Article _lastPrioratized = null;

	/**
	 * Articles which still need to be prioritized once a section download is running.
	 */
	private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();

	/**
	 * Signal Handler which looks for when the priority downloads are done and sets the folio as viewable
	 */
	private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>() {
		// Fires when a section's priority downloads finish. The folio is marked viewable once, and
		// its database write is handed to the executor instead of running on the dispatching
		// thread.
		@Override
		public void onDispatch(Void node) {
			if (!_getFolio().isViewable()) {
				_getFolio().setViewable(_key, true);
				
				// Captured in a final local so the task persists this exact folio instance.
				final Folio folioToPersist = _getFolio();
				final Runnable persistTask = new Runnable() {
					@Override
					public void run() {
						try {
							folioToPersist.persist();
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio [%s] to database", folioToPersist);
						}
					}
				};
				_executor.execute(persistTask);
			}
		}
	};
	
	/**
	 * Adds the FolioDownload to the database cache when it already has an id
	 */
	@Override
	public void postConstruct() {
		// A download restored with an id is put into the DAO's object cache under that id. The
		// cast requires the DAO's cache to be a ModelObjectCache, or a ClassCastException is
		// thrown.
		if (this.getId() != null) {
			try {
				((ModelObjectCache) FolioDownload.getDao().getObjectCache()).silentPut(FolioDownload.class, this.getId(), this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioDownload to the database cache", e);
			}
		}
		super.postConstruct();
	}

	/**
	 * Returns false only while the folio is not yet viewable. Otherwise the article is either
	 * passed straight to a running section download or queued, and true is returned.
	 */
	public boolean prioritizeArticle(Article article) {

		// Identity check: asking again for the same article does nothing and reports success.
		if (article == _lastPrioratized) {
			return true;
		}

		if (!_getFolio().isViewable()) {
			return false;
		}

		// PRECONDITIONS SEEM TO BE SATISFIED
		// lets see if the section is downloading
		if (_preDownloadComplete) {
			final Section section = article.getSection();
			// Forwarded only when the article's section is active and its current operation is an
			// active SectionDownload.
			if (_getActiveSections().contains(section)) {
				final Operation currentStateChangingOperation = section.getCurrentStateChangingOperation();
				if (currentStateChangingOperation instanceof SectionDownload &&
						currentStateChangingOperation.isActive()) {
					// section is downloading, prioritise the article to the Section
					// now just return, prioritise, set last and be done
					_lastPrioratized = article;
					final SectionDownload sectionDownload = (SectionDownload) currentStateChangingOperation;
					sectionDownload.reprioritizeArticle(article);
					return true;
				}
			}
		}

		// the section to which this article belongs is not active or doesnt have an operation which is downloading
		// however we still want the article to be prioritized ASAP
		// when the next section operation begins, prioritize this article
		synchronized (_pendingPrioritizedArticleQueue) {
			_pendingPrioritizedArticleQueue.remove(article); // remove existing reference
			_pendingPrioritizedArticleQueue.add(article); // add to end of queue
		}

		return true;
	}

	@Override
	public Dao<FolioDownload, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected void preDownloadExtra() {
		updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
		// Set before the queue is drained, so later prioritizeArticle calls can reach the running
		// section download directly.
		_preDownloadComplete = true;
		if (_getActiveSections().size() > 0) {
			// Prioritize any leftover articles from a user reprioritizing before download starts
			Section firstSectionToDownload = (Section) _getActiveSections().toArray()[0];
			Operation currentSectionOp = firstSectionToDownload.getCurrentStateChangingOperation();
			prioritizePendingArticles((SectionDownload) currentSectionOp);
		}
	}

	@Override
	protected boolean shouldDownloadSection(Section section) {
		// Installed sections are skipped, so a resumed download fetches only what is missing.
		return !section.isInstalled();
	}

	@Override
	protected void downloadSection(Section section) {
		Operation op = _operationFactory.createSectionDownload(section);
		// The section is watched before start, so the priority-done handler is attached before the
		// download can dispatch it.
		watchOperation(section);

		try {
			op.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	@Override
	protected void watchOperation(Section section) {
		super.watchOperation(section);

		Operation currentStateChangingOperation = section.getCurrentStateChangingOperation();
		if (currentStateChangingOperation instanceof SectionDownload) {
			SectionDownload sectionDownload = (SectionDownload) currentStateChangingOperation;

			final Signal<Void> prioritySignal = sectionDownload.getPriorityDownloadDoneSignal();
			prioritySignal.addOnce(_priorityDownloadDoneSignalHandler);
		}
	}

	@Override
	protected void onSectionDownloadDone(final Operation<BaseSectionDownload.Progress> o) {

	}

	/**
	 * Articles are reprioritized in queue order, so the most recent request goes last and becomes
	 * _lastPrioratized. The queue is cleared even when so is null, which drops pending requests.
	 */
	private void prioritizePendingArticles(SectionDownload so) {
		synchronized (_pendingPrioritizedArticleQueue) {
			if (!_pendingPrioritizedArticleQueue.isEmpty() && so != null) {
				// Prioritize any leftover articles which needed prioritizing before download started
				for (Article article : _pendingPrioritizedArticleQueue) {
					so.reprioritizeArticle(article);
				}
				_lastPrioratized = _pendingPrioritizedArticleQueue.getLast();
			}
			_pendingPrioritizedArticleQueue.clear();
		}
	}

	@Override
	protected void trackStartResume() {
		Folio folio = _getFolio();

		// No active sections and zero bytes downloaded is taken as a fresh start. Anything else
		// counts as a resume.
		if (_getActiveSections().isEmpty() && (_progress.getBytesDownloaded() == 0)) {
			// only track the start once, subsequent resume calls are tracked below

			PurchaseType downloadEntitlementType = PurchaseType.calculateDownloadEntitlementType(folio);

			// Stored on the folio so that trackComplete reports the same purchase type later.
			folio.setDownloadEntitlementType(_key, downloadEntitlementType.getViewerPurchaseTypeNotation());

			_trackerService.trackFolioDownloadStarted(
					folio.getId(), folio.getIssueId(), downloadEntitlementType, folio.getSubscriberId(),
					folio.getSubscriberType());

		} else {
			// Track resume download after pause / recoverable error
			_trackerService.trackFolioDownloadResume(folio.getId());
		}
	}

	@Override
	protected void trackComplete() {
		Folio folio = _getFolio();
		_trackerService.trackFolioDownloadCompleted(
				folio.getId(), folio.getIssueId(),
				PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()),
				folio.getSubscriberId(),
				folio.getSubscriberType());
	}

	@Override
	protected void trackFailure(Throwable t) {
		if (t instanceof MetadataRetrievalFailedException || t instanceof ManifestRetrievalFailedException) {
			// Both exception types are cast to ViewerException to read the code. Codes other than
			// the three named ones are reported as VIEWER_ERROR.
			ViewerExceptionCode errorCode = ((ViewerException) t).getErrorCode();
			if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
			} else if (errorCode == ViewerExceptionCode.INTERNAL_SERVER_ERROR ||
					errorCode == ViewerExceptionCode.PARSE_ERROR) {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
			} else {
				_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
			}
		} else {
			_trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
		}
	}

	@Override
	protected void trackCancel() {
		// Don't track a cancelled action if the download hasn't been started.
		if (!_getActiveSections().isEmpty() || (_progress.getBytesDownloaded() > 0)) {
			_trackerService.trackFolioDownloadCancelled(_getFolio());
		}
	}

	@Override
	protected void trackRecoverableError(Throwable cause) {
		// Stays null for causes other than the two exception types below. firstNonNull then
		// reports VIEWER_ERROR.
		AnalyticsFolioDownloadErrorType errorType = null;
		if (cause instanceof SectionDownloadException) {
			SectionDownloadException sdEx = (SectionDownloadException) cause;
			switch (sdEx.getErrorCode()) {
				case NETWORK_UNAVAILABLE:
					errorType = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
					break;
				case FULFILLMENT_ERROR:
					errorType = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
					break;
				case SD_FILESYSTEM_ERROR:
				case NO_FREE_DISK_SPACE:
					errorType = AnalyticsFolioDownloadErrorType.DISK_ERROR;
					break;
				case UNKNOWN_ERROR:
				default:
					errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
			}
		} else if (cause instanceof FolioDownloadException) {
			FolioDownloadException fdEx = (FolioDownloadException) cause;
			if (fdEx.getErrorCode() != ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED) {
				// only a not accepted download completion is tracked here
				return;
			} else {
				errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
			}
		}
		_trackerService.trackFolioDownloadRecoverableError(getFolio(), MoreObjects.firstNonNull(errorType, AnalyticsFolioDownloadErrorType.VIEWER_ERROR));
	}

	@Override
	protected void trackPaused() {
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
	}
	
	@Override
	protected void trackPausedByAnotherDownload() {
		_trackerService.trackFolioDownloadPause(_getFolio(), AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
	}

}
