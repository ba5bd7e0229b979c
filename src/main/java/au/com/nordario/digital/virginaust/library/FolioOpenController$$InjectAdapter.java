/*
 * Dagger binding that can both create FolioOpenController and inject its settings field. attach
 * asks the linker for the settings binding, and getDependencies lists it for member injection. get
 * builds a controller through its no-argument constructor and then calls injectMembers on it.
 */
package au.com.nordario.digital.virginaust.library;

import au.com.nordario.digital.virginaust.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides dependencies for injection.
 */
public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController>
        implements
            MembersInjector<FolioOpenController>,
            Provider<FolioOpenController> {
    private Binding<SettingsService> _settingsService;

    public FolioOpenController$$InjectAdapter() {
        // Passes both a provide key and a members key, and true marks the binding as a singleton,
        // matching the class's annotation.
        super("au.com.nordario.digital.virginaust.library.FolioOpenController", "members/au.com.nordario.digital.virginaust.library.FolioOpenController", true, FolioOpenController.class);
    }

    @Override
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", FolioOpenController.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_settingsService);
    }

    @Override
    public FolioOpenController get() {
        // The constructor does nothing, so the controller's settings field is null until
        // injectMembers below fills it.
        FolioOpenController result = new FolioOpenController();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FolioOpenController object) {
        // Requires attach to have resolved the settings binding first.
        object._settingsService = _settingsService.get();
    }
}
