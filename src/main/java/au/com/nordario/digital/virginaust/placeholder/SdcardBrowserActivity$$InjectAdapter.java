package au.com.nordario.digital.virginaust.placeholder;

import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.library.FolioOpenController;
import au.com.nordario.digital.virginaust.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection adapter for SdcardBrowserActivity
 */
public final class SdcardBrowserActivity$$InjectAdapter extends Binding<SdcardBrowserActivity> implements MembersInjector<SdcardBrowserActivity>, Provider<SdcardBrowserActivity>
{
    private Binding<TrackerService> _trackerService;
    private Binding<FolioOpenController> _folioOpenController;
    private Binding<DpsActivity> supertype;

    public SdcardBrowserActivity$$InjectAdapter()
    {
        // Registers both the provide key and the "members/" key for the activity; instances are
        // not singletons.
        super("au.com.nordario.digital.virginaust.placeholder.SdcardBrowserActivity", "members/au.com.nordario.digital.virginaust.placeholder.SdcardBrowserActivity", false, SdcardBrowserActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker)
    {
        _trackerService = (Binding<TrackerService>)linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", SdcardBrowserActivity.class);
        _folioOpenController = (Binding<FolioOpenController>)linker.requestBinding("au.com.nordario.digital.virginaust.library.FolioOpenController", SdcardBrowserActivity.class);
        // The "members/" key injects the @Inject fields declared in DpsActivity itself.
        supertype = (Binding<DpsActivity>)linker.requestBinding("members/au.com.nordario.digital.virginaust.utils.DpsActivity", SdcardBrowserActivity.class, false, true);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> injectMembers)
    {
        injectMembers.add(_trackerService);
        injectMembers.add(_folioOpenController);
        injectMembers.add(supertype);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<T>.get()}.
     */
    @Override
    public SdcardBrowserActivity get()
    {
        // The constructor already injects through the application graph; injectMembers then
        // assigns the fields again from these bindings.
        SdcardBrowserActivity result = new SdcardBrowserActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * satisfying the contract for {@code MembersInjector<T>}.
     */
    @Override
    public void injectMembers(SdcardBrowserActivity object)
    {
        // This class's own fields are filled first, then DpsActivity's fields through the
        // supertype binding.
        object._trackerService = _trackerService.get();
        object._folioOpenController = _folioOpenController.get();
        supertype.injectMembers(object);
    }
}
