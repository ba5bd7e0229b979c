/*
 * A ListView that lays folio covers out as a grid by giving a CoverAdapter a column count derived
 * from its measured width, and that can show an entitlement banner as a header. Each constructor
 * first injects its services from the application graph, then reads styled spacing and settings
 * and adds the header views, and finally subscribes to library model changes. When the signed-in
 * state changes, the banner's visibility is recomputed and applied on the UI thread.
 */
package au.com.nordario.digital.virginaust.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.AssetUtils;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * A grid view specialized for displaying folio covers.
 */
public class CoverGridView extends ListView {

	@Inject
    DeviceUtils _deviceUtils;
	@Inject 
	SettingsService _settingsService;
	@Inject
	LibraryModel _libraryModel;
	@Inject
	AssetUtils _assetUtils;

    private CoverAdapter _adapter;
	private int _verticalSpacing = 0;
	private int _horizontalSpacing = 0;
    private float _dpiMultiplier;

	private Boolean _bannerAutoHide;
	private boolean _bannerAvailable = false;
	private EntitlementBannerView _entitlementBanner;

	private Context _context;
	private AttributeSet _attrs;

	public CoverGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainApplication application = (MainApplication) context.getApplicationContext();
        // Injection must come before processAttributes, which reads _settingsService and
        // _assetUtils.
        application.getApplicationGraph().inject(this);
		_context = context;
		_attrs = attrs;
		processAttributes();
        // Dividing the physical horizontal dpi by the default density of 160 gives a scale from
        // pixels to density-independent units; for example, 320 xdpi gives 2.
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT;
		// _changeHandler is set by a field initializer, and Java runs field initializers right
		// after super returns, before the rest of this body, so it is non-null here.
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        MainApplication application = (MainApplication) context.getApplicationContext();
        // Same order as the two-argument constructor: inject, then read attributes, then
        // subscribe.
        application.getApplicationGraph().inject(this);
		_context = context;
		_attrs = attrs;
		processAttributes();
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT;
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	
	private void processAttributes() {
		_bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
		_bannerAvailable = _assetUtils.evaluateBannerAvailability();
		TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        // Spacing is read before addHeaders because the spacer header's height uses
        // _verticalSpacing.
        _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_horizontalSpacing, 0);
        _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_verticalSpacing, 0);
        // Headers are added during construction, before any adapter is set, which ListView on
        // older platform versions requires.
        addHeaders();
        a.recycle();
    }

    @Override
	public void setAdapter(ListAdapter adapter) {
		// Any adapter that is not a CoverAdapter is ignored and never reaches ListView.
		if (adapter instanceof CoverAdapter) {
			((CoverAdapter)adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
			super.setAdapter(adapter);
            _adapter = (CoverAdapter)adapter;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Width measured against the physical horizontal dpi of the screen.
		float width = getMeasuredWidth()/_dpiMultiplier;
		
		// Convert the width to the number of columns for the current orientation
		if (_adapter != null) {
            // Example: 1600 px measured at 320 xdpi gives a width of 800, so portrait uses 3
            // columns and landscape uses 5; landscape always gets at least 2.
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
                if (width < 300) {
                    _adapter.setNumColumns(1);
                } else if (width < 512) {
                    _adapter.setNumColumns(2);
                } else if (width < 1024) {
                    _adapter.setNumColumns(3);
                } else {
                    _adapter.setNumColumns(4);
                }
            } else {
                if (width < 400) {
                    _adapter.setNumColumns(2);
                } else if (width < 500) {
                    _adapter.setNumColumns(3);
                } else if (width < 700) {
                    _adapter.setNumColumns(4);
                } else if (width < 1024) {
                    _adapter.setNumColumns(5);
                } else {
                    _adapter.setNumColumns(6);
                }
            }
		}
	}

	private void addHeaders()
	{
		// A header may be added to show an entitlement banner
		addEntitlementBanner();
		// A spacer header offsets the first row of covers from the top edge of the view.
		View spacer = new View(getContext());
		spacer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, _verticalSpacing));
		addHeaderView(spacer);
	}
	private void addEntitlementBanner()
	{
		if(entitlementBannerConfigured())
		{
			// The banner is inflated and added only when configured, and it starts hidden so that
			// it appears only if canShowEntitlementBanner allows it.
			LayoutInflater inflator = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View bannerContainer = inflator.inflate(R.layout.entitlement_banner_layout, null);
			_entitlementBanner = (EntitlementBannerView)bannerContainer.findViewById(R.id.entitlement_banner);
			_entitlementBanner.setVisibility(View.GONE);
			addHeaderView(bannerContainer);
			if(canShowEntitlementBanner())
			{
				_entitlementBanner.setVisibility(View.VISIBLE);
			}
		}
	}

	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
			for(PropertyChange<LibraryModel> change : changes) {
				// Did the user's login status change? This can affect whether we should show the entitlement banner.
				if(change.getPropertyName().equals("isSignedIn") && canShowEntitlementBanner() != isShowingEntitlementBanner()) {
					// Work is posted only when the wanted and current states differ, and post runs
					// the runnable on the view's UI thread.
					post(new Runnable() {
						@Override
						public void run() {
							// Recomputes the desired state when run, so repeated posts agree.
							if(!canShowEntitlementBanner()) {
								_entitlementBanner.setVisibility(View.GONE);
							}
							else {
								_entitlementBanner.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Example: configured and signed in with auto-hide true gives false; with auto-hide null or
	 * false, or when signed out, it gives true.
	 */
	private boolean canShowEntitlementBanner()
	{
		// Once signed in, the banner is only hidden when auto-hide is enabled
		return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
	}
	/**
	 * Configured means the asset check found a banner and the settings service's viewer check is
	 * false; _bannerAvailable is fixed at construction.
	 */
	private boolean entitlementBannerConfigured()
	{
		return (_bannerAvailable && !_settingsService.isAdobeContentViewer());
	}
	private boolean isShowingEntitlementBanner()
	{
		// Short-circuits to false when the banner is not configured, because _entitlementBanner is
		// only created when the banner is configured.
		return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
	}
}
