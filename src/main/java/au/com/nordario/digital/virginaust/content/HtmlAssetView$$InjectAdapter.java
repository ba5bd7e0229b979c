/*
 * Dagger members injector for HtmlAssetView, which fills three injected fields and then hands off
 * to the injector for its superclass DpsAbstractWebView. attach looks up all four bindings by key,
 * getDependencies lists them as members-injection dependencies, and injectMembers assigns the
 * resolved instances, so attach must have run before any injection.
 */
package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegateFactory;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;
import au.com.nordario.digital.virginaust.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView>
    implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  /**
   * Injector for the superclass's own injected fields, requested under its "members/" key rather
   * than a provision key.
   */
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    // A null provide key means this binding injects fields into an HtmlAssetView built elsewhere
    // but cannot create one.
    super(null, "members/au.com.nordario.digital.virginaust.content.HtmlAssetView", false, HtmlAssetView.class);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.NetworkUtils", HtmlAssetView.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", HtmlAssetView.class);
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/au.com.nordario.digital.virginaust.webview.DpsAbstractWebView", HtmlAssetView.class, false, true);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }
  
  @Override
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    // Superclass fields are injected after this class's own three fields, which fills the
    // inherited members as well.
    supertype.injectMembers(object);
  }
  
}
