/*
 * Lets Dagger build and fill an InAppBrowserFragment. attach resolves three bindings through the
 * linker, getDependencies reports them as member-injection dependencies, and injectMembers copies
 * each binding's current value into the fragment's package-visible fields. attach must run before
 * get or injectMembers, because the binding fields stay null until then.
 */
package au.com.nordario.digital.virginaust.webview;

import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment> implements Provider<InAppBrowserFragment>, MembersInjector<InAppBrowserFragment>
{
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;
  
  public InAppBrowserFragment$$InjectAdapter()
  {
    // Registers both a provide key and a members key for the class, and NOT_SINGLETON makes each
    // get call build a fresh fragment.
    super("au.com.nordario.digital.virginaust.webview.InAppBrowserFragment", "members/au.com.nordario.digital.virginaust.webview.InAppBrowserFragment", NOT_SINGLETON, InAppBrowserFragment.class);
  }
  
  @Override
  public void attach(Linker linker)
  {
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.web.WebViewUtils", InAppBrowserFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", InAppBrowserFragment.class);
    _webViewClientFactory = (Binding<WebViewClientFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.webview.WebViewClientFactory", InAppBrowserFragment.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // These go only into the member-injection set, because the fragment is built with its
    // no-argument constructor and needs nothing to construct.
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
  }
  
  @Override
  public InAppBrowserFragment get()
  {
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(InAppBrowserFragment object)
  {
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
  }
}
