package au.com.nordario.digital.virginaust.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.model.Article;

/**
 * Shown in place of an article whose content is not ready yet: its title and a loading message,
 * with a progress indicator while it is the article in focus.
 */
public class ArticleInfoView extends LinearLayout
{
	public ArticleInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setArticle(Article article)
	{
		((TextView) findViewById(R.id.article_info_title)).setText(article.getTitle());
	}

	public void setDistanceFromFocusArticle(int distance)
	{
		findViewById(R.id.article_info_progress).setVisibility(distance == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Clears the view once the article's content replaces it.
	 */
	public void removeContent()
	{
		((TextView) findViewById(R.id.article_info_title)).setText(null);
		removeAllViews();
	}
}
