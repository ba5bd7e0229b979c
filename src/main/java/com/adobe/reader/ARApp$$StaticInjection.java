/*
 * Dagger static injector for ARApp: attach asks the linker for the DeviceUtils and BitmapPool
 * bindings by type key, and inject then copies each binding's value into ARApp's static fields, so
 * attach must run before inject.
 */
package com.adobe.reader;

import au.com.nordario.digital.virginaust.image.BitmapPool;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapPool", ARApp.class);
  }

  @Override
  public void inject() {
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}
