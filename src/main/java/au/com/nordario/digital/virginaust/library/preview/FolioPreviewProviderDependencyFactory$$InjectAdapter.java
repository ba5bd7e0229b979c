/*
 * Dagger binding that builds the singleton FolioPreviewProviderDependencyFactory in two steps.
 * attach requests seven bindings from the linker. getDependencies places six of them in the
 * constructor set and the ApplicationOpenHelper binding in the members set. get calls the
 * constructor with the six resolved values and then injects the helper into the field.
 * injectMembers can also be used on its own to fill that field on an existing instance.
 */
package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding representing an injectable type.
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
  /**
   * These six bindings correspond, in order, to the constructor's parameters.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<FileUtils> fileUtils;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<StreamFactory> streamFactory;
  private Binding<DistributionService> distributionService;
  /**
   * The only binding that feeds a field rather than the constructor.
   */
  private Binding<ApplicationOpenHelper> helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on the
    // factory class.
    super("au.com.nordario.digital.virginaust.library.preview.FolioPreviewProviderDependencyFactory", "members/au.com.nordario.digital.virginaust.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * Requests the bindings of the constructor and field dependencies from the linker.
   */
  @Override
  public void attach(Linker linker) {
    // Every binding is requested with the factory class as the requester; attach must run before
    // get or injectMembers, which would otherwise find null bindings.
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    executor = (Binding<BackgroundExecutor>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    fileUtils = (Binding<FileUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    streamFactory = (Binding<StreamFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    distributionService = (Binding<DistributionService>)linker.requestBinding("au.com.nordario.digital.virginaust.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    helper = (Binding<ApplicationOpenHelper>)linker.requestBinding("au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * Adds the constructor dependencies to the first set and the injected field to the second.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(executor);
    getBindings.add(fileUtils);
    getBindings.add(bitmapFactory);
    getBindings.add(streamFactory);
    getBindings.add(distributionService);
    // The helper goes into the second set because it is injected into a field after construction,
    // not passed to the constructor.
    injectMembersBindings.add(helper);
  }

  /** Returns a new instance of the injected class. */
  @Override
  public FolioPreviewProviderDependencyFactory get() {
    // Arguments follow the constructor's parameter order, which must stay in step with the
    // parameter list.
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(signalFactory.get(), executor.get(), fileUtils.get(), bitmapFactory.get(), streamFactory.get(), distributionService.get());
    // The field is set after construction, so _helper is still null while the constructor runs.
    injectMembers(result);
    return result;
  }

  /** Injects instance members into {@code object} */
  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Writes the package-visible field directly, which is why _helper is not private.
    object._helper = helper.get();
  }

}
