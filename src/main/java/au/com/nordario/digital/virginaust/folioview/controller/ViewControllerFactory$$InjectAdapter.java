/*
 * Supplies ViewControllerFactory instances to the Dagger 1 object graph through field injection.
 * The linker first calls attach to look up bindings for the signal factory, the folio view
 * utilities and the settings service. getDependencies reports them, and get builds the object with
 * its no-argument constructor and fills its three fields through injectMembers. attach must run
 * before get or injectMembers, because until then the binding fields are null.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code au.com.nordario.digital.virginaust.folioview.controller.ViewControllerFactory}.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<SettingsService> _settingsService;

  public ViewControllerFactory$$InjectAdapter() {
    // The first key serves provision and the "members/" key serves members injection; the true
    // flag marks the binding as a singleton, matching the @Singleton annotation on the class.
    super("au.com.nordario.digital.virginaust.folioview.controller.ViewControllerFactory", "members/au.com.nordario.digital.virginaust.folioview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, and ViewControllerFactory is passed as the type
    // requesting each binding.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.signal.SignalFactory", ViewControllerFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", ViewControllerFactory.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", ViewControllerFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set because they are filled into fields rather than passed to
    // the constructor.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public ViewControllerFactory get() {
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewControllerFactory object) {
    object._signalFactory = _signalFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._settingsService = _settingsService.get();
  }
}
