/*
 * Root activity for the library screen. It installs an HTML or a native library fragment,
 * depending on whether HTML library assets are available, and it routes sign-in requests. signIn
 * asks the active library fragment when that fragment handles sign-in itself, and otherwise asks
 * the library model. When no sign-in starts, it retries once the model's current state-changing
 * operation signals its removal. Services come from the application graph in the constructor, so
 * they are ready before onCreate.
 */
package au.com.nordario.digital.virginaust;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory;
import au.com.nordario.digital.virginaust.auth.AuthenticationFragment;
import au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory;
import au.com.nordario.digital.virginaust.auth.ISignInHandler;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.SignIn;
import au.com.nordario.digital.virginaust.purchasing.PurchasingActivity;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.AssetUtils;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;

import javax.inject.Inject;

public class LibraryActivity  extends PurchasingActivity implements ISignInHandler {
    @Inject LibraryModel _libraryModel;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject AssetUtils _assetUtils;

    public LibraryActivity() {
        // Injection happens in the constructor, so MainApplication's graph must already exist when
        // the system instantiates this activity.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root instance started with FLAG_ACTIVITY_NEW_TASK finishes right away
        if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
            finish();
            return;
        }

        _deviceUtils.setOrientationFromManifestLock(this);
        super.setContentView(R.layout.activity_library);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // A fragment already registered under the tag is reused across recreation; a new one is
        // chosen only when none exists.
        Fragment libraryFragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");
        if(libraryFragment == null){
            if(isHTMLLibraryEnabled()){
                libraryFragment = new HtmlLibraryFragment();
            } else{
                libraryFragment = new NativeLibraryFragment();
            }
        }

        // replace runs for a reused fragment as well, putting it in the container under the same
        // tag that signIn looks up.
        transaction.replace(R.id.library_fragment_container, libraryFragment, "libraryFragmentTag");
        transaction.commit();
	}

    public void showAuthentication() {
        //If dialog alert doesn't exists, show AuthenticationFragment
        if (getFragmentManager().findFragmentByTag("authDialog")==null) {
            AuthenticationFragment authFragment = new AuthenticationFragment();
            authFragment.show(getFragmentManager(), "authDialog");
            // Running pending transactions at once registers the dialog under its tag right away,
            // so a second call straight after this one finds it and shows no duplicate.
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Native alerts are suppressed exactly when the HTML library assets are available.
     */
    public boolean shouldDisableNativeAlert() {
        return isHTMLLibraryEnabled();
    }

    private boolean isHTMLLibraryEnabled(){
        return _assetUtils.isHtmlLibraryAvailable();
    }

    @Override
    public SignIn signIn(final String username, final String password) {
        SignIn signIn;
        final Fragment libraryFragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");
        //Checks what version of the library is active and calls the signIn() from that library
        if(libraryFragment instanceof ISignInHandler){
            signIn = ((ISignInHandler) libraryFragment).signIn(username, password);
        } else {
            signIn = _libraryModel.signIn(username, password);
        }

        // A null result means no sign-in started; the caller gets null too, and the real attempt
        // happens later through the handler below.
        if (signIn == null) {

            // Wait until the removed signal is called, and then call signIn() again.
            // Note: We must capture username and password as final to pass them in the sign in handler.
            _libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(new Signal.Handler() {
                @Override
                public void onDispatch(Object data) {
                    // The retry's own result is discarded; if it is null again, the retry
                    // registers another handler in turn.
                    signIn(username, password);
                }
            });

            return null;
        }

        return signIn;
    }
}
