/*
 * Dagger binding that builds RendererFactory instances. attach() looks up a binding for each
 * dependency by its fully qualified class name. get() constructs the factory with the executor,
 * then calls injectMembers() to fill the five @Inject fields. getDependencies() reports the
 * constructor dependency separately from the field ones. attach() must run before get() or
 * injectMembers(), because both read the bindings it stores.
 */
package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link au.com.nordario.digital.virginaust.content.RendererFactory}.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements Provider<RendererFactory>, MembersInjector<RendererFactory> {
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<PdfManager> pdfManagerBinding;
  private Binding<FolioViewUtils> folioViewUtilsBinding;
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<FileUtils> fileUtilsBinding;

  public RendererFactory$$InjectAdapter() {
    // Registers under the class's provide key and members key; the true flag marks the binding as
    // a singleton, matching @Singleton on RendererFactory.
    super("au.com.nordario.digital.virginaust.content.RendererFactory", "members/au.com.nordario.digital.virginaust.content.RendererFactory", true, RendererFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified class name, so renaming or moving one of these classes means
    // updating the string here. RendererFactory.class is passed as the requester.
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", RendererFactory.class);
    pdfManagerBinding = (Binding<PdfManager>) linker.requestBinding("au.com.nordario.digital.virginaust.pdf.PdfManager", RendererFactory.class);
    folioViewUtilsBinding = (Binding<FolioViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", RendererFactory.class);
    bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapFactory", RendererFactory.class);
    threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", RendererFactory.class);
    fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.FileUtils", RendererFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the executor is a constructor dependency; the other five are supplied later through
    // injectMembers.
    getBindings.add(executorBinding);
    injectMembersBindings.add(pdfManagerBinding);
    injectMembersBindings.add(folioViewUtilsBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(threadUtilsBinding);
    injectMembersBindings.add(fileUtilsBinding);
  }

  @Override
  public RendererFactory get() {
    // The constructor receives only the executor; the five fields are still null while it runs and
    // are filled immediately afterwards.
    RendererFactory result = new RendererFactory(executorBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RendererFactory object) {
    // These direct assignments require the RendererFactory fields to stay non-private and in the
    // same package as this binding.
    object._pdfManager = pdfManagerBinding.get();
    object._folioViewUtils = folioViewUtilsBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._threadUtils = threadUtilsBinding.get();
    object._fileUtils = fileUtilsBinding.get();
  }
}
