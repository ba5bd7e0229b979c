package au.com.nordario.digital.virginaust.auth;

import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that uses the default (no-arg) constructor and injects fields.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  /**
   * Set in attach and read by injectMembers, so attach must run before get or injectMembers is
   * called.
   */
  private Binding<LibraryModel> _libraryModel;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    // The first key provides the class and the "members/" key injects its fields; true marks the
    // binding singleton-scoped, matching the class annotation.
    super("au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory", "members/au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel", AuthenticationHandlerFactory.class);
  }

  /**
   * Used internally to obtain dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The model is filled into a field, not passed to the constructor, so it goes in the members
    // set and getBindings stays empty.
    injectMembersBindings.add(_libraryModel);
  }

  /**
   * Returns a fully-injected instance of AuthenticationHandlerFactory.  In
   * order to create an instance, this method first invokes the
   * no-arg constructor to get an instance.  Once it has an instance, it then
   * injects members into the new instance's @Inject-annotated fields
   * and methods.
   *
   * Note that the same instance that was used to inject members is
   * returned from this method.  Injection occurs before any instance escapes.
   */
  @Override
  public AuthenticationHandlerFactory get() {
    // The no-arg constructor leaves _libraryModel null until injectMembers fills it on the next
    // line.
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects field values for the given object.
   */
  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    // The field takes whatever the binding yields at the time of injection.
    object._libraryModel = _libraryModel.get();
  }
}
