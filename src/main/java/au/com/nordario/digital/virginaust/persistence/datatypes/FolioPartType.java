/*
 * Maps a FolioPart field to a string column for ORMLite. A write stores the part's local storage
 * id. A read takes that id back out of the column and looks it up first in the Article table, then
 * in the OtherFolioPart table. resultToSqlArg supplies the raw column string that sqlArgToJava
 * resolves.
 */
package au.com.nordario.digital.virginaust.persistence.datatypes;

import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.OtherFolioPart;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Extension to ORMLite, allowing FolioParts to be persisted as Strings.
 */
public class FolioPartType extends BaseDataType
{
    /**
     * Shared instance returned by getSingleton, the static method ORMLite calls on a persister
     * class named in a field annotation.
     */
    private static final FolioPartType _singleton = new FolioPartType();
    private static final String[] _associatedClassNames =
        new String[] { "au.com.nordario.digital.virginaust.model.FolioPart" };

    private FolioPartType()
    {
        // The empty class array ties this persister to no class automatically, so it applies only
        // where a field names it.
        super(SqlType.STRING, new Class<?>[] {});
    }

    protected FolioPartType(SqlType sqlType, Class<?>[] classes)
    {
        super(sqlType, classes);
    }

    public static FolioPartType getSingleton()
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
        FolioPart part;
        // Article is tried first, so an id present in both tables resolves to the Article.
        String key = (String)sqlArg;

        // Try to find persisted article first
        part = Article.getDao().queryForId(key);

        // Try to find persisted OtherFolioPart
        if (part == null)
        {
            part = OtherFolioPart.getDao().queryForId(key);
            // An id found in neither table fails the read instead of yielding null.
            if (part == null) throw new SQLException("Could not find FolioPart for id: " + key);
        }

        return part;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
    {
        try
        {
            // A non-FolioPart value throws ClassCastException here, which is rewrapped as
            // SQLException; a null field is stored as SQL null.
            FolioPart part = (FolioPart)javaObject;
            return (part == null) ? null : part.getLocalStorageId();
        }
        catch (Exception e)
        {
            throw SqlExceptionUtil.create("Could not serialize FolioPart: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultString) throws SQLException
    {
        // Always throws, so a field using this type cannot declare a default value.
        throw new SQLException("Default values for FolioPart types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
    {
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field)
    {
        return FolioPart.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable()
    {
        return true;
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
        return FolioPart.class;
    }
}
