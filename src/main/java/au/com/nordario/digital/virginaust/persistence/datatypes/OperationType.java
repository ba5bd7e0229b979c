/*
 * Maps an Operation field to a string column for ORMLite. A write stores the operation's id. A
 * read probes the SectionDownload, SectionUpdate, FolioDownload and FolioUpdate tables, in that
 * order, for that id. Only Persistable operations are written; anything else, including null,
 * becomes SQL null. A stored id that matches none of the four tables reads back as null rather
 * than failing.
 */
package au.com.nordario.digital.virginaust.persistence.datatypes;

import au.com.nordario.digital.virginaust.library.operation.FolioDownload;
import au.com.nordario.digital.virginaust.library.operation.FolioUpdate;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.SectionDownload;
import au.com.nordario.digital.virginaust.library.operation.SectionUpdate;
import au.com.nordario.digital.virginaust.persistence.Persistable;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class OperationType extends BaseDataType
{
    /**
     * Returned by getSingleton, the static method ORMLite calls on a persister class named in a
     * field annotation.
     */
    private static final OperationType _singleton = new OperationType();
    private static final String[] _associatedClassNames =
        new String[] { "au.com.nordario.digital.virginaust.utils.operation.Operation" };

    private OperationType()
    {
        // No classes are registered, so the type applies only to fields that name it explicitly.
        super(SqlType.STRING, new Class<?>[] {});
    }

    protected OperationType(SqlType sqlType, Class<?>[] classes)
    {
        super(sqlType, classes);
    }

    public static OperationType getSingleton()
    {
        return _singleton;
    }

    @Override
    public String[] getAssociatedClassNames()
    {
        return _associatedClassNames;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
    {
        Operation operation;

        String localStorageId = (String)sqlArg;

        // Try to find persisted operation first
        operation = SectionDownload.getDao().queryForId(localStorageId);
        if (operation != null) return operation;

        operation = SectionUpdate.getDao().queryForId(localStorageId);
        if (operation != null) return operation;

        operation = FolioDownload.getDao().queryForId(localStorageId);
        if (operation != null) return operation;

        operation = FolioUpdate.getDao().queryForId(localStorageId);
        if (operation != null) return operation;

        // No table held the id, so the field reads as null.
        return null;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
    {
        try
        {
            Operation operation = (Operation)javaObject;
            // instanceof is false for null, so null fields and non-Persistable operations are both
            // stored as SQL null.
            return (operation instanceof Persistable) ? operation.getId() : null;
        }
        catch (Exception e)
        {
            throw SqlExceptionUtil.create("Could not serialize Operation: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultString) throws SQLException
    {
        // Always throws, so Operation fields cannot declare a default value.
        throw new SQLException("Default values for Operation types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
    {
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field)
    {
        // Accepts Operation and any subtype, such as the four operation classes probed on read.
        return Operation.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable()
    {
        return false;
    }

    @Override
    public boolean isAppropriateId()
    {
        // false keeps this column from serving as a table id.
        return false;
    }

    @Override
    public Class<?> getPrimaryClass()
    {
        return Operation.class;
    }
}
