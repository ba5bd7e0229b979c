/*
 * Supplies Dagger with instances of DirectEntitlementParser. `attach` must run before `get` or
 * `injectMembers`, because both use the `supertype` binding it fills in. `get` builds the parser
 * with its no-argument constructor and then passes it to the `BaseXmlParser` members binding,
 * which fills any inherited injected fields.
 */
package au.com.nordario.digital.virginaust.entitlement;

import au.com.nordario.digital.virginaust.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser>implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // The arguments are the provider key, the members-only key and a singleton flag of true,
    // matching the class's `@Singleton`.
    super("au.com.nordario.digital.virginaust.entitlement.DirectEntitlementParser", "members/au.com.nordario.digital.virginaust.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @Override
  public void attach(Linker linker) {
    // Asks for the superclass's members-only key, because DirectEntitlementParser declares no
    // injected fields of its own.
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/au.com.nordario.digital.virginaust.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> nonInjectedBindings) {
    nonInjectedBindings.add(supertype);
  }

  @Override
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DirectEntitlementParser object) {
    // All injection is handed to the superclass binding.
    supertype.injectMembers(object);
  }
}
