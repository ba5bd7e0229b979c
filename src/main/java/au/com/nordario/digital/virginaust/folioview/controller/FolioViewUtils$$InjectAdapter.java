package au.com.nordario.digital.virginaust.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A per-type DI helper class that provides access to {@link FolioViewUtils} instances via injection. 
 */
public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils>
    implements Provider<FolioViewUtils> {

  public FolioViewUtils$$InjectAdapter() {
    super(
        "au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils",
        "members/au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils",
        true,
        FolioViewUtils.class);
  }

  @Override
  public FolioViewUtils get() {
    // No constructor dependencies; _deviceUtils is filled in by the static injection instead.
    return new FolioViewUtils();
  }
}
