/*
 * Injects the eight JS API services and the inherited ThreadUtils into a LibraryApiMediator.
 * attach resolves each service by its class key, plus the JsApiMediator members binding.
 * getDependencies reports all nine as member-injection dependencies. injectMembers assigns each
 * service from its binding and then passes the object to the supertype binding for the base-class
 * field.
 */
package au.com.nordario.digital.virginaust.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator> implements MembersInjector<LibraryApiMediator> {
	private Binding<AuthenticationApi> _authenticationApi;
	private Binding<LibraryApi> _libraryApi;
	private Binding<TransactionApi> _transactionApi;
	private Binding<DialogApi> _dialogApi;
	private Binding<DeviceApi> _deviceApi;
	private Binding<SettingsApi> _settingsApi;
	private Binding<ConfigurationApi> _configurationApi;
	private Binding<AnalyticsApi> _analyticsApi;
	private Binding<JsApiMediator> supertype;

	public LibraryApiMediator$$InjectAdapter() {
		// The provide key is null and the binding is not a singleton. The class has no @Inject
		// constructor, only one taking a WebView, so the graph never builds it and only fills
		// fields on instances created with new.
		super(
			null, 
			"members/au.com.nordario.digital.virginaust.jsapi.LibraryApiMediator", 
			false, 
			LibraryApiMediator.class
		);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.AuthenticationApi", LibraryApiMediator.class);
		_libraryApi = (Binding<LibraryApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.LibraryApi", LibraryApiMediator.class);
		_transactionApi = (Binding<TransactionApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.TransactionApi", LibraryApiMediator.class);
		_dialogApi = (Binding<DialogApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.DialogApi", LibraryApiMediator.class);
		_deviceApi = (Binding<DeviceApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.DeviceApi", LibraryApiMediator.class);
		_settingsApi = (Binding<SettingsApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.SettingsApi", LibraryApiMediator.class);
		_configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.ConfigurationApi", LibraryApiMediator.class);
		_analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("au.com.nordario.digital.virginaust.jsapi.AnalyticsApi", LibraryApiMediator.class);
		// This members key covers the fields declared on JsApiMediator, so the base class's own
		// adapter injects _threadUtils.
		supertype = (Binding<JsApiMediator>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiMediator", LibraryApiMediator.class, false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into injectMembersBindings because get() is never used for this
		// class; getBindings stays empty.
		injectMembersBindings.add(_authenticationApi);
		injectMembersBindings.add(_libraryApi);
		injectMembersBindings.add(_transactionApi);
		injectMembersBindings.add(_dialogApi);
		injectMembersBindings.add(_deviceApi);
		injectMembersBindings.add(_settingsApi);
		injectMembersBindings.add(_configurationApi);
		injectMembersBindings.add(_analyticsApi);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(LibraryApiMediator object) {
		// Each get() returns the service binding's instance. For a singleton binding such as
		// LibraryApi, every mediator receives the same object, which is why a service keeps a set
		// of mediators.
		object._authenticationApi = _authenticationApi.get();
		object._libraryApi = _libraryApi.get();
		object._transactionApi = _transactionApi.get();
		object._dialogApi = _dialogApi.get();
		object._deviceApi = _deviceApi.get();
		object._settingsApi = _settingsApi.get();
		object._configurationApi = _configurationApi.get();
		object._analyticsApi = _analyticsApi.get();
		// Completes injection with the inherited _threadUtils, which JsApiMediator.sendToBridge
		// uses to post to the UI thread.
		supertype.injectMembers(object);
	}
}
