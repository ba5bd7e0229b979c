package au.com.nordario.digital.virginaust.analytics;

import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation for members of {@link TrackerServiceUtils}.
 */
public final class TrackerServiceUtils$$InjectAdapter extends Binding<TrackerServiceUtils>
    implements Provider<TrackerServiceUtils> {
  private Binding<AlertUtils> alertUtils;
  private Binding<PreferencesService> preferenceService;

  public TrackerServiceUtils$$InjectAdapter() {
    // Arguments are the provide key, the members key, the singleton flag, and the requiring class.
    // The flag is true to match @Singleton.
    super("au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils", "members/au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils", true, TrackerServiceUtils.class);
  }

  /**
   * Used internally by Dagger to link up dependency bindings.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name, so these strings must follow any
    // rename or package move.
    alertUtils = (Binding<AlertUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.AlertUtils", TrackerServiceUtils.class);
    preferenceService = (Binding<PreferencesService>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.PreferencesService", TrackerServiceUtils.class);
  }

  /**
   * Fills in any immediate dependencies needed to assemble this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are constructor dependencies. There are no injected fields, so nothing goes into
    // injectMembersBindings.
    getBindings.add(alertUtils);
    getBindings.add(preferenceService);
  }

  /**
   * Returns a fully-constructed instance of {@code TrackerServiceUtils}.
   */
  @Override
  public TrackerServiceUtils get() {
    // Arguments follow the constructor's order. attach must have run first so both bindings are
    // set.
    return new TrackerServiceUtils(alertUtils.get(), preferenceService.get());
  }
}
