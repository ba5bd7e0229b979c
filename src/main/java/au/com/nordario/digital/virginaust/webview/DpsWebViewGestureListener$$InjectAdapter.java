package au.com.nordario.digital.virginaust.webview;

import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DpsWebViewGestureListener>} implementation which satisfies members injections
 * of DpsWebViewGestureListener types if an explicit binding is not available.
 * 
 * <p>Members will be assigned to any {@link javax.inject.Inject} annotated fields of the class,
 * and inherited members are injected through the supertype binding.
 */
@SuppressWarnings("all")
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() {
    super(null, "members/au.com.nordario.digital.virginaust.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", DpsWebViewGestureListener.class);
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/au.com.nordario.digital.virginaust.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects members directly to {@code member} using direct field access.
   */
  @Override public void injectMembers(DpsWebViewGestureListener member) {
    member._trackerService = _trackerService.get();
    supertype.injectMembers(member);
  }
}
