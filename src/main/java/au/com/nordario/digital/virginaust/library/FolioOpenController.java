/*
 * Decides whether a folio may be opened automatically and starts the folio viewer activity, either
 * for a folio by id or for a folio directory. The auto-open setting is read lazily on first use
 * and then cached for the life of the instance. Both openFolio overloads launch from whatever
 * activity is current, and only log when there is none.
 */
package au.com.nordario.digital.virginaust.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.folioview.FolioActivity;
import au.com.nordario.digital.virginaust.model.Folio;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens folios and decides whether a folio may be opened automatically.
 */
@Singleton
public class FolioOpenController {

    @Inject SettingsService _settingsService;

    /**
     * Null means the setting has not been read yet; after the first check it holds true or false
     * and is not read again.
     */
    private Boolean _autoOpenConfig = null;

    @Inject public FolioOpenController() {}

    public boolean canAutoOpenFolio(Folio folio) {
        if (_autoOpenConfig == null) {
            _autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
            if (_autoOpenConfig == null) {
                // If the app doesn't provide a config, default to false.
                _autoOpenConfig = false;
            }
        }

        // Only open viewable folios.
        return _autoOpenConfig && folio.isViewable();
    }

    public void openFolio(Folio folio) {
        Activity currentActivity  = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            final Intent intent = new Intent(currentActivity, FolioActivity.class);
            // The viewer receives the folio id under "folioId"; the directory overload passes a
            // file Uri under "folio_dir" instead.
            intent.putExtra("folioId", folio.getId());
            // REORDER_TO_FRONT brings an existing viewer activity to the front instead of starting
            // another copy on the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            // With no current activity the request is dropped after logging, and the caller gets
            // no signal.
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }

    }

    public void openFolio(File dir) {
        Activity currentActivity  = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            final Intent intent = new Intent(currentActivity, FolioActivity.class);
            // Sends the directory as a file Uri rather than a folio id.
            intent.putExtra("folio_dir", Uri.fromFile(dir));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
