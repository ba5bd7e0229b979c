package au.com.nordario.digital.virginaust.configuration;

import au.com.nordario.digital.virginaust.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that uses the public constructor.
 */
public final class ConfigService$$InjectAdapter extends Binding<ConfigService> implements Provider<ConfigService> {
  /**
   * Both are constructor arguments, so they go in getBindings and no members injector is
   * implemented.
   */
  private Binding<ConfigXmlParser> configParser;
  private Binding<HttpUtils> httpUtils;

  public ConfigService$$InjectAdapter() {
    // true marks the binding singleton-scoped.
    super("au.com.nordario.digital.virginaust.configuration.ConfigService", "members/au.com.nordario.digital.virginaust.configuration.ConfigService", true, ConfigService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    configParser = (Binding<ConfigXmlParser>)linker.requestBinding("au.com.nordario.digital.virginaust.configuration.ConfigXmlParser", ConfigService.class);
    httpUtils = (Binding<HttpUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.HttpUtils", ConfigService.class);
  }

  /**
   * Used internally to obtain dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(configParser);
    getBindings.add(httpUtils);
  }

  /**
   * Returns a fully-injected instance of ConfigService.  Unlike
   * members-injected classes, a new instance is created and returned
   * each time this method is called.
   */
  @Override
  public ConfigService get() {
    // Dependencies are fetched in constructor-parameter order; attach must have run first or both
    // bindings are null.
    return new ConfigService(configParser.get(), httpUtils.get());
  }
}
