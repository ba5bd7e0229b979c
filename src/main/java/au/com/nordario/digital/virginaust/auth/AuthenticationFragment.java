package au.com.nordario.digital.virginaust.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationState;
import au.com.nordario.digital.virginaust.library.operation.SignIn;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.UriUtils;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * This class renders an authentication dialog that allows the user to authorize the application to retrieve the
 * password-protected assets.
 */
public class AuthenticationFragment extends DialogFragment
  {
  private View _view = null;
  /**
   * Maps an EditText view id to the one watcher that can currently clear that field's error. It is
   * sized for the two fields, id and password.
   */
  private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
  /**
   * Saved in onSaveInstanceState so that onResume can reconnect to the progress dialog after the
   * fragment is recreated.
   */
  private boolean progressDialogShowing = false;

  /**
   * Created in onCreateDialog. onResume, onPause and cleanupAfterDialog assume it is already set.
   */
  private AuthenticationHandler _handler = null;

  // Injectables
  @Inject LibraryModel _libraryModel;
  @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
  @Inject AuthProgressDialogFactory _authProgressDialogFactory;
  @Inject NetworkUtils _networkUtils;
  @Inject SettingsService _settingsService;
  @Inject ExternalIntentHandler _externalIntentHandler;

  /**
   * Injection happens here, before onCreateDialog uses the factories and settings.
   */
  @Override
  public void onAttach(Activity activity)
    {
    super.onAttach(activity);

    // inject the dependencies of this fragment from the application graph.
    ((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    // Set up the input
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getResources().getString(R.string.auth_username_password_dialog_title));
    builder.setIcon(R.drawable.icon_authentication_dialog);

    // get the handler and view
    ISignInHandler signInHandler = null;
    // If the current activity does not implement ISignInHandler, null is passed to the handler
    // factory.
    if (MainApplication.getCurrentActivity() instanceof ISignInHandler)
      {
      signInHandler = (ISignInHandler) MainApplication.getCurrentActivity();
      }
    _handler = _authenticationHandlerFactory.createAuthenticationHandler(this, signInHandler);
    // Inflated with no parent because the AlertDialog provides the container through setView.
    _view = getActivity().getLayoutInflater().inflate(R.layout.auth_view, null);

    // register button and enter key handler
    Button signInButton = (Button) _view.findViewById(R.id.buttonSTCLogin);
    signInButton.setOnClickListener(_signInButtonClickListener);
    EditText passwordText = (EditText) _view.findViewById(R.id.authenticationPasswordEntry);
    passwordText.setOnEditorActionListener(_doneButtonHandler);

    // set links to the create account and forgot password web pages
    connectWebLink(R.id.forgotPasswordLink, "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
    // A link is hidden when its URL key is missing or cannot be parsed into a URI with a scheme.
    connectWebLink(R.id.createAccountLink, "SignInUi/CreateAccountUrl", _createAccountListener);

    // if the bundle exists, we should restore any error messages that were previously displayed.
    if (savedInstanceState != null)
      {
      // Adds clearing watchers again for fields whose error text was saved under their view id.
      restoreTextWatchers(savedInstanceState);

      // if a progress dialog was showing, then we should remember.
      if (savedInstanceState.getBoolean("progressDialogShowing"))
        {
        // The FragmentManager restores the progress dialog under its tag. This flag tells onResume
        // to look it up.
        progressDialogShowing = true;
        }
      }

    builder.setView(_view);
    Dialog dialog = builder.create();
    Window window = dialog.getWindow();
    // resize the dialog when the on-screen keyboard is shown
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Register if users click outside the dialog, cancel
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
    }

  @Override
  public void onResume()
    {
    super.onResume();

    // certain validations should be run during resume, if they haven't been run already
    validateNetwork();

    EditText authId = (EditText) _view.findViewById(R.id.authenticationIdEntry);
    // A view holds a single focus listener, so setting it again on each resume replaces the old
    // one instead of adding another.
    authId.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
        {
        if (!hasFocus)
          {
          // we only care about hasFocus == false
          validateAuthIdInput();
          }
        }
      });

    EditText password = (EditText) _view.findViewById(R.id.authenticationPasswordEntry);
    password.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
        {
        if (!hasFocus)
          {
          // we only care about hasFocus == false
          validatePasswordInput();
          }
        }
      });

    // if we had a progress dialog showing before we paused, we need to be sure it shows after we resume.
    if (progressDialogShowing)
      {
      // however, we also need to double check the state of sign in. Sign in may have completed during the pause.
      final AuthProgressDialog dialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag(
          "AuthProgressDialog");
      // A restored dialog has no fragment reference, so it is set again here. The lookup assumes a
      // dialog with this tag exists whenever the flag is true.
      dialog.setAuthFragment(this);
      Operation stateChangingOperation = _libraryModel.getCurrentStateChangingOperation();
      // A SignIn that has not FAILED counts as still running. Any other operation, or none at all,
      // means sign-in ended during the pause.
      if (stateChangingOperation instanceof SignIn && stateChangingOperation.getState() != OperationState.FAILED)
        {
        // our operation is still running, so we re-attach the handler.
        // a new ProgressDialog is not needed, the old one will render the current state
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
        _handler.attach();
        }
      else
        {
        // our operation finished while we were paused. Close the dialog and handle things appropriately.
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
        dismissDialog();
        // With a null exception, a model that is not signed in always shows the generic
        // authentication error, never the network one.
        _handler.respondToAuthentication(null);
        }
      }
    }

  @Override
  public void onSaveInstanceState(final Bundle outState)
    {
    super.onSaveInstanceState(outState);

    // Store any error messages that are not cleared by user input
    for (int i = 0; i < _viewsWithTextWatchers.size(); i++)
      {
      // The key is the view id as a decimal string, the same key restoreTextWatcher reads.
      final int viewId = _viewsWithTextWatchers.keyAt(i);
      final String errorText = _viewsWithTextWatchers.get(viewId).getErrorText();
      outState.putString(Integer.toString(viewId), errorText);
      }

    // If a dialog is being shown, save that to the bundle as well.
    if (progressDialogShowing)
      {
      // Only true is written, because a missing key reads as false on restore.
      outState.putBoolean("progressDialogShowing", true);
      }
    }

  @Override
  public void onPause()
    {
    super.onPause();

    // we will definitely need to detach the handler.
    _handler.detach();
    }

  /**
   * Returns the value of the Authentication ID field from the view rendered by this fragment. If there is no authentication ID,
   * and empty string is returned.
   * 
   * @return the auth id that the user has entered into the dialog field.
   */
  public String getAuthId()
    {
    EditText authIdEditText = (EditText) _view.findViewById(R.id.authenticationIdEntry);
    return authIdEditText.getText().toString();
    }

  /**
   * Returns the value of the Password field from the view rendered by this fragment. If there is no password, an empty
   * string is returned.
   * 
   * @return the password that the user entered into the dialog field.
   */
  public String getPassword()
    {
    EditText passwordEditText = (EditText) _view.findViewById(R.id.authenticationPasswordEntry);
    return passwordEditText.getText().toString();
    }

  /**
   * Show an error message in the dialog window. This method will only show errors if the error field is empty.
   * 
   * @param error
   *   the error message to display
   * @return
   *   true if the error was displayed, false if another error was already being shown.
   */
  public boolean showError(String error)
    {
    TextView errorLabel = (TextView) _view.findViewById(R.id.error_message_label);
    // Only one error is shown at a time. The first one stays until it is cleared, and null or
    // empty text counts as no error.
    if (errorLabel.getText() == null || errorLabel.getText().length() < 1)
      {
      // If no error message is displayed go ahead and show this one
      errorLabel.setText(error);
      return true;
      }
    return false;
    }

  /**
   * Attempts to clear the given error message.
   * 
   * @param error
   *   the error message to be cleared.
   * @return
   *   true if the error has been cleared, false if clearError had no effect 
   */
  public boolean clearError(String error)
    {
    TextView errorLabel = (TextView) _view.findViewById(R.id.error_message_label);
    if (errorLabel.getText() != null && errorLabel.getText().equals(error))
      {
      // If the error is currently displayed clear it
      errorLabel.setText("");
      return true;
      }
    return false;
    }

  /**
   * Attempts to clear any error from the window.
   * 
   * @return
   *   true if the error was successfully cleared, or false if clearError had no effect.
   */
  public boolean clearError()
    {
    boolean isClearing = false;
    TextView errorLabel = (TextView) _view.findViewById(R.id.error_message_label);
    // Clears the label and schedules every tracked watcher to be removed from its field.
    if (errorLabel.getText() != null && errorLabel.getText().length() > 0)
      {
      isClearing = true;

      // First reset the text
      errorLabel.setText("");

      // remove all transient error listeners.
      for (int i = 0; i < _viewsWithTextWatchers.size(); i++)
        {
        int tempViewId = _viewsWithTextWatchers.keyAt(i);
        removeTextWatcher(tempViewId, _viewsWithTextWatchers.get(tempViewId));
        }
      _viewsWithTextWatchers.clear();
      }
    return isClearing;
    }

  /**
   * Shows an error in the error label. Adds text change listeners to the authId and passwordEdit fields that will clear
   * the error when modified. If there is already an error, no action is taken.
   * 
   * @param error
   *   an error to display.
   */
  public void showTransientError(String error)
    {
    // Don't bother adding the text watchers if the error is being ignored
    if (showError(error))
      {
      // Both fields get a watcher, so editing either one clears an error that applies to the whole
      // form.
      addClearingTextWatcher(R.id.authenticationIdEntry, error);
      addClearingTextWatcher(R.id.authenticationPasswordEntry, error);
      }
    }

  /**
   * Shows an error in the error label. Adds a text change listener to the view of the given id, that will clear the error
   * when modified. If there is already an error, no action is taken.
   * 
   * @param error
   *   an error to display.
   * @param viewId
   *   the id of the view to monitor for the removal of the error.
   */
  public void showTransientError(String error, int viewId)
    {
    // Don't bother adding the text watchers if the error is being ignored
    if (showError(error))
      {
      addClearingTextWatcher(viewId, error);
      }
    }

  /**
   * Clears a transient error message that was added for the given view. If the error currently displayed is not the one
   * that was added for the view, nothing is changed.
   * 
   * @param viewId
   *   the id of the view that might currently have a transient error listener.
   * @param watcher
   *   the watcher to remove from the view.
   * @param error
   *   the error to clear.
   */
  public void clearTransientError(int viewId, ErrorClearingTextWatcher watcher, String error)
    {
    if (clearError(error))
      {
      // Runs only when this error is the one on screen. A watcher for an error that has since been
      // replaced leaves the map and the field untouched.
      _viewsWithTextWatchers.delete(viewId);
      // remove the view from the text change listener
      removeTextWatcher(viewId, watcher);
      }
    }

  /**
   * Checks to see if the text entered into the authId field is a valid value, and if it is not, shows an error.
   * 
   * @return
   *   true if there is acceptable input in the auth id field, false otherwise.
   */
  public boolean validateAuthIdInput()
    {
    // Only checks for emptiness. No format is checked.
    boolean isInputValid = !Strings.isNullOrEmpty(getAuthId());
    if (!isInputValid)
      {
      // set the error
      showTransientError(getResources().getString(R.string.auth_invalid_email), R.id.authenticationIdEntry);
      }

    return isInputValid;
    }

  /**
   * Checks to see if the text entered into the password field is a valid value. If it is not, then an error is shown.
   * 
   * @return
   *   true if there is acceptable input in the password field, false otherwise.
   */
  public boolean validatePasswordInput()
    {
    String errorMessage = "";
    boolean inputIsValid = false;
    if (getPassword() != null && getPassword().length() > 0)
      {
      inputIsValid = true;
      }
    else
      {
      errorMessage = getResources().getString(R.string.auth_no_password);
      }

    if (!inputIsValid)
      {
      showTransientError(errorMessage, R.id.authenticationPasswordEntry);
      }

    return inputIsValid;
    }

  /**
   * If connectivity exists to the network, then we should clear the error message about no network connectivity.
   * If the network is unavailable, the error is shown.
   * 
   * @return
   *   true if there is network connectivity, false otherwise.
   */
  public boolean validateNetwork()
    {
    String lackOfConnectivityMessage = getResources().getString(R.string.auth_no_network);
    boolean isOnline = _networkUtils.isOnline();
    if (!isOnline)
      {
      // The offline message never replaces an existing error. When online, only this exact message
      // is cleared and other errors stay.
      showError(lackOfConnectivityMessage);
      }
    else
      {
      clearError(lackOfConnectivityMessage);
      }
    return isOnline;
    }

  /**
   * Launches an authentication progress dialog to show the user that their authentication request is being processed.
   */
  public void showProgressDialog()
    {
    // show a progress dialog.
    AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
    dialog.setAuthFragment(this);
    // The tag must match the lookups in onResume and dismissDialog.
    dialog.show(getFragmentManager(), "AuthProgressDialog");

    // remember the fact that we should show a dialog.
    progressDialogShowing = true;
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
    }

  /**
   * Dismisses the progress dialog launched by {@link #showProgressDialog() showProgressDialog()}.
   */
  public void dismissDialog()
    {
    AuthProgressDialog dialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
    if (dialog != null)
      {
      dialog.dismiss();
      }
    else
      {
      DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
      }
    // Runs even when no dialog is found, so the handler is always detached and the flag reset.
    cleanupAfterDialog();
    }

  /**
   * Called after a progress dialog has been dismissed or cancelled to detach the handler and reset the progress dialog
   * state.
   */
  public void cleanupAfterDialog()
    {
    // detach the handler since authentication has completed either successfully or unsuccessfully.
    _handler.detach();
    progressDialogShowing = false;
    }

  private void restoreTextWatchers(Bundle savedInstanceState)
    {
    // When restoring, if there was a previous validation error for a field then add a new text watcher
    // for that control
    restoreTextWatcher(savedInstanceState, R.id.authenticationIdEntry);
    restoreTextWatcher(savedInstanceState, R.id.authenticationPasswordEntry);
    }

  private void restoreTextWatcher(Bundle bundle, int id)
    {
    // Reads the key written by onSaveInstanceState. Null means no error was saved for this field.
    final String errorMessage = bundle.getString(Integer.toString(id));
    if (errorMessage != null)
      {
      addClearingTextWatcher(id, errorMessage);
      }
    }

  private void addClearingTextWatcher(int id, String errorMessage)
    {
    EditText editText = (EditText) _view.findViewById(id);
    addClearingTextWatcherToView(editText, errorMessage);
    }

  private void addClearingTextWatcherToView(EditText editText, String errorMessage)
    {
    ErrorClearingTextWatcher textWatcher = new ErrorClearingTextWatcher(this, editText.getId(), errorMessage);

    // The new watcher is attached before the old one is removed. Because that removal is posted,
    // both may be attached briefly, but the map holds only the new one.
    editText.addTextChangedListener(textWatcher);

    ErrorClearingTextWatcher existingErrorWatcher = _viewsWithTextWatchers.get(editText.getId());
    if (existingErrorWatcher != null)
      {
      removeTextWatcher(editText.getId(), existingErrorWatcher);
      DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editText.getId(),
          errorMessage);
      }
    _viewsWithTextWatchers.put(editText.getId(), textWatcher);
    }

  private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher)
    {
    // the listener is removed later on the view's message queue rather than immediately.
    final EditText foundView = (EditText) _view.findViewById(editTextId);
    // Removal is deferred so that a call made from inside a text-change callback does not change
    // the listener list while the EditText is still dispatching to it.
    foundView.post(new Runnable()
      {
        @Override
        public void run()
          {
          foundView.removeTextChangedListener(textWatcher);
          DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId,
              textWatcher.getErrorText());
          }
      });
    }

  /**
   * Opens the configured forgot password web page.
   */
  private View.OnClickListener _forgotPasswordListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
        {
        // The URL is read again when clicked. connectWebLink attaches this listener only if the
        // same key parsed to a URI with a scheme.
        Uri uri = Uri.parse(_settingsService.getString("SignInUi/ForgotPasswordUrl"));
        _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        }
    };
  
  /**
   * Opens the configured create account web page.
   */
  private View.OnClickListener _createAccountListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
        {
        Uri uri = Uri.parse(_settingsService.getString("SignInUi/CreateAccountUrl"));
        _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        }
    };
 
  /**
   * This click handler lets the handler perform the authentication.
   */
  private View.OnClickListener _signInButtonClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
        {
        _handler.handleAuthentication();
        }

    };

  /**
   * This click handler allow the user to hit the Done key on the keyboard to sign in - which otherwise would have just hidden
   * the keyboard.
   */
  private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener()
    {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
        // Both the Done action and a hardware Enter key start sign-in. Returning false keeps the
        // default editor handling as well.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
          {
          _handler.handleAuthentication();
          }
        return false;
        }

    };

  /**
   * Registers a handler for tapping a link to a web page on the sign-in UI.
   * The link is also hidden if the URL has not been configured
   * 
   * @param linkViewId
   *          the resource ID of the TextView to add the handler to
   * @param configUrlKey
   *          the key to store the URL to the web page in the settings
   * @param linkClickListener
   *          the click listener to attach to the TextView
   */
  private void connectWebLink(int linkViewId, String configUrlKey, View.OnClickListener linkClickListener)
    {
    TextView link = (TextView) _view.findViewById(linkViewId);
    
    String urlString = _settingsService.getString(configUrlKey);
    if (urlString != null)
      {
      URI url = null;
      try
        {
        url = UriUtils.stringToJavaUri(urlString);
        }
      catch (URISyntaxException e)
        {
        DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "unable to parse a valid URL from the text in the configuration file: %s", urlString);
        }

      // A value without a scheme, such as a relative path like forgot.html, hides the link just
      // like a parse failure does.
      if (url == null || url.getScheme() == null)
        {
        link.setVisibility(View.GONE);
        }
      else
        {
        link.setOnClickListener(linkClickListener);
        }
      }
    else
      {
      link.setVisibility(View.GONE);
      }
    }
  }
