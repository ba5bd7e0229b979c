package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<InjectedClass>} which injects dependencies into {@code InjectedClass}'s
 * @inject members.
 */
public final  class Subscribe$$InjectAdapter
  extends Binding<Subscribe>
  implements MembersInjector<Subscribe> {
  /**
   * Bindings for the two injected fields, plus Operation's members binding, are resolved in
   * attach.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<Operation> supertype;

  public Subscribe$$InjectAdapter() {
    // This is a members-only binding with no provide key and no singleton, because Subscribe is
    // built through its own constructor.
    super(null, "members/au.com.nordario.digital.virginaust.library.operation.Subscribe", false,
      Subscribe.class);
  }

  /**
   * Used internally to link bindings/provider together.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified type names and must match the types bound in the graph.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("au.com.nordario.digital.virginaust.entitlement.EntitlementService", Subscribe.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.model.FolioFactory", Subscribe.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/au.com.nordario.digital.virginaust.library.operation.Operation", Subscribe.class, false, true);
  }

  /**
   * Used internally gather all dependencies of the MembersInjector.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All dependencies are member injections. With no injectable constructor, getBindings stays
    // empty.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects dependencies into the fields and methods of {@code injectMembers}.  Ignores
   * the presence or absence of an injectable constructor.
   */
  @Override
  public void injectMembers(Subscribe object) {
    // Own fields are set first, then Operation's inherited members.
    object._entitlementService = _entitlementService.get();
    object._folioFactory = _folioFactory.get();
    supertype.injectMembers(object);
  }

}
