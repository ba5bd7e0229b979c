package au.com.nordario.digital.virginaust.model;

import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.ArticleInstallationDescriptor;
import au.com.nordario.digital.virginaust.model.vo.DownloadPriority;
import au.com.nordario.digital.virginaust.utils.ModificationKey;

import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A separately downloaded piece of a folio (an article, or a resource part), belonging to one of
 * its sections. Its files are extracted into getRoot(). Parts order by download priority (highest
 * first), resource parts before articles, then by article index.
 */
public abstract class FolioPart<T> extends ContentImpl<T> implements Comparable<FolioPart<?>> {
	@DatabaseField(columnName = "md5")
	protected String _md5;
	@DatabaseField(columnName = "downloadPriority")
	protected DownloadPriority _downloadPriority;
	/**
	 * Set when the files are not (or no longer) in the folio's folder under the part's id.
	 */
	@DatabaseField(columnName = "root")
	protected String _root;

	protected Section _section;
	protected Folio _folio;

	/**
	 * The stored part with this local storage id, article or resource part, or null.
	 */
	public static FolioPart<?> queryForId(String localStorageId) throws SQLException {
		FolioPart<?> part = Article.getDao().queryForId(localStorageId);
		return part != null ? part : OtherFolioPart.getDao().queryForId(localStorageId);
	}

	@Override
	protected ContentImpl<?> getParent() {
		Section section = _section;
		return section != null ? section : _folio;
	}

	public Folio getFolio() {
		return _folio;
	}

	public Section getSection() {
		return _section;
	}

	public synchronized String getMd5() {
		return _md5;
	}

	public synchronized DownloadPriority getDownloadPriority() {
		return _downloadPriority != null ? _downloadPriority : DownloadPriority.MEDIUM;
	}

	@Override
	public synchronized File getRoot() {
		if (_root != null) {
			return new File(_root);
		}
		File folioRoot = _folio != null ? _folio.getRoot() : null;
		return folioRoot != null ? new File(folioRoot, _id) : null;
	}

	/**
	 * Makes the part one of section's parts (adding it to the section's parts map when addToSection
	 * is set).
	 */
	public void associateSection(Section section, boolean addToSection) {
		_section = section;
		if (addToSection) {
			section._partsMap.put(_localStorageId, this);
		}
	}

	public void associateFolio(Folio folio) {
		_folio = folio;
	}

	/**
	 * Takes the part out of its section (and an article out of its folio's articles), keeping where
	 * its files are so they can still be removed.
	 */
	public void orphan() {
		Section section;
		synchronized (this) {
			File root = getRoot();
			_root = root != null ? root.getPath() : null;
			section = _section;
			_section = null;
		}
		if (section != null) {
			section._partsMap.remove(_localStorageId);
		}
	}

	/**
	 * Applies the distribution values of the descriptor (nulls are not supplied).
	 */
	public boolean updateWith(ModificationKey key, ArticleDescriptor descriptor) {
		checkKey(key);
		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		synchronized (this) {
			applyDescriptor(changes, descriptor);
		}
		dispatch(changes);
		return !changes.isEmpty();
	}

	protected void applyDescriptor(List<PropertyChange<T>> changes, ArticleDescriptor d) {
		_id = update(changes, "id", _id, d.id);
		_currentServerVersion = update(changes, "currentServerVersion", _currentServerVersion, d.serverVersion);
		_downloadSize = update(changes, "downloadSize", _downloadSize, d.downloadSize);
		_md5 = update(changes, "md5", _md5, d.md5);
		_downloadPriority = update(changes, "downloadPriority", _downloadPriority, d.downloadPriority);
		if (d instanceof ArticleInstallationDescriptor) {
			ArticleInstallationDescriptor installation = (ArticleInstallationDescriptor) d;
			_isInstalled = update(changes, "isInstalled", _isInstalled, installation.isInstalled);
			_installedVersion = update(changes, "installedVersion", _installedVersion, installation.installedVersion);
		}
	}

	/**
	 * Describes this part for building its replacement; with includeInstallation the installation
	 * state and local storage id are kept, otherwise the descriptor describes a part not yet
	 * installed.
	 */
	public synchronized ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean includeInstallation) {
		ArticleInstallationDescriptor d = new ArticleInstallationDescriptor();
		d.id = _id;
		d.serverVersion = _currentServerVersion;
		d.downloadSize = _downloadSize;
		d.md5 = _md5;
		d.downloadPriority = _downloadPriority;
		d.section = _section != null ? _section.getName() : null;
		if (includeInstallation) {
			d.isInstalled = _isInstalled;
			d.installedVersion = _installedVersion;
			d.localStorageId = _localStorageId;
		}
		return d;
	}

	protected int getSortIndex() {
		return -1;
	}

	@Override
	public int compareTo(FolioPart<?> other) {
		int result = other.getDownloadPriority().compareTo(getDownloadPriority());
		if (result == 0) {
			result = getSortIndex() < other.getSortIndex() ? -1 : (getSortIndex() == other.getSortIndex() ? 0 : 1);
		}
		return result != 0 ? result : _localStorageId.compareTo(other._localStorageId);
	}
}
