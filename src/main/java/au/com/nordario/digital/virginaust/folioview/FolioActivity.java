package au.com.nordario.digital.virginaust.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.content.ContentFactory;
import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.content.RendererFactory;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioReaderException;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewController;
import au.com.nordario.digital.virginaust.folioview.controller.HudViewController;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.controller.ViewControllerFactory;
import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureDetector;
import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureListener;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.folioview.view.FolioDrawerLayout;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.BitmapPool;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.FolioParse;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.model.ContentImpl;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.DpsActivity;
import au.com.nordario.digital.virginaust.utils.ModificationKey;
import au.com.nordario.digital.virginaust.utils.StorageLocation;
import au.com.nordario.digital.virginaust.utils.StorageUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

public class FolioActivity extends DpsActivity
{

    @Inject DeviceUtils _deviceUtils;
    @Inject NavigationController _navigationController;
    @Inject ContentFactory _contentFactory;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject FolioViewModel _viewModel;
    @Inject RendererFactory _rendererFactory;
    @Inject BitmapFactory _bitmapFactory;
    @Inject BitmapPool _bitmapPool;
    @Inject PdfManager _pdfManager;
    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject PersistenceManager _persistenceManager;
    @Inject ThreadUtils _threadUtils;
    @Inject StorageUtils _storageUtils;
    @Inject FolioViewGestureDetector _gestureDetector;
    @Inject FolioViewGestureListener _gestureListener;

    public FolioActivity()
    {
        MainApplication.getApplication().getApplicationGraph().inject( this );
    }

    private FolioViewController _folioViewController;
    private HudViewController _hudController;

    private final Object _folioParseOperationLock = new Object();
    private FolioParse _folioParseOperation;

