package au.com.nordario.digital.virginaust.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Injection binding for {@link SignalingHashMap}.
 *
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap>
        implements Provider<SignalingHashMap> {

    public SignalingHashMap$$InjectAdapter() {
        // False marks the binding as not a singleton, so each request builds a new map.
        super(
                "au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap<K, V>",
                "members/au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap",
                false,
                SignalingHashMap.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public SignalingHashMap get() {
        // Create an <Object, Object> version of the generic template in order to bypass the compiler.
        return new SignalingHashMap<Object, Object>();
    }
}
