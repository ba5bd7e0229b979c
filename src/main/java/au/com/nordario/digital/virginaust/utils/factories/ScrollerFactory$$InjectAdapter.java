/*
 * Binds ScrollerFactory for Dagger under its class-name key; get() returns a fresh factory from
 * the no-argument constructor, which has no fields to inject.
 */
package au.com.nordario.digital.virginaust.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    // The third argument, true, marks the binding as singleton.
    super("au.com.nordario.digital.virginaust.utils.factories.ScrollerFactory", "members/au.com.nordario.digital.virginaust.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }
  
  @Override
  public ScrollerFactory get() {
    return new ScrollerFactory();
  }
  
}
