package au.com.nordario.digital.virginaust.folioview.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import au.com.nordario.digital.virginaust.InAppBrowserActivity;
import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.library.FolioOpenController;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.UriUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves the reader: to an article or a page of one, along navto: and goto: links, back through the
 * reading-position history, to other URIs and to the library. Positions are set on the model; the
 * folio view follows the model.
 * <p>
 * Link forms: navto://articleId[#page] (0-based page) or navto://articleId#anchor (a named anchor
 * of an HTML article); goto://folioId[/articleId], where folioId may also be the product id.
 */
@Singleton
public class NavigationController
{
	public enum SetFolioPositionOptions
	{
		/** The article opens on its first page */
		RESET_ARTICLE_POSITION,
		/** The article opens where its scroll position is */
		KEEP_ARTICLE_POSITION
	}

	public enum ArticleBoundary
	{
		FIRST,
		LAST
	}

	@Inject ViewControllerFactory _controllerFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject LibraryModel _libraryModel;
	@Inject FolioOpenController _folioOpenController;
	@Inject ExternalIntentHandler _externalIntentHandler;

	private Folio _folio = null;
	private FolioBackStackManager _backStackManager = null;
	private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
	private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

	// Signals hold their handlers weakly, so these are kept in fields
	private final Signal.Handler<Void> _newPositionSavedForwarder = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void arg)
		{
			_newPositionSavedSignal.dispatch(null);
		}
	};

	private final Signal.Handler<Void> _navigatedBackForwarder = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void arg)
		{
			_navigatedBackSignal.dispatch(null);
		}
	};

	@Inject
	public NavigationController(SignalFactory signalFactory)
	{
		_newPositionSavedSignal = signalFactory.createSignal();
		_navigatedBackSignal = signalFactory.createSignal();
	}

	/**
	 * Starts a new reading-position history for the folio.
	 */
	public synchronized void setCurrentFolio(Folio folio)
	{
		if (_backStackManager != null)
		{
			_backStackManager.getNewPositionSavedSignal().remove(_newPositionSavedForwarder);
			_backStackManager.getNavigatedBackSignal().remove(_navigatedBackForwarder);
			_backStackManager = null;
		}
		_folio = folio;
		if (folio != null)
		{
			_backStackManager = _controllerFactory.createBackStackManager(folio);
			_backStackManager.getNewPositionSavedSignal().add(_newPositionSavedForwarder);
			_backStackManager.getNavigatedBackSignal().add(_navigatedBackForwarder);
		}
	}

	public Signal<Void> getNewPositionSavedSignal()
	{
		return _newPositionSavedSignal;
	}

	public Signal<Void> getNavigatedBackSignal()
	{
		return _navigatedBackSignal;
	}

	public synchronized boolean canGoToPreviousReadingPosition()
	{
		return _backStackManager != null && _backStackManager.canGoToPreviousReadingPosition();
	}

	public void goToLastSavedPosition()
	{
		final FolioBackStackManager backStackManager;
		synchronized (this)
		{
			backStackManager = _backStackManager;
		}
		if (backStackManager != null)
		{
			backStackManager.goBackToLastSavedLocation();
		}
	}

	/**
	 * Leaves the reader for the library.
	 */
	public void gotoLibrary()
	{
		final Activity activity = MainApplication.getCurrentActivity();
		if (activity == null)
		{
			DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Cannot go to the library because the currentActivity is null");
			return;
		}
		final Intent intent = new Intent(activity, LibraryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Moves the folio to the article.
	 */
	public void setFolioPosition(Article article, SetFolioPositionOptions options)
	{
		final Folio folio = article.getFolio();
		final int index = folio.getArticles().indexOf(article);
		if (index < 0)
		{
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Article %s is not in its folio", article.getId());
			return;
		}
		if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION)
		{
			final boolean startAtEnd = folio.isRightBinding()
					&& _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;
			setArticlePosition(article, startAtEnd ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
		}
		final int width = _folioViewUtils.getCurrentFolioDimensions(folio).width;
		folio.setScrollPosition(new ScrollPosition(index * width, index, index, index), this, true);
	}

	public void setArticlePosition(Article article, ArticleBoundary boundary)
	{
		setArticlePage(article, boundary == ArticleBoundary.FIRST ? 0 : _folioViewUtils.getCurrentArticleNumberOfPages(article) - 1);
	}

	private void setArticlePage(Article article, int page)
	{
		final int pages = _folioViewUtils.getCurrentArticleNumberOfPages(article);
		final int safePage = Math.max(0, pages > 0 ? Math.min(page, pages - 1) : 0);
		final Dimension dimension = _folioViewUtils.getCurrentArticleDimensions(article);
		final int pageSize = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL ? dimension.width : dimension.height;
		article.setScrollPosition(new ScrollPosition(safePage * pageSize, safePage, safePage, safePage), this, true);
	}

	/**
	 * Follows a navto: link within the current folio.
	 */
	public void handleNavToUri(Uri uri)
	{
		final Folio folio;
		synchronized (this)
		{
			folio = _folio;
		}
		final Article article = folio == null ? null : findArticle(folio, stripSlashes(uri.getSchemeSpecificPart()));
		if (article == null)
		{
			DpsLog.w(DpsLogCategory.HYPERLINKS, "No article for link %s", uri);
			return;
		}

		final String fragment = uri.getFragment();
		if (fragment != null && fragment.matches("\\d+"))
		{
			setArticlePage(article, Integer.parseInt(fragment));
			setFolioPosition(article, SetFolioPositionOptions.KEEP_ARTICLE_POSITION);
		}
		else
		{
			if (fragment != null && !fragment.isEmpty())
			{
				article.setNamedAnchor(fragment);
			}
			setFolioPosition(article, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		}
	}

	/**
	 * Follows a goto: link to a folio of the library, and to one of its articles.
	 */
	public void handleGoToUri(Uri uri)
	{
		final String[] parts = stripSlashes(uri.getSchemeSpecificPart()).split("/", 2);
		Folio target = _libraryModel.getFolios().get(parts[0]);
		if (target == null)
		{
			for (Folio folio : _libraryModel.getFolios().values())
			{
				if (parts[0].equals(folio.getProductId()))
				{
					target = folio;
					break;
				}
			}
		}
		if (target == null || !target.isViewable())
		{
			DpsLog.w(DpsLogCategory.HYPERLINKS, "No viewable folio for link %s", uri);
			return;
		}

		final Article article = parts.length > 1 ? findArticle(target, parts[1]) : null;
		if (article != null && target != _folio)
		{
			// Another folio's articles are not parsed yet: it opens on the article, at its start
			article.setScrollPosition(ScrollPosition.BEGINNING, this, true);
			setFolioPosition(article, SetFolioPositionOptions.KEEP_ARTICLE_POSITION);
		}
		else if (article != null)
		{
			setFolioPosition(article, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		}
		if (target != _folio)
		{
			_folioOpenController.openFolio(target);
		}
	}

	/**
	 * Opens any other URI: in the in-app browser when asked and it is a web or file URI, otherwise
	 * in whatever activity takes it.
	 */
	public void handleUri(Uri uri, boolean openInApp)
	{
		final Activity activity = MainApplication.getCurrentActivity();
		if (openInApp && activity != null && (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri)))
		{
			final Intent intent = new Intent(activity, InAppBrowserActivity.class);
			intent.putExtra("url", uri.toString());
			activity.startActivity(intent);
		}
		else
		{
			_externalIntentHandler.handleUri(uri);
		}
	}

	private static String stripSlashes(String path)
	{
		String result = path == null ? "" : path;
		while (result.startsWith("/"))
		{
			result = result.substring(1);
		}
		while (result.endsWith("/"))
		{
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private static Article findArticle(Folio folio, String articleId)
	{
		for (Article article : folio.getArticles())
		{
			if (articleId.equals(article.getId()))
			{
				return article;
			}
		}
		return null;
	}
}
