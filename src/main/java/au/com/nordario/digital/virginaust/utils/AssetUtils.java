/*
 * Checks the app's bundled assets for a banner page and an HTML library. Each check lists an asset
 * folder and looks for an index.html entry, and any listing failure is logged and reported as
 * false.
 */
package au.com.nordario.digital.virginaust.utils;

import android.content.Context;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility methods related to android assets.
 *
 */
@Singleton
public class AssetUtils {
    private Context _context;


    @Inject
    public AssetUtils(Context context) {
        _context = context;
    }


    public boolean evaluateBannerAvailability() {
        boolean result = false;
        try {
            // list() returns the entry names in the folder. For example, ["index.html",
            // "style.css"] makes the result true.
            String[] availableBannerFolders = _context.getAssets().list("banner");
            for (String folderName : availableBannerFolders) {
                if ("index.html".equals(folderName)) {
                    result = true;
                    break;
                }
            }
        } catch (IOException e) {
            // The error is logged rather than thrown, so callers simply see false.
            DpsLog.e(DpsLogCategory.WEBVIEW,
                    "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
        }

        return result;
    }


    public boolean isHtmlLibraryAvailable() {
        boolean result = false;
        try {
            // Performs the same check as evaluateBannerAvailability, using List.contains instead
            // of a loop.
            List<String> availableLibraryFolders = Arrays.asList(_context.getAssets().list("library"));
            result = availableLibraryFolders.contains("index.html");
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
        }

        return result;
    }
}