    private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>()
    {
        @Override
        public void onDispatch(final Operation<FolioParse.Progress> aSender)
        {
            String folioId = null;
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null ) {
                    folioId = _folioParseOperation.getFolioId();
                }
                _folioParseOperation = null;
            }
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId != null ? folioId : "<unknown>");

            Throwable t = aSender.getThrowable();
            if( null != t )
            {
                postParseError( t );
            }
        }

    };

    private MenuItem _backButton = null;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        Intent callingIntent = getIntent();
        Bundle extras = callingIntent.getExtras();
        final Folio folio = getFolioFromExtras(extras);

        if ( folio == null || !folio.isViewable())
        {
            DpsLog.e( DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras" );
            finish();
            return;
        }

        _viewModel.setCurrentFolio(folio);

        _storageChangedHandler = new Signal.Handler<Void>()
        {
            @Override
            public void onDispatch(Void aSender)
            {
                Folio currentFolio = _viewModel.getCurrentFolio();
                if (currentFolio != null) {
                    String volumeId = currentFolio.getVolumeId();
                    StorageLocation storageLocation = _storageUtils.getLocation(volumeId);
                    if (storageLocation == null || !storageLocation.canWrite())
                    {
                        //current storage has been removed
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
                        FolioActivity.this.finish();
                    }
                }
            }
        };
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

        _hudController = _controllerFactory.createHudViewController(this, folio);
        _hudController.hideHud();

        SupportedOrientations supportedOrientations = _viewModel.getOrientationToRequest();
        if (supportedOrientations == SupportedOrientations.NONE)
        {
            DpsLog.toast( DpsLogCategory.FOLIO_VIEW, getString(R.string.folio_orientation_error) );
            finish();
            return;
        }

        Orientation currentOrientation = _deviceUtils.getCurrentOrientation();
        if( supportedOrientations == SupportedOrientations.PORTRAIT_ONLY )
        {
            _activityNeedsRotation = currentOrientation == Orientation.LANDSCAPE;
        }
        else if( supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY )
        {
            _activityNeedsRotation = currentOrientation == Orientation.PORTRAIT;
        }

        _deviceUtils.setRequestedOrientation( this, supportedOrientations, true );

        // Only set up the view when no rotation is pending; the activity is
        // re-created in the requested orientation otherwise
        if (!_activityNeedsRotation)
        {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            _navigationController.setCurrentFolio( folio );
            _navigationController.getNewPositionSavedSignal().add( _backStackSavedHandler );
            _navigationController.getNavigatedBackSignal().add( _navigatedBackHandler );

            _folioViewController = _controllerFactory.createFolioController(folio, this);
            _contentView = (FolioDrawerLayout) _folioViewController.getView();
            setContentView(_contentView);

            _viewModel.setCurrentOrientation(currentOrientation);
            _gestureListener.setRoot( _contentView );
            _gestureListener.setUnhandledOnDoubleTapListener( new GestureDetector.OnDoubleTapListener()
            {
                // Toggle the hud on taps that no other gesture handled
                @Override
                public boolean onSingleTapConfirmed (MotionEvent aEvent)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    View focusedView = getCurrentFocus();
                    if( null != focusedView )
                    {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        focusedView.clearFocus();
                    }

                    boolean handledGesture = false;

                    if( null != _hudController )
                    {
                        if( _hudController.hudIsVisible() )
                            _hudController.hideHud();
                        else
                            _hudController.showHud();
                        handledGesture = true;
                    }
                    return handledGesture;
                }

                @Override
                public boolean onDoubleTapEvent (MotionEvent aEvent)
                {
                    return false;
                }

                @Override
                public boolean onDoubleTap (MotionEvent aEvent)
                {
                    return false;
                }
            });

            // Get the current folio document and start lazy parsing
            final String folioId = folio.getId();
            int focusIndex = 0; // Default to parsing the first article
            if (folio.getScrollPosition().equals(ScrollPosition.BEGINNING))
            {
                if (folio.isRightBinding())
                {
                    // We want to focus on the end if the binding is on the right.
                    focusIndex = folio.getArticles().size() -1;
                }
            }
            else
            {
                focusIndex = folio.getScrollPosition().getFocusIndex();
            }

            synchronized (_folioParseOperationLock)
            {
                if (_folioParseOperation != null)
                {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }

                _folioParseOperation = _operationFactory.createFolioParse(folio, focusIndex);
                _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);
                DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);

                try {
                    _folioParseOperation.start( _executor );
                }
                catch( Operation.DoubleStartException ex )
                {
                    DpsLog.e( DpsLogCategory.FOLIO_VIEW, ex );
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _hudController.hideHud();

        if( shouldRecreate() )
        {
            recreateActivity();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent)
    {
        return _gestureDetector.onTouchEvent(aEvent);
    }

    private Folio getFolioFromExtras( Bundle extras )
    {
        Folio folio = null;

        if( extras == null )
        {
            DpsLog.e( DpsLogCategory.FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity" );
        }

        else
        {
            // Create a folio that can read its XML from a docky location if the ID was not supplied
            String folioId = extras.getString("folioId");
            if (folioId != null)
            {
                // folioId is in the extra intent, we can just fetch it from the library model
                folio = _libraryModel.getFolios().get(folioId);
            }
            else
            {
                // folioId is not in the extra intent, we are requesting a read directly from the filesystem
                Object dirObj = extras.get("folio_dir");
                if (dirObj == null){
                    DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
                }
                else
                {
                    Object obj =  extras.get("folio_scheme");
                    String scheme = (obj instanceof String) ? (String)obj : "file";
                    obj =  extras.get("folio_manifest");
                    String manifest = (obj instanceof String) ? (String)obj : "Folio.xml";

                    Uri dirUri = dirObj instanceof Uri ? (Uri) dirObj : Uri.parse( scheme+"://"+dirObj.toString() );
                    Uri xmlUri = Uri.withAppendedPath( dirUri,  manifest );

                    Context context = getApplicationContext();
                    InputStream stream = null;
                    try {
                        stream = context.getContentResolver().openInputStream( xmlUri );
                        folio = _folioXmlReader.readTopLevelFolioXml(stream, dirUri);
                        // Use the protected modification key via reflection to mark the folio
                        // and all of its parts as installed and viewable
                        try {
                            Field key = ContentImpl.class.getDeclaredField("modificationKey");
                            key.setAccessible(true);
                            ModificationKey mkey = (ModificationKey) key.get(folio);
                            folio.setInstalled(mkey, true);
                            folio.setViewable(mkey, true);
                            folio.setVolumeId(mkey, "internal");
                            for (String part_id : folio.getPartsMap().keySet()){
                                FolioPart part = folio.getPartsMap().get(part_id);
                                part.setInstalled(mkey, true);
                            }
                            return folio;
                        }
                        catch (Exception e){
                            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                        }
                    }
                    catch (FolioReaderException ex)
                    {
                    }
                    catch (FileNotFoundException ex) {
                        DpsLog.e( DpsLogCategory.FOLIO_VIEW, ex );
                    }
                    folio = null;
                }
            }
        }

        return folio;
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        if (hasFocus && !_hudController.hudIsVisible()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        final Folio folio = _viewModel.getCurrentFolio();

        if( folio != null )
        {
            // Persist the folio model in the background
            _executor.execute( new Runnable () {
                @Override
                public void run ()
                {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
                    try
                    {
                        folio.persist();
                    }
                    catch (SQLException ex)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, ex);
                    }
                }
            } );
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (isFinishing() || isChangingConfigurations())
        {
            synchronized (_folioParseOperationLock)
            {
                if (_folioParseOperation != null)
                {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }

            if (_folioViewController != null)
            {
                _folioViewController.onDestroy();
                _folioViewController = null;
            }

            _rendererFactory.releaseResources();
            _bitmapFactory.releaseResources( false );

            _viewModel.setCurrentFolio(null);
            _viewModel.setCurrentOrientation(null);
            if (!_activityNeedsRotation)
            {
                _navigationController.getNewPositionSavedSignal().remove( _backStackSavedHandler );
                _navigationController.getNavigatedBackSignal().remove( _navigatedBackHandler );
            }
            _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);

        }
    }

    private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch( Void aSender )
        {
            _threadUtils.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    if( _backButton != null && !_backButton.isVisible() )
                    {
                        _backButton.setVisible( true );
                    }
                }
            });
        }
    };

    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch( Void aSender )
        {
            _threadUtils.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    if( _backButton != null && !_navigationController.canGoToPreviousReadingPosition() )
                    {
                        _backButton.setVisible( false );
                    }
                    _hudController.startHudTimer();
                }
            });
        }
    };

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        if( _folioViewController != null )
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate( R.menu.folio_menu, menu );
            menu.removeItem( R.id.menu_folio_about );
            _backButton = menu.findItem( R.id.menu_folio_back );
            _backButton.setVisible( _navigationController.canGoToPreviousReadingPosition() );
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem )
    {
        switch( menuItem.getItemId() )
        {
            case android.R.id.home:
                _navigationController.gotoLibrary();
                break;
            case R.id.menu_folio_about:
                showAboutDialog();
                break;
            case R.id.menu_folio_back:
                _navigationController.goToLastSavedPosition();
                break;
            case R.id.menu_folio_toc:
                toggleToc();
                break;
            default:
                return super.onOptionsItemSelected( menuItem );
        }

        return true;
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        DpsLog.d( DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()",
                getClass().getSimpleName(), Integer.toHexString( hashCode() ) );

        Bundle extras = intent.getExtras();
        Folio folio = getFolioFromExtras( extras );
        boolean forceResetActivity = extras != null && extras.getBoolean( "isResetActivity" );

        if( ( folio != null && folio != _viewModel.getCurrentFolio() ) || forceResetActivity )
        {
            setIntent( intent );
            recreate();
        }
    }

    private void postParseError( final Throwable t )
    {
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                DpsLog.toast( DpsLogCategory.FOLIO_VIEW, getString(R.string.folio_orientation_error) );
                finish();
            }
        } );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        DpsLog.d( DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()",
                getClass().getSimpleName(), Integer.toHexString( hashCode() ) );

        super.onConfigurationChanged( newConfig );
        if( shouldRecreate() )
        {
            recreateActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_MENU:
                toggleToc();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void toggleToc()
    {
        if( _contentView != null )
        {
            if( _contentView.isDrawerOpen ( Gravity.LEFT ) )
            {
                _contentView.closeDrawer( Gravity.LEFT );
            }
            else
            {
                _contentView.openDrawer( Gravity.LEFT );
            }
        }
        _hudController.hideHud();
    }

    private void showAboutDialog()
    {
        Folio folio = _viewModel.getCurrentFolio();
        if( null != folio )
        {
            String message = "Folio ID: "+folio.getLocalStorageId()+"\n";
            message += "Article ID: "+folio.getArticles().get(folio.getScrollPosition().getFocusIndex()).getLocalStorageId();

            Activity currentActivity = MainApplication.getCurrentActivity();
            if( null != currentActivity )
            {
                new AlertDialog.Builder( currentActivity )
                        .setMessage( message )
                        .setPositiveButton( R.string.button_ok, null )
                        .show();
            }
            else
            {
                DpsLog.e( DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null" );
            }
        }
    }

    /**
     * Checks if this activity should be re-created
     *
     * @return <code>true</code> if this activity should be re-created. This occurs if the
     *         displayed folio's orientation does not match the device's.
     */
    private boolean shouldRecreate()
    {
        PowerManager powerManager = (PowerManager)getSystemService( Context.POWER_SERVICE );
        return !isKeyguardLocked() && powerManager.isScreenOn() && !isDisplayedFolioOrientationMatchDeviceOrientation();
    }

    /**
     * Recreates this activity - making sure this happens on the UI thread
     */
    private void recreateActivity()
    {
        _threadUtils.postOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                recreate();
            }
        }, 1, false);
    }

    private boolean isKeyguardLocked()
    {
        KeyguardManager km = (KeyguardManager)MainApplication.getAppContext().getSystemService( Context.KEYGUARD_SERVICE );
        return km.inKeyguardRestrictedInputMode();
    }

    private boolean isDisplayedFolioOrientationMatchDeviceOrientation()
    {
        Orientation deviceOrientation = _deviceUtils.getCurrentOrientation();
        Orientation folioOrientation = _viewModel.getCurrentOrientation();
        return deviceOrientation == folioOrientation;
    }

    private FolioDrawerLayout _contentView = null;
    private boolean _activityNeedsRotation = false;
    private Signal.Handler<Void> _storageChangedHandler = null;
}
