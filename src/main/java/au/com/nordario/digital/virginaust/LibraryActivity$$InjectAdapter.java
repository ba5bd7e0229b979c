/*
 * Dagger adapter that constructs LibraryActivity instances and injects its eight service fields
 * plus whatever PurchasingActivity injects. attach must run first: it resolves each field's
 * binding by fully qualified type key, and it resolves a members-only binding for the superclass.
 * getDependencies hands all nine bindings to the graph as member dependencies. injectMembers fills
 * the fields from those bindings and then delegates to the superclass binding.
 */
package au.com.nordario.digital.virginaust;

import au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory;
import au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.purchasing.PurchasingActivity;
import au.com.nordario.digital.virginaust.utils.AssetUtils;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@code Binding<LibraryActivity>} implementation.
 */
public final class LibraryActivity$$InjectAdapter extends Binding<LibraryActivity>
        implements MembersInjector<LibraryActivity>, Provider<LibraryActivity> {
    private Binding<AssetUtils> _assetUtils;
    private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
    private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<LibraryModel> _libraryModel;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<SettingsService> _settingsService;
    /**
     * Members-only binding for PurchasingActivity, used to inject the fields declared on the
     * superclass rather than to create instances.
     */
    private Binding<PurchasingActivity> supertype;

    public LibraryActivity$$InjectAdapter() {
        // Uses the provide key plus the "members/" key; false means the binding is not a
        // singleton, so every get returns a new activity.
        super("au.com.nordario.digital.virginaust.LibraryActivity", "members/au.com.nordario.digital.virginaust.LibraryActivity", false, LibraryActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, and LibraryActivity is passed
        // as the class that requires it.
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils", LibraryActivity.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("au.com.nordario.digital.virginaust.library.model.LibraryModel", LibraryActivity.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", LibraryActivity.class);
        _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory", LibraryActivity.class);
        _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory", LibraryActivity.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.NetworkUtils", LibraryActivity.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", LibraryActivity.class);
        _assetUtils = (Binding<AssetUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.AssetUtils", LibraryActivity.class);
        // The "members/" prefix requests a member injector for the superclass rather than a
        // provider; injections are not required, so the request still links if the superclass
        // declares none.
        supertype = (Binding<PurchasingActivity>) linker.requestBinding("members/au.com.nordario.digital.virginaust.purchasing.PurchasingActivity", LibraryActivity.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectableMembers) {
        injectableMembers.add(_deviceUtils);
        injectableMembers.add(_libraryModel);
        injectableMembers.add(_externalIntentHandler);
        injectableMembers.add(_authenticationHandlerFactory);
        injectableMembers.add(_authProgressDialogFactory);
        injectableMembers.add(_networkUtils);
        injectableMembers.add(_settingsService);
        injectableMembers.add(_assetUtils);
        // Listing supertype lets the graph validate the superclass's member bindings along with
        // this class's own.
        injectableMembers.add(supertype);
    }

    @Override
    public LibraryActivity get() {
        LibraryActivity result = new LibraryActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LibraryActivity object) {
        // Fields are assigned in the same order attach requested them; each value comes from its
        // binding's get, so scoping is decided by those bindings.
        object._deviceUtils = _deviceUtils.get();
        object._libraryModel = _libraryModel.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
        object._authProgressDialogFactory = _authProgressDialogFactory.get();
        object._networkUtils = _networkUtils.get();
        object._settingsService = _settingsService.get();
        object._assetUtils = _assetUtils.get();
        // Superclass fields are filled after this class's own fields, through the members-only
        // binding resolved in attach.
        supertype.injectMembers(object);
    }

}
