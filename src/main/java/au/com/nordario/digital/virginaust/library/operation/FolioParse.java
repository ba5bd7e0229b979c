package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

/**
 * Indexes content for a {@link Folio}.
 * 
 * This is an {@link Operation} which parses through each {@link Article} of an
 * installed {@link Folio} and indexes each {@link Article}'s assets by running
 * an {@link ArticleParse}.
 * 
 * The articles are sorted around the current article index when the work
 * starts. When the folio's scroll position changes, the remaining articles
 * are re-sorted around the new focus index.
 */
public class FolioParse extends Operation<FolioParse.Progress> {

	/**
	 * Operation factory
	 */
	@Inject
	OperationFactory _operationFactory;

	/**
	 * Lock which controls the access to {@link #_articleQueue}.
	 */
	private final Object _lock = new Object();
	
	private boolean _needToReprioritize = false;

	/**
	 * List of {@link Article}s which have not yet been indexed.
	 */
	PriorityBlockingQueue<Article> _articleQueue = null;
	
	/**
	 * Set of {@link Article}s that need to be installed before parsing
	 */
	private Set<Article> _needToBeInstalled = Collections.synchronizedSet(new HashSet<Article>());

	/**
	 * Currently viewed {@link Article}'s index in {@link Folio}.
	 */
	private volatile int _currentArticleIndex;

	/**
	 * {@link Folio} being indexed.
	 */
	private final Folio _folio;

	/**
	 * Set up the parse.
	 * 
	 * @param folio
	 *            Folio to index
	 * @param currentArticleIndex
	 *            article index of beginning of parse (where to put emphasis for
	 *            processing)
	 */
	public FolioParse(Folio folio, int currentArticleIndex) {
		super(false);

		_isPausable = false;
		this._isCancelable = true;
		this._isDeterminate = true;
		this._folio = folio;
		this._currentArticleIndex = currentArticleIndex;
		this.setOwner(this._folio);
	}

	/**
	 * Get the id of the folio being parsed.
	 * 
	 * @return the folio id
	 */
	public String getFolioId() {
		return _folio.getId();
	}

	/**
	 * Parses all the articles.
	 */
	@Override
	public void doWork() throws Throwable {
		boolean isRightToLeft = _folio.isRightBinding();

		// build the prioritized article list
		synchronized (_lock) {
			_articleQueue = buildPrioritizedArticleList(_folio.getArticles(), _currentArticleIndex, isRightToLeft);
		}

		// if no list, we're done
		if (_articleQueue == null) {
			DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting.");
			return;
		}

		try {
			_folio.getScrollPositionChangedSignal().add(_folioChangeHandler);

			// while we still have articles to index...
			Article articleToParse = null;

			DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Starting parse of %d articles, current article index = %d", _articleQueue.size(), _currentArticleIndex);
			
			// have we waited for an article at least once?
			boolean justWaited = false;

			while (true) {
				
				// are we done yet?
				if (_articleQueue.isEmpty() && _needToBeInstalled.isEmpty()) {
					break;
				}
				
				// check for interruption (cancel or suspend)
				checkForInterruption(true);

				synchronized (_lock) {
					
					if (_needToReprioritize) {
						_needToReprioritize = false;
						
						// after a wait, or with at most one article in the queue, skip re-sorting and loop around
						if (justWaited || _articleQueue.size() <= 1) {
							justWaited = false;
							continue;
						}

						DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Reprioritizing parse of %d articles, current article index = %d", _articleQueue.size(),
								_currentArticleIndex);
						_articleQueue = reprioritizeArticleList(_articleQueue, _currentArticleIndex,	isRightToLeft);
					}
				}

				// get next article to parse
				articleToParse = _articleQueue.poll();

				// if none....
				if (articleToParse == null) {
					synchronized (_lock) {

						// stall until one is added
						while (_articleQueue.size() == 0 && this.getState().equals(OperationState.ACTIVE)) {
							_lock.wait();
						}
						
						// loop back around
						justWaited = true;
						continue;
					}
				}

				// if article already processed, loop around
				if (articleToParse.isArticleManifestLoaded()) {
					continue;
				}

				// if article is installed, go ahead and parse
				if (articleToParse.isInstalled() && articleToParse.isNewStateChangingOperationAllowed()) {
					parseArticle(articleToParse);
					continue;
				}

				// listen for the article to become installed
				addSignalHandler(articleToParse);

				// check for race condition
				if (articleToParse.isInstalled() && articleToParse.isNewStateChangingOperationAllowed()) {

					removeSignalHandler(articleToParse);
					parseArticle(articleToParse);
					continue;

				}

			} // end processing loop

		} catch (Throwable t) {
			if (t instanceof CancellationException) {
				DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancelled.");
			} else if (t instanceof SuspensionException) {
				DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended.");
			}
			throw t;
		} finally {
			// remove our handler
			_folio.getScrollPositionChangedSignal().remove(_folioChangeHandler);

			// remove all change listeners for articles we were waiting on
			synchronized (_lock) {
				for (Article needToBeInstalledArticle : _needToBeInstalled) {
					needToBeInstalledArticle.getChangedSignal().remove(_changeHandler);
				}
				_needToBeInstalled.clear();
			}
		}

		DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done.");
	}

	/**
	 * Cancel the current Operation.
	 * 
	 * @return True is operation could be cancelled
	 */
	@Override
	public boolean cancel() {
		if (super.cancel()) {
			synchronized (_lock) {
				// notify our waiting thread
				_lock.notify();
			}

			return true;
		}

		return false;
	}

	/**
	 * Suspend parsing.
	 * 
	 * @return True if suspend request was handled
	 */
	@Override
	public boolean suspend() {
		if (super.suspend()) {
			synchronized (_lock) {
				// notify our waiting thread
				_lock.notify();
			}

			return true;
		}

		return false;
	}

	/**
	 * Parses an {@link Article} into managed assets.
	 * 
	 * @param articleToParse
	 *            Article to parse.
	 * @throws Throwable
	 *             arbitrary throwable surfacing from {@link ArticleParse}
	 */
	private void parseArticle(Article articleToParse) throws Throwable {
		DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)", articleToParse.getIndex(), articleToParse.getId());

		ArticleParse op = _operationFactory.createArticleParse(articleToParse, _folio.isRightBinding());

		op.run();

		Throwable t = op.getThrowable();
		if (t != null) {
			throw t;
		}

		if (this._folio.getSupportedOrientations() != articleToParse.getOrientations()) {
			throw new IllegalStateException("Folio contains articles that do not support all of the folio's orientations!");
		}

		// now that the parse is complete, report progress
		FolioParse.Progress progress = new FolioParse.Progress(articleToParse);
		this.updateProgress(progress);
	}

	/**
	 * Adds our handler to the article change signal and remembers the article
	 * as waiting to be installed.
	 * 
	 * @param articleToParse
	 *            Article we want installed and parsed
	 */
	private void addSignalHandler(Article articleToParse) {
		_needToBeInstalled.add(articleToParse);
		articleToParse.getChangedSignal().add(_changeHandler);
	}

	/**
	 * Removes our handler from the article change signal and forgets the
	 * article as waiting to be installed.
	 * 
	 * @param articleToParse
	 *            Article we want installed and parsed
	 */
	private void removeSignalHandler(Article articleToParse) {
		_needToBeInstalled.remove(articleToParse);
		articleToParse.getChangedSignal().remove(_changeHandler);
	}

	/**
	 * Build a prioritized list of articles (by index). This list gives most
	 * important Articles first - the Articles closest to the provided article
	 * index. Lower priority Articles are then tacked on the end.
	 * 
	 * @param articles
	 *            list of articles to prioritize
	 * @param initialArticleIndex
	 *            index of most important article
	 * @param isRightToLeft 
	 * 			folio's binding.
	 * @return A new queue, or null if there are no articles
	 */
	static PriorityBlockingQueue<Article> buildPrioritizedArticleList(SignalingList<Article> articles, int initialArticleIndex, boolean isRightToLeft) {

		int count = articles.size();

		// handle empty list
		if (count < 1) {
			return null;
		}

		// get a nice calculatable initial article index
		initialArticleIndex = Math.max(0, Math.min(initialArticleIndex, (count - 1)));

		// initial capacity of the queue
		int initialQueueSize = count;

		Comparator<Article> initialComparator = new WindowThenRemainderOrder(initialArticleIndex, isRightToLeft);
		PriorityBlockingQueue<Article> res = new PriorityBlockingQueue<Article>(initialQueueSize, initialComparator);

		for (int i = 0; i < count; ++i) {
			res.add(articles.get(i));
		}

		return res;
	}

	/**
	 * Re-prioritize the list of articles around the new current article.
	 * 
	 * @param currentQueue
	 *            queue to reprioritize (drained into the new queue)
	 * @param newArticleIndex
	 *            new index of most important article
	 * @param isRightToLeft 
	 * 			folio's binding.
	 * @return A new queue holding the reprioritized articles
	 */
	static PriorityBlockingQueue<Article> reprioritizeArticleList(PriorityBlockingQueue<Article> currentQueue, int newArticleIndex, boolean isRightToLeft) {

		int count = currentQueue.size();

		Comparator<Article> newComparator = new WindowThenRemainderOrder(newArticleIndex, isRightToLeft);
		PriorityBlockingQueue<Article> res = new PriorityBlockingQueue<Article>(count, newComparator);
		currentQueue.drainTo(res);
		
		return res;
	}
	
	/**
	 * Queues articles for parsing once they become installed.
	 */
	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Article>> propertyChanges) {
			for (PropertyChange<Article> propertyChange : propertyChanges) {
				// ignore changes that aren't "isInstalled"
				if (!propertyChange.getPropertyName().equals("isInstalled")) {
					continue;
				}
				
				Article changedArticle = propertyChange.getChangedObject();

				// if changed object is not yet installed, it will be later
				if (!changedArticle.isInstalled()) {
					continue;
				}

				// if for some reason there is something currently being done with the article,
				// we have to wait until then
				if (changedArticle.getCurrentStateChangingOperation() != null) {
					((PartDownload) changedArticle.getCurrentStateChangingOperation())
					.getRemovedSignal()
					.addOnce(_partDownloadDoneHandler);
				} else {
					synchronized (_lock) {
						// add to queue (gets good position), then remove signal handler, then notify
						_articleQueue.add(changedArticle);
						removeSignalHandler(changedArticle);
						_lock.notify();
					}
				}
			}
		}

	};
	
	/**
	 * Called when the article's part download is removed. If the article is
	 * installed, it is added to the priority queue and we stop listening for
	 * its other signals.
	 */
	private Signal.Handler<Operation<PartDownload.Progress>> _partDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {

		@Override
		public void onDispatch(
				Operation<PartDownload.Progress> message) {

			Article downloadedArticle = (Article) message
					.getOwner();

			// ignore the article if it still isn't installed
			if (!downloadedArticle.isInstalled()) {
				return;
			}

			synchronized (_lock) {
				// add to queue (gets good position), then remove signal
				// handler, then notify
				_articleQueue.add(downloadedArticle);
				removeSignalHandler(downloadedArticle);
				_lock.notify();
			}
		}

	};

	/**
	 * Folio page change handler
	 */
	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioChangeHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
			ScrollPosition newScrollPosition = message.getNewValue();
			int newFocusIndex = newScrollPosition.getFocusIndex();

			synchronized (_lock) {
				// did index actually change?
				if (_currentArticleIndex == newFocusIndex) {
					return;
				}

				// set new index
				_currentArticleIndex = newFocusIndex;
				_needToReprioritize = true;
			}
		}
	};

	/**
	 * Class used to order Articles given another Article index; decide which
	 * Article is more important.
	 * 
	 * The window covers 3 articles on either side of the initial article.
	 */
	private static final class WindowThenRemainderOrder implements Comparator<Article> {

		/**
		 * Index of article in viewport.
		 */
		final int _initialArticleIndex;
		
		final boolean _isRightToLeft;

		/**
		 * Create a comparator
		 * 
		 * @param initialArticleIndex
		 *            index of the currently viewed article
		 */
		WindowThenRemainderOrder(int initialArticleIndex, boolean isRightToLeft) {
			_initialArticleIndex = initialArticleIndex;
			_isRightToLeft = isRightToLeft;
		}

		/**
		 * Compare lhs to rhs for {@link PriorityBlockingQueue}.
		 * 
		 * The article at {@link #_initialArticleIndex} comes first. When the
		 * initial index is above 0, articles inside the window come before
		 * those outside it; inside the window, nearer articles on the same
		 * side come first and articles on opposite sides are ordered by the
		 * binding. Otherwise articles after the initial index come before
		 * those before it, and nearer articles on the same side come first.
		 * 
		 * @param lhs
		 *            left hand side
		 * @param rhs
		 *            right hand side
		 * @return -1 if article corresponding to {@code lhs} is higher priority,
		 *         1 otherwise
		 */
		@Override
		public int compare(Article lhs, Article rhs) {
			int lhsArticleIndex = lhs.getIndex();
			int rhsArticleIndex = rhs.getIndex();

			// given initialArticleIndex: {@link #_initialArticleIndex}, order by index distance
			final int lhsDiff = lhsArticleIndex - _initialArticleIndex;
			final int rhsDiff = rhsArticleIndex - _initialArticleIndex;

			if (lhsDiff == 0) {
				return -1;
			} else if (rhsDiff == 0) {
				return 1;
			}

			int lhsDiffAbs = Math.abs(lhsDiff);
			int rhsDiffAbs = Math.abs(rhsDiff);

			boolean isAfterIndexLHS = (lhsArticleIndex > _initialArticleIndex);
			boolean isAfterIndexRHS = (rhsArticleIndex > _initialArticleIndex);
			
			// the window only applies when the initial index is above 0
			if (_initialArticleIndex > 0) {
				boolean isLHSInsideWindow = (lhsDiffAbs <= 3);
				boolean isRHSInsideWindow = (rhsDiffAbs <= 3);
				
				if (isLHSInsideWindow) {
					if (isRHSInsideWindow) {
						// if they're both in the window, and on the same side, order them by distance, ascending
						if (isAfterIndexLHS == isAfterIndexRHS) {
							return (lhsDiffAbs < rhsDiffAbs) ? -1 : 1;
						} else {
							// if they're both in the window and on opposite sides, use the binding to determine which one is most important
							if (_isRightToLeft) {
								return isAfterIndexLHS ? 1 : -1;									
							} else {
								return isAfterIndexLHS ? -1 : 1;	
							}
							
							
						}
					} else {
						// lhs in window, rhs not -- lhs more important
						return -1;
					}
				} else {
					// lhs not in window, check if rhs is in window
					if (isRHSInsideWindow) {
						// rhs in window and lhs not -- lhs less important
						return 1;
					}
				}
				
			} 
			
			// otherwise, we aren't checking for the window
			
			// articles after the index come first
			if (isAfterIndexLHS && !isAfterIndexRHS) {
				return -1;
			} else if (!isAfterIndexLHS && isAfterIndexRHS) {
				return 1;
			}

			// both on the same side: order them by distance, ascending
			return (lhsDiffAbs < rhsDiffAbs) ? -1 : 1;
		}

	}

	/**
	 * Immutable Progress class used to progress updates for
	 * {@link FolioParse}.
	 */
	public static final class Progress {

		/**
		 * Article that was parsed.
		 */
		private Article _article;

		/**
		 * Create a Progress object with provided fields
		 * 
		 * @param article
		 *            Article being parsed
		 */
		Progress(Article article) {
			this._article = article;
		}
	}
}
