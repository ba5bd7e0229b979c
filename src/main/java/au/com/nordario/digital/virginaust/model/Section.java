package au.com.nordario.digital.virginaust.model;

import au.com.nordario.digital.virginaust.model.vo.SectionDescriptor;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap;
import au.com.nordario.digital.virginaust.signal.collection.SignalingMap;
import au.com.nordario.digital.virginaust.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A group of folio parts downloaded together. Sections order by their first article.
 */
@DatabaseTable
public class Section extends ContentImpl<Section> implements Comparable<Section> {
	@Inject static PersistenceManager _persistenceManager;
	private static Dao<Section, String> _dao = null;

	public static synchronized Dao<Section, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Section.class);
		}
		return _dao;
	}

	@DatabaseField(columnName = "name")
	private String _name;

	/**
	 * The parts by local storage id.
	 */
	final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();
	private Folio _folio;

	Section() {
	}

	Section(String name) {
		_name = name;
	}

	@Override
	protected Dao<Section, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	protected ContentImpl<?> getParent() {
		return _folio;
	}

	public String getName() {
		return _name;
	}

	public Folio getFolio() {
		return _folio;
	}

	public void associateFolio(Folio folio) {
		_folio = folio;
	}

	public SignalingMap<String, FolioPart<?>> getPartsMap() {
		return _partsMap;
	}

	@Override
	public File getRoot() {
		Folio folio = _folio;
		return folio != null ? folio.getRoot() : null;
	}

	/**
	 * The sum of the parts' sizes.
	 */
	@Override
	public long getDownloadSize() {
		long size = 0;
		for (FolioPart<?> part : _partsMap.values()) {
			size += part.getDownloadSize();
		}
		return size;
	}

	public boolean updateWith(ModificationKey key, SectionDescriptor descriptor) {
		checkKey(key);
		List<PropertyChange<Section>> changes = new ArrayList<PropertyChange<Section>>();
		synchronized (this) {
			_currentServerVersion = update(changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
		}
		dispatch(changes);
		return !changes.isEmpty();
	}

	/**
	 * The smallest article index of the section, or MAX_VALUE without articles.
	 */
	private int getFirstIndex() {
		int first = Integer.MAX_VALUE;
		for (FolioPart<?> part : _partsMap.values()) {
			if (part instanceof Article) {
				first = Math.min(first, ((Article) part).getIndex());
			}
		}
		return first;
	}

	@Override
	public int compareTo(Section other) {
		int first = getFirstIndex();
		int otherFirst = other.getFirstIndex();
		if (first != otherFirst) {
			return first < otherFirst ? -1 : 1;
		}
		return _localStorageId.compareTo(other._localStorageId);
	}
}
