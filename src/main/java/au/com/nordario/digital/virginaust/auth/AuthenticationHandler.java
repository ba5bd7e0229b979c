package au.com.nordario.digital.virginaust.auth;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.SignIn;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.signal.Signal;

import java.util.List;

/**
 * This class is the logic behind any UI that allows the user to sign into the application with a 
 * username and password.
 */
public class AuthenticationHandler
  {
  /**
   * Whenever the model's current state-changing operation becomes a SignIn, subscribes once to
   * that operation's work-done signal.
   */
  private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {

      @Override
      public void onDispatch(List<PropertyChange<LibraryModel>> t)
        {
        for (PropertyChange<LibraryModel> propertyChange : t)
          {
          String propertyName = propertyChange.getPropertyName();
          if (propertyName.equals("currentStateChangingOperation"))
            {
            // when state changing operations are set, hook up a work-done signal when needed
            Operation operation = _libraryModel.getCurrentStateChangingOperation();
            if (operation instanceof SignIn)
              {
              SignIn signIn = (SignIn) operation;
              // addOnce means this handler runs at most once for each subscription.
              signIn.getWorkDoneSignal().addOnce(_signInDoneHandler);
              }
            }
          }
        }

    };

  private final AuthenticationFragment _authFragment;
  private final LibraryModel _libraryModel;
  private final ISignInHandler _signInHandler;


  /**
   * Instantiates the authentication handler, initializing it with a reference to the authentication fragment that shows the
   * authentication view. Note that the constructor is protected so that this class may only be constructed from either this
   * package, or from a package containing test code. 
   * 
   * @param fragment
   *   the authentication fragment.
   * @param libraryModel
   *   the library model.
   * @param signInHandler
   *   the activity's signin handler.
   */
  protected AuthenticationHandler(AuthenticationFragment fragment, LibraryModel libraryModel, ISignInHandler signInHandler)
    {
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
    if (fragment == null)
      {
      // Only the fragment is checked here, because every method dereferences it. libraryModel and
      // signInHandler are not checked.
      throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
      }
    _authFragment = fragment;
    _libraryModel = libraryModel;
    _signInHandler = signInHandler;
    }

  /**
   * This signal handler is responsible for responding to the SignIn work-done signal. It hops from the signal's
   * callback thread onto the UI thread before responding.
   */
  private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>()
    {
      @Override
      public void onDispatch(final Operation<Void> operation)
        {
        // The exception is read on the signal's thread before switching threads. Null means no
        // error was reported.
        final Throwable signInException = operation.getThrowable();
        // Assumes the fragment is still attached. onPause detaches this handler so it is not
        // reached while paused.
        _authFragment.getActivity().runOnUiThread(new Runnable()
          {
            @Override
            public void run()
              {
              AuthenticationHandler.this.respondToAuthentication(signInException);
              }
          });
        }
    };

  /**
   * Handles the complex task of performing the various validations that must be performed on authentication,
   * and then reacting to the asynchronous change notification to notify the user of the outcome.
   */
  public void handleAuthentication()
    {
    // Clear any error messages
    _authFragment.clearError();

    // Checks run in order and stop at the first failure, so only that error appears. showError
    // also keeps the first message shown.
    if (_authFragment.validateNetwork() && _authFragment.validateAuthIdInput() && _authFragment.validatePasswordInput())
      {
      // only bother to launch authentication if we have a chance of being able to authenticate
      _authFragment.showProgressDialog();
      // Registers for model changes before starting sign-in, so that the change to
      // currentStateChangingOperation is seen.
      attach();
      _signInHandler.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
      }
    }

  /**
   * Attach to the library model so that we can handle the change in authentication status if the user signs in succesfully.
   */
  public void attach()
    {
    _libraryModel.getChangedSignal().add(_changeHandler);
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

  /**
   * Detach from the library model so that we don't leave any orphaned handlers connected to a dead activity.
   */
  public void detach()
    {
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
    _libraryModel.getChangedSignal().remove(_changeHandler);
    Operation currentStateOp = _libraryModel.getCurrentStateChangingOperation();
    if (currentStateOp instanceof SignIn)
      {
      SignIn signIn = (SignIn) currentStateOp;
      signIn.getWorkDoneSignal().remove(_signInDoneHandler);
      }
    }

  /**
   * Reacts to the authentication work being completed, informing an alert that the sign in was either succesful or failed.
   * If some other error occurs (such as a network failure), that error is displayed in the view.
   * 
   * @param signInException
   *   any error that occurred during sign-in, or null if no error occurred.
   */
  public void respondToAuthentication(Throwable signInException)
    {
    // if signin was successful, then that means there will be no error to show.
    _authFragment.dismissDialog();
    // Success is judged by the model's state, not by the exception. A null exception while not
    // signed in still shows the authentication error.
    if (_libraryModel.isSignedIn())
      {
      _authFragment.dismiss();
      }
    else
      {
      // if our sign in failed with a temporary exception, show the network error, otherwise, show the auth error.
      if (signInException instanceof ViewerException && ((ViewerException) signInException).temporary)
        {
        _authFragment.showTransientError(_authFragment.getResources().getString(R.string.auth_network_exception));
        }
      else
        {
        _authFragment.showTransientError(_authFragment.getResources().getString(R.string.auth_authentication_error));
        }
      }

    // detach from the library model so we can remove the signInDone handler
    detach();
    }

  }
