package au.com.nordario.digital.virginaust.model;

import android.net.Uri;

import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.ArticleInstallationDescriptor;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * An article of a folio. Its place (index) and download values come with the folio's manifest;
 * its content (tiles, layout, table of contents entry) from its own manifest, read by ArticleParse
 * once it is installed.
 */
@DatabaseTable
public class Article extends FolioPart<Article> {
	@Inject static PersistenceManager _persistenceManager;
	private static Dao<Article, String> _dao = null;

	public static synchronized Dao<Article, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Article.class);
		}
		return _dao;
	}

	@DatabaseField(columnName = "articleIndex")
	private int _index;

	private boolean _isArticleManifestLoaded = false;
	private String _title;
	private String _description;
	private String _author;
	private String _kicker;
	private Uri _tocThumbnail;
	private boolean _hideFromToc;
	private boolean _isAdvertisement;
	private boolean _isTrustedContent;
	private SupportedOrientations _orientations;
	private TargetDimension _targetDimensions;
	private List<Tile> _portraitTiles;
	private List<Tile> _landscapeTiles;
	private int _portraitPages = -1;
	private int _landscapePages = -1;
	private LayoutType _portraitLayoutPolicy;
	private LayoutType _landscapeLayoutPolicy;
	private boolean _isPortraitSmoothscrolling;
	private boolean _isLandscapeSmoothscrolling;
	private String _namedAnchor;

	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	Article() {
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	public void associateFolio(Folio folio) {
		super.associateFolio(folio);
		folio.addArticle(this);
	}

	@Override
	public void orphan() {
		super.orphan();
		Folio folio = _folio;
		if (folio != null) {
			folio.getArticles().remove(this);
		}
	}

	@Override
	protected void applyDescriptor(List<PropertyChange<Article>> changes, ArticleDescriptor d) {
		super.applyDescriptor(changes, d);
		_index = update(changes, "index", _index, d.index);
		_title = update(changes, "title", _title, d.title);
		_description = update(changes, "description", _description, d.description);
		_author = update(changes, "author", _author, d.author);
		_kicker = update(changes, "kicker", _kicker, d.kicker);
		_hideFromToc = update(changes, "hideFromToc", _hideFromToc, d.hideFromToc);
		_isAdvertisement = update(changes, "isAdvertisement", _isAdvertisement, d.isAdvertisement);
		_isTrustedContent = update(changes, "isTrustedContent", _isTrustedContent, d.isTrustedContent);
		_orientations = update(changes, "orientations", _orientations, d.orientations);
		_targetDimensions = update(changes, "targetDimensions", _targetDimensions, d.targetDimensions);
		_portraitPages = update(changes, "portraitPages", _portraitPages, d.portraitPages);
		_landscapePages = update(changes, "landscapePages", _landscapePages, d.landscapePages);
		_portraitLayoutPolicy = update(changes, "portraitLayoutPolicy", _portraitLayoutPolicy, d.portraitLayoutPolicy);
		_landscapeLayoutPolicy = update(changes, "landscapeLayoutPolicy", _landscapeLayoutPolicy, d.landscapeLayoutPolicy);
		_isPortraitSmoothscrolling = update(changes, "isPortraitSmoothscrolling", _isPortraitSmoothscrolling, d.isPortraitSmoothscrolling);
		_isLandscapeSmoothscrolling = update(changes, "isLandscapeSmoothscrolling", _isLandscapeSmoothscrolling, d.isLandscapeSmoothscrolling);
		if (d.tocThumbnail != null) {
			File thumbnail = new File(d.tocThumbnail);
			_tocThumbnail = change(changes, "tocThumbnail", _tocThumbnail, Uri.fromFile(thumbnail.isAbsolute() ? thumbnail : new File(getRoot(), d.tocThumbnail)));
		}
		// The tiles come only with the article's own manifest
		if (d.portraitTiles != null || d.landscapeTiles != null) {
			_portraitTiles = change(changes, "portraitTiles", _portraitTiles, d.portraitTiles);
			_landscapeTiles = change(changes, "landscapeTiles", _landscapeTiles, d.landscapeTiles);
			_isArticleManifestLoaded = change(changes, "isArticleManifestLoaded", _isArticleManifestLoaded, true);
		}
	}

	/**
	 * Forgets the article's content along with its installation.
	 */
	@Override
	protected void resetState(List<PropertyChange<Article>> changes) {
		super.resetState(changes);
		_portraitTiles = change(changes, "portraitTiles", _portraitTiles, null);
		_landscapeTiles = change(changes, "landscapeTiles", _landscapeTiles, null);
		_isArticleManifestLoaded = change(changes, "isArticleManifestLoaded", _isArticleManifestLoaded, false);
	}

	@Override
	public synchronized ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean includeInstallation) {
		ArticleInstallationDescriptor d = super.createArticleInstallationDescriptor(includeInstallation);
		d.index = _index;
		return d;
	}

	@Override
	protected int getSortIndex() {
		return _index;
	}

	public synchronized int getIndex() {
		return _index;
	}

	public synchronized boolean isArticleManifestLoaded() {
		return _isArticleManifestLoaded;
	}

	public synchronized String getTitle() {
		return _title;
	}

	public synchronized String getDescription() {
		return _description;
	}

	public synchronized String getAuthor() {
		return _author;
	}

	public synchronized String getKicker() {
		return _kicker;
	}

	public synchronized Uri getTocThumbnail() {
		return _tocThumbnail;
	}

	public synchronized boolean hideFromToc() {
		return _hideFromToc;
	}

	public synchronized boolean isAdvertisement() {
		return _isAdvertisement;
	}

	public synchronized boolean isTrustedContent() {
		return _isTrustedContent;
	}

	public synchronized SupportedOrientations getOrientations() {
		return _orientations;
	}

	public synchronized TargetDimension getTargetDimensions() {
		return _targetDimensions;
	}

	public synchronized List<Tile> getPortraitTiles() {
		return _portraitTiles;
	}

	public synchronized List<Tile> getLandscapeTiles() {
		return _landscapeTiles;
	}

	/**
	 * -1 when the manifest gives no page count.
	 */
	public synchronized int getPortraitPages() {
		return _portraitPages;
	}

	public synchronized int getLandscapePages() {
		return _landscapePages;
	}

	public synchronized LayoutType getPortraitLayoutPolicy() {
		return _portraitLayoutPolicy;
	}

	public synchronized LayoutType getLandscapeLayoutPolicy() {
		return _landscapeLayoutPolicy;
	}

	public synchronized boolean isPortraitSmoothscrolling() {
		return _isPortraitSmoothscrolling;
	}

	public synchronized boolean isLandscapeSmoothscrolling() {
		return _isLandscapeSmoothscrolling;
	}

	/**
	 * The anchor a link asked to show in this article, handed out once.
	 */
	public synchronized String getAndResetNamedAnchor() {
		String anchor = _namedAnchor;
		_namedAnchor = null;
		return anchor;
	}

	public synchronized void setNamedAnchor(String namedAnchor) {
		_namedAnchor = namedAnchor;
	}

	public synchronized ScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	/**
	 * Sets the page position; when dispatchChange is set and it changed, listeners get the old and
	 * new positions with sender.
	 */
	public void setScrollPosition(ScrollPosition scrollPosition, Object sender, boolean dispatchChange) {
		ScrollPosition old;
		synchronized (this) {
			old = _scrollPosition;
			_scrollPosition = scrollPosition;
		}
		if (dispatchChange && !scrollPosition.equals(old) && _scrollPositionChangedSignal != null) {
			_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(old, scrollPosition, sender));
		}
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}
}
