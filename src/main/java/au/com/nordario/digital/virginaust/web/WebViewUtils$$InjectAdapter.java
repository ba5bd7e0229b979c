package au.com.nordario.digital.virginaust.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<WebViewUtils>} implementation which satisfies JIT injections
 * of WebViewUtils instances.
 * 
 * <p>No injectable members.
 */
@SuppressWarnings("all")
public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
  public WebViewUtils$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.web.WebViewUtils", "members/au.com.nordario.digital.virginaust.web.WebViewUtils", true, WebViewUtils.class);
  }

  /**
   * Returns a newly-created {link WebViewUtils} instance.
   * 
   * @see dagger.ObjectGraph#get
   */
  @Override public WebViewUtils get() {
    return new WebViewUtils();
  }
}
