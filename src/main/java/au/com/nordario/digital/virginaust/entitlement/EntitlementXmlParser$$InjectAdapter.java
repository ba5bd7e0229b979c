package au.com.nordario.digital.virginaust.entitlement;

import au.com.nordario.digital.virginaust.logging.LoggingService;
import au.com.nordario.digital.virginaust.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representation of Java source code fields and methods. 
 * 
 * 
 */
public final class EntitlementXmlParser$$InjectAdapter extends Binding<EntitlementXmlParser> implements Provider<EntitlementXmlParser>, MembersInjector<EntitlementXmlParser> {
  /**
   * Provides the LoggingService constructor argument. It is null until attach runs.
   */
  private Binding<LoggingService> loggingService;
  private Binding<BaseXmlParser> supertype;

  public EntitlementXmlParser$$InjectAdapter() {
    // The provide key and the "members/" key must match the class name. true marks the binding as
    // a singleton, in line with @Singleton on the class.
    super("au.com.nordario.digital.virginaust.entitlement.EntitlementXmlParser", "members/au.com.nordario.digital.virginaust.entitlement.EntitlementXmlParser", true, EntitlementXmlParser.class);
  }

  /**
   * Used to link your bindings to other bindings.
   * 
   * @param linker, {@link Linker} used to create bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    loggingService = (Binding<LoggingService>) linker.requestBinding("au.com.nordario.digital.virginaust.logging.LoggingService", EntitlementXmlParser.class);
    // false lets BaseXmlParser have no @Inject members of its own without failing the link.
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/au.com.nordario.digital.virginaust.utils.BaseXmlParser", EntitlementXmlParser.class, false, true);
  }

  /**
   * Used to list the dependencies for this dependency.
   * 
   * @param getBindings, contains the class specific bindings.
   * @param injectMembersBindings, contains the super class bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(loggingService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used to build the injectable {@code EntitlementXmlParser}.
   * 
   * @return the constructed injectable {@code EntitlementXmlParser}.
   */
  @Override
  public EntitlementXmlParser get() {
    // Constructor injection runs first, then the supertype's members are injected into the built
    // object.
    EntitlementXmlParser result = new EntitlementXmlParser(loggingService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Used to inject the fields and methods that were annotated with {@code @Inject}.
   * 
   * @param object, {@link EntitlementXmlParser}.
   */
  @Override
  public void injectMembers(EntitlementXmlParser object) {
    supertype.injectMembers(object);
  }
}
