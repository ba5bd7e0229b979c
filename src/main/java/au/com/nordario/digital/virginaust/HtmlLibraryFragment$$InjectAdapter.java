/*
 * Dagger adapter that creates HtmlLibraryFragment instances and fills in their three injected
 * service fields. The linker calls attach first, which looks up a binding for each service by its
 * fully qualified type key. get and injectMembers read those bindings, so they only work after
 * attach has run. getDependencies reports the three bindings as member dependencies so the graph
 * can validate and link them.
 */
package au.com.nordario.digital.virginaust;

import au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@code Binding<HtmlLibraryFragment>} implementation.
 */
public final class HtmlLibraryFragment$$InjectAdapter extends Binding<HtmlLibraryFragment>
        implements MembersInjector<HtmlLibraryFragment>, Provider<HtmlLibraryFragment> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<SettingsService> _settingsService;
    private Binding<TrackerServiceUtils> _trackerServiceUtils;

    public HtmlLibraryFragment$$InjectAdapter() {
        // Registers both the provide key and the "members/" key for the fragment; the false flag
        // marks the binding as not a singleton, so each get call builds a new fragment.
        super("au.com.nordario.digital.virginaust.HtmlLibraryFragment", "members/au.com.nordario.digital.virginaust.HtmlLibraryFragment", false, HtmlLibraryFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.PreferencesService", HtmlLibraryFragment.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", HtmlLibraryFragment.class);
        _trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils", HtmlLibraryFragment.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectableMembers) {
        injectableMembers.add(_preferencesService);
        injectableMembers.add(_settingsService);
        injectableMembers.add(_trackerServiceUtils);
    }

    @Override
    public HtmlLibraryFragment get() {
        HtmlLibraryFragment result = new HtmlLibraryFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(HtmlLibraryFragment object) {
        // Each service comes from its own binding's get, so the fragment receives whatever scope
        // those bindings define.
        object._preferencesService = _preferencesService.get();
        object._settingsService = _settingsService.get();
        object._trackerServiceUtils = _trackerServiceUtils.get();
    }

}
