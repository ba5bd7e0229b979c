/*
 * Builds OverlayFactory instances for the dependency-injection graph and fills their thirteen
 * injected fields. The linker calls attach first, which looks up one binding per dependency by its
 * type-name key. getDependencies then reports those bindings so the graph can check and link them.
 * After that, get constructs the factory and injectMembers copies each binding's current value
 * into the matching field. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package au.com.nordario.digital.virginaust.content.overlays;

import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.content.RendererFactory;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.MediaUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection setup class for eariler version of dagger.
 */
public final class OverlayFactory$$InjectAdapter
    extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory>{
	/**
	 * Each binding field mirrors the same-named field in OverlayFactory and stays null until
	 * attach runs.
	 */
	private Binding<RendererFactory> _rendererFactory;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<PdfManager> _pdfManager;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<SignalFactory> _signalFactory;
	private Binding<ActivityLifecycleService> _activityLifecycleService;
	private Binding<OverlayBindingActionService> _bindingService;
	private Binding<BitmapUtils> _bitmapUtils;
	private Binding<BackgroundExecutor> _executor;
	private Binding<MediaPlaybackManager> _mediaManager;
	private Binding<MediaUtils> _mediaUtils;
	
	public OverlayFactory$$InjectAdapter() {
	// The first key names the type this adapter provides and the second is the key for members
	// injection. The flag marks the binding as a singleton, matching the @Singleton annotation on
	// OverlayFactory, and the class is recorded as the requester.
	super("au.com.nordario.digital.virginaust.content.overlays.OverlayFactory", 
		"members/au.com.nordario.digital.virginaust.content.overlays.OverlayFactory",
		true, OverlayFactory.class);
	}
	
	@SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
	// Each key string must equal the fully qualified name of the type bound in the graph. Passing
	// OverlayFactory.class identifies the factory as the one asking, so a missing binding is
	// reported against it.
	_rendererFactory = (Binding<RendererFactory>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.content.RendererFactory", OverlayFactory.class);
	_folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils",
		OverlayFactory.class);
	_bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.image.BitmapFactory", OverlayFactory.class);
	_pdfManager = (Binding<PdfManager>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.pdf.PdfManager", OverlayFactory.class);
	_folioViewModel = (Binding<FolioViewModel>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.folioview.model.FolioViewModel",
		OverlayFactory.class);
	_threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", 
		OverlayFactory.class);
	_signalFactory = (Binding<SignalFactory>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.signal.SignalFactory", OverlayFactory.class);
	_activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.utils.ActivityLifecycleService", 
		OverlayFactory.class);
	_bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService", 
		OverlayFactory.class);
	_bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.utils.BitmapUtils", OverlayFactory.class);
	_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor",
		OverlayFactory.class);
	_mediaManager= (Binding<MediaPlaybackManager>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.content.MediaPlaybackManager", OverlayFactory.class);
	_mediaUtils= (Binding<MediaUtils>) linker.requestBinding(
		"au.com.nordario.digital.virginaust.utils.MediaUtils", OverlayFactory.class);
	}
	
	/**
	 * Only allBindings receives the thirteen bindings and the first set is left unchanged. A
	 * binding left out here would not be linked before get is called.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> allBindings) {
	allBindings.add(_rendererFactory);
	allBindings.add(_folioViewUtils);
	allBindings.add(_bitmapFactory);
	allBindings.add(_pdfManager);
	allBindings.add(_folioViewModel);
	allBindings.add(_threadUtils);
	allBindings.add(_signalFactory);
	allBindings.add(_activityLifecycleService);
	allBindings.add(_bindingService);
	allBindings.add(_bitmapUtils);
	allBindings.add(_executor);
	allBindings.add(_mediaManager);
	allBindings.add(_mediaUtils);
	}
	
	@Override
	public OverlayFactory get() {
	// The factory is built with its no-argument constructor, so its fields are still null until
	// injectMembers finishes on the next line.
	OverlayFactory result = new OverlayFactory();
	injectMembers(result);
	return result;
	}
	
	@Override
	public void injectMembers(OverlayFactory object) {
	// The adapter is in the same package and assigns the factory's package-visible fields
	// directly, so those fields cannot be made private. Each get() returns the value the linked
	// binding currently provides.
	object._rendererFactory = _rendererFactory.get();
	object._folioViewUtils = _folioViewUtils.get();
	object._bitmapFactory = _bitmapFactory.get();
	object._pdfManager = _pdfManager.get();
	object._folioViewModel = _folioViewModel.get();
	object._threadUtils = _threadUtils.get();
	object._signalFactory = _signalFactory.get();
	object._activityLifecycleService = _activityLifecycleService.get();
	object._bindingService = _bindingService.get();
	object._bitmapUtils = _bitmapUtils.get();
	object._executor = _executor.get();
	object._mediaManager = _mediaManager.get();
	object._mediaUtils = _mediaUtils.get();
	}
}
