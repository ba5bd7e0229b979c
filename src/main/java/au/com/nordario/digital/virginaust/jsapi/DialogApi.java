/*
 * Handles JS bridge calls addressed to "dialogService". getInitJson sends that path when the
 * service is set up. call reads "method" and "url" from the action data. "open" starts
 * WebViewActivity from the current activity, and "openExternal" passes the parsed URI to the
 * ExternalIntentHandler. Any other method is only logged.
 */
package au.com.nordario.digital.virginaust.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.WebViewActivity;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DialogApi extends JsApiService
{
    
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    public DialogApi(ExternalIntentHandler externalIntentHandler)
    {
        _externalIntentHandler = externalIntentHandler;
    }
    
    @Override
    public String getName()
    {
        return "dialogService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        // Returns null rather than a partial object when building the JSON fails.
        JSONObject init = null;
        try
        {
            init = new JSONObject();
            init.put("path", getName());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            init = null;
        }
        
        return init;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // getString throws if "method" or "url" is absent, so the catch below logs it and
            // nothing is opened.
            final String method = action.data.getString("method");
            final String url = action.data.getString("url");

            /*
             * "open" opens an in app WebView
             * "openExternal" opens an external link
             */
            if (method.equals("open"))
            {
                openUrl(url);
            }   
            else if (method.equals("openExternal"))
            {
                // The raw url string is parsed as is, and the handler decides what to do with the
                // resulting Uri.
                _externalIntentHandler.handleUri(Uri.parse(url));
            }
            else
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    // open an in app WebView
    private void openUrl(String url)
    {
        // The intent needs an activity context to start from, so with no current activity the
        // request is only logged and dropped.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null)
        {
            Intent intent = new Intent(currentActivity, WebViewActivity.class);
            intent.putExtra("url", url);
            // If a WebViewActivity already exists in the task, it is brought to the front instead
            // of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
