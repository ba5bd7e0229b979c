/*
 * Holds one parsed JS bridge message. The constructor throws JSONException if "action", "path" or
 * "data" is missing, or if "data" is not an object. getDestination picks the target service from
 * the path.
 */
package au.com.nordario.digital.virginaust.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiAction
{
  public final String action;
  public final String path;
  public final JSONObject data;
  
  private static final Pattern _pathPattern = Pattern.compile("\\.");

  public JsApiAction(JSONObject json) throws JSONException
  {
    action = json.getString("action");
    path = json.getString("path");
    data = json.getJSONObject("data");
  }
  
  public String getDestination()
  {
    // Takes the text before the first dot: "folioDataService.x" gives "folioDataService", and a
    // path without a dot is returned whole.
    return _pathPattern.split(path)[0];
  }
}
