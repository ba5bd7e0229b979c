/*
 * Fills the `_threadUtils` field of a `TocListAdapter` from a Dagger object graph. `attach` asks
 * the linker for the `ThreadUtils` binding and `getDependencies` reports it as a members-injection
 * dependency. `injectMembers` then copies the resolved instance into the adapter, so `attach` must
 * run first.
 */
package au.com.nordario.digital.virginaust.folioview.toc;

import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter> implements MembersInjector<TocListAdapter> {
  private Binding<ThreadUtils> _threadUtils;

  public TocListAdapter$$InjectAdapter() {
    // No provider key and not a singleton: this binding only injects members into instances built
    // elsewhere.
    super(null, "members/au.com.nordario.digital.virginaust.folioview.toc.TocListAdapter", NOT_SINGLETON, TocListAdapter.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", TocListAdapter.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override public void injectMembers(TocListAdapter object) {
    object._threadUtils = _threadUtils.get();
  }
}
