/*
 * Dagger members injector for CrossfadeView: attach resolves the ThreadUtils binding through the
 * linker, and injectMembers writes its instance into the view's _threadUtils field, so attach must
 * run first.
 */
package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CrossfadeView$$InjectAdapter extends Binding<CrossfadeView>
    implements MembersInjector<CrossfadeView> {
  private Binding<ThreadUtils> _threadUtils;

  public CrossfadeView$$InjectAdapter() {
    // A null provide key means this binding only fills fields of an existing CrossfadeView and
    // never constructs one; false marks it as not a singleton.
    super(null, "members/au.com.nordario.digital.virginaust.content.CrossfadeView", false, CrossfadeView.class);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", CrossfadeView.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }
  
  @Override
  public void injectMembers(CrossfadeView object) {
    object._threadUtils = _threadUtils.get();
  }
  
}
