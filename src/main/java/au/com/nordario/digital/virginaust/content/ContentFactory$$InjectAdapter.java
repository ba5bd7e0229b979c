/*
 * Builds ContentFactory instances for the Dagger 1 object graph and fills their seven injected
 * fields. The Linker first calls attach, which looks up a binding for each field's type by its
 * fully qualified key. getDependencies then reports those bindings so the graph can link them.
 * Only after that may get or injectMembers run: both call get() on the stored bindings, which are
 * null until attach has run. get builds a new instance with the no-argument constructor and hands
 * it to injectMembers, so every field is set before the instance is returned.
 */
package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ContentFactory>} implementation which provides
 * {@code ContentFactory} instances and injects their annotated fields.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  /**
   * Each binding is null until attach runs; its binding supplies the value for the ContentFactory
   * field of the same name.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag and the
    // class that needs the binding. The flag is true, matching the @Singleton on ContentFactory.
    super("au.com.nordario.digital.virginaust.content.ContentFactory", "members/au.com.nordario.digital.virginaust.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names ContentFactory as the requiring class, so a missing binding can be traced
    // back to it. The cast is unchecked because requestBinding returns a wildcard Binding.
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>)linker.requestBinding("au.com.nordario.digital.virginaust.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("au.com.nordario.digital.virginaust.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("au.com.nordario.digital.virginaust.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("au.com.nordario.digital.virginaust.utils.ActivityLifecycleService", ContentFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // getBindings stays empty because the constructor takes no arguments. All seven bindings are
    // field dependencies, so they go into injectBindings.
    injectBindings.add(_rendererFactory);
    injectBindings.add(_folioViewUtils);
    injectBindings.add(_bitmapFactory);
    injectBindings.add(_pdfManager);
    injectBindings.add(_folioViewModel);
    injectBindings.add(_signalFactory);
    injectBindings.add(_activityLifecycleService);
  }

  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    // The instance is only ever built through the no-argument constructor. Its fields are filled
    // here rather than passed as constructor arguments.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    // These assignments reach package-private fields on ContentFactory, so this adapter must stay
    // in the same package as that class.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}
