/*
 * Dagger members-injection binding for CoverGridView that fills the four service fields of a view
 * that already exists. The view itself calls inject on the application graph from its
 * constructors. After attach resolves each binding through the linker, injectMembers assigns each
 * binding's get() result to the field of the same name.
 */
package au.com.nordario.digital.virginaust.library;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.utils.AssetUtils;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding binding} for {@link CoverGridView}.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView>
   implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // A null provide key means this binding only injects members and never constructs a
    // CoverGridView.
    super(null, "members/au.com.nordario.digital.virginaust.library.CoverGridView", NOT_SINGLETON,
        CoverGridView.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.AssetUtils", CoverGridView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencyBindings) {
    // There are no constructor arguments and no injected superclass, so every binding is a member
    // dependency and no supertype is linked.
    dependencyBindings.add(_deviceUtils);
    dependencyBindings.add(_settingsService);
    dependencyBindings.add(_libraryModel);
    dependencyBindings.add(_assetUtils);
  }

  @Override
  public void injectMembers(CoverGridView object) {
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }

}
