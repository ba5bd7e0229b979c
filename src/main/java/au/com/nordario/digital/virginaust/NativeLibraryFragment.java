/*
 * Library screen fragment that shows folio covers in a grid, keeps the library up to date and
 * drives the action-bar menu. onCreate attaches a set of signal handlers for library-model
 * changes, network changes and authentication changes, and onDestroy detaches the same instances.
 * When the model starts a LibraryUpdate, SignOut or Subscribe, a handler shows the progress bar
 * and chains a done handler that hides it and refreshes the info overlay. updateLibrary is called
 * on resume, on network reconnect while an update is still needed, and after a sign-in or
 * subscription completes. Handlers can run off the UI thread, so every view change goes through
 * runOnUiThread.
 */
package au.com.nordario.digital.virginaust;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils;
import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.auth.ISignInHandler;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.library.CoverAdapter;
import au.com.nordario.digital.virginaust.library.CoverGridView;
import au.com.nordario.digital.virginaust.library.LibraryInfoView;
import au.com.nordario.digital.virginaust.library.PreviewCachingStrategy;
import au.com.nordario.digital.virginaust.library.PreviewCachingStrategyFactory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.model.LibraryViewModel;
import au.com.nordario.digital.virginaust.library.operation.LibraryUpdate;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationState;
import au.com.nordario.digital.virginaust.library.operation.SignIn;
import au.com.nordario.digital.virginaust.library.operation.SignOut;
import au.com.nordario.digital.virginaust.library.operation.Subscribe;
import au.com.nordario.digital.virginaust.library.operation.exceptions.DistributionException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.PurchasingException;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.library.settings.SettingsActivity;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.placeholder.SdcardBrowserActivity;
import au.com.nordario.digital.virginaust.purchasing.PurchasingService;
import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.PdfUtils;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.UriUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * Implements ISignInHandler: signIn starts the model's sign-in and, on success, chains a library
 * update.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler
{
    @Inject
    AlertUtils _alertUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    LibraryViewModel _libraryViewModel;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    FolioPreviewProvider _previewProvider;

    @Inject
    PreviewCachingStrategyFactory _cachingStrategyFactory;

    /**
     * Non-null only between onStart and onStop; a new strategy is created for the grid on each
     * start.
     */
    private PreviewCachingStrategy _cachingStrategy = null;

    @Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    SettingsService _settingsService;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    AuthenticationProvider _authenticationProvider;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    TrackerServiceUtils _trackerServiceUtils;
    
    /**
     * Starts true and is set true again in every onStart. Only a completed LibraryUpdate clears
     * it. While it is true, a network reconnect triggers updateLibrary.
     */
    private boolean _libraryUpdateNeeded = true;

    private LibraryInfoView _libraryInfoView;
    private ProgressBar _progressBar;
    private CoverGridView _gridView;
    private SearchView _searchView;
    private MenuItem _searchItem;

    /**
     * While this is false, onCreateOptionsMenu removes the search item and setupSearchView is not
     * reached.
     */
    private final boolean _folioFilterOn = false;
    /**
     * Set once the menu is inflated and never reset. workaroundMenuPrerendering ignores calls made
     * before this point.
     */
    private boolean _optionsMenuCreated = false;
    /**
     * Non-null while the metered-download dialog is showing. Each of its three buttons sets it
     * back to null, which is what allows the dialog to appear again later.
     */
    private AlertDialog _meteredAlertDialog = null;

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler =
        new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {
        @Override
        public void onDispatch(final List<PropertyChange<LibraryModel>> changeList)
        {
            for (PropertyChange<LibraryModel> change : changeList)
            {
                // Fires when the model's running operation changes.
                // getCurrentStateChangingOperation may return null here; instanceof is false for
                // null, so nothing is attached.
                if (change.getPropertyName().equals("currentStateChangingOperation"))
                {
                    final Operation currentOperation = _libraryModel.getCurrentStateChangingOperation();
                    // addOnce attaches the done handler to this operation only. Showing the
                    // progress bar is posted to the UI thread because this signal is not
                    // guaranteed to arrive there.
                    if (currentOperation instanceof LibraryUpdate || currentOperation instanceof SignOut || currentOperation instanceof Subscribe)
                    {
                        currentOperation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                _progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // A Subscribe gets a second one-shot handler on the same work-done signal, so
                    // a failed purchase both hides the progress bar and shows its alert.
                    if(currentOperation instanceof Subscribe)
                    {
                        ((Subscribe)currentOperation).getWorkDoneSignal().addOnce(_subscribeExceptionHandler);
                    }
                }
                // A subscription change invalidates the menu so that onPrepareOptionsMenu
                // recomputes whether the subscribe item is visible.
                if (change.getPropertyName().equals("isCurrentlySubscribed"))
                {
                    workaroundMenuPrerendering();
                }
            }
        }
    };

    /**
     * Only a PurchasingException shows an alert. A null throwable or any other type is ignored,
     * and alert itself skips a message id of 0.
     */
    private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler =
            new Signal.Handler<Operation<Void>>(){

                @Override
                public void onDispatch(Operation<Void> operation) {
                    Throwable t = operation.getThrowable();

                    if(t instanceof PurchasingException)
                    {
                        alert(((PurchasingException)t).getAlertMessageId());
                    }
                }
            };

    private final Signal.Handler<NetworkInfo> _networkChangeHandler =
        new Signal.Handler<NetworkInfo>()
    {
        @Override
        public void onDispatch(NetworkInfo info)
        {
            // Retries only when an update is still needed, a connected network was reported and no
            // other state-changing operation is running. A null NetworkInfo is skipped.
            if (_libraryUpdateNeeded &&
                info != null &&
                info.isConnected() &&
                _libraryModel.getCurrentStateChangingOperation() == null)
                updateLibrary();
        }
    };

    private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler =
        new Signal.Handler<Operation<Void>>()
    {

        @Override
        public void onDispatch(Operation<Void> operation)
        {
            // Only LibraryUpdate affects state. Success clears _libraryUpdateNeeded. A
            // DistributionException with INVALID_TICKET signs the user out. Any other failure
            // leaves the flag set, so the next reconnect retries.
            if (operation instanceof LibraryUpdate)
            {
                if (operation.getState() == OperationState.COMPLETED)
                {
                    _libraryUpdateNeeded = false;
                }
                else
                {
                    Throwable t = operation.getThrowable();
                    if (t instanceof DistributionException && ((DistributionException) t).getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
                    {
                        _libraryModel.signOut();
                    }
                }
            }
            // Runs for every operation type and outcome, so the progress bar is always hidden and
            // the overlay re-evaluated once the operation's work is done.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    _progressBar.setVisibility(View.INVISIBLE);
                    setupLibraryInfoView();
                }
            });
        }
    };

    /**
     * Authentication changes alter the sign-in menu title and whether the empty-library overlay is
     * shown, so both are refreshed.
     */
    private Signal.Handler<Boolean> _authChangeHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(Boolean val)
        {
            workaroundMenuPrerendering();
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    setupLibraryInfoView();
                }
            });
        }
    };

    /**
     * Registered on the same model signal as _libraryChangeHandler and checks the same property,
     * invalidating the menu when the subscription state changes.
     */
    private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {
        @Override
        public void onDispatch(final List<PropertyChange<LibraryModel>> changeList)
        {
            for (PropertyChange<LibraryModel> change : changeList)
            {
                if (change.getPropertyName().equals( "isCurrentlySubscribed" ))
                {
                    workaroundMenuPrerendering();
                }
            }
        }
    };

    /**
     * Attached to the sign-in operation's removed signal. The library is updated only when the
     * operation ended in COMPLETED.
     */
    private Signal.Handler<Operation<Void>> _signInFinishedHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            if(OperationState.COMPLETED.equals(operation.getState()))
            {
                updateLibrary();
            }
        }
    };

    /**
     * Attached to the Subscribe operation's removed signal by subscribe. It updates the library
     * only after a completed subscription, so newly entitled folios are fetched.
     */
    private Signal.Handler<Operation<Void>> _subscribeFinishedHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> operation)
        {
            if(OperationState.COMPLETED.equals(operation.getState()))
            {
                updateLibrary();
            }
        }
    };

    /**
     * Injects its fields from the application graph as soon as it is constructed. Retaining the
     * instance keeps the same fragment across activity recreation, so onCreate and onDestroy, and
     * with them the signal registrations, run once per retained lifetime rather than on each
     * rotation.
     */
    public NativeLibraryFragment()
    {
        // empty constructor (must be publicly accessible)

        MainApplication.getApplication().getApplicationGraph().inject(this);

        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The handlers are stored in fields so that onDestroy can remove exactly these instances;
        // a new anonymous handler would not match on removal.
        _libraryModel.getChangedSignal().add(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);
        _libraryModel.getChangedSignal().add(_subscribedChangeHandler);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Mirrors onCreate, so the model, network and auth signals stop holding this fragment once
        // it is destroyed.
        _libraryModel.getChangedSignal().remove(_libraryChangeHandler);
        _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
        _authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);
        _libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Initialize the main view
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        _progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
        // The indeterminate bar shows activity, not a percentage; handlers only toggle its
        // visibility.
        _progressBar.setIndeterminate(true);

        _gridView = (CoverGridView)view.findViewById(R.id.coversGridView);

        // The overlay is inflated only when isAdobeContentViewer is true. Otherwise
        // _libraryInfoView stays null, which is safe only because setupLibraryInfoView checks the
        // same setting before touching it.
        if(_settingsService.isAdobeContentViewer())
        {
            // Inflate a new view and display it over the grid
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.nativeLibraryWidgetContainer);
            inflater.inflate(R.layout.library_info, frameLayout);

            // also, setup the overlay for the empty library
            _libraryInfoView = (LibraryInfoView) view.findViewById(R.id.library_info_view);
            _libraryInfoView.setOnLinkClickListener(_onLinkClickListener);

            setupLibraryInfoView();
        }

        // The adapter starts with the currently known displayable folios, and the asynchronous
        // refresh that follows updates them without blocking view creation.
        final CoverAdapter adapter = new CoverAdapter(getActivity(), _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios());
        _libraryViewModel.updateDisplayableFoliosAsync();

        _gridView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Reset on every start so that, after the fragment returns to the foreground, a reconnect
        // can trigger an update again even if an earlier update completed.
        _libraryUpdateNeeded = true;

        // Requires onCreateView to have run, since _gridView must exist. The strategy observes
        // both adapter data changes and scrolling.
        _cachingStrategy = _cachingStrategyFactory.create(_gridView);
        _gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
        _gridView.setOnScrollListener(_cachingStrategy);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The opt-in prompt appears only when the setting is explicitly true and no tracking mode
        // has been stored yet. A null setting counts as false.
        Boolean showOptInDialog = _settingsService.getBoolean( "Analytics/ShowOptInDialog" );
        if (showOptInDialog != null &&
                showOptInDialog &&
                _preferencesService.getBoolean( R.string.analytics_tracking_mode ) == null)
            _trackerServiceUtils.showEnableUsageTrackerPrompt( getActivity() );

        // Every resume asks for an update, which may show the metered-network dialog instead of
        // updating.
        updateLibrary();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Must run before _cachingStrategy is nulled, because unregistering needs the same
        // observer instance that onStart registered.
        _gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);

        _gridView.setOnScrollListener(null);
        _cachingStrategy = null;

        // Stop preview caching and drop the in-memory previews
        _previewProvider.stopCachingAndClearMemoryCache();

        _bitmapFactory.releaseResources(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // inflate all menu items, then remove them based on configuration/runtime flags if necessary
        inflater.inflate(R.menu.main, menu);

        // remove sign in if we don't have an integrator id but have an account id
        if (Strings.isNullOrEmpty(_settingsService.getString("IntegratorId")) &&
            !Strings.isNullOrEmpty(_settingsService.getString("AccountId")))
            menu.removeItem(R.id.action_sign_in);

        // remove subscribe item if we don't have a default subscription to offer
        if (Strings.isNullOrEmpty(_settingsService.getString("Marketplace/Amazon/DefaultSubscription")))
            menu.removeItem(R.id.action_subscribe);

        // privacy policy
        String url = _settingsService.getString("PrivacyPolicyUrl");
        // The privacy item is kept only for a URL that UriUtils accepts as valid and that is not a
        // file URI.
        if (!UriUtils.isUriValid(url) || UriUtils.isFileUriValid(url))
            menu.removeItem(R.id.action_privacy);

        // These four items are always removed here, even though onOptionsItemSelected still
        // handles their ids.
        menu.removeItem(R.id.action_enable_local_files);
        menu.removeItem(R.id.action_refresh_local_pdfs);
        menu.removeItem(R.id.action_toggle_engraved_render_time);
        menu.removeItem(R.id.action_toggle_engraved_mupdf);

        if (_folioFilterOn)
        {
            _searchItem = menu.findItem(R.id.action_search);
            setupSearchView();
        }
        else
        {
            menu.removeItem(R.id.action_search);
        }

        // From this point on, workaroundMenuPrerendering can invalidate the menu.
        _optionsMenuCreated = true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // findItem returns null for items removed in onCreateOptionsMenu, hence the null checks.
        MenuItem signInMenuItem = menu.findItem(R.id.action_sign_in);
        if (signInMenuItem != null)
        {
            if (_libraryModel.isSignedIn())
                signInMenuItem.setTitle(getResources().getString(R.string.action_sign_out));
            else
                signInMenuItem.setTitle(getResources().getString(R.string.action_sign_in));
        }

        // The subscribe item is hidden while subscribed and shown otherwise, and is re-evaluated
        // after each menu invalidation.
        MenuItem subscribeMenuItem = menu.findItem(R.id.action_subscribe);
        if(subscribeMenuItem != null) {
            if(_libraryModel.isCurrentlySubscribed()) {
                subscribeMenuItem.setVisible(false);

            } else {
                subscribeMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Shows the library info overlay only when the user is not authenticated and the library is empty.
     */
    private void setupLibraryInfoView()
    {
        // The overlay is visible only when the user is unauthenticated and the model has no
        // folios. It is hidden when the user is authenticated or has folios.
        if(_settingsService.isAdobeContentViewer()) {
            if (_authenticationProvider.isAuthenticated() == false)
            {
                if (_libraryModel.getFolios().isEmpty())
                {
                    _libraryInfoView.setVisibility(View.VISIBLE);
                } else {
                    _libraryInfoView.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                _libraryInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Every branch falls through to the superclass call, so the returned value is the superclass's
     * result even for items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        if (item.getItemId() == R.id.action_sign_in)
        {
            // One item toggles: a signed-in user is signed out, otherwise the host's
            // authentication UI is shown.
            if(_libraryModel.isSignedIn())
                _libraryModel.signOut();
            else
                showAuthentication();
        }
        else if(item.getItemId() == R.id.action_subscribe)
        {
            showSubscription();
        }
        else if (item.getItemId() == R.id.action_privacy)
        {
            Uri privacyUri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));

            // The null second argument and APPLICATION overlay type are passed through to
            // ExternalIntentHandler unchanged.
            _externalIntentHandler.handleUriWithAnalytics(privacyUri, null, OverlayType.APPLICATION);
        }
        else if (item.getItemId() == R.id.action_about)
        {
            showAboutDialog();
        }
        else if (item.getItemId() == R.id.action_enable_local_files)
        {
            Intent intent = new Intent(getActivity(), SdcardBrowserActivity.class);
            startActivityForResult(intent, 0);
        }
        else if (item.getItemId() == R.id.action_refresh_local_pdfs)
        {
            updateLibrary();
        }
        else if (item.getItemId() == R.id.action_toggle_engraved_render_time)
        {
            // Flips a static flag on PdfUtils, so the change applies process-wide, not just to
            // this fragment.
            PdfUtils.engraveRenderedDuration = PdfUtils.engraveRenderedDuration ? false : true;
        }
        else if (item.getItemId() == R.id.action_toggle_engraved_mupdf)
        {
            PdfUtils.enableMuPDF = PdfUtils.enableMuPDF ? false : true;
        }
        else if (item.getItemId() == R.id.action_settings)
        {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            // REORDER_TO_FRONT brings an existing settings activity in the task forward instead of
            // starting another one.
            intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            startActivityForResult( intent, 0 );
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * Shows the authentication UI of the hosting LibraryActivity.
     */
    public void showAuthentication() {
        if(getActivity() instanceof LibraryActivity) {
            ((LibraryActivity)getActivity()).showAuthentication();
        }
    }

    /**
     * The activity is read on the calling thread and captured for the background task, which runs
     * the purchase on _executor.
     */
    public void showSubscription()
    {
        final LibraryActivity activity = (LibraryActivity)getActivity();
        
        _executor.execute(new Runnable(){

            @Override
            public void run() {
                try {
                    final String itemSku = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
                    PurchasingService.PurchaseResponse purchaseResponse = _purchasingServiceFactory.getPurchasingService().purchase(activity, itemSku, "");
                    // An ERROR response is only logged. Any other response proceeds to subscribe
                    // with the purchased item.
                    if (purchaseResponse.response == PurchasingService.Response.ERROR)
                    {
                        DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
                    }
                    else
                    {
                        // Complete the subscription through the library model
                        subscribe(itemSku, purchaseResponse );
                    }
                }
                catch(Exception e) {
                    // Any exception from the purchase or subscription is logged and not rethrown,
                    // so the executor task ends quietly.
                    DpsLog.i(DpsLogCategory.PURCHASING, e, "[%s] Something went wrong while purchasing a subscription %s", _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
                }
            }
        });
    }

    /**
     * Wrapper method to create a new alert dialog displaying our about information
     */
    private void showAboutDialog()
    {
        // Builds about text + blank line + marketing version (if any) + "\n(" + client version +
        // ")". When the client version is empty, the viewer version is used instead, for example
        // "\n(v" followed by the compact version string.
        String message = getResources().getString(R.string.about) + "\n\n";

        String marketingVersion = _deviceUtils.getMarketingVersion();
        if (!Strings.isNullOrEmpty(marketingVersion))
            message += marketingVersion;

        String clientVersion = _deviceUtils.getClientVersion();
        if (!clientVersion.isEmpty())
            message += "\n(" + clientVersion + ")";
        else
            message += "\n(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")";

        if(_settingsService.isAdobeContentViewer()) {
            message += "\n\n";
            message += getResources().getString(R.string.acv_disclaimer);
        }

        // Uses the application's current activity rather than getActivity, and only logs an error
        // when there is none.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null)
        {
            new AlertDialog.Builder(currentActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
        else
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
        }
    }

    /**
     * The activity is captured on the calling thread; the dialog itself is built on the UI thread.
     */
    private void alert(final int alertMessageId) {

        final Activity activity = getActivity();
        runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                if (alertMessageId != 0)
                {
                    new AlertDialog.Builder(activity)
                            .setMessage(alertMessageId)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * Invalidates the options menu on the UI thread once it has been created.
     */
    private void workaroundMenuPrerendering()
    {
        if (_optionsMenuCreated)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (getActivity() != null)
                        getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * All UI-thread posting in this class goes through ThreadUtils.
     */
    private void runOnUiThread(Runnable action)
    {
        _threadUtils.runOnUiThread(action);
    }

    /**
     * The metered dialog appears only when the library is empty, the network is metered and the
     * user has not allowed metered downloads. For example, with 0 folios on a metered network and
     * the preference unset, the dialog shows. With 3 folios, update runs at once regardless of
     * metering.
     */
    private void updateLibrary()
    {
        boolean allowMetered = false;
        Boolean result = _preferencesService.getBoolean(R.string.pref_allow_metered_download);
        if (result != null)
            allowMetered = result;

        if (_libraryModel.getFolios().size() == 0 && _networkUtils.isNetworkMetered() && !allowMetered)
        {
            // no need to re-display the dialog if we've already got one displayed
            if (_meteredAlertDialog == null)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again on the UI thread because two calls can both pass the outer
                        // null check and queue runnables before the first dialog is assigned.
                        if (_meteredAlertDialog != null || getActivity() == null)
                            return;
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(R.string.cellular_dialog_title);
                        alert.setMessage(R.string.metered_dialog_message);
                        // Not cancelable, so the dialog closes only through a button, and each
                        // button clears _meteredAlertDialog.
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.cellular_dialog_prompt_once, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                _libraryModel.update();
                                _meteredAlertDialog = null;

                                dialog.dismiss();
                            }
                        });
                        alert.setNeutralButton(R.string.cellular_dialog_always_download, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Stores the preference so that later calls skip the dialog and
                                // update directly.
                                _preferencesService.setBoolean(R.string.pref_allow_metered_download, true);
                                _libraryModel.update();
                                _meteredAlertDialog = null;

                                dialog.dismiss();
                            }
                        });
                        // Skips the update. _libraryUpdateNeeded stays true, so a later reconnect
                        // or resume can show the dialog again.
                        alert.setNegativeButton(R.string.cellular_dialog_never_download, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                _meteredAlertDialog = null;

                                dialog.dismiss();
                            }
                        });
                        _meteredAlertDialog = alert.show();
                    }
                });
            }
        }
        else
        {
            _libraryModel.update();
        }
    }

    /*
     * Collapses the search item when it loses focus without a query, and filters
     * the library as the query changes or is submitted.
     */
    private void setupSearchView()
    {
        // getActionView can be null, in which case no listeners are attached.
        _searchView = (SearchView) _searchItem.getActionView();
        if(_searchView != null)
        {
            _searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                  if (!hasFocus)
                  {
                      // Losing focus with an empty query collapses the item and clears its text. A
                      // non-empty query stays open.
                      if(_searchView.getQuery() == null || _searchView.getQuery().length() == 0)
                      {
                          // if we don't have any search text just collapse the action view
                          // and clear the query
                          _searchItem.collapseActionView();
                          _searchView.setQuery("", false);
                      }
                  }
                }
            });
            _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // pass token to adapter for filter
                    informAdapterToProcessFilter(newText);
                    // Returning true marks the query event as handled, so SearchView takes no
                    // default action.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // pass token to adapter for filter
                    informAdapterToProcessFilter(query);

                    // hide keyboard
                    InputMethodManager mgr = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the search view's window token after a submit.
                    mgr.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
                    return true;
                }
            });
        }
    }

    // Filtering Media Objects
    private void informAdapterToProcessFilter(String text)
    {
        // The constraint is stored on the view model first. The grid adapter is unwrapped from a
        // HeaderViewListAdapter when headers or footers wrap it, and only a CoverAdapter is
        // filtered.
        _libraryViewModel.setFilterConstraint(text);

        ListAdapter adapter = _gridView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
        {
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }

        if(adapter instanceof CoverAdapter)
        {
            ((CoverAdapter)adapter).getFilter().filter(text);
        }
    }

    /*
     * Sign-in callback; the library is updated once the sign in completes
     */
    @Override
    public SignIn signIn(String username, String password)
    {
        // A null result from the model is returned unchanged and gets no handler. Otherwise the
        // library update is tied to the operation's removal.
        SignIn operation = _libraryModel.signIn(username, password);

        if (operation != null)
            operation.getRemovedSignal().addOnce(_signInFinishedHandler);

        return operation;
    }

    // Handler for the info view that shows up if we're not signed in and have no folios when the library loads
    private LibraryInfoView.OnLinkClickListener _onLinkClickListener = new LibraryInfoView.OnLinkClickListener()
    {
        @Override
        public void onClick(String url)
        {
            // The "acv:signIn" URL opens the host's sign-in UI. Any other link is opened with an
            // ACTION_VIEW intent.
            if(url.equals("acv:signIn"))
            {
                showAuthentication();
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
    };

    /**
     * When the model refuses because another operation is running, the call re-schedules itself
     * once that operation is removed and returns null. The retry can repeat until the model
     * accepts the Subscribe.
     */
    private Subscribe subscribe(final String itemId, final PurchasingService.PurchaseResponse purchaseResponse)
    {
        Subscribe operation = _libraryModel.subscribe(itemId, purchaseResponse);
        if (operation != null)
        {
            operation.getRemovedSignal().addOnce(_subscribeFinishedHandler);
        }
        else
        {
            // another operation is running; retry once it has been removed
            _libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(new Signal.Handler() {
                @Override
                public void onDispatch(Object o) {
                    subscribe(itemId, purchaseResponse);
                }
            });
        }
        return operation;
    }
}
