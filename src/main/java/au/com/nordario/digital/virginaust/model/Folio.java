package au.com.nordario.digital.virginaust.model;

import android.util.Base64;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.library.operation.BaseFolioDownload;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.PersistenceUtils;
import au.com.nordario.digital.virginaust.library.operation.Queryable;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.model.vo.SectionDescriptor;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.signal.collection.SignalingArrayList;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.ModificationKey;
import au.com.nordario.digital.virginaust.utils.StorageLocation;
import au.com.nordario.digital.virginaust.utils.StorageUtils;
import au.com.nordario.digital.virginaust.utils.Version;

import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A magazine issue. Its store and display values come from the folio list, its sections and parts
 * from its manifest. The files live in a folder named after the local storage id on the storage
 * volume chosen when it is downloaded (or, for a folio read from a folder, in that folder).
 * Sections and parts are stored in their own tables; the folio keeps which parts each section
 * holds.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio> {
	/**
	 * Parts with no section belong to this one.
	 */
	static final String DEFAULT_SECTION = "main";

	@Inject static PersistenceManager _persistenceManager;
	private static Dao<Folio, String> _dao = null;

	public static synchronized Dao<Folio, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Folio.class);
		}
		return _dao;
	}

	@Inject FolioFactory _folioFactory;
	@Inject PersistenceUtils _persistenceUtils;
	@Inject StorageUtils _storageUtils;
	@Inject FileUtils _fileUtils;

	@DatabaseField(columnName = "productId")
	private String _productId;
	@DatabaseField(columnName = "issueId")
	private String _issueId;
	@DatabaseField(columnName = "magazineTitle")
	private String _magazineTitle;
	@DatabaseField(columnName = "folioNumber")
	private String _folioNumber;
	@DatabaseField(columnName = "description")
	private String _description;
	@DatabaseField(columnName = "storeDescription")
	private String _storeDescription;
	@DatabaseField(columnName = "filter")
	private String _filter;
	@DatabaseField(columnName = "subpath")
	private String _subpath;
	@DatabaseField(columnName = "date")
	private Date _date;
	@DatabaseField(columnName = "isFree")
	private boolean _isFree;
	@DatabaseField(columnName = "price")
	private String _price;
	@DatabaseField(columnName = "priceAmountMicros")
	private String _priceAmountMicros;
	@DatabaseField(columnName = "priceCurrencyCode")
	private String _priceCurrencyCode;
	@DatabaseField(columnName = "entitlementType")
	private String _entitlementType;
	@DatabaseField(columnName = "subscriberId")
	private String _subscriberId;
	@DatabaseField(columnName = "subscriberType")
	private String _subscriberType;
	@DatabaseField(columnName = "downloadEntitlementType")
	private String _downloadEntitlementType;
	@DatabaseField(columnName = "isRightBinding")
	private boolean _isRightBinding;
	@DatabaseField(columnName = "orientation")
	private SupportedOrientations _orientation;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	private TargetDimension _targetDimensions;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	private Version _formatVersion;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	private Version _targetViewerVersion;
	@DatabaseField(columnName = "portraitPreviewVersion")
	private Integer _portraitPreviewVersion;
	@DatabaseField(columnName = "landscapePreviewVersion")
	private Integer _landscapePreviewVersion;
	@DatabaseField(columnName = "volumeId")
	private String _volumeId;
	/**
	 * The folder of a folio read from one; null for downloaded folios.
	 */
	@DatabaseField(columnName = "root")
	private String _root;
	@DatabaseField(columnName = "isViewable")
	private boolean _isViewable;
	@DatabaseField(columnName = "shouldPersist")
	private boolean _shouldPersist = true;
	@DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;
	/**
	 * Which parts each section holds, by local storage ids, as PersistenceUtils writes maps.
	 */
	@DatabaseField(columnName = "serializedParts")
	private String _serializedParts;

	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);
	/**
	 * The sections by name.
	 */
	private final Map<String, Section> _sections = new ConcurrentHashMap<String, Section>();
	private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	Folio() {
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
	}

	@Override
	protected Dao<Folio, String> getInternalDao() throws SQLException {
		return getDao();
	}

	/**
	 * Orders articles by index, backwards for a right-bound folio.
	 */
	public static class ArticleComparatorByIndex implements Comparator<Article> {
		private final boolean _rightBinding;

		public ArticleComparatorByIndex(boolean rightBinding) {
			_rightBinding = rightBinding;
		}

		@Override
		public int compare(Article lhs, Article rhs) {
			int result = lhs.getIndex() < rhs.getIndex() ? -1 : (lhs.getIndex() == rhs.getIndex() ? 0 : 1);
			return _rightBinding ? -result : result;
		}
	}

	public boolean updateWith(ModificationKey key, FolioDescriptor d) {
		checkKey(key);
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		synchronized (this) {
			_id = update(changes, "id", _id, d.id);
			_productId = update(changes, "productId", _productId, d.productId);
			_issueId = update(changes, "issueId", _issueId, d.issueId);
			_magazineTitle = update(changes, "magazineTitle", _magazineTitle, d.magazineTitle);
			_folioNumber = update(changes, "folioNumber", _folioNumber, d.folioNumber);
			_description = update(changes, "description", _description, d.description);
			_storeDescription = update(changes, "storeDescription", _storeDescription, d.storeDescription);
			_filter = update(changes, "filter", _filter, d.filter);
			_subpath = update(changes, "subpath", _subpath, d.subpath);
			_date = update(changes, "date", _date, d.date);
			_isFree = update(changes, "isFree", _isFree, d.isFree);
			_price = update(changes, "price", _price, d.price);
			_priceAmountMicros = update(changes, "priceAmountMicros", _priceAmountMicros, d.priceAmountMicros);
			_priceCurrencyCode = update(changes, "priceCurrencyCode", _priceCurrencyCode, d.priceCurrencyCode);
			_entitlementType = update(changes, "entitlementType", _entitlementType, d.entitlementType);
			_subscriberId = update(changes, "subscriberId", _subscriberId, d.subscriberId);
			_subscriberType = update(changes, "subscriberType", _subscriberType, d.subscriberType);
			_isRightBinding = update(changes, "isRightBinding", _isRightBinding, d.isRightBinding);
			_orientation = update(changes, "orientation", _orientation, d.orientation);
			_targetDimensions = update(changes, "targetDimensions", _targetDimensions, d.targetDimensions);
			_formatVersion = update(changes, "formatVersion", _formatVersion, d.formatVersion);
			_targetViewerVersion = update(changes, "targetViewerVersion", _targetViewerVersion, d.targetViewerVersion);
			_portraitPreviewVersion = update(changes, "portraitPreviewVersion", _portraitPreviewVersion, d.portraitPreviewVersion);
			_landscapePreviewVersion = update(changes, "landscapePreviewVersion", _landscapePreviewVersion, d.landscapePreviewVersion);
			_currentServerVersion = update(changes, "currentServerVersion", _currentServerVersion, d.serverVersion);
			_downloadSize = update(changes, "downloadSize", _downloadSize, d.downloadSize);
			if (d.root != null) {
				_root = change(changes, "root", _root, d.root.getPath());
			}
		}
		boolean partsChanged = updateParts(d);
		dispatch(changes);
		return partsChanged || !changes.isEmpty();
	}

	/**
	 * Brings the sections and parts in line with the descriptor: new parts are made (an article
	 * descriptor without index is a resource part), known ones updated, and when the descriptor lists
	 * parts, the ones it leaves out are marked as gone from the server.
	 */
	private boolean updateParts(FolioDescriptor d) {
		loadParts();
		boolean changed = false;
		Set<String> described = new HashSet<String>();
		for (SectionDescriptor sectionDescriptor : d.sectionDescriptors) {
			described.add(sectionDescriptor.name);
			changed = getOrCreateSection(sectionDescriptor.name).updateWith(modificationKey, sectionDescriptor) || changed;
		}

		if (!d.articleDescriptors.isEmpty()) {
			Map<String, FolioPart<?>> partsById = new HashMap<String, FolioPart<?>>();
			for (FolioPart<?> part : getPartsMap().values()) {
				partsById.put(part.getId(), part);
			}
			for (ArticleDescriptor articleDescriptor : d.articleDescriptors) {
				FolioPart<?> part = partsById.remove(articleDescriptor.id);
				if (part != null) {
					changed = part.updateWith(modificationKey, articleDescriptor) || changed;
				} else {
					part = articleDescriptor.index != null ? _folioFactory.createArticle(articleDescriptor, this)
							: _folioFactory.createOtherFolioPart(articleDescriptor, this);
					part.associateSection(getOrCreateSection(articleDescriptor.section != null ? articleDescriptor.section : DEFAULT_SECTION), true);
					changed = true;
				}
			}
			for (FolioPart<?> gone : partsById.values()) {
				gone.markForDeletion(modificationKey);
			}
			sortArticles();
		}

		if (_sections.isEmpty()) {
			getOrCreateSection(DEFAULT_SECTION);
		}
		// Sections the descriptor does not describe follow the folio's version
		if (d.serverVersion != null) {
			SectionDescriptor version = new SectionDescriptor();
			version.serverVersion = d.serverVersion;
			for (Section section : _sections.values()) {
				if (!described.contains(section.getName())) {
					changed = section.updateWith(modificationKey, version) || changed;
				}
			}
		}
		return changed;
	}

	private synchronized Section getOrCreateSection(String name) {
		Section section = _sections.get(name);
		if (section == null) {
			section = _folioFactory.createSection(name, this);
			_sections.put(name, section);
		}
		return section;
	}

	void addArticle(Article article) {
		synchronized (_articles) {
			if (!_articles.contains(article)) {
				_articles.add(article);
			}
		}
	}

	private void sortArticles() {
		synchronized (_articles) {
			Collections.sort(_articles, new ArticleComparatorByIndex(isRightBinding()));
		}
	}

	/**
	 * Reads back, once, which parts each stored section holds.
	 */
	private void loadParts() {
		synchronized (_haveLoadedParts) {
			if (_haveLoadedParts.getAndSet(true) || _serializedParts == null) {
				return;
			}
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(_serializedParts, Base64.DEFAULT)));
				Map<String, ArrayList<FolioPart<?>>> partsBySection = new HashMap<String, ArrayList<FolioPart<?>>>();
				_persistenceUtils.readPersistedObjectMap(in, partsBySection, new Queryable<FolioPart<?>>() {
					@Override
					public FolioPart<?> queryForId(String id) throws SQLException {
						return FolioPart.queryForId(id);
					}
				});
				in.close();
				for (Map.Entry<String, ArrayList<FolioPart<?>>> entry : partsBySection.entrySet()) {
					Section section = Section.getDao().queryForId(entry.getKey());
					if (section == null) {
						DpsLog.e(DpsLogCategory.DATABASE, "Unable to find Section: %s", entry.getKey());
						continue;
					}
					section.associateFolio(this);
					_sections.put(section.getName(), section);
					for (FolioPart<?> part : entry.getValue()) {
						part.associateSection(section, true);
						part.associateFolio(this);
					}
				}
				sortArticles();
			} catch (IOException e) {
				_haveLoadedParts.set(false);
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read the parts of [%s]", this);
			} catch (SQLException e) {
				_haveLoadedParts.set(false);
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read the parts of [%s]", this);
			}
		}
	}

	/**
	 * Writes the folio with its sections and parts.
	 */
	@Override
	public void persist() throws SQLException {
		if (_unpersisted.get()) {
			return;
		}
		loadParts();
		Map<String, List<FolioPart<?>>> partsBySection = new HashMap<String, List<FolioPart<?>>>();
		for (Section section : _sections.values()) {
			List<FolioPart<?>> parts = new ArrayList<FolioPart<?>>(section.getPartsMap().values());
			for (FolioPart<?> part : parts) {
				part.persist();
			}
			section.persist();
			partsBySection.put(section.getLocalStorageId(), parts);
		}
		try {
			String serializedParts = _persistenceUtils.writeObjectMapForPersistence(partsBySection);
			synchronized (this) {
				if (_haveLoadedParts.get()) {
					_serializedParts = serializedParts;
				}
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to write the parts of [%s]", this);
		}
		super.persist();
	}

	/**
	 * Removes the folio with its sections and parts.
	 */
	@Override
	public void unpersist() throws SQLException {
		loadParts();
		for (Section section : _sections.values()) {
			for (FolioPart<?> part : section.getPartsMap().values()) {
				part.unpersist();
			}
			section.unpersist();
		}
		super.unpersist();
	}

	/**
	 * The state a state-changing operation leaves (downloaded, archived) is stored when it completes.
	 */
	@Override
	public void operationComplete(Operation<?> operation) {
		boolean stateChanging = getCurrentStateChangingOperation() == operation;
		super.operationComplete(operation);
		if (stateChanging) {
			try {
				persist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to store [%s]", this);
			}
		}
	}

	public Map<String, Section> getSections() {
		loadParts();
		return _sections;
	}

	/**
	 * The articles in reading order (backwards when right-bound).
	 */
	public SignalingArrayList<Article> getArticles() {
		loadParts();
		return _articles;
	}

	/**
	 * All parts of all sections, by local storage id.
	 */
	public Map<String, FolioPart<?>> getPartsMap() {
		Map<String, FolioPart<?>> parts = new HashMap<String, FolioPart<?>>();
		for (Section section : getSections().values()) {
			for (FolioPart<?> part : section.getPartsMap().values()) {
				parts.put(part.getLocalStorageId(), part);
			}
		}
		return parts;
	}

	@Override
	public synchronized File getRoot() {
		if (_root != null) {
			return new File(_root);
		}
		StorageLocation location = (_volumeId != null && _storageUtils != null) ? _storageUtils.getLocation(_volumeId) : null;
		return location != null ? new File(location.getFile(), _localStorageId) : null;
	}

	/**
	 * The size given by the folio list, or else the sum of the parts' sizes.
	 */
	@Override
	public long getDownloadSize() {
		long size = super.getDownloadSize();
		if (size <= 0) {
			for (Section section : getSections().values()) {
				size += section.getDownloadSize();
			}
		}
		return size;
	}

	/**
	 * Back to not downloaded: the downloaded files are deleted, the folio and all its sections and
	 * parts are no longer installed, and the change is stored.
	 */
	@Override
	public void reset(ModificationKey key) {
		File root;
		synchronized (this) {
			root = _root == null ? getRoot() : null;
		}
		super.reset(key);
		for (Section section : getSections().values()) {
			for (FolioPart<?> part : section.getPartsMap().values()) {
				part.reset(modificationKey);
			}
			section.reset(modificationKey);
		}
		if (root != null && root.exists() && !_fileUtils.recursiveDelete(root, null)) {
			DpsLog.w(DpsLogCategory.DOWNLOAD, "Unable to delete all files of [%s]", this);
		}
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to store the reset of [%s]", this);
		}
	}

	@Override
	protected void resetState(List<PropertyChange<Folio>> changes) {
		super.resetState(changes);
		_isViewable = change(changes, "isViewable", _isViewable, false);
		_volumeId = change(changes, "volumeId", _volumeId, null);
		_scrollPosition = ScrollPosition.BEGINNING;
	}

	public synchronized boolean isViewable() {
		return _isViewable;
	}

	public void setViewable(ModificationKey key, boolean isViewable) {
		checkKey(key);
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		synchronized (this) {
			_isViewable = change(changes, "isViewable", _isViewable, isViewable);
		}
		dispatch(changes);
	}

	public synchronized String getVolumeId() {
		return _volumeId;
	}

	public void setVolumeId(ModificationKey key, String volumeId) {
		checkKey(key);
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		synchronized (this) {
			_volumeId = change(changes, "volumeId", _volumeId, volumeId);
		}
		dispatch(changes);
	}

	/**
	 * Whether the library keeps the folio when it is not installed.
	 */
	public synchronized boolean shouldPersist() {
		return _shouldPersist;
	}

	public void setShouldPersist(ModificationKey key, boolean shouldPersist) {
		checkKey(key);
		synchronized (this) {
			_shouldPersist = shouldPersist;
		}
	}

	public synchronized String getDownloadEntitlementType() {
		return _downloadEntitlementType;
	}

	public void setDownloadEntitlementType(ModificationKey key, String downloadEntitlementType) {
		checkKey(key);
		synchronized (this) {
			_downloadEntitlementType = downloadEntitlementType;
		}
	}

	public synchronized boolean isDownloading() {
		return _currentStateChangingOperation instanceof BaseFolioDownload;
	}

	/**
	 * False when the folio needs a newer viewer than this one.
	 */
	public synchronized boolean isCompatible() {
		return _targetViewerVersion == null || _targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0;
	}

	/**
	 * True when the reader may download the folio now: nothing else runs on it, it is not installed,
	 * the server still offers it, this viewer can show it and it is free or entitled.
	 */
	public synchronized boolean canDownload() {
		return _currentStateChangingOperation == null && !_isInstalled && _currentServerVersion != -1 && isCompatible()
				&& (_isFree || !Strings.isNullOrEmpty(_entitlementType));
	}

	/**
	 * True when the folio is for sale in the store and the reader is not entitled to it.
	 */
	public synchronized boolean canPurchase() {
		return _currentStateChangingOperation == null && !_isFree && Strings.isNullOrEmpty(_entitlementType)
				&& !Strings.isNullOrEmpty(_productId) && _currentServerVersion != -1;
	}

	/**
	 * True when there are files to remove and nothing else runs on the folio.
	 */
	public synchronized boolean canArchive() {
		return _currentStateChangingOperation == null && (_isInstalled || _isViewable);
	}

	public synchronized ScrollPosition getScrollPosition() {
		return _scrollPosition;
	}

	/**
	 * Sets the article position; when dispatchChange is set and it changed, listeners get the old
	 * and new positions with sender.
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

	public synchronized String getProductId() {
		return _productId;
	}

	public synchronized String getIssueId() {
		return _issueId;
	}

	public synchronized String getMagazineTitle() {
		return _magazineTitle;
	}

	public synchronized String getFolioNumber() {
		return _folioNumber;
	}

	public synchronized String getDescription() {
		return _description;
	}

	public synchronized String getStoreDescription() {
		return _storeDescription;
	}

	public synchronized String getFilter() {
		return _filter;
	}

	/**
	 * A stage folio is one with a subpath.
	 */
	public synchronized boolean isStage() {
		return !Strings.isNullOrEmpty(_subpath);
	}

	public synchronized Date getDate() {
		return _date;
	}

	public synchronized boolean isFree() {
		return _isFree;
	}

	public synchronized String getPrice() {
		return _price;
	}

	public synchronized String getPriceAmountMicros() {
		return _priceAmountMicros;
	}

	public synchronized String getPriceCurrencyCode() {
		return _priceCurrencyCode;
	}

	public synchronized String getEntitlementType() {
		return _entitlementType;
	}

	public synchronized String getSubscriberId() {
		return _subscriberId;
	}

	public synchronized String getSubscriberType() {
		return _subscriberType;
	}

	public synchronized boolean isRightBinding() {
		return _isRightBinding;
	}

	public synchronized SupportedOrientations getSupportedOrientations() {
		return _orientation;
	}

	public synchronized TargetDimension getTargetDimensions() {
		return _targetDimensions;
	}

	public synchronized Version getFormatVersion() {
		return _formatVersion;
	}

	public synchronized Version getTargetViewerVersion() {
		return _targetViewerVersion;
	}

	public synchronized Integer getPortraitPreviewVersion() {
		return _portraitPreviewVersion;
	}

	public synchronized Integer getLandscapePreviewVersion() {
		return _landscapePreviewVersion;
	}
}
