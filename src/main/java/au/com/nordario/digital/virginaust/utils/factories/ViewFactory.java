/*
 * Builds the reader's main views from a Context: the 2D scroll view and the drawer layout are
 * inflated from layout resources, while the article view is constructed directly. The drawer
 * layout is also handed to the table-of-contents list inside it before being returned.
 */
package au.com.nordario.digital.virginaust.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.folioview.toc.TocListView;
import au.com.nordario.digital.virginaust.folioview.view.ArticleView;
import au.com.nordario.digital.virginaust.folioview.view.FolioDrawerLayout;
import au.com.nordario.digital.virginaust.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

	@Inject
	public ViewFactory() {}

	public ScrollView2D createScrollView(Context context) {
		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// With a null parent the inflated root comes back unattached and its layout parameters are
		// not applied; the cast fails if the layout's root is not a ScrollView2D.
		return ((ScrollView2D) inflater.inflate(R.layout.view_folio, null));
	}

	public ArticleView createArticleView(Context context) {
		return new ArticleView(context);
	}

	public FolioDrawerLayout createFolioView(Context context) {
		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		FolioDrawerLayout folioDrawerLayout = (FolioDrawerLayout) inflater.inflate(R.layout.drawerlayout_folioview, null);

		// Hand the drawer layout to the table of contents view inside it:
		TocListView tocView = (TocListView) folioDrawerLayout.findViewById(R.id.toc_listview);
		tocView.setDrawerLayout(folioDrawerLayout);

		return folioDrawerLayout;
	}
}
