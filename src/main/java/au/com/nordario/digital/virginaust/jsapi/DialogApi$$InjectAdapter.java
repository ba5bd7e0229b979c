/*
 * Supplies DialogApi instances to Dagger. attach must run first: it looks up the
 * ExternalIntentHandler binding and the members binding for JsApiService. getDependencies reports
 * those two bindings, and get builds the object with the handler and then fills in the superclass
 * members.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger injection adapter for {@link DialogApi}.
 */
public final class DialogApi$$InjectAdapter extends Binding<DialogApi>
    implements MembersInjector<DialogApi>, Provider<DialogApi> {
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;
  public DialogApi$$InjectAdapter() {
    // Registers both the provide key and the members key, and passes true as the singleton flag,
    // which matches @Singleton on DialogApi.
    super("au.com.nordario.digital.virginaust.jsapi.DialogApi", "members/au.com.nordario.digital.virginaust.jsapi.DialogApi", true, DialogApi.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", DialogApi.class);
    // The members/ key asks only for JsApiService's field injection, not for a provider of that
    // type.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/au.com.nordario.digital.virginaust.jsapi.JsApiService", DialogApi.class, false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }
  @Override public DialogApi get() {
    DialogApi result = new DialogApi(externalIntentHandler.get());
    // Runs after construction so that the fields JsApiService has injected are set before the
    // instance is returned.
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(DialogApi object) {
    supertype.injectMembers(object);
  }
}
