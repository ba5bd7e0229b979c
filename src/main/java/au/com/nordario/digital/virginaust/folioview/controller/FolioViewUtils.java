/*
 * Works out whether a folio or article is currently shown in portrait or landscape, and returns
 * the matching half of each portrait/landscape pair the folio model keeps. Every article method
 * goes through getArticleOrientation, which asks the article's folio, so all answers agree for
 * articles of one folio. The device orientation comes from the static DeviceUtils field. That
 * field must have been injected before a folio supporting both orientations is queried.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

import android.graphics.Rect;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.HtmlAsset;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewUtils
{
	/**
	 * Static rather than per instance. It is only read when a folio supports both orientations, so
	 * single-orientation folios never touch it.
	 */
	@Inject
	static DeviceUtils _deviceUtils;
	
	@Inject
	public FolioViewUtils()
	{
		// Handled by Dagger
	}

	public Orientation getCurrentFolioOrientation(Folio folio)
	{
		// Portrait is the default, so any supported-orientations value other than BOTH or
		// LANDSCAPE_ONLY (null included) yields portrait.
		Orientation currentOrientation = Orientation.PORTRAIT;
		if (folio.getSupportedOrientations() == SupportedOrientations.BOTH) {
			currentOrientation = FolioViewUtils._deviceUtils.getCurrentOrientation();
		}
		else if (folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY) {
			currentOrientation = Orientation.LANDSCAPE;
		}
		return currentOrientation;
	}
	
	public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation)
	{
		return orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
	}
	
	public Rect getCurrentOverlayBounds(Overlay overlay, Article article)
	{
		return getCurrentOverlayBounds(overlay, getArticleOrientation(article));
	}
	
	public Orientation getArticleOrientation(Article article)
	{
		return getCurrentFolioOrientation(article.getFolio());
	}

	public boolean articleIsPortrait(Article article)
	{
		return getArticleOrientation(article) == Orientation.PORTRAIT;
	}
	
	public Dimension getCurrentFolioDimensions(Folio folio)
	{
		TargetDimension targetDimension = folio.getTargetDimensions();
		// TargetDimension holds the short and long sides, and portrait puts the narrow side first.
		// For example, narrow 768 and wide 1024 give Dimension(768, 1024) in portrait and
		// Dimension(1024, 768) in landscape.
		return getCurrentFolioOrientation(folio) == Orientation.PORTRAIT
				? new Dimension(targetDimension.narrowDimension, targetDimension.wideDimension) //portrait
				: new Dimension(targetDimension.wideDimension, targetDimension.narrowDimension); //landscape
	}
	
	public List<Tile> getCurrentArticleTiles(Article article)
	{
		return articleIsPortrait(article) ? article.getPortraitTiles() : article.getLandscapeTiles();
	}
	
	public int getCurrentArticleNumberOfPages(Article article)
	{
		// -1 means the page count is unknown; fall back to the number of tiles when available
		if (articleIsPortrait(article)) {
			int portraitPages = article.getPortraitPages();
			// Falls back to the tile count only when the stored count is -1. For example, -1 with
			// 5 portrait tiles returns 5, but -1 with a null tile list returns -1 unchanged.
			if (portraitPages == -1) {
				List<Tile> portraitTiles = article.getPortraitTiles();
				if (portraitTiles != null) {
					portraitPages = portraitTiles.size();
				}
			}
			return portraitPages;
		}
		int landscapePages = article.getLandscapePages();
		if (landscapePages == -1) {
			List<Tile> landscapeTiles = article.getLandscapeTiles();
			if (landscapeTiles != null) {
				landscapePages = landscapeTiles.size();
			}
		}
		return landscapePages;
	}
	
	public LayoutType getCurrentArticleLayoutPolicy(Article article)
	{
		return articleIsPortrait(article) ? article.getPortraitLayoutPolicy() : article.getLandscapeLayoutPolicy();
	}
	
	public boolean isCurrentArticleSmoothscrolling(Article article)
	{
		return articleIsPortrait(article) ? article.isPortraitSmoothscrolling() : article.isLandscapeSmoothscrolling();
	}
	
	public Dimension getCurrentArticleDimensions(Article article)
	{
		TargetDimension targetDimension = article.getTargetDimensions();
		return articleIsPortrait(article)
				? new Dimension(targetDimension.narrowDimension, targetDimension.wideDimension) //portrait
				: new Dimension(targetDimension.wideDimension, targetDimension.narrowDimension); //landscape
	}
	
	public boolean isCurrentArticleHTML(Article article)
	{
		// A null tile list counts as not HTML. A single tile whose content is an HtmlAsset is
		// enough to return true.
		List<Tile> articleTiles = getCurrentArticleTiles(article);
		if (articleTiles != null) {
			for (Tile tile : articleTiles) {
				if (tile.content instanceof HtmlAsset) {
					return true;
				}
			}
		}
		return false;
	}
}
