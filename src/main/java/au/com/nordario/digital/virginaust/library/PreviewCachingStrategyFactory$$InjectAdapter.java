/*
 * Dagger binding that creates PreviewCachingStrategyFactory instances and fills in their folio
 * preview provider. attach looks up the provider's binding by its type key, and getDependencies
 * reports that binding. get calls the no-argument constructor and then injectMembers sets the
 * field. attach must run before get or injectMembers, because the binding field stays null until
 * then.
 */
package au.com.nordario.digital.virginaust.library;

import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> folioPreviewProviderBinding;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The provide key and the members key both name the factory class, and the true flag marks the
    // binding as a singleton, matching the class's @Singleton annotation.
    super("au.com.nordario.digital.virginaust.library.PreviewCachingStrategyFactory", "members/au.com.nordario.digital.virginaust.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }
  @Override
  public void attach(Linker linker) {
    folioPreviewProviderBinding = (Binding<FolioPreviewProvider>) linker.requestBinding("au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The binding goes only into the members-injection set because the constructor takes no
    // arguments, which leaves the get set empty.
    injectMembersBindings.add(folioPreviewProviderBinding);
  }
  @Override
  public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = folioPreviewProviderBinding.get();
  }
}
