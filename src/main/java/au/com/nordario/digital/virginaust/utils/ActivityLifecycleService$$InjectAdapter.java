/*
 * Provides ActivityLifecycleService through constructor injection. attach() resolves bindings for
 * MainApplication and SignalFactory, and getDependencies() reports both as construction
 * dependencies. get() then passes their current values into a new instance. attach() must run
 * before get(), since get() reads the bindings that attach() sets.
 */
package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection binding for {@link ActivityLifecycleService}.
 *
 */
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService>
        implements Provider<ActivityLifecycleService> {

    private Binding<MainApplication> app;
    private Binding<SignalFactory> signalFactory;


    public ActivityLifecycleService$$InjectAdapter() {
        // The true argument marks this binding as a singleton, matching the service's @Singleton
        // annotation.
        super(
                "au.com.nordario.digital.virginaust.utils.ActivityLifecycleService",
                "members/au.com.nordario.digital.virginaust.utils.ActivityLifecycleService",
                true,
                ActivityLifecycleService.class);
    }


    @Override
    public void attach(Linker linker) {
        app = (Binding<MainApplication>) linker.requestBinding(
                "au.com.nordario.digital.virginaust.MainApplication", ActivityLifecycleService.class);
        signalFactory = (Binding<SignalFactory>) linker.requestBinding(
                "au.com.nordario.digital.virginaust.signal.SignalFactory", ActivityLifecycleService.class);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go into getBindings rather than injectMembersBindings because they are
        // constructor arguments, not injected fields.
        getBindings.add(app);
        getBindings.add(signalFactory);
    }


    @Override
    public ActivityLifecycleService get() {
        // The argument order must match the constructor: the application first, then the signal
        // factory.
        return new ActivityLifecycleService(app.get(), signalFactory.get());
    }
}
