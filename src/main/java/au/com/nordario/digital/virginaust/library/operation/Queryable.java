package au.com.nordario.digital.virginaust.library.operation;

import java.sql.SQLException;

/**
 * Queryable - Generic interface for objects that can be looked up by id.
 * 
 */
public interface Queryable<T> {
    /**
     * Synchronously retrieves the store version of the object
     * 
     * @param id
     * @return The database object matching the id specified
     * @throws SQLException 
     */
    public T queryForId(String id) throws SQLException;
}
