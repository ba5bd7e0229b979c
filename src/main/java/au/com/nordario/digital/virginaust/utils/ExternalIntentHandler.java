package au.com.nordario.digital.virginaust.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.analytics.UrlDestination;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility class for dispatching HTTP and other external intents.
 */
@Singleton
public class ExternalIntentHandler {
    /**
     * Set by the constructor through the application graph, not by callers.
     */
    @Inject
    TrackerService _trackerService;

    /**
     * Creates the handler and injects its dependencies from the application graph.
     */
    public ExternalIntentHandler() {
        // Inject the tracker service dependency.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Try to handle the given URI and track the click.
     * 
     * @param uri
     *            The URI to handle.
     * @param overlayName
     *            The overlay id, or a name for the content, or null.
     * @param overlayType
     *            The overlay type of the link source.
     * @return true if another activity handled the URI, false otherwise.
     */
    public boolean handleUriWithAnalytics(final Uri uri, final String overlayName, final OverlayType overlayType) {
        // Report followed links to the tracker service.
        if (UriUtils.isHttpUri(uri)) {
            // Clicks are tracked only while an activity is current; the URI is handled either way.
            if (MainApplication.getCurrentActivity() != null) {
                _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, overlayName, overlayType);
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
        }

        return handleUri(uri);
    }

    /**
     * Try to handle the given URI as an intent.
     * 
     * @param uri
     *            The URI to handle.
     * @return true if another activity handled the URI, false otherwise.
     */
    public boolean handleUri(final Uri uri) {
        boolean activityExists = false;
        final String mimeType = UriUtils.getMimeType(uri);

        // Lowercasing with a fixed locale keeps the HTML match independent of the device locale.
        // The MIME check applies only to file URIs.
        if (UriUtils.isFileUri(uri) && mimeType != null && mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {
            // Local HTML files are opened in Chrome, falling back to the stock browser.
            final Intent externalIntent = new Intent(Intent.ACTION_VIEW);
            externalIntent.setDataAndType(uri, mimeType);
            // An explicit component targets exactly one app. handleIntent queries before starting,
            // so a component that is not installed just yields false.
            externalIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

            final Intent nativeIntent = new Intent(Intent.ACTION_VIEW);
            nativeIntent.setDataAndType(uri, mimeType);
            nativeIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

            // Short-circuit: the stock browser is tried only when the Chrome intent did not
            // resolve.
            if (handleIntent(externalIntent) || handleIntent(nativeIntent)) {
                activityExists = true;
            }
        } else {
            final Intent externalIntent = new Intent();
            externalIntent.setAction(Intent.ACTION_VIEW);
            // Other URIs keep the MIME type, which may be null, and any matching activity may take
            // them.
            externalIntent.setDataAndType(uri, mimeType);

            if (handleIntent(externalIntent)) {
                activityExists = true;
            }
        }

        if (!activityExists) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
        }

        return activityExists;
    }

    /**
     * Returns TRUE if the current context is able to handle this uri
     * 
     * @param uri
     *            The URI to check.
     * @return true if an activity can view the URI, false otherwise.
     */
    public boolean canHandleUri(final Uri uri) {
        boolean canHandle = false;
        if (uri != null) {
            // Resolution needs the current activity. With no activity or a null URI this returns
            // false without logging.
            final Context context = MainApplication.getCurrentActivity();
            if (context != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                final PackageManager packageManager = context.getPackageManager();
                final List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);
                canHandle = resolved != null && !resolved.isEmpty();
            }
        }

        return canHandle;
    }

    /**
     * Try to handle an intent.
     * 
     * @param intent
     *            The intent to dispatch.
     * @return true if there was an Activity available to handle the intent,
     *         false otherwise.
     */
    public boolean handleIntent(final Intent intent) {
        boolean result = false;
        // The current activity is the only context used. Without one, nothing is started and false
        // is returned.
        final Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
        } else {
            result = handleIntent(intent, activity);
        }
        return result;
    }

    private boolean handleIntent(final Intent intent, final Context context) {
        boolean success = false;

        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);

        // Querying first means an unresolvable intent returns false instead of throwing. The
        // result is true whenever an activity resolved; an ActivityNotFoundException from the
        // start itself is only logged.
        if (resolved != null && !resolved.isEmpty()) {
            try {
                context.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
            }
            success = true;
        } else {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
        }

        return success;
    }
}
