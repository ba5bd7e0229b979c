package au.com.nordario.digital.virginaust.folioview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.AnalyticsFolioController;
import au.com.nordario.digital.virginaust.content.ContentFactory;
import au.com.nordario.digital.virginaust.content.ContentReadyHandler;
import au.com.nordario.digital.virginaust.content.HtmlAssetView;
import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.IScalableContent;
import au.com.nordario.digital.virginaust.content.MemoryManager;
import au.com.nordario.digital.virginaust.content.OnImmediateScreenChangeListener;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.content.overlays.IOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.OverlayFactory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.folioview.view.ScrollView2D;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * The content of one article: its tiles laid end to end, vertically or horizontally by its layout
 * policy, with the overlays on top, in a scroll view paged by the article's pages. It keeps the
 * article's scroll position and the page on show in step, moves each content through its lifecycle
 * as the folio view assigns window locations to pages, focuses the content of the settled page and
 * shows a page's overlays once its tiles are ready. Pages that are not HTML zoom.
 */
public class ArticleContentViewController
{
	private static final float MAX_ZOOM = 3f;

	@Inject ContentFactory _contentFactory;
	@Inject OverlayFactory _overlayFactory;
	@Inject ViewFactory _viewFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;

	private final Article _article;
	private final Context _context;
	private final ScrollView2D _scrollView;
	private final FrameLayout _container;
	private final int _pageWidth;
	private final int _pageHeight;

	private List<Tile> _tiles;
	private boolean _horizontal;
	private Dimension _articleDimension;
	private int _pageCount = 1;
	private int _currentPage = 0;
	private int _distanceFromFocusArticle;
	private boolean _visibleToUser;
	private int _focusedPage = -1;
	private boolean _enabled = true;
	private float _contentZoom = 1f;

	/** Every content, with the range of pages it lies on */
	private final List<IContent> _contents = new ArrayList<IContent>();
	private final List<int[]> _contentPages = new ArrayList<int[]>();
	private final List<List<IContent>> _pageOverlays = new ArrayList<List<IContent>>();
	private final List<ContentReadyHandler> _readyHandlers = new ArrayList<ContentReadyHandler>();

	/** Lifecycle state of each content, and the state being worked out in the current update */
	private final List<IContentLifecycle.LifecycleState> _states = new ArrayList<IContentLifecycle.LifecycleState>();
	private final List<IContentLifecycle.LifecycleState> _newStates = new ArrayList<IContentLifecycle.LifecycleState>();
	private final List<WindowLocation> _newLocations = new ArrayList<WindowLocation>();
	/** The page each window location covers in the current update, or -1 */
	private final int[] _locationPages = new int[WindowLocation.values().length];

