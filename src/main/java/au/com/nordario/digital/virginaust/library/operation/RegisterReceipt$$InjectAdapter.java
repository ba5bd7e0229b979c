/*
 * Fills the injected fields of an already constructed RegisterReceipt. It implements
 * MembersInjector but not Provider, because OperationFactory builds each RegisterReceipt with its
 * folio and receipt. attach requests the EntitlementService binding and the members binding of
 * Operation.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RegisterReceipt$$InjectAdapter extends Binding<RegisterReceipt> implements MembersInjector<RegisterReceipt> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RegisterReceipt$$InjectAdapter() {
    // The null provide key means this binding only injects members and cannot construct a
    // RegisterReceipt itself.
    super(null, "members/au.com.nordario.digital.virginaust.library.operation.RegisterReceipt", false, RegisterReceipt.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("au.com.nordario.digital.virginaust.entitlement.EntitlementService", RegisterReceipt.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/au.com.nordario.digital.virginaust.library.operation.Operation", RegisterReceipt.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RegisterReceipt object) {
    object._entitlementService = _entitlementService.get();
    // Delegating to the Operation members binding fills the superclass's injected fields after
    // this class's own field.
    supertype.injectMembers(object);
  }

}
