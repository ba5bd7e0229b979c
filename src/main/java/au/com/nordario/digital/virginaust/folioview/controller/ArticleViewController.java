/*
 * Wraps one folio article in an ArticleView. The view shows an inflated info view while the
 * article's manifest is not loaded, and a content controller's view once the article has tiles.
 * The constructor injects dependencies from the application graph and then runs initContentViews.
 * That method checks the manifest, subscribes to the article's changed signal, and checks again to
 * catch a load that finished in between. When the handler sees "isArticleManifestLoaded", it posts
 * a runnable to the UI thread that builds or updates content and invalidates the MemoryManager's
 * lifecycle windows. Later calls for visibility, distance, window size and lifecycle go to the
 * content controller when it exists; otherwise they fall back to simpler handling or do nothing.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.content.MemoryManager;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.folioview.view.ArticleInfoView;
import au.com.nordario.digital.virginaust.folioview.view.ArticleView;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public class ArticleViewController {

    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    NavigationController _navController;
    
    /**
     * Created once by the view factory; its child is swapped from the info view to the content
     * view and is never replaced.
     */
    private final ArticleView _articleView;
    private Article _article = null;
    private ArticleInfoView _articleInfoView;
    private int _index = -1;
    private Context _context = null;
    private ArticleContentViewController _contentController = null;
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private boolean _visibleToUser = false;
    private Dimension _scaleHtmlArticlesToFillDimension = null;
    private WindowSize _windowSize = new WindowSize();
    private float _scale = 1f;

    /**
     * A single reusable runnable, so every manifest-loaded event posts the same work: refresh
     * content, then invalidate lifecycle windows.
     */
    private final Runnable _updateArticleContentRunnable = new Runnable() {
        @Override
        public void run() {
            displayArticleContent();
            _memoryManager.onLifecycleWindowsInvalidated();
        }
    };

    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> message) {

            // Once the article manifest is loaded, the content is ready for display
            for (final PropertyChange change : message) {
                // The loop breaks at the first match, so a batch holding several changes triggers
                // at most one content refresh.
                if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                    DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded", change.getChangedObject());
                    // The right-binding reset runs before content is shown, so the navigation
                    // position is already correct when the view is built.
                    if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding()) {
                        resetRightBindingPositionToBeginning();
                    }

                    // Posted rather than called directly because displayArticleContent adds and
                    // removes Android views, which must happen on the UI thread.
                    _threadUtils.runOnUiThread(_updateArticleContentRunnable);

                    break;
                }
            }
        }
    };

    /**
     * Injection must come before any other field use: _viewFactory builds the view, and
     * initContentViews and the handlers rely on the other injected members.
     */
    ArticleViewController(final Article article, final int index, final Context context,
                          final int distanceFromFocusArticle, final boolean visibleToUser,
                          final float currentScaleFactor, final Dimension currentFolioDimensions) {
        if (article == null || context == null) {
            throw new IllegalArgumentException("Article and Context must not be null");
        }

        // Inject
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _index = index;
        _context = context;
        _scale = currentScaleFactor;
        _scaleHtmlArticlesToFillDimension = currentFolioDimensions;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;

        // Create the layout
        _articleView = _viewFactory.createArticleView(_context);

        // Runs only after _articleView is assigned, because both content paths add children to it.
        initContentViews();
    }

    private void initContentViews() {
        boolean contentManifestLoaded = _article.isArticleManifestLoaded();

        // If the manifest is already loaded, content is built at once; the handler added below
        // covers later loads.
        if (contentManifestLoaded) {
            displayArticleContent();
        }

        // If we have a beginning scroll position and are right-binding, we must reset it.
        if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding()) {
            resetRightBindingPositionToBeginning();
        }
        addSignalHandlers();

        // The manifest may have finished loading before the handlers were added
        if (!contentManifestLoaded && _article.isArticleManifestLoaded()) {
            displayArticleContent();
        }

        // Shares the monitor with the swap in displayArticleContent, so the info view is added
        // only when no content controller exists yet, and a later swap always sees it.
        synchronized (this) {
            if (!_article.isArticleManifestLoaded() && _contentController == null) {
                // Article is not ready; display info message
                _articleInfoView = (ArticleInfoView) ((LayoutInflater)_context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.article_info_view, null);
                _articleInfoView.setArticle(_article);
                _articleView.addView(_articleInfoView);
            }
        }
    }

    private void addSignalHandlers() {
        _article.getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers() {
        _article.getChangedSignal().remove(_changeHandler);
    }

    /**
     * Example: a right-binding folio with a HORIZONTAL article is set to LAST; every other case is
     * set to FIRST.
     */
    private void resetRightBindingPositionToBeginning() {
        _navController.setArticlePosition(_article,
                _article.getFolio().isRightBinding() &&
                        _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST);
    }

    /**
     * With a controller, it only refreshes. Without one, it creates a controller only when the
     * article has tiles (non-null); otherwise nothing changes and the info view stays.
     */
    void displayArticleContent() {
        if (_contentController != null) {
            _contentController.updateContent();
        } else if (_folioViewUtils.getCurrentArticleTiles(_article) != null) {
            synchronized (this) {
                if (_articleInfoView != null) {
                    // Clears the info view out before the content view is added, so the article
                    // view holds just one child.
                    _articleView.removeAllViews();
                    _articleInfoView.removeContent();
                    _articleInfoView = null;
                }

                // Uses the stored distance, visibility, scale and dimension, so values set before
                // the controller existed still reach it.
                _contentController = _controllerFactory.createArticleContentController(_article, _context,
                        _distanceFromFocusArticle, _visibleToUser, _scale, _scaleHtmlArticlesToFillDimension);

                View articleContentView = _contentController.getView();
                _articleView.addView(articleContentView);
            }
        }
    }

    public Article getArticle() {
        return _article;
    }

    /**
     * Unsubscribing first stops a manifest load during the disabled period from rebuilding
     * content.
     */
    public void removeContentAndDisableController() {
        removeSignalHandlers();

        if (_contentController != null) {
            // The content controller is kept so that the controller can be enabled again
            _contentController.removeContentAndDisableController();
        }
    }

    public void enableController() {
        addSignalHandlers();

        // May create a content controller if tiles became available while disabled; the new
        // controller then also receives enableController below.
        displayArticleContent();

        if (_contentController != null) {
            _contentController.enableController();
        }
    }

    /**
     * The values are stored even without a controller, because displayArticleContent passes them
     * in when it creates one later.
     */
    void setDistanceFromFocusArticle(final int value, final boolean visibleToUser) {
        _distanceFromFocusArticle = value;
        _visibleToUser = visibleToUser;

        if (_contentController != null) {
            _contentController.setDistanceFromFocusArticle(value, visibleToUser);
        } else if (_articleInfoView != null) {
            _articleInfoView.setDistanceFromFocusArticle(value);
        }
    }

    void setImmediateVisibility(boolean visible) {
        // Acts only on an actual change; the distance from the focus article is left as it was.
        if (_visibleToUser != visible) {
            _visibleToUser = visible;

            if (_contentController != null) {
                _contentController.setImmediateVisibility(visible);
            }
        }
    }

    int getIndex() {
        return _index;
    }

    void onLifecycleUpdateStarting() {
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    void updateWindowSize(WindowSize windowSize) {
        if (_contentController == null) {
            // Without content, the article still takes its slice of the shared WindowSize, so the
            // articles after it are measured correctly.
            windowSize.consumeVerticalSlice();
        } else {
            _contentController.updateWindowSize(windowSize);
        }
    }

    WindowSize getWindowSize() {
        return _windowSize;
    }

    boolean addMemoryEstimate(WindowLocation currentWindow) {
        // With no content controller there is nothing to estimate, so the result is true;
        // otherwise the controller decides.
        return _contentController == null || _contentController.addMemoryEstimate(currentWindow);
    }

    void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState windowState) {
        if (_contentController != null) {
            _contentController.setContentLifecycle(windowLocation, windowState);
        }
    }

    public void setArticleScaleToDefault() {
        if (_contentController != null) {
            _contentController.setContentScaleToDefault();
        }
    }

    public View getView() {
        return _articleView;
    }
}
