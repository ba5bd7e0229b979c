/*
 * Dagger binding that supplies AuthProgressDialogFactory by calling its no-argument constructor;
 * it requests no other bindings.
 */
package au.com.nordario.digital.virginaust.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements
    Provider<AuthProgressDialogFactory>
  {
  public AuthProgressDialogFactory$$InjectAdapter()
    {
    // The true flag marks this binding as a singleton, in line with the factory's @Singleton
    // annotation.
    super("au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory", "members/au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
    }

  @Override
  public AuthProgressDialogFactory get()
    {
    return new AuthProgressDialogFactory();
    }

  }
