/*
 * Feeds a ListView from a live article list. It keeps a filtered copy that drops articles marked
 * hidden from the table of contents and is reversed when `isRightBinding` is set. List add, remove
 * and reorder signals, and article changes to any of four display properties, all post one shared
 * runnable to the UI thread. That runnable rebuilds the filtered copy and then notifies observers.
 * `onDestroy` detaches the handlers from the list and from its current articles.
 */
package au.com.nordario.digital.virginaust.folioview.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.collection.SignalingList;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter which binds a list of articles to a TocListView.
 */
public class TocListAdapter extends BaseAdapter
{

    //------------------------------------------------------------------------------------------------------------------
    // Properties

    private static final String[] DATA_SET_CHANGE_PROPERTIES = { "title",
                                                                 "kicker",
                                                                 "tocThumbnail",
                                                                 "hideFromToc" };

    /**
     * Set by the `inject` call in the constructor; the handlers use it only to post the rebuild to
     * the UI thread.
     */
    @Inject
    ThreadUtils _threadUtils;

    private final LayoutInflater       _layoutInflater;
    /**
     * The source list the adapter reads and subscribes to; the list itself is never modified here.
     */
    private final SignalingList<Article>        _articles;
    /**
     * What `getCount`, `getItem` and `getView` index into; it is rebuilt in full by
     * `updateFilteredArticles` rather than edited in place.
     */
    private final List<Article>        _filteredArticles   = new ArrayList<Article>();
    private final boolean              _isRightBinding;

    //------------------------------------------------------------------------------------------------------------------
    // Methods

    public TocListAdapter(final Context context, final SignalingList<Article> articleList, final boolean isRightBinding)
    {
        // Both arguments are required, since the inflater and the list subscriptions come from
        // them.
        if (context == null)
        {
            throw new IllegalArgumentException("Expected a non-null context.");
        }

        if (articleList == null)
        {
            throw new IllegalArgumentException("Expected a non-null list of articles.");
        }

        // Inject the dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Store the info we need
        _articles = articleList;
        // Fetched once and reused by `getView` for every new row.
        _layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _isRightBinding = isRightBinding;

        // Add ourselves to respond to future changes
        articleList.getAddSignal().add(_articleListChangeHandler);
        articleList.getRemoveSignal().add(_articleListChangeHandler);
        articleList.getReorderSignal().add(_articleListChangeHandler);

        // Builds the filtered list synchronously, so the count is correct before the first layout
        // pass, and subscribes to each article.
        updateFilteredArticles();
    }

    /**
     * Removes the handlers added in the constructor and by `updateFilteredArticles`. After this,
     * list and article changes no longer trigger rebuilds.
     */
    public void onDestroy()
    {
        // Unhook from the signals
        _articles.getAddSignal().remove(_articleListChangeHandler);
        _articles.getRemoveSignal().remove(_articleListChangeHandler);
        _articles.getReorderSignal().remove(_articleListChangeHandler);

        // Iterates over an array snapshot of the list rather than the list itself.
        final Article[] articleCollection = new Article[_articles.size()];
        _articles.toArray(articleCollection);

        for (final Article article : articleCollection)
        {
            article.getChangedSignal().remove(_articleChangeHandler);
        }
    }

    @Override
    public int getCount()
    {
        return _filteredArticles.size();
    }

    @Override
    public Object getItem(final int position)
    {
        // Valid positions run from 0 to size - 1: with three visible articles, 0 to 2 pass and 3
        // throws; with none, every position throws.
        if (position < 0 || position > _filteredArticles.size() - 1)
        {
            throw new IllegalArgumentException("Requested item that doesn't exist!");
        }

        return _filteredArticles.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        if (position < 0 || position > _filteredArticles.size() - 1)
        {
            throw new IllegalArgumentException("Requested id for item that doesn't exist!");
        }

        // The id is just the row position, so it is not tied to a particular article and changes
        // when the list is rebuilt.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        TocListItemView listItemView;

        if (convertView != null)
        {
            // Reuses a recycled row; this cast relies on every row this adapter returns being a
            // `TocListItemView`.
            listItemView = (TocListItemView)convertView;
        }
        else
        {
            // Passes `parent` so layout params resolve, but `false` so the ListView itself does
            // the attaching.
            listItemView = (TocListItemView)_layoutInflater.inflate(R.layout.toc_list_item_view, parent, false);
        }

        // `setArticle` moves the row's change subscription to the new article and refreshes its
        // content.
        listItemView.setArticle(_filteredArticles.get(position));

        return listItemView;
    }

    /**
     * Called from the constructor and from the runnable on the UI thread.
     */
    private void updateFilteredArticles()
    {
        // Clear the existing list
        _filteredArticles.clear();

        // Load up the existing articles
        final Article[] articleCollection = new Article[_articles.size()];
        // Copies to an array and loops over that snapshot.
        _articles.toArray(articleCollection);

        // Filter for bindings and TOC hiding
        for (final Article article : articleCollection)
        {
            // Hidden articles are subscribed too, so that a later `hideFromToc` change can bring
            // them back into the list.
            article.getChangedSignal().add(_articleChangeHandler);

            // Filter out any article that set hideFromToc
            if (!article.hideFromToc())
            {
                // Visible articles keep source order here. For right binding the whole list is
                // then reversed, e.g. visible A, B, C becomes C, B, A.
                _filteredArticles.add(article);
            }
        }

        // Handle right binding
        if (_isRightBinding)
        {
            // Reverse the list
            Collections.reverse(_filteredArticles);
        }
    }

    /**
     * Shared by both handlers. The rebuild and the notify run together on the UI thread, so the
     * list is never changed while the ListView is reading it between those steps.
     */
    private final Runnable _updateArticlesRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateFilteredArticles();
            notifyDataSetChanged();
        }
    };

    /**
     * The dispatched list is ignored; any add, remove or reorder triggers a full rebuild.
     */
    private final Signal.Handler<List<Article>> _articleListChangeHandler = new Signal.Handler<List<Article>>()
    {
        @Override
        public void onDispatch(final List<Article> articles)
        {
            _threadUtils.postOnUiThread(_updateArticlesRunnable, 0L, true);
        }
    };

    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
    {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> changes)
        {
            // Stops at the first change whose property is in `DATA_SET_CHANGE_PROPERTIES`. A batch
            // of `title` and `kicker` changes therefore posts only one rebuild, and a batch with
            // none of them posts nothing.
            for (final PropertyChange<Article> change : changes)
            {
                final String propertyName = change.getPropertyName();

                // Force a data-set changed since we use a filtered list
                for (final String affectedProperty : DATA_SET_CHANGE_PROPERTIES)
                {
                    if (affectedProperty.equals(propertyName))
                    {
                        _threadUtils.postOnUiThread(_updateArticlesRunnable, 0L, true);
                        return;
                    }
                }
            }
        }
    };
}
