/*
 * Dagger members-injection binding for ReadingApiMediator. It cannot construct the mediator; it
 * only fills the seven API fields of an existing one and then the fields JsApiMediator declares.
 * The linker must call attach first so that each field binding is resolved. getDependencies then
 * reports those bindings, and injectMembers reads each one with get() and assigns it to the
 * package-private field of the same name.
 */
package au.com.nordario.digital.virginaust.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding binding} for {@link ReadingApiMediator}.
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator>
   implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // The provide key is null, so this binding only injects members and is registered under its
    // members/ key alone, with NOT_SINGLETON leaving scoping off.
    super(null, "members/au.com.nordario.digital.virginaust.jsapi.ReadingApiMediator", NOT_SINGLETON,
        ReadingApiMediator.class);
  }

  @Override
  public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The supertype is requested by its members/ key, so it injects JsApiMediator's own fields
    // rather than providing a JsApiMediator.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> dependencyBindings) {
    // There are no constructor arguments, so the first set stays empty and every binding,
    // supertype included, is a member dependency.
    dependencyBindings.add(_transactionApi);
    dependencyBindings.add(_dialogApi);
    dependencyBindings.add(_deviceApi);
    dependencyBindings.add(_configurationApi);
    dependencyBindings.add(_analyticsApi);
    dependencyBindings.add(_readingApi);
    dependencyBindings.add(_folioDataApi);
    dependencyBindings.add(supertype);
  }

  @Override
  public void injectMembers(ReadingApiMediator object) {
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // Superclass fields are filled after this class's own fields, through the supertype binding.
    supertype.injectMembers(object);
  }

}
