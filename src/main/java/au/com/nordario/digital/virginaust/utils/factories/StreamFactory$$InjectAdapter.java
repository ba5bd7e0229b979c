/*
 * Registers StreamFactory with Dagger, keyed by its fully qualified class name, and builds it in
 * get() with the empty constructor.
 */
package au.com.nordario.digital.virginaust.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    // True here flags the binding as a singleton.
    super("au.com.nordario.digital.virginaust.utils.factories.StreamFactory", "members/au.com.nordario.digital.virginaust.utils.factories.StreamFactory", true, StreamFactory.class);
  }
  
  @Override
  public StreamFactory get() {
    return new StreamFactory();
  }
  
}
