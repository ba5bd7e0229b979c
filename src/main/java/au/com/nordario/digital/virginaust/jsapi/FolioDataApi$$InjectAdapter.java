/*
 * Supplies FolioDataApi instances to Dagger. attach resolves bindings for FolioViewModel,
 * FolioViewUtils and the JsApiService members, and it must run before get. getDependencies reports
 * them. get passes the view model and utils to the constructor in that order, then injects the
 * superclass members.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger injection adapter for {@link FolioDataApi}.
 */
public final class FolioDataApi$$InjectAdapter extends Binding<FolioDataApi>
    implements MembersInjector<FolioDataApi>, Provider<FolioDataApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioViewUtils> folioViewUtils;
  private Binding<JsApiService> supertype;
  public FolioDataApi$$InjectAdapter() {
    // Passes true as the singleton flag, matching @Singleton on FolioDataApi, together with the
    // provide and members keys.
    super("au.com.nordario.digital.virginaust.jsapi.FolioDataApi", "members/au.com.nordario.digital.virginaust.jsapi.FolioDataApi", true, FolioDataApi.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.model.FolioViewModel", FolioDataApi.class);
    folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", FolioDataApi.class);
    // Requests only the members injection of JsApiService, so the base class fields can be filled
    // in after construction.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiService", FolioDataApi.class, false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    getBindings.add(folioViewUtils);
    injectMembersBindings.add(supertype);
  }
  @Override public FolioDataApi get() {
    // The argument order must match the FolioDataApi constructor: the view model first, then the
    // utils.
    FolioDataApi result = new FolioDataApi(folioViewModel.get(), folioViewUtils.get());
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(FolioDataApi object) {
    // Only the superclass fields are injected here; FolioDataApi gets its own dependencies through
    // the constructor.
    supertype.injectMembers(object);
  }
}
