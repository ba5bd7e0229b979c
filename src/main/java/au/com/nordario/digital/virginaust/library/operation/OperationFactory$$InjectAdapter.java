/*
 * Supplies OperationFactory instances to a Dagger object graph. attach asks the linker for the
 * ObjectGraph binding, and getDependencies reports it as a members-injection dependency. get
 * builds a factory with the no-argument constructor, then fills its _applicationGraph through
 * injectMembers. attach must run before get or injectMembers, since both read the binding it
 * stores.
 */
package au.com.nordario.digital.virginaust.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public OperationFactory$$InjectAdapter() {
    // The true flag matches the @Singleton annotation on OperationFactory, so the graph keeps a
    // single shared factory.
    super("au.com.nordario.digital.virginaust.library.operation.OperationFactory", "members/au.com.nordario.digital.virginaust.library.operation.OperationFactory", true, OperationFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
  }

  @Override
  public OperationFactory get() {
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OperationFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }

}
