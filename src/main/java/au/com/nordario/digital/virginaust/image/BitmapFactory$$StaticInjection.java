/*
 * Fills BitmapFactory's static DeviceUtils field through Dagger: attach looks up the binding by
 * class name, then inject copies its value into that static field, which all BitmapFactory
 * instances share.
 */
package au.com.nordario.digital.virginaust.image;

import au.com.nordario.digital.virginaust.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Resolves a class with static fields to inject.
 */
public final class BitmapFactory$$StaticInjection extends StaticInjection {

    private Binding<DeviceUtils> _deviceUtils;

    public BitmapFactory$$StaticInjection() {
    }

    @Override public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils", BitmapFactory.class);
    }

    @Override public void inject() {
        BitmapFactory._deviceUtils = _deviceUtils.get();
    }

}
