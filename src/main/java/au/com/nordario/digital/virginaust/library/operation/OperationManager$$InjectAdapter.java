/*
 * Supplies OperationManager to Dagger by constructor injection. attach fetches the
 * BackgroundExecutor binding, and getDependencies lists it among the get-bindings because the
 * constructor needs it. get then passes executor.get() into a new OperationManager, whose
 * constructor at once queues its first id request on that executor.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.library.operation.OperationManager", "members/au.com.nordario.digital.virginaust.library.operation.OperationManager", true, OperationManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", OperationManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(executor);
  }

  @Override
  public OperationManager get() {
    OperationManager result = new OperationManager(executor.get());
    return result;
  }

}
