/*
 * Dagger binding that creates ExternalIntentHandler and fills its TrackerService field. attach()
 * asks the linker for the TrackerService binding, and it must run before get() or injectMembers(),
 * since both read the field it sets. getDependencies() reports that binding as a members-injection
 * dependency.
 */
package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ExternalIntentHandler>} with annotation {@code @Singleton()}
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {
    private Binding<TrackerService> _trackerService;

    public ExternalIntentHandler$$InjectAdapter() {
        // The two keys are the provide key and the members-injection key, and true marks the
        // binding as a singleton.
        super("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", "members/au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
    }

    @Override
    public void attach(@SuppressWarnings("hiding") Linker linker) {
        _trackerService = (Binding<TrackerService>) linker
                .requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", ExternalIntentHandler.class);
    }

    @Override
    public void getDependencies(@SuppressWarnings("hiding") Set<Binding<?>> getBindings, @SuppressWarnings("hiding") Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_trackerService);
    }

    @Override
    public ExternalIntentHandler get() {
        ExternalIntentHandler result = new ExternalIntentHandler();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ExternalIntentHandler object) {
        // Each injection asks the TrackerService binding for its current instance.
        object._trackerService = _trackerService.get();
    }
}
