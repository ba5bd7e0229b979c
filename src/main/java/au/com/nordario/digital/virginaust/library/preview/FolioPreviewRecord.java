/*
 * ORMLite table row describing one cached preview image: its folio, size, orientation and version,
 * plus the file that holds it.
 */
package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.model.Orientation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable
public class FolioPreviewRecord {
    @DatabaseField(generatedId = true)
    protected int _id;
    /**
     * The four uniqueCombo columns (width, height, folioId and orientation) must be unique
     * together, so each such combination has at most one row. version is not part of that key.
     */
    @DatabaseField(columnName = "width", uniqueCombo = true)
    protected int width = 0;
    @DatabaseField(columnName = "height", uniqueCombo = true)
    protected int height = 0;
    @DatabaseField(columnName = "folioId", uniqueCombo = true)
    protected String folioId = null;
    @DatabaseField(columnName = "orientation", uniqueCombo = true)
    protected Orientation orientation = null;
    @DatabaseField(columnName = "version")
    protected int version = 0;
    /**
     * The File is stored as a serialized object rather than as a path string.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected File cachedImageFile = null;

    FolioPreviewRecord() {} //Blank constructor required by ORMLite.
}
