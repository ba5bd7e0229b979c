/*
 * Gives Dagger a ViewFactory binding, keyed by the class's full name, whose get() creates a new
 * factory via the no-argument constructor.
 */
package au.com.nordario.digital.virginaust.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {

  public ViewFactory$$InjectAdapter() {
    // Passing true declares the binding a singleton.
    super("au.com.nordario.digital.virginaust.utils.factories.ViewFactory", "members/au.com.nordario.digital.virginaust.utils.factories.ViewFactory", true, ViewFactory.class);
  }
  
  @Override
  public ViewFactory get() {
    return new ViewFactory();
  }
  
}
