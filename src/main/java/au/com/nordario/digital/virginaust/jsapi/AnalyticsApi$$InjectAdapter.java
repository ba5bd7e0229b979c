/*
 * Binds AnalyticsApi into the dependency graph as a singleton. attach resolves two bindings,
 * TrackerService and the members binding of JsApiService, and getDependencies reports them. get
 * builds each instance by constructor injection and then superclass member injection. attach must
 * run before get or injectMembers, because both read the fields it fills.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements Provider<AnalyticsApi>, MembersInjector<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.jsapi.AnalyticsApi", "members/au.com.nordario.digital.virginaust.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", AnalyticsApi.class);
    // The "members/" key requests only JsApiService's field injections, so the superclass's
    // injected fields get filled on AnalyticsApi instances.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AnalyticsApi get() {
    // The constructor takes the tracker. Member injection follows so that inherited fields are set
    // before the instance is returned.
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsApi object) {
    supertype.injectMembers(object);
  }

}
