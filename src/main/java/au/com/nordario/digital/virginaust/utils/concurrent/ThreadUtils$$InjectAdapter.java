/*
 * Supplies ThreadUtils objects to Dagger under the class-name key, creating each one in get()
 * through its empty constructor.
 */
package au.com.nordario.digital.virginaust.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

  public ThreadUtils$$InjectAdapter() {
    // The true argument registers the binding as a singleton.
    super("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", "members/au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }
  
  @Override
  public ThreadUtils get() {
    return new ThreadUtils();
  }
  
}
