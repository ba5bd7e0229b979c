/*
 * Binds DeviceApi as a singleton with three constructor dependencies, DeviceUtils, NetworkUtils
 * and PurchasingServiceFactory, plus member injection of the JsApiService superclass. attach
 * resolves all four bindings, and getDependencies splits them into construction and
 * member-injection sets. get builds the instance and then injects it. get and injectMembers depend
 * on attach having filled these fields first.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements Provider<DeviceApi>, MembersInjector<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching the @Singleton annotation on
    // DeviceApi.
    super("au.com.nordario.digital.virginaust.jsapi.DeviceApi", "members/au.com.nordario.digital.virginaust.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory", DeviceApi.class);
    // Requests just the superclass's members binding, so inherited injected fields are filled
    // without constructing a JsApiService.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DeviceApi get() {
    // Arguments follow the constructor's order: device, network, then purchasing factory. Changing
    // that constructor means this call must change with it.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceApi object) {
    // Only fields declared on JsApiService are injected, because DeviceApi's own collaborators
    // come through the constructor.
    supertype.injectMembers(object);
  }

}
