/*
 * A table-of-contents row that shows an article's thumbnail, kicker and title. It implements
 * `Checkable` so a single-choice list can highlight it with a background color. `setArticle` moves
 * the row's change subscription from the old article to the new one and refreshes at once. Each
 * later change posts an `UpdateRunnable` that refreshes on the UI thread through the view's own
 * queue. `BitmapFactory` is injected in the constructor and used on every refresh.
 */
package au.com.nordario.digital.virginaust.folioview.toc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.signal.Signal;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public class TocListItemView extends LinearLayout implements Checkable
{

    //----------------------------------------------------------------------------------------------------------------
    // Constants

    private static final int CHECKED_ITEM_COLOR = MainApplication.getApplication().getResources().getColor(R.color.toc_list_item_selected_background);

    //----------------------------------------------------------------------------------------------------------------
    // Properties

    @Inject
    BitmapFactory _bitmapFactory;

    /**
     * Null until `setArticle`, so `getArticle` returns null before then.
     */
    private Article   _article   = null;
    /**
     * Kept separately because the checked state can't be read back from the background color;
     * `isChecked` and `toggle` use it.
     */
    private boolean   _isChecked = false;

    /**
     * Any property change at all triggers a full refresh. The handler may be dispatched off the UI
     * thread, hence `post`.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>()
    {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> changes)
        {
            // Resync with the article on the UI thread
            TocListItemView.this.post(new UpdateRunnable(TocListItemView.this));
        }
    };


    //----------------------------------------------------------------------------------------------------------------
    // Methods

    public TocListItemView(final Context context, final AttributeSet attrs)
    {
        // The two-argument constructor lets the row be inflated from XML, as `TocListAdapter`
        // does.
        super(context, attrs);

        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
    }

    public void setArticle(final Article article)
    {
        if (article == null)
        {
            throw new IllegalArgumentException("Expected non-null article!");
        }

        // Drops the subscription to the previously shown article when a recycled row is rebound,
        // so that article's changes no longer refresh this row.
        if (_article != null)
        {
            _article.getChangedSignal().remove(_propertyChangedHandler);
        }

        _article = article;
        _article.getChangedSignal().add(_propertyChangedHandler);

        syncWithArticle();
    }
    
    public Article getArticle()
    {
    	return _article;
    }

    /**
     * With no article, or no thumbnail URI, the image is cleared and both texts are set empty. The
     * thumbnail is decoded from the URI's path on every call.
     */
    private void syncWithArticle()
    {
    	Bitmap bitmap = null;
    	String kicker = "";
    	String title  = "";

    	if (_article != null)
    	{
	        final Uri imageUri = _article.getTocThumbnail();
    		
	        if (imageUri != null)
	        {
	        	// A null result leaves `bitmap` null, which clears the image below.
	        	final RefCountedBitmap decodedBitmap = _bitmapFactory.decodeFile(imageUri.getPath()); 
	        	
	        	if (decodedBitmap != null)
	        	{
	        		bitmap = decodedBitmap.getBitmap();
	        	}
	        }
	        	
	        kicker = _article.getKicker();
	        title  = _article.getTitle();
    	}

        // Set the thumbnail
    	final ImageView imageView = (ImageView)findViewById(R.id.toc_list_cell_image_view);
        imageView.setImageBitmap(bitmap);

        // Update the kicker and title
        final TextView kickerTextView = (TextView)findViewById(R.id.toc_list_cell_kicker_text_view);
        kickerTextView.setText(kicker);
        // The content description mirrors the visible text, for accessibility.
        kickerTextView.setContentDescription(kicker);

        final TextView titleTextView = (TextView)findViewById(R.id.toc_list_cell_title_text_view);
        titleTextView.setText(title);
        titleTextView.setContentDescription(title);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Checkable implementation

    @Override
    public void setChecked(final boolean checked)
    {
        // The color resource is read once when the class loads; unchecked rows are transparent.
        setBackgroundColor(checked ? CHECKED_ITEM_COLOR : Color.TRANSPARENT);
        _isChecked = checked;
    }

    @Override
    public boolean isChecked()
    {
        return _isChecked;
    }

    /**
     * From the Checkable interface.
     */
    @Override
    public void toggle()
    {
        setChecked(!_isChecked);
    }

    /**
     * A static nested class that holds the view weakly, so a queued refresh doesn't keep a
     * discarded row alive; if the view has been collected, `run` does nothing.
     */
    static class UpdateRunnable implements Runnable
    {
        final WeakReference<TocListItemView> _view;

        public UpdateRunnable(final TocListItemView view)
        {
            _view = new WeakReference<TocListItemView>(view);
        }

        @Override
        public void run()
        {
            final TocListItemView view = _view.get();
            if (view != null)
            {
                view.syncWithArticle();
            }
        }
    }
}
