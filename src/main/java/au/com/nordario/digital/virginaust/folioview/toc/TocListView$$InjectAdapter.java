/*
 * Fills the three fields of a `TocListView` from a Dagger object graph: the folio view model, the
 * navigation controller and the folio view utilities. `attach` resolves each binding by type name
 * through the linker, and `getDependencies` lists all three for members injection. `injectMembers`
 * copies each resolved instance into the matching field. Because the view's constructor reads
 * `_viewModel` right after injection, the binding must be attached before the view is inflated.
 */
package au.com.nordario.digital.virginaust.folioview.toc;

import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TocListView$$InjectAdapter extends Binding<TocListView> implements MembersInjector<TocListView> {
  private Binding<FolioViewModel> _viewModel;
  private Binding<NavigationController> _navController;
  private Binding<FolioViewUtils> _folioViewUtils;

  public TocListView$$InjectAdapter() {
    super(null, "members/au.com.nordario.digital.virginaust.folioview.toc.TocListView", NOT_SINGLETON, TocListView.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request names `TocListView` as the requester.
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.model.FolioViewModel", TocListView.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.NavigationController", TocListView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", TocListView.class);
  }

  /**
   * All three are members-injection dependencies; none are constructor dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_navController);
    injectMembersBindings.add(_folioViewUtils);
  }

  /**
   * Assigns the fields in declaration order; each `get` returns the graph's instance for that
   * type.
   */
  @Override public void injectMembers(TocListView object) {
    object._viewModel = _viewModel.get();
    object._navController = _navController.get();
    object._folioViewUtils = _folioViewUtils.get();
  }
}
