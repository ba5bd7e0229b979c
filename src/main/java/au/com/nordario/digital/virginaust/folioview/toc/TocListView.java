/*
 * A ListView showing the current folio's table of contents. On construction it takes the folio
 * from the injected view model and attaches a `TocListAdapter` over the folio's articles. A tap
 * navigates to the article and closes the drawer, and the row matching the folio's focus index is
 * checked. `setDrawerLayout` re-syncs that selection when the drawer opens or starts to be
 * dragged. `onDestroy` forwards to the adapter so it drops its signal handlers.
 */
package au.com.nordario.digital.virginaust.folioview.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.folioview.view.FolioDrawerLayout;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;

import javax.inject.Inject;

/**
 * Custom list view which displays the articles in the current folio.
 *
 */
public class TocListView extends ListView
{

    //------------------------------------------------------------------------------------------------------------------
    // Properties

    @Inject
    FolioViewModel      _viewModel;
    @Inject
    NavigationController _navController;
    @Inject
    FolioViewUtils       _folioViewUtils;

    /**
     * Captured once in the constructor and used for both the adapter and the focus index.
     */
    private Folio                _folio         = null;
    /**
     * Null until `setDrawerLayout`; the click handler checks for this.
     */
    private FolioDrawerLayout    _drawerLayout  = null;
    private final TocListAdapter _adapter;

    //------------------------------------------------------------------------------------------------------------------
    // Methods

    /**
     * The list view for Table of Contents.
     * @param context           App context
     * @param attrs             Attributes of the view
     */
    public TocListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // Inject the dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Precondition: the view model must already have a current folio when this view is
        // inflated.
        _folio = _viewModel.getCurrentFolio();

        if (_folio == null)
        {
            throw new IllegalStateException("Folio must be set before creating the ToC");
        }

        // The adapter gets the live article list, so it follows later additions, removals and
        // reorders.
        _adapter = new TocListAdapter(context, _folio.getArticles(), _folio.isRightBinding());
        setAdapter(_adapter);

        setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id)
            {
                // Reads the article from the tapped row, which requires the row to be a
                // `TocListItemView`.
                final Article article = ((TocListItemView)view).getArticle();

                //Navigate to article and close TOC
                _navController.setFolioPosition(article, NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);

                if (_drawerLayout != null)
                {
                    _drawerLayout.closeDrawers();
                }
            }
        });

        // Set the content description for l10n
        this.setContentDescription(getResources().getString(R.string.folio_toc_title));
        
        // Single-choice mode makes `setItemChecked` uncheck the previous row.
        setChoiceMode(CHOICE_MODE_SINGLE);
        updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
    }

    public void setDrawerLayout(final FolioDrawerLayout drawerLayout)
    {
        _drawerLayout = drawerLayout;
        _drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener()
        {
            @Override
            public void onDrawerOpening(int drawerGravity)
            {
                updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
                // Only the drag-start state is handled; other states are ignored.
                switch (newState)
                {
                    // The user started dragging the drawer
                    case 1:
                        // Refreshes only when the left drawer isn't already visible, i.e. when a
                        // drag is opening it from closed.
                        if (!_drawerLayout.isDrawerVisible(Gravity.LEFT))
                        {
                            updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
                        }
                        break;
                }

            }
        });
    }

    /**
     * The focus index refers to the full article list, not the filtered adapter rows. The article
     * is therefore found in the full list and then matched into the adapter by id.
     */
    private void updateSelectedArticle(final int focusIndex)
    {
        final Article[] articleCollection = new Article[_folio.getArticles().size()];
        _folio.getArticles().toArray(articleCollection);

        // Clamps into range: with 5 articles, a focus of 9 becomes 4 and a focus of -2 becomes 0.
        final int safeFocusIndex = Math.max(0, Math.min(articleCollection.length - 1, focusIndex));

        final int count = _adapter.getCount();

        // Get the focussed article id
        Article focusArticle = articleCollection[safeFocusIndex];

        // Make sure this article is not an advertisement or an article that is hidden from the TOC
        int articleIndex = safeFocusIndex;
        String articleId;      
        // Steps back past advertisements and hidden articles. If focus 3 is an ad and 2 is hidden,
        // it stops at 1. It never goes below 0, even when article 0 itself is an ad or hidden.
        while((focusArticle.isAdvertisement() || focusArticle.hideFromToc()) && articleIndex > 0)
        {
        	articleIndex --;
        	focusArticle = articleCollection[articleIndex];
        }
        
        articleId = focusArticle.getId();

        // Select based on the articles id
        int selectIndex;

        for (selectIndex = 0; selectIndex < count; selectIndex++)
        {
            final Article listArticle  = (Article)_adapter.getItem(selectIndex);
            final String  listArticleId = listArticle.getId();

            // `==` covers two null ids (and identical strings); otherwise `equals` compares them.
            if (listArticleId == articleId || (listArticleId != null && listArticleId.equals(articleId)))
            {
                break;
            }
        }

        // No row matched, e.g. the focused article was not in the adapter, so the first row is
        // used.
        if (selectIndex == count)
        {
            selectIndex = 0;
        }

        setItemChecked(selectIndex, true);

        // Scrolls the list so the checked row is shown.
        setSelection(selectIndex);
    }

    /**
     * Releases all resources held by the view
     */
    public void onDestroy()
    {
        // Must be called when the view is discarded, or the adapter stays subscribed to the
        // folio's articles.
        _adapter.onDestroy();
    }
}
