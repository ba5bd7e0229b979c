/*
 * Dagger binding that builds HttpUtils and sets its HttpUrlConnectionFactory field. attach()
 * resolves the factory binding through the linker, and it must run before get() or
 * injectMembers(), which both read it. getDependencies() lists the factory as a members-injection
 * dependency.
 */
package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<HttpUtils>} with annotation {@code @Singleton()}
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<HttpUtils>, Provider<HttpUtils> {
    private Binding<HttpUrlConnectionFactory> _httpFactory;

    public HttpUtils$$InjectAdapter() {
        super("au.com.nordario.digital.virginaust.utils.HttpUtils", "members/au.com.nordario.digital.virginaust.utils.HttpUtils", true, HttpUtils.class);
    }

    @Override
    public void attach(@SuppressWarnings("hiding") Linker linker) {
        _httpFactory = (Binding<HttpUrlConnectionFactory>) linker
                .requestBinding("au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory", HttpUtils.class);
    }

    @Override
    public void getDependencies(@SuppressWarnings("hiding") Set<Binding<?>> getBindings, @SuppressWarnings("hiding") Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_httpFactory);
    }

    @Override
    public HttpUtils get() {
        // The instance is built with the no-argument constructor, then its factory field is
        // injected before it is returned.
        HttpUtils result = new HttpUtils();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(HttpUtils object) {
        object._httpFactory = _httpFactory.get();
    }
}
