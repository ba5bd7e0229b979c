/*
 * Fills the static DeviceUtils field of FolioViewUtils through Dagger. attach must run first,
 * because it resolves the DeviceUtils binding from the linker. inject then copies that binding's
 * current instance into the static field, which FolioViewUtils reads directly.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

import au.com.nordario.digital.virginaust.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A per-type DI helper class that provides access to statics of {@link FolioViewUtils}. 
 */
public final class FolioViewUtils$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
        "au.com.nordario.digital.virginaust.utils.DeviceUtils",
        FolioViewUtils.class);
  }

  @Override
  public void inject() {
    FolioViewUtils._deviceUtils = _deviceUtils.get();
  }
}
