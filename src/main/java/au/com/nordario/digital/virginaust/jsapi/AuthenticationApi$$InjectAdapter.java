/*
 * Binds AuthenticationApi as a singleton. attach looks up the AuthenticationProvider binding and
 * JsApiService's members binding. getDependencies reports the provider as a construction
 * dependency and the superclass binding as a member-injection dependency. get constructs the
 * instance and then injects its members. Both binding fields stay null until attach has run.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements Provider<AuthenticationApi>, MembersInjector<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.jsapi.AuthenticationApi", "members/au.com.nordario.digital.virginaust.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("au.com.nordario.digital.virginaust.auth.AuthenticationProvider", AuthenticationApi.class);
    // Requesting the "members/" key covers only the fields declared on JsApiService, not a way to
    // construct one.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AuthenticationApi get() {
    // Constructor injection comes first and then inherited fields are injected, so the instance is
    // complete when returned.
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationApi object) {
    // Only superclass fields are injected here, because AuthenticationApi takes its own dependency
    // through the constructor.
    supertype.injectMembers(object);
  }

}
