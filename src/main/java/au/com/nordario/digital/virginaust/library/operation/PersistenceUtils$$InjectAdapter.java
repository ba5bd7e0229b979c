/*
 * Provides PersistenceUtils to Dagger by calling its no-argument constructor. It has no
 * dependencies, so it overrides neither attach nor getDependencies.
 */
package au.com.nordario.digital.virginaust.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {

  public PersistenceUtils$$InjectAdapter() {
    super("au.com.nordario.digital.virginaust.library.operation.PersistenceUtils", "members/au.com.nordario.digital.virginaust.library.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  @Override
  public PersistenceUtils get() {
    PersistenceUtils result = new PersistenceUtils();
    return result;
  }

}
