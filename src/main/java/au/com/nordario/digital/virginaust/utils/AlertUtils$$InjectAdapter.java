/*
 * Provides AlertUtils through field injection. get() calls the no-argument constructor, and then
 * injectMembers() fills its three @Inject fields from the bindings that attach() requested.
 * Because the adapter is also a MembersInjector, an existing AlertUtils can be filled the same
 * way. attach() must run before get() or injectMembers().
 */
package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection binding for {@link AlertUtils}.
 *
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils>
        implements MembersInjector<AlertUtils>, Provider<AlertUtils> {

    private Binding<NetworkUtils> _networkUtils;
    private Binding<PreferencesService> _preferencesService;
    private Binding<ThreadUtils> _threadUtils;


    public AlertUtils$$InjectAdapter() {
        // The true argument marks this binding as a singleton, matching @Singleton on AlertUtils.
        super("au.com.nordario.digital.virginaust.utils.AlertUtils",
                "members/au.com.nordario.digital.virginaust.utils.AlertUtils",
                true,
                AlertUtils.class);
    }


    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding(
                "au.com.nordario.digital.virginaust.utils.PreferencesService", AlertUtils.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
                "au.com.nordario.digital.virginaust.utils.NetworkUtils", AlertUtils.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
                "au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", AlertUtils.class);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are listed as members bindings because they feed fields; the constructor takes
        // no arguments.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
    }


    @Override
    public AlertUtils get() {
        AlertUtils alertUtils = new AlertUtils();
        // Fields are set only after construction, so the constructor itself cannot use them.
        injectMembers(alertUtils);

        return alertUtils;
    }


    @Override
    public void injectMembers(AlertUtils alertUtils) {
        // These assignments write the package-private fields directly, which requires this adapter
        // to share AlertUtils' package.
        alertUtils._preferencesService = _preferencesService.get();
        alertUtils._networkUtils = _networkUtils.get();
        alertUtils._threadUtils = _threadUtils.get();
    }
}
