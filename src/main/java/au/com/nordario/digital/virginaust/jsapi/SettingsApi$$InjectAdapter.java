/*
 * Dagger binding that both constructs and member-injects SettingsApi. get() builds the object
 * through its TrackerService constructor, then injectMembers hands it to the JsApiService members
 * binding, since SettingsApi itself declares no injected fields.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding binding} for {@link SettingsApi}.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi>
   implements MembersInjector<SettingsApi>, Provider<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.jsapi.SettingsApi", "members/au.com.nordario.digital.virginaust.jsapi.SettingsApi", NOT_SINGLETON, SettingsApi.class);
  }

  @Override
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencyBindings) {
    // The constructor argument goes in the first set, which get() needs; the supertype members
    // binding goes in the second, which injectMembers needs.
    injectionBindings.add(trackerService);
    dependencyBindings.add(supertype);
  }

  @Override
  public SettingsApi get() {
    // Each call builds a new instance; attach must already have resolved trackerService.
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsApi object) {
    supertype.injectMembers(object);
  }

}
