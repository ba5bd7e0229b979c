/*
 * Dagger members-injection adapter that fills the three injected fields of an ImagePanOverlayView.
 * The linker first calls attach to resolve a binding for each field's type, getDependencies then
 * reports those bindings so they are linked too, and injectMembers copies each binding's current
 * value into the matching field.
 */
package au.com.nordario.digital.virginaust.content.overlays;

import au.com.nordario.digital.virginaust.content.RendererFactory;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the dependencies of {@code ImagePanOverlayView} instances.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView>
{
    /**
     * Each binding stays null until attach runs, so injectMembers depends on attach having been
     * called first.
     */
    private Binding<ViewFactory> _viewFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<RendererFactory> _rendererFactory;

    public ImagePanOverlayView$$InjectAdapter()
    {
        // Only a members key is given, with no provide key and not as a singleton, so this adapter
        // injects fields of an existing instance rather than constructing one.
        super(null, "members/au.com.nordario.digital.virginaust.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.factories.ViewFactory", ImagePanOverlayView.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.content.RendererFactory", ImagePanOverlayView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All three go into the members-injection set and none into the get set, because they are
        // only used to fill fields.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_rendererFactory);
    }

    @Override
    public void injectMembers(ImagePanOverlayView object)
    {
        object._viewFactory = _viewFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._rendererFactory = _rendererFactory.get();
    }
}
