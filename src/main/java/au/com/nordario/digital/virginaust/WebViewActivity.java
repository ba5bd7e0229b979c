package au.com.nordario.digital.virginaust;

/**
 * The in-app browser under the name that the JavaScript dialog API starts; it shows the "url"
 * extra like {@link InAppBrowserActivity}.
 */
public class WebViewActivity extends InAppBrowserActivity {
}
