package au.com.nordario.digital.virginaust.webview;

import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DpsWebViewClient>} implementation which satisfies JIT injections
 * of DpsWebViewClient instances. This binding will be used for members injections
 * of DpsWebViewClient types if an explicit binding is not available.
 * 
 * <p>Members will be assigned to any {@link javax.inject.Inject} annotated fields of the class.
 */
@SuppressWarnings("all")
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.webview.DpsWebViewClient", "members/au.com.nordario.digital.virginaust.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }

  /**
   * Returns a newly-created {link DpsWebViewClient} instance for
   * use in regular class injections (i.e. both get an instance and inject members every time).
   * 
   * @see dagger.ObjectGraph#get
   */
  @Override public DpsWebViewClient get() {
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  /**
   * Injects members directly to {@code member} using direct field access.
   */
  @Override public void injectMembers(DpsWebViewClient member) {
    member._networkUtils = _networkUtils.get();
    member._navigationController = _navigationController.get();
  }
}
