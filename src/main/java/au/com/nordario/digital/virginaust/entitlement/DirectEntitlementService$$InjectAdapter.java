/*
 * Builds DirectEntitlementService through constructor injection. `attach` looks up one binding for
 * each of the five constructor parameters and must run before `get`. `getDependencies` reports all
 * five as injected dependencies so the graph can be checked as a whole. `get` asks each binding
 * for its instance and passes the results to the constructor.
 */
package au.com.nordario.digital.virginaust.entitlement;

import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Only `Provider` is implemented, with no `MembersInjector`, because the service has no injected
 * fields and is set up entirely through its constructor.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService>implements Provider<DirectEntitlementService> {
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.entitlement.DirectEntitlementService", "members/au.com.nordario.digital.virginaust.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>)linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils", DirectEntitlementService.class);
    xmlParser = (Binding<DirectEntitlementParser>)linker.requestBinding("au.com.nordario.digital.virginaust.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> nonInjectedBindings) {
    injectedBindings.add(signalFactory);
    injectedBindings.add(httpUtils);
    injectedBindings.add(settingsService);
    injectedBindings.add(deviceUtils);
    injectedBindings.add(xmlParser);
  }

  @Override
  public DirectEntitlementService get() {
    // The argument order follows the constructor's parameter order. DirectEntitlementParser is
    // `@Singleton`, so `xmlParser.get()` returns the one shared parser.
    return new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
  }
}
