/*
 * Builds alert dialogs on the application's current activity and asks for confirmation before
 * downloads on metered networks. warnUserIfMeteredConnectionBeforeDownload either runs the
 * positive action at once or posts a dialog built by createAlertBuilder to the UI thread. The
 * user's choice in that dialog then runs one of the two callbacks. The three injected fields are
 * filled after construction, so they are usable only once injection has finished.
 */
package au.com.nordario.digital.virginaust.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Convenience class for creating alerts.
 *
 */
@Singleton
public class AlertUtils {
    @Inject NetworkUtils _networkUtils;
    @Inject PreferencesService _preferencesService;
    @Inject ThreadUtils _threadUtils;


    @Inject
    public AlertUtils() { }

    /**
     * Utility method for creating alerts on the current activity.
     *
     * @return AlertDialog.Builder only if a non-null currentActivity exists. If the
     *         currentActivity is null, returns null.
     */
    public AlertDialog.Builder createAlertBuilder() {
        AlertDialog.Builder alertBuilder = null;
        // A dialog needs an activity context, so when there is no current activity the caller gets
        // null and must check for it.
        if (MainApplication.getCurrentActivity() != null)
            alertBuilder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
        else
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");

        return alertBuilder;
    }


    /**
     * positiveRunnable must be non-null because both the direct path and two of the buttons call
     * it. negativeRunnable may be null.
     */
    public void warnUserIfMeteredConnectionBeforeDownload(
            final Runnable positiveRunnable, final Runnable negativeRunnable) {
        // The default is false, so a user who never chose to always download is asked on every
        // metered download.
        boolean hasUserChosenAlwaysDownload =
                _preferencesService.getBoolean(R.string.pref_allow_metered_download, false);

        // For example, an unset preference on a metered network shows the dialog. A true
        // preference, or an unmetered network, runs positiveRunnable at once on the calling
        // thread.
        if (!hasUserChosenAlwaysDownload && _networkUtils.isNetworkMetered()) {
            // Building and showing the dialog are posted to the UI thread, so this method returns
            // before the user answers.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = createAlertBuilder();
                    // No current activity to show the alert on; the error is already logged.
                    if (builder == null)
                        return;
                    builder.setTitle(R.string.alerts_lowDataMode_title);
                    builder.setMessage(R.string.alerts_lowDataMode_message);

                    // The dialog is not cancelable, so it can only be closed through one of the
                    // buttons, and each button runs its handler.
                    builder.setCancelable(false);

                    // The buttons run the runnables passed to this method.
                    builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            positiveRunnable.run();
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.preferences_alwaysDownloadOnMobileConnection_title,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    // Saving true makes later calls skip the dialog and run
                                    // positiveRunnable directly.
                                    _preferencesService.setBoolean(R.string.pref_allow_metered_download, true);
                                    positiveRunnable.run();
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The null check lets callers pass no cancel action.
                            if (negativeRunnable != null)
                                negativeRunnable.run();
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            });
        } else
            positiveRunnable.run();
    }
}
