package au.com.nordario.digital.virginaust.folioview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One article's page in the folio: holds its info view until its content view replaces it.
 */
public class ArticleView extends FrameLayout
{
	public ArticleView(Context context)
	{
		super(context);
	}
}
