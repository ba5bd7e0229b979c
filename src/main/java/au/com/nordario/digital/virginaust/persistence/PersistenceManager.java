/*
 * Builds ORMLite DAOs for the app database, all sharing the one model object cache. createDao
 * makes sure the entity's table exists, creates the DAO on the helper's connection source and
 * attaches the cache, so objects loaded through any DAO from here share one identity cache. The
 * one-argument overload fixes the id type to String.
 */
package au.com.nordario.digital.virginaust.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager {
    @Inject ModelObjectCache _modelObjectCache;
    @Inject ApplicationOpenHelper _helper;

    @Inject
    public PersistenceManager() {
        // No op
    }

    public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> idClass) throws SQLException {
        final ConnectionSource conSource = _helper.getConnectionSource();
        // Runs on every call, before the DAO is created; an existing table is left unchanged.
        TableUtils.createTableIfNotExists(conSource, clazz);
        final Dao<T, ID> dao = DaoManager.createDao(conSource, clazz);
        dao.setObjectCache(_modelObjectCache);
        return dao;
    }

    public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException {
        return createDao(clazz, String.class);
    }
}
