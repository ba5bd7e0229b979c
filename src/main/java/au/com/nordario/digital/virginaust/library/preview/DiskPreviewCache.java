package au.com.nordario.digital.virginaust.library.preview;

import android.graphics.Bitmap;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps previews as image files in one directory, with a {@link FolioPreviewRecord} per file. A
 * record is valid while its version matches the folio's current preview version for that
 * orientation and its file exists.
 */
public class DiskPreviewCache implements PreviewCache {
    private final File _directory;
    private final RecordManager _recordManager;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;

    public DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils, StreamFactory streamFactory,
            BitmapFactory bitmapFactory, BackgroundExecutor executor) {
        _directory = directory;
        _recordManager = recordManager;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException {
        final FolioPreviewRecord record = getValidRecord(descriptor);
        return record == null ? null : _bitmapFactory.decodeFile(record.cachedImageFile.getPath());
    }

    @Override
    public boolean hasPreview(PreviewDescriptor descriptor) {
        try {
            return getValidRecord(descriptor) != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws IOException {
        final int version = getCurrentVersion(descriptor);
        try {
            FolioPreviewRecord record = _recordManager.getRecord(descriptor);
            if (record != null && record.version == version && record.cachedImageFile != null && record.cachedImageFile.exists()) {
                return;
            }

            final File file = _fileUtils.createTempFile("preview", ".jpg", _directory);
            final OutputStream out = _streamFactory.createFileOutputStream(file, false);
            try {
                bitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }

            if (record == null) {
                record = new FolioPreviewRecord();
                record.width = descriptor.dimensions.width;
                record.height = descriptor.dimensions.height;
                record.folioId = descriptor.folio.getId();
                record.orientation = descriptor.orientation;
            } else if (record.cachedImageFile != null) {
                record.cachedImageFile.delete();
            }
            record.version = version;
            record.cachedImageFile = file;
            _recordManager.saveRecord(record);
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[Disk Cache] [%s] cached in %s", descriptor, file);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    @Override
    public synchronized void trimCache(List<Folio> foliosToKeep) throws InterruptedException {
        final Set<String> keep = new HashSet<String>();
        synchronized (foliosToKeep) {
            for (Folio folio : foliosToKeep) {
                keep.add(folio.getId());
            }
        }

        try {
            for (FolioPreviewRecord record : _recordManager.getAllRecords()) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                if (!keep.contains(record.folioId)) {
                    removeRecord(record);
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Cache] trim failed");
        }
    }

    /**
     * A stale record found here is removed in the background and null returned.
     */
    private synchronized FolioPreviewRecord getValidRecord(final PreviewDescriptor descriptor) throws IOException {
        final FolioPreviewRecord record;
        try {
            record = _recordManager.getRecord(descriptor);
        } catch (SQLException e) {
            throw new IOException(e);
        }

        if (record == null) {
            return null;
        }

        if (isStale(record, descriptor)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (DiskPreviewCache.this) {
                            final FolioPreviewRecord current = _recordManager.getRecord(descriptor);
                            if (current != null && isStale(current, descriptor)) {
                                removeRecord(current);
                            }
                        }
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "[Disk Cache] could not remove a stale record");
                    }
                }
            });
            return null;
        }

        return record;
    }

    private static boolean isStale(FolioPreviewRecord record, PreviewDescriptor descriptor) {
        return record.version != getCurrentVersion(descriptor) || record.cachedImageFile == null || !record.cachedImageFile.exists();
    }

    private synchronized void removeRecord(FolioPreviewRecord record) throws SQLException {
        if (record.cachedImageFile != null) {
            record.cachedImageFile.delete();
        }
        _recordManager.deleteRecord(record);
    }

    private static int getCurrentVersion(PreviewDescriptor descriptor) {
        final Integer version = descriptor.orientation == Orientation.PORTRAIT ? descriptor.folio.getPortraitPreviewVersion()
                : descriptor.folio.getLandscapePreviewVersion();
        return version == null ? 0 : version;
    }

    /**
     * Reads and writes the {@link FolioPreviewRecord} table; values are passed as query arguments.
     */
    public static class RecordManager {
        private final ApplicationOpenHelper _helper;
        private Dao<FolioPreviewRecord, Integer> _dao = null;

        public RecordManager(ApplicationOpenHelper helper) {
            _helper = helper;
        }

        private synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException {
            if (_dao == null) {
                final ConnectionSource connectionSource = _helper.getConnectionSource();
                TableUtils.createTableIfNotExists(connectionSource, FolioPreviewRecord.class);
                _dao = DaoManager.createDao(connectionSource, FolioPreviewRecord.class);
            }
            return _dao;
        }

        FolioPreviewRecord getRecord(PreviewDescriptor descriptor) throws SQLException {
            final Map<String, Object> values = new HashMap<String, Object>();
            values.put("width", descriptor.dimensions.width);
            values.put("height", descriptor.dimensions.height);
            values.put("folioId", descriptor.folio.getId());
            values.put("orientation", descriptor.orientation);
            final List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(values);
            return records.isEmpty() ? null : records.get(0);
        }

        List<FolioPreviewRecord> getAllRecords() throws SQLException {
            return getDao().queryForAll();
        }

        void saveRecord(FolioPreviewRecord record) throws SQLException {
            getDao().createOrUpdate(record);
        }

        void deleteRecord(FolioPreviewRecord record) throws SQLException {
            getDao().delete(record);
        }
    }
}
