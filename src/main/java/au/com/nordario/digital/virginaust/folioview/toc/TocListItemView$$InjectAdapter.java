/*
 * Fills the `_bitmapFactory` field of a `TocListItemView` from a Dagger object graph. `attach`
 * resolves the `BitmapFactory` binding through the linker, `getDependencies` lists it for members
 * injection, and `injectMembers` assigns the resolved instance. `attach` must run before
 * `injectMembers`.
 */
package au.com.nordario.digital.virginaust.folioview.toc;

import au.com.nordario.digital.virginaust.image.BitmapFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView> implements MembersInjector<TocListItemView> {
  private Binding<BitmapFactory> _bitmapFactory;

  public TocListItemView$$InjectAdapter() {
    super(null, "members/au.com.nordario.digital.virginaust.folioview.toc.TocListItemView", NOT_SINGLETON, TocListItemView.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapFactory", TocListItemView.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_bitmapFactory);
  }

  @Override public void injectMembers(TocListItemView object) {
    object._bitmapFactory = _bitmapFactory.get();
  }
}
