package au.com.nordario.digital.virginaust.analytics;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.model.Article;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Tracks what the reader sees of one article's scrolling HTML content: each screen-high page as a content view the
 * first time it is in view, and the end of the article once its bottom is.
 */
public class AnalyticsFolioController
{
	@Inject
	TrackerService _trackerService;

	private final Article _article;
	private final Set<Integer> _viewedPages = new HashSet<Integer>();
	private int _contentHeight = 0;
	private int _canvasHeight = 0;
	private boolean _endReached = false;

	public AnalyticsFolioController(Article article)
	{
		_article = article;
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * The content is laid out: the top page is in view.
	 */
	public synchronized void htmlContentHeightUpdated(int contentHeight, int canvasHeight)
	{
		_contentHeight = contentHeight;
		_canvasHeight = canvasHeight;
		markPageViewedForHtmlContent(0);
	}

	/**
	 * The content is scrolled so that viewportTop is at the top of the view; the page filling most of it counts.
	 */
	public synchronized void markPageViewedForHtmlContent(int viewportTop)
	{
		if (_canvasHeight <= 0)
		{
			return;
		}
		int page = (viewportTop + _canvasHeight / 2) / _canvasHeight;
		// The top page is the article's own content view, tracked when the article came into view.
		if (_viewedPages.add(page) && page > 0)
		{
			_trackerService.trackFolioContentView(_article.getIndex(), page);
		}
		if (!_endReached && viewportTop + _canvasHeight >= _contentHeight)
		{
			_endReached = true;
			_trackerService.trackFolioArticleEndReached(_article.getIndex(), page);
		}
	}
}
