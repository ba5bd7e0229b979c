package au.com.nordario.digital.virginaust.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Brings stored data up to this viewer's version at start.
 */
@Singleton
public class UpgradeHelper {
	/**
	 * A provider, as the helper itself injects this class.
	 */
	@Inject Provider<ApplicationOpenHelper> _openHelper;

	@Inject
	public UpgradeHelper() {
	}

	/**
	 * Opens the database now, so that a database of an older version is upgraded at start, before
	 * any operation reads it.
	 */
	public void upgradeViewer() {
		_openHelper.get().getWritableDatabase();
	}

	/**
	 * The tables of an older version are dropped; PersistenceManager creates them again as they are
	 * used, and the library is fetched again from the server.
	 */
	public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
		DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);

		List<String> tables = new ArrayList<String>();
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		try {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}

		for (String table : tables) {
			if (!table.startsWith("sqlite_") && !table.startsWith("android_")) {
				database.execSQL("DROP TABLE IF EXISTS `" + table + "`");
			}
		}
	}
}
