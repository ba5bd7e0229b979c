/*
 * Dagger binding that builds the singleton FolioPreviewProvider. attach asks the linker for the
 * bindings of the three constructor arguments, getDependencies reports them so the graph can link
 * them, and get resolves each one and calls the constructor.
 */
package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding representing a strongly-injected type.
 */
public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {
  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  public FolioPreviewProvider$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // FolioPreviewProvider, so get is expected to be reached once per graph.
    super("au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider", "members/au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  /**
   * Requests the bindings of the constructor dependencies from the linker.
   */
  @Override
  public void attach(Linker linker) {
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  /**
   * Adds the constructor dependencies to the first set; there are no member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the first set because they are constructor arguments; the class
    // has no injected fields, so the second set stays empty.
    getBindings.add(dependencyFactory);
    getBindings.add(signalFactory);
    getBindings.add(executor);
  }

  /** Returns a new instance of the injected class. */
  @Override
  public FolioPreviewProvider get() {
    // Requires attach to have run first, otherwise the binding fields are still null. Resolving
    // happens in constructor-argument order.
    return new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
  }

}
