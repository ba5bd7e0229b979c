/*
 * Injectable singleton factory whose every call returns a brand-new AuthProgressDialog.
 */
package au.com.nordario.digital.virginaust.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory
  {
  @Inject
  public AuthProgressDialogFactory()
    {
    }

  public AuthProgressDialog createAuthProgressDialog()
    {
    return new AuthProgressDialog();
    }
  }
