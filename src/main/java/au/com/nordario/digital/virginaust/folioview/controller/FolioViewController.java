package au.com.nordario.digital.virginaust.folioview.controller;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.content.MemoryManager;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureDetector;
import au.com.nordario.digital.virginaust.folioview.toc.TocListView;
import au.com.nordario.digital.virginaust.folioview.view.FolioDrawerLayout;
import au.com.nordario.digital.virginaust.folioview.view.ScrollView2D;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The folio view: a row of article pages, one per article, paged horizontally, in the drawer
 * layout that holds the table of contents. It keeps the folio's scroll position and the page on
 * show in step, and works out which content is in view, near, far or outside.
 */
public class FolioViewController
{
	@Inject ViewControllerFactory _controllerFactory;
	@Inject ViewFactory _viewFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;
	@Inject FolioViewGestureDetector _gestureDetector;

	private final Folio _folio;
	private final FolioDrawerLayout _view;
	private final ScrollView2D _scrollView;
	private final List<ArticleViewController> _articleControllers = new ArrayList<ArticleViewController>();
	private final Dimension _folioDimension;
	private int _focusIndex = -1;
	private boolean _destroyed = false;

	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
	{
		@Override
		public void onDispatch(final ChangeSignalMessage<ScrollPosition> message)
		{
			if (message.getSender() != FolioViewController.this)
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showArticle(message.getNewValue().getFocusIndex());
					}
				});
			}
		}
	};

	private final Signal.Handler<Void> _lifecycleWindowsInvalidatedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void arg)
		{
			updateLifecycleWindows();
		}
	};

	private final ScrollView2D.OnScrollListener _scrollListener = new ScrollView2D.OnScrollListener()
	{
		@Override
		public void onScrollChanged(ScrollView2D view)
		{
			updateImmediateVisibility();
		}

		@Override
		public void onScrollSettled(ScrollView2D view)
		{
			final int index = view.getCurrentPageX();
			if (index != _focusIndex && index < _articleControllers.size())
			{
				_focusIndex = index;
				_folio.setScrollPosition(new ScrollPosition(index * _folioDimension.width, index, index, index),
						FolioViewController.this, true);
				updateFocus();
			}
		}
	};

	FolioViewController(Folio folio, Context context)
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_folio = folio;

		_view = _viewFactory.createFolioView(context);
		_view.setGestureDetector(_gestureDetector);

		// The folio is scaled to fit the screen
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		_folioDimension = _folioViewUtils.getCurrentFolioDimensions(folio);
		final float scale = Math.min((float) metrics.widthPixels / _folioDimension.width, (float) metrics.heightPixels / _folioDimension.height);
		final int pageWidth = metrics.widthPixels;
		final int pageHeight = metrics.heightPixels;

		final List<Article> articles = new ArrayList<Article>(folio.getArticles());
		final LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < articles.size(); i++)
		{
			final ArticleViewController controller = _controllerFactory.createArticleController(articles.get(i), i, context,
					Integer.MAX_VALUE, false, scale, _folioDimension);
			_articleControllers.add(controller);
			row.addView(controller.getView(), new LinearLayout.LayoutParams(pageWidth, pageHeight));
		}

		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.addView(row, new ViewGroup.LayoutParams(pageWidth * articles.size(), pageHeight));
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.PAGE, pageWidth, articles.size(), pageHeight, 1);
		_scrollView.setOnScrollListener(_scrollListener);
		((ViewGroup) _view.findViewById(R.id.folio_content)).addView(_scrollView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_folio.getScrollPositionChangedSignal().add(_folioPositionHandler);
		_memoryManager.getLifecycleWindowsInvalidatedSignal().add(_lifecycleWindowsInvalidatedHandler);

		// A right-binding folio starts at its last article
		final ScrollPosition position = folio.getScrollPosition();
		final boolean atBeginning = position == null || ScrollPosition.BEGINNING.equals(position);
		showArticle(atBeginning && folio.isRightBinding() ? articles.size() - 1 : atBeginning ? 0 : position.getFocusIndex());
	}

	public View getView()
	{
		return _view;
	}

	/**
	 * Shows the article at once, without changing the folio's scroll position.
	 */
	private void showArticle(int index)
	{
		if (_destroyed || _articleControllers.isEmpty())
		{
			return;
		}
		final int safeIndex = Math.max(0, Math.min(index, _articleControllers.size() - 1));
		if (safeIndex != _focusIndex)
		{
			_focusIndex = safeIndex;
			_scrollView.scrollToPage(safeIndex, 0, false);
			updateFocus();
		}
	}

	/**
	 * Tells each article how far it is from the one in focus, then updates the lifecycle windows.
	 */
	private void updateFocus()
	{
		for (ArticleViewController controller : _articleControllers)
		{
			final int distance = Math.abs(controller.getIndex() - _focusIndex);
			controller.setDistanceFromFocusArticle(distance, distance == 0);
			if (distance != 0)
			{
				controller.setArticleScaleToDefault();
			}
		}
		updateImmediateVisibility();
		updateLifecycleWindows();
	}

	/**
	 * The articles on screen at this moment, while scrolling too.
	 */
	private void updateImmediateVisibility()
	{
		final int pageWidth = _scrollView.getPageWidth();
		if (pageWidth <= 0)
		{
			return;
		}
		final int first = _scrollView.getScrollX() / pageWidth;
		final int last = (_scrollView.getScrollX() + Math.max(_scrollView.getWidth(), 1) - 1) / pageWidth;
		for (ArticleViewController controller : _articleControllers)
		{
			controller.setImmediateVisibility(controller.getIndex() >= first && controller.getIndex() <= last);
		}
	}

	/**
	 * The article in focus takes its share of the window first, then its neighbours, nearest first
	 * and right before left; each takes what the ones before it left. Locations are then given
	 * their lifecycle states in order while the memory estimate stays within budget; everything
	 * else is outside.
	 */
	private void updateLifecycleWindows()
	{
		if (_destroyed || _focusIndex < 0)
		{
			return;
		}
		for (ArticleViewController controller : _articleControllers)
		{
			controller.onLifecycleUpdateStarting();
		}

		final WindowSize window = new WindowSize();
		window.setLocationsToInitialValues();
		final List<ArticleViewController> inWindow = new ArrayList<ArticleViewController>();

		final ArticleViewController focus = _articleControllers.get(_focusIndex);
		final WindowSize focusWindow = focus.getWindowSize();
		focusWindow.copyEnabledWindowLocations(window);
		focusWindow.setCenterLocation(WindowLocation.IN_VIEW);
		focus.updateWindowSize(focusWindow);
		window.disableFrom(focusWindow);
		inWindow.add(focus);

		for (int distance = 1; distance <= 2; distance++)
		{
			for (int side = 1; side >= -1; side -= 2)
			{
				final int index = _focusIndex + side * distance;
				if (index < 0 || index >= _articleControllers.size())
				{
					continue;
				}
				final ArticleViewController controller = _articleControllers.get(index);
				final WindowSize articleWindow = controller.getWindowSize();
				if (side > 0)
				{
					articleWindow.copyEnabledRightWindowLocations(window);
				}
				else
				{
					articleWindow.copyEnabledLeftWindowLocations(window);
				}
				if (articleWindow.getCenterLocation() != null)
				{
					controller.updateWindowSize(articleWindow);
					window.disableFrom(articleWindow);
					inWindow.add(controller);
				}
			}
		}

		_memoryManager.startEstimate();
		for (WindowLocation location : WindowLocation.values())
		{
			for (ArticleViewController controller : inWindow)
			{
				if (controller.getWindowSize().get(location))
				{
					final boolean fits = controller.addMemoryEstimate(location);
					controller.setContentLifecycle(location, fits ? location.getLifecycleState() : IContentLifecycle.LifecycleState.OUTSIDE);
				}
			}
		}
		for (ArticleViewController controller : _articleControllers)
		{
			controller.setContentLifecycle(null, IContentLifecycle.LifecycleState.OUTSIDE);
		}
	}

	public void onDestroy()
	{
		_destroyed = true;
		_folio.getScrollPositionChangedSignal().remove(_folioPositionHandler);
		_memoryManager.getLifecycleWindowsInvalidatedSignal().remove(_lifecycleWindowsInvalidatedHandler);
		for (ArticleViewController controller : _articleControllers)
		{
			controller.removeContentAndDisableController();
		}
		((TocListView) _view.findViewById(R.id.toc_listview)).onDestroy();
	}
}