	private final ContentReadyHandler.ContentReadyListener _pageReadyListener = new ContentReadyHandler.ContentReadyListener()
	{
		@Override
		public void onShowContent(Object key)
		{
			for (IContent overlay : _pageOverlays.get((Integer) key))
			{
				overlay.getLifecycleDelegate().removeVisibilityBlocker(ArticleContentViewController.this);
			}
		}

		@Override
		public void onHideContent(Object key)
		{
			for (IContent overlay : _pageOverlays.get((Integer) key))
			{
				overlay.getLifecycleDelegate().addVisibilityBlocker(ArticleContentViewController.this);
			}
		}
	};

	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _articlePositionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
	{
		@Override
		public void onDispatch(final ChangeSignalMessage<ScrollPosition> message)
		{
			if (message.getSender() != ArticleContentViewController.this)
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showPage(message.getNewValue().getFocusIndex());
					}
				});
			}
		}
	};

	private final ScrollView2D.OnScrollListener _scrollListener = new ScrollView2D.OnScrollListener()
	{
		@Override
		public void onScrollChanged(ScrollView2D view)
		{
		}

		@Override
		public void onScrollSettled(ScrollView2D view)
		{
			updateScale();
			final int page = clampPage(_horizontal ? view.getCurrentPageX() : view.getCurrentPageY());
			if (page != _currentPage)
			{
				_currentPage = page;
				final int pageSize = _horizontal ? _articleDimension.width : _articleDimension.height;
				_article.setScrollPosition(new ScrollPosition(page * pageSize, page, page, page), ArticleContentViewController.this, true);
				updateFocus();
				_memoryManager.onLifecycleWindowsInvalidated();
			}
		}
	};

	/**
	 * @param scale the scale of the folio on screen
	 * @param folioDimension the folio's size; a page fills it at the scale
	 */
	ArticleContentViewController(Article article, Context context, int distanceFromFocusArticle, boolean visibleToUser,
	                             float scale, Dimension folioDimension)
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_context = context;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;
		_pageWidth = Math.round(folioDimension.width * scale);
		_pageHeight = Math.round(folioDimension.height * scale);

		_container = new FrameLayout(context);
		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.addView(_container);

		buildContent();
		_scrollView.setOnScrollListener(_scrollListener);
		_article.getScrollPositionChangedSignal().add(_articlePositionHandler);
	}

	public View getView()
	{
		return _scrollView;
	}

	/**
	 * Lays out the tiles and overlays of the article's current orientation.
	 */
	private void buildContent()
	{
		_tiles = _folioViewUtils.getCurrentArticleTiles(_article);
		_horizontal = _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
		_articleDimension = _folioViewUtils.getCurrentArticleDimensions(_article);
		final float contentScale = (float) _pageWidth / _articleDimension.width;
		final int pageSize = _horizontal ? _pageWidth : _pageHeight;

		// Tiles end to end
		final List<IContent> tileContents = new ArrayList<IContent>();
		final List<Rect> tileRects = new ArrayList<Rect>();
		int offset = 0;
		for (Tile tile : _tiles)
		{
			final Dimension size = tile.content != null ? tile.content.size : null;
			final int width = size != null ? Math.round(size.width * contentScale) : _pageWidth;
			final int height = size != null ? Math.round(size.height * contentScale) : _pageHeight;
			final Rect rect = _horizontal ? new Rect(offset, 0, offset + width, height) : new Rect(0, offset, width, offset + height);
			offset += _horizontal ? width : height;

			final IContent content = _contentFactory.contentForTile(_article, tile, _context);
			if (content instanceof HtmlAssetView && !_horizontal)
			{
				// Reading progress through HTML that scrolls down is tracked
				((HtmlAssetView) content).setAnalyticsContentTracker(new AnalyticsFolioController(_article), true);
			}
			if (content != null)
			{
				tileContents.add(content);
				tileRects.add(rect);
			}
		}
		final int declaredPages = _folioViewUtils.getCurrentArticleNumberOfPages(_article);
		_pageCount = Math.max(1, Math.max(declaredPages, (int) Math.ceil(offset / (double) pageSize - 0.01)));
		final int length = Math.max(offset, _pageCount * pageSize);

		for (int page = 0; page < _pageCount; page++)
		{
			_pageOverlays.add(new ArrayList<IContent>());
		}
		for (int i = 0; i < tileContents.size(); i++)
		{
			final Rect rect = tileRects.get(i);
			final int start = _horizontal ? rect.left : rect.top;
			final int end = _horizontal ? rect.right : rect.bottom;
			addContent(tileContents.get(i), rect, clampPage(start / pageSize), clampPage((end - 1) / pageSize));
		}

		// Overlays on top, on the page where they start; shown once that page's tiles are ready
		final Orientation orientation = _folioViewUtils.getArticleOrientation(_article);
		for (Tile tile : _tiles)
		{
			for (Overlay overlay : tile.overlays)
			{
				final Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
				final IOverlayView overlayView = bounds == null ? null
						: _overlayFactory.contentForOverlay(_context, _article, overlay, null, orientation);
				if (overlayView != null)
				{
					final Rect rect = new Rect(Math.round(bounds.left * contentScale), Math.round(bounds.top * contentScale),
							Math.round(bounds.right * contentScale), Math.round(bounds.bottom * contentScale));
					final int page = clampPage((_horizontal ? rect.left : rect.top) / pageSize);
					overlayView.getLifecycleDelegate().addVisibilityBlocker(this);
					_pageOverlays.get(page).add(overlayView);
					addContent(overlayView, rect, page, page);
				}
			}
		}

		for (int page = 0; page < _pageCount; page++)
		{
			final List<IContent> pageTiles = new ArrayList<IContent>();
			for (int i = 0; i < tileContents.size(); i++)
			{
				if (_contentPages.get(i)[0] <= page && page <= _contentPages.get(i)[1])
				{
					pageTiles.add(tileContents.get(i));
				}
			}
			_readyHandlers.add(new ContentReadyHandler(page, pageTiles, _pageReadyListener, IContentLifecycle.ReadyState.PARTIAL, _threadUtils));
		}

		_container.setLayoutParams(new ViewGroup.LayoutParams(_horizontal ? length : _pageWidth, _horizontal ? _pageHeight : length));
		// Printed pages zoom; HTML scales itself
		_scrollView.setScalingEnabled(!_folioViewUtils.isCurrentArticleHTML(_article));
		_scrollView.setScalingLimits(1f, MAX_ZOOM, 1f, true);
		final boolean smooth = _folioViewUtils.isCurrentArticleSmoothscrolling(_article);
		_scrollView.setDimensionsOfScrollableContent(smooth ? ScrollView2D.SnappingType.NONE : ScrollView2D.SnappingType.PAGE,
				_pageWidth, _horizontal ? (float) length / _pageWidth : 1f, _pageHeight, _horizontal ? 1f : (float) length / _pageHeight);

		_currentPage = -1;
		showPage(_article.getScrollPosition().getFocusIndex());
	}

	private void addContent(IContent content, Rect rect, int firstPage, int lastPage)
	{
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		_container.addView(content.getView(), params);
		_contents.add(content);
		_contentPages.add(new int[] { firstPage, lastPage });
		_states.add(IContentLifecycle.LifecycleState.OUTSIDE);
		_newStates.add(IContentLifecycle.LifecycleState.OUTSIDE);
		_newLocations.add(null);
	}

	private int clampPage(int page)
	{
		return Math.max(0, Math.min(page, _pageCount - 1));
	}

	/**
	 * Shows the page at once, without changing the article's scroll position.
	 */
	private void showPage(int page)
	{
		final int safePage = clampPage(page);
		if (safePage != _currentPage)
		{
			_currentPage = safePage;
			_scrollView.scrollToPage(_horizontal ? safePage : 0, _horizontal ? 0 : safePage, false);
			updateFocus();
			_memoryManager.onLifecycleWindowsInvalidated();
		}
	}

	/**
	 * The content of the settled page of the article in focus has focus. A named anchor waiting on
	 * the article is shown then.
	 */
	private void updateFocus()
	{
		final int focusedPage = _enabled && _distanceFromFocusArticle == 0 && _visibleToUser ? _currentPage : -1;
		if (focusedPage != _focusedPage)
		{
			for (int i = 0; i < _contents.size(); i++)
			{
				final int[] pages = _contentPages.get(i);
				final boolean wasFocused = pages[0] <= _focusedPage && _focusedPage <= pages[1];
				final boolean isFocused = pages[0] <= focusedPage && focusedPage <= pages[1];
				if (wasFocused && !isFocused)
				{
					_contents.get(i).getLifecycleDelegate().onUnfocus();
				}
				else if (isFocused && !wasFocused)
				{
					_contents.get(i).getLifecycleDelegate().onFocus();
				}
			}
			_focusedPage = focusedPage;
		}

		if (focusedPage >= 0)
		{
			final String anchor = _article.getAndResetNamedAnchor();
			if (anchor != null)
			{
				for (IContent content : _contents)
				{
					if (content instanceof HtmlAssetView)
					{
						((HtmlAssetView) content).navToNamedAnchor(anchor);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the content when the article's tiles have changed; without tiles there is none.
	 */
	void updateContent()
	{
		final List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(_article);
		if (tiles != _tiles)
		{
			removeContent();
			for (IContent content : _contents)
			{
				if (content instanceof HtmlAssetView)
				{
					((HtmlAssetView) content).detachAnalyticsContentTracker();
				}
			}
			_container.removeAllViews();
			_contents.clear();
			_contentPages.clear();
			_pageOverlays.clear();
			_readyHandlers.clear();
			_states.clear();
			_newStates.clear();
			_newLocations.clear();
			_focusedPage = -1;
			_tiles = null;
			if (tiles != null)
			{
				buildContent();
			}
		}
	}

	private void removeContent()
	{
		final int focusedPage = _focusedPage;
		for (int i = 0; i < _contents.size(); i++)
		{
			final IContentLifecycle delegate = _contents.get(i).getLifecycleDelegate();
			final int[] pages = _contentPages.get(i);
			if (pages[0] <= focusedPage && focusedPage <= pages[1])
			{
				delegate.onUnfocus();
			}
			if (_states.get(i) != IContentLifecycle.LifecycleState.OUTSIDE)
			{
				delegate.onExitFar();
				_states.set(i, IContentLifecycle.LifecycleState.OUTSIDE);
			}
		}
		_focusedPage = -1;
		for (ContentReadyHandler handler : _readyHandlers)
		{
			handler.setEnabled(false);
		}
	}

	void removeContentAndDisableController()
	{
		_enabled = false;
		_article.getScrollPositionChangedSignal().remove(_articlePositionHandler);
		removeContent();
	}

	void enableController()
	{
		if (!_enabled)
		{
			_enabled = true;
			_article.getScrollPositionChangedSignal().add(_articlePositionHandler);
			for (ContentReadyHandler handler : _readyHandlers)
			{
				handler.setEnabled(true);
			}
			updateFocus();
			_memoryManager.onLifecycleWindowsInvalidated();
		}
	}

	void setDistanceFromFocusArticle(int value, boolean visibleToUser)
	{
		_distanceFromFocusArticle = value;
		_visibleToUser = visibleToUser;
		updateFocus();
	}

	void setImmediateVisibility(boolean visible)
	{
		for (int i = 0; i < _contents.size(); i++)
		{
			final int[] pages = _contentPages.get(i);
			if (pages[0] <= _currentPage && _currentPage <= pages[1] && _contents.get(i) instanceof OnImmediateScreenChangeListener)
			{
				final OnImmediateScreenChangeListener listener = (OnImmediateScreenChangeListener) _contents.get(i);
				if (visible)
				{
					listener.onImmediateScreenEnter();
				}
				else
				{
					listener.onImmediateScreenExit();
				}
			}
		}
	}

	void onLifecycleUpdateStarting()
	{
		Arrays.fill(_locationPages, -1);
		for (int i = 0; i < _newStates.size(); i++)
		{
			_newStates.set(i, IContentLifecycle.LifecycleState.OUTSIDE);
			_newLocations.set(i, null);
		}
	}

	/**
	 * Takes from the window the locations the article's pages cover around the current page, and
	 * notes which page each covers.
	 */
	void updateWindowSize(WindowSize windowSize)
	{
		final WindowLocation centre = windowSize.getCenterLocation();
		final int[] slice = new int[2];
		if (_horizontal)
		{
			windowSize.unconsumeAroundHorizontalSlice(slice, _currentPage, 0, _pageCount - 1);
		}
		else
		{
			windowSize.unconsumeAroundVerticalSlice(slice, _currentPage, 0, _pageCount - 1);
		}
		for (WindowLocation location : WindowLocation.values())
		{
			if (windowSize.get(location))
			{
				_locationPages[location.ordinal()] = _horizontal
						? _currentPage + location.getDistanceFromInView() - centre.getDistanceFromInView()
						: centre == WindowLocation.IN_VIEW ? _currentPage + location.getDistanceFromInView() : _currentPage;
			}
		}
	}

	/**
	 * @return false once the memory estimate of the location's page goes past the budget
	 */
	boolean addMemoryEstimate(WindowLocation location)
	{
		final int page = _locationPages[location.ordinal()];
		int estimate = 0;
		for (int i = 0; i < _contents.size(); i++)
		{
			final int[] pages = _contentPages.get(i);
			if (pages[0] <= page && page <= pages[1])
			{
				estimate += _contents.get(i).getMemoryEstimate(location.getLifecycleState());
			}
		}
		return _memoryManager.addMemoryEstimate(estimate);
	}

	/**
	 * Gives the content of the location's page the state; a content on several pages keeps the
	 * nearest state. A null location ends the update: the states are applied, and content on no
	 * location leaves the window.
	 */
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state)
	{
		if (location != null)
		{
			final int page = _locationPages[location.ordinal()];
			for (int i = 0; i < _contents.size(); i++)
			{
				final int[] pages = _contentPages.get(i);
				if (pages[0] <= page && page <= pages[1] && state.ordinal() < _newStates.get(i).ordinal())
				{
					_newStates.set(i, state);
					_newLocations.set(i, location);
				}
			}
			return;
		}

		if (!_enabled)
		{
			return;
		}
		for (int i = 0; i < _contents.size(); i++)
		{
			final IContentLifecycle.LifecycleState newState = _newStates.get(i);
			if (newState == _states.get(i))
			{
				continue;
			}
			final IContentLifecycle delegate = _contents.get(i).getLifecycleDelegate();
			final WindowLocation newLocation = _newLocations.get(i);
			switch (newState)
			{
				case IN_VIEW:
					delegate.onInView();
					break;
				case NEAR:
					delegate.onNear(newLocation.getDistanceFromInView(), newLocation);
					break;
				case FAR:
					delegate.onFar(newLocation.getDistanceFromInView(), newLocation);
					break;
				default:
					delegate.onExitFar();
					break;
			}
			_states.set(i, newState);
		}
	}

	void setContentScaleToDefault()
	{
		if (_contentZoom != 1f)
		{
			_scrollView.setScaleToDefault();
			updateScale();
		}
	}

	/**
	 * Tells the scalable content the zoom and the part of the article on show, in unzoomed
	 * coordinates, so zoomed content can render that part sharply.
	 */
	private void updateScale()
	{
		final float zoom = _scrollView.getScale();
		if (zoom == 1f && _contentZoom == 1f)
		{
			return;
		}
		final Rect viewport = new Rect(Math.round(_scrollView.getScrollX() / zoom), Math.round(_scrollView.getScrollY() / zoom),
				Math.round((_scrollView.getScrollX() + _scrollView.getWidth()) / zoom),
				Math.round((_scrollView.getScrollY() + _scrollView.getHeight()) / zoom));
		for (IContent content : _contents)
		{
			if (content instanceof IScalableContent)
			{
				((IScalableContent) content).setScalingFactor(zoom, zoom, viewport, false);
				((IScalableContent) content).setViewportWhenScaled(viewport, true);
			}
		}
		_contentZoom = zoom;
	}
}
