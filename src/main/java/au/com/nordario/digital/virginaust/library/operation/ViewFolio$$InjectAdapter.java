package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.library.FolioOpenController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<InjectedClass>} which injects dependencies into {@code InjectedClass}'s
 * @inject members.
 */
public final  class ViewFolio$$InjectAdapter
  extends Binding<ViewFolio>
  implements MembersInjector<ViewFolio> {
  /**
   * Binding for the injected controller, plus Operation's members binding, both resolved in
   * attach.
   */
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<Operation> supertype;

  public ViewFolio$$InjectAdapter() {
    // This is a members-only binding with no provide key and no singleton. ViewFolio is created
    // through its own constructor.
    super(null, "members/au.com.nordario.digital.virginaust.library.operation.ViewFolio", false,
      ViewFolio.class);
  }

  /**
   * Used internally to link bindings/provider together.
   */
  @Override public void attach(Linker linker) {
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("au.com.nordario.digital.virginaust.library.FolioOpenController", ViewFolio.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/au.com.nordario.digital.virginaust.library.operation.Operation", ViewFolio.class, false, true);
  }

  /**
   * Used internally gather all dependencies of the MembersInjector.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Only member injections are reported, so getBindings stays empty.
    injectMembersBindings.add(_folioOpenController);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects dependencies into the fields and methods of {@code injectMembers}.  Ignores
   * the presence or absence of an injectable constructor.
   */
  @Override
  public void injectMembers(ViewFolio object) {
    // The controller is set before the inherited Operation members.
    object._folioOpenController = _folioOpenController.get();
    supertype.injectMembers(object);
  }

}
