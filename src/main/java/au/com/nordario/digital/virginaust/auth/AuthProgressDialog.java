package au.com.nordario.digital.virginaust.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import au.com.nordario.digital.virginaust.R;

/**
 * This class renders the progress spinner dialog that is shown when the user submits a sign-in operation with the
 * authentication dialog.
 */
public class AuthProgressDialog extends DialogFragment
  {
  /**
   * Set by AuthenticationFragment when the dialog is first shown and again in onResume, because a
   * dialog recreated from saved state starts with this reference unset.
   */
  private AuthenticationFragment _fragment = null;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
    ProgressDialog d = new ProgressDialog(getActivity());
    d.setMessage(getResources().getString(R.string.auth_authenticating));
    d.setIndeterminate(true);
    // The dialog is cancelable so that back or an outside touch leads to onCancel, which resets
    // the auth fragment.
    d.setCancelable(true);
    return d;
    }

  @Override
  public void onCancel(DialogInterface dialog)
    {
    // when the dialog is cancelled, we need to inform the auth fragment
    // so that it can reset itself back into the desired state.
    _fragment.cleanupAfterDialog();
    }

  /**
   * Allows us to set the authentication fragment for this dialog.
   * 
   * @param f
   *          the authentication fragment that shows this dialog.
   */
  public void setAuthFragment(AuthenticationFragment f)
    {
    _fragment = f;
    }
  }
