/*
 * Supplies ConfigurationApi to the dependency graph without singleton scope, so each get call here
 * constructs a fresh instance. attach resolves DeviceUtils, ExternalIntentHandler and
 * JsApiService's members binding. getDependencies reports the two utilities as constructor needs
 * and the superclass as a member-injection need. The binding fields must be filled by attach
 * before get is used.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements Provider<ConfigurationApi>, MembersInjector<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The false flag, unlike in the other service adapters, matches ConfigurationApi having no
    // @Singleton annotation.
    super("au.com.nordario.digital.virginaust.jsapi.ConfigurationApi", "members/au.com.nordario.digital.virginaust.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", ConfigurationApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigurationApi get() {
    // Arguments follow the constructor's parameter order, DeviceUtils then ExternalIntentHandler.
    // Reordering the constructor requires changing this call to match.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationApi object) {
    // Fills only the fields inherited from JsApiService. Both of the class's own dependencies
    // arrive through the constructor.
    supertype.injectMembers(object);
  }

}
