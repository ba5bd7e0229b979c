package au.com.nordario.digital.virginaust.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Injection binding for {@link SignalingArrayList}.
 *
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList>
        implements Provider<SignalingArrayList> {

    public SignalingArrayList$$InjectAdapter() {
        // These are Dagger 1 keys for providing and member-injecting the type. False marks the
        // binding as not a singleton, so each request builds a new list.
        super(
                "au.com.nordario.digital.virginaust.signal.collection.SignalingArrayList<E>",
                "members/au.com.nordario.digital.virginaust.signal.collection.SignalingArrayList",
                false,
                SignalingArrayList.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public SignalingArrayList get() {
        // Create an <Object> version of the generic template in order to bypass the compiler.
        return new SignalingArrayList<Object>();
    }
}
