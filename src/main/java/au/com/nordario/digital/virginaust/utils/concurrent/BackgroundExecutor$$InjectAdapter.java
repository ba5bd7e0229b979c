/*
 * Lets Dagger supply BackgroundExecutor objects: the binding is keyed by the class's fully
 * qualified name, and get() builds each instance through the no-argument constructor.
 */
package au.com.nordario.digital.virginaust.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {

  public BackgroundExecutor$$InjectAdapter() {
    // Passing true marks the binding as a singleton.
    super("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", "members/au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }
  
  @Override
  public BackgroundExecutor get() {
    return new BackgroundExecutor();
  }
  
}
