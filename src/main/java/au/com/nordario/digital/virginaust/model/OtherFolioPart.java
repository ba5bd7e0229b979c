package au.com.nordario.digital.virginaust.model;

import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A folio part that is not an article, such as the folio's shared HTML resources.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart> {
	@Inject static PersistenceManager _persistenceManager;
	private static Dao<OtherFolioPart, String> _dao = null;

	public static synchronized Dao<OtherFolioPart, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(OtherFolioPart.class);
		}
		return _dao;
	}

	OtherFolioPart() {
	}

	@Override
	protected Dao<OtherFolioPart, String> getInternalDao() throws SQLException {
		return getDao();
	}

	/**
	 * Points the part at another folder, as when an update moves the old files aside.
	 */
	public void setRoot(ModificationKey key, File root) {
		checkKey(key);
		List<PropertyChange<OtherFolioPart>> changes = new ArrayList<PropertyChange<OtherFolioPart>>();
		synchronized (this) {
			_root = change(changes, "root", _root, root.getPath());
		}
		dispatch(changes);
	}
}
