/*
 * Provides AssetUtils by constructor injection. attach() requests the Context binding,
 * getDependencies() lists it as a construction dependency, and get() builds an AssetUtils from its
 * value.
 */
package au.com.nordario.digital.virginaust.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection binding for {@link AssetUtils}.
 *
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {

    private Binding<Context> context;


    public AssetUtils$$InjectAdapter() {
        // The true argument marks the binding as a singleton, as AssetUtils is annotated
        // @Singleton.
        super(
                "au.com.nordario.digital.virginaust.utils.AssetUtils",
                "members/au.com.nordario.digital.virginaust.utils.AssetUtils",
                true,
                AssetUtils.class);
    }


    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", AssetUtils.class);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The context is a constructor argument, so it goes into getBindings.
        getBindings.add(context);
    }


    @Override
    public AssetUtils get() {
        // get() reads the binding set in attach(), so attach() must run first.
        return new AssetUtils(context.get());
    }
}
