/*
 * Sets the static signal factory that every SignalingHashMap reads during construction. attach()
 * resolves the SignalFactory binding first, and then inject() stores its value in the static
 * field.
 */
package au.com.nordario.digital.virginaust.signal.collection;

import au.com.nordario.digital.virginaust.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection to add the {@link SignalingHashMap#_signalFactory} field.
 *
 */
public final class SignalingHashMap$$StaticInjection extends StaticInjection {

    private Binding<SignalFactory> _signalFactory;


    @Override
    public void attach(Linker linker) {
        // SignalingHashMap is passed as the class that needs this binding.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding(
                "au.com.nordario.digital.virginaust.signal.SignalFactory", SignalingHashMap.class);
    }


    @Override
    public void inject() {
        // This must run before any SignalingHashMap is constructed, because its signal fields call
        // createSignal() on this static while they are initialised.
        SignalingHashMap._signalFactory = _signalFactory.get();
    }
}
