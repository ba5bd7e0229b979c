/*
 * Lets Dagger construct WebViewClientFactory through its no-argument constructor, with no
 * dependencies to attach.
 */
package au.com.nordario.digital.virginaust.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory>
{
  
  public WebViewClientFactory$$InjectAdapter()
  {
    // IS_SINGLETON makes the graph keep the first instance and reuse it.
    super("au.com.nordario.digital.virginaust.webview.WebViewClientFactory", "members/au.com.nordario.digital.virginaust.webview.WebViewClientFactory", IS_SINGLETON, WebViewClientFactory.class);
  }
  
  @Override
  public WebViewClientFactory get()
  {
    WebViewClientFactory result = new WebViewClientFactory();
    return result;
  }
}
