package au.com.nordario.digital.virginaust.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that uses the public constructor.
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  /**
   * Constructor dependency, resolved under the "android.content.Context" key, so the graph must
   * provide a Context binding.
   */
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    // true marks the binding singleton-scoped.
    super("au.com.nordario.digital.virginaust.configuration.LocalSettingsReader", "members/au.com.nordario.digital.virginaust.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>)linker.requestBinding("android.content.Context", LocalSettingsReader.class);
  }

  /**
   * Used internally to obtain dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /**
   * Returns a fully-injected instance of LocalSettingsReader.  Unlike
   * members-injected classes, a new instance is created and returned
   * each time this method is called.
   */
  @Override
  public LocalSettingsReader get() {
    // The Context is captured at construction and used for every later resource read.
    return new LocalSettingsReader(context.get());
  }
}
