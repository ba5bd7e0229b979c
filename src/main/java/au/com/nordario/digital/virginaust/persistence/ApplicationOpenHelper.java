/*
 * Opens the app's SQLite database through ORMLite as a single, Dagger-provided instance. The
 * constructor passes the fixed database name, schema version 7 and an ORMLite config resource to
 * the base helper. It refuses a second instance through a static counter, and registers persisters
 * for folio part and operation types. Tables are not created here; onCreate does nothing, and
 * version changes go to the injected UpgradeHelper.
 */
package au.com.nordario.digital.virginaust.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.persistence.datatypes.FolioPartType;
import au.com.nordario.digital.virginaust.persistence.datatypes.OperationType;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "au.com.nordario.digital.virginaust.db";  //$NON-NLS-1$
    /**
     * Raising this makes the SQLite open helper call onUpgrade with the stored and new versions
     * when an existing database is opened.
     */
    private static final int DATABASE_VERSION = 7;
    
    @Inject UpgradeHelper _upgradeHelper;
    
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject
    public ApplicationOpenHelper(Context context) {
        // The last argument is the resource id of the ORMLite config file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

        // The count is never lowered after a successful construction, so one helper per process.
        // Example: a second construction takes the count from 1 to 2, puts it back to 1 and
        // throws.
        if(_instanceCount.incrementAndGet() != 1) {
            _instanceCount.decrementAndGet();
            throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!"); //$NON-NLS-1$
        }

        // Registered in the constructor so ORMLite can map fields of these custom types once DAOs
        // are created.
        DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
        DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // No op
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        _upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
    }
}
