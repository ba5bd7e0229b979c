package au.com.nordario.digital.virginaust.webview;

import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DpsWebViewJavascriptInterface>} implementation which satisfies members injections
 * of DpsWebViewJavascriptInterface types if an explicit binding is not available.
 * 
 * <p>Members will be assigned to any {@link javax.inject.Inject} annotated fields of the class.
 */
@SuppressWarnings("all")
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface> implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<NavigationController> _navigationController;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    super(null, "members/au.com.nordario.digital.virginaust.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _navigationController = (Binding<NavigationController>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.NavigationController", DpsWebViewJavascriptInterface.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Injects members directly to {@code member} using direct field access.
   */
  @Override public void injectMembers(DpsWebViewJavascriptInterface member) {
    member._navigationController = _navigationController.get();
    member._externalIntentHandler = _externalIntentHandler.get();
    member._threadUtils = _threadUtils.get();
  }
}
