package au.com.nordario.digital.virginaust.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility methods for dealing with filesystem operations.
 */
@Singleton
public class FileUtils {
    /**
     * Tried in this order: NFD first, then NFC.
     */
    private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS = new Normalizer.Form[] { Normalizer.Form.NFD, Normalizer.Form.NFC };

    /**
     * Indexed by power of 1024, from bytes (0) to terabytes (4). The strings are read when the
     * class loads, so the application resources must be available by then.
     */
    private static final String[] FILE_SIZE_UNITS = new String[] { MainApplication.getResourceString(R.string.file_size_byte_unit),
        MainApplication.getResourceString(R.string.file_size_kilobyte_unit), MainApplication.getResourceString(R.string.file_size_megabyte_unit),
        MainApplication.getResourceString(R.string.file_size_gigabyte_unit), MainApplication.getResourceString(R.string.file_size_terrabyte_unit) };

    /**
     * Injectable constructor.
     */
    @Inject
    public FileUtils() {
    }

    /**
     * Recursively delete a file or directory if it is accepted by a FileFilter.
     * 
     * This will both descend into file hierarchies and attempt deletion of each
     * node.
     * 
     * @param root
     *            The root node.
     * @param fileFilter
     *            The FileFilter to delete with.
     * @return true if the deletion was successful, false otherwise.
     */
    public boolean recursiveDelete(final File root, final FileFilter fileFilter) {
        if (root == null) {
            throw new NullPointerException();
        }

        boolean result = true;

        if (root.isDirectory()) {
            // listFiles returns null on an I/O error; that case is treated as having no children.
            final File[] children = root.listFiles();
            if (children != null) {
                for (final File f : children) {
                    // The recursive call comes first, so every child is attempted even after an
                    // earlier failure.
                    result = recursiveDelete(f, fileFilter) && result;
                }
            }
        }

        // The root is deleted only if all children were deleted. A null filter accepts everything.
        // A directory the filter rejects keeps its place even when its children go.
        if (result && (fileFilter == null || fileFilter.accept(root))) {
            result = root.delete();
        }

        return result;
    }

    /**
     * Creates a temporary file in the given directory, or in the temporary
     * directory if dir is null.
     * 
     * @param prefix
     *            The prefix string to be used in generating the file's name;
     *            must be at least three characters long
     * @param suffix
     *            The suffix string to be used in generating the file's name;
     *            may be null, in which case the suffix ".tmp" will be used
     * @param dir
     *            The directory in which the file is to be created, or null if
     *            the default temporary-file directory is to be used
     * @return An abstract pathname denoting a newly-created empty file
     * @throws IOException
     *             if the file could not be created
     */
    public File createTempFile(final String prefix, final String suffix, final File dir) throws IOException {
        return File.createTempFile(prefix, suffix, dir);
    }

    public File createFile(final String pathname) {
        return new File(pathname);
    }

    public File createFile(final File parent, final String child) {
        return new File(parent, child);
    }

    public File appendPathToFile(final File file, final String pathToAppend) {
        // Joins onto the absolute path, so a relative file is first resolved against the working
        // directory.
        return createFile(file.getAbsolutePath() + File.separatorChar + pathToAppend);
    }

    public StatFs createStatFs(final String path) {
        return new StatFs(path);
    }

    public boolean pathExists(final String path) {
        return new File(path).exists();
    }

    public String normalizeUnicodeInFilePath(final String path) {
        String result = path;
        // If the path exists, don't bother trying to normalize it.
        // If it doesn't exist, try each of the normalization forms until one is
        // found.
        if (!pathExists(path)) {
            for (final Normalizer.Form form : UNICODE_NORMALIZATION_FORMS) {
                // If the path is already normalized in this form, just skip it.
                if (!Normalizer.isNormalized(path, form)) {
                    final String normalizedPath = Normalizer.normalize(path, form);
                    if (pathExists(normalizedPath)) {
                        result = normalizedPath;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public Pair<String, String> getReadableFileSize(final long bytes) {
        // Zero or negative sizes give "0" with an empty unit.
        String s = "0";
        String u = "";
        
        if (bytes > 0) {
            // Example: 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, so iteration 1 and the
            // kilobyte unit. The unit table has five entries, so bytes must stay below 1024^5.
            final int iteration = (int) (Math.log10(bytes) / Math.log10(1024));
            // Grouping separators and at most one decimal, e.g. 1536 bytes gives "1.5".
            final DecimalFormat sizeFormat = new DecimalFormat("#,##0.#");

            s = sizeFormat.format(bytes / Math.pow(1024, iteration));
            u = FILE_SIZE_UNITS[iteration];
        }
        
        return new Pair<String, String>(s,u);
    }
    
    public boolean canWriteCompat(final File file) {
        if (file != null) {
            String state = EnvironmentCompat.getStorageState(file);
            // Writable when the storage is mounted, or when its state is unknown and the file
            // itself reports canWrite. A null file gives false.
            if (Environment.MEDIA_MOUNTED.equals(state) || (Environment.MEDIA_UNKNOWN.equals(state) && file.canWrite())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Build a file path given various components
     * @param root initial file path, can be null
     * @param components path components appended in order
     * @return the resulting file, or root if there are no components
     */
    public File buildPath(final File root, final String... components) {
        File path = root;
        // With a null root, the first component starts a relative path. With no components, root
        // is returned as given, even null.
        for (final String component : components) {
            if (path == null) {
                path = new File(component);
            } else {
                path = new File(path, component);
            }
        }
        return path;
    }
    
    /**
     * Ensures the specified dir exists either by creating it if it doesn't exist already, or 
     * by confirming a dir already exists at the location
     * @param dir the dir to try to create 
     * @return NULL if it does not exist and could not be created, else the given {@link File} object.
     */
    public File ensureDirExists(final File dir) {
        File tmp = dir;
        // mkdirs returns false if the directory already exists, so the second exists check accepts
        // one created concurrently. dir must not be null.
        if (!tmp.exists() && !tmp.mkdirs() && !tmp.exists()) {
            DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", tmp);
            tmp = null;
        }
        return tmp;
    }
    
    public String readFirstLine(File file, Charset charset) throws IOException {
        return Files.readFirstLine(file, charset);
    }
    
    public void write(byte[] from, File to) throws IOException {
        Files.write(from, to);
    }
    public void touch(File file) throws IOException {
        Files.touch(file);
    }
}
