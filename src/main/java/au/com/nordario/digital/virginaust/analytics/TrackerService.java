package au.com.nordario.digital.virginaust.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.SharedPreferencesFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the track events of what the reader does in the app and sends them to the measurement service, while the
 * reader lets it. Events of the folio being read carry their place in it (folio, stack, screen); overlay starts are
 * kept by the AnalyticsOverlayTrackingMonitor until their stop goes out.
 */
@Singleton
public class TrackerService
{
	private final OmnitureTracker _tracker;
	private final AnalyticsOverlayTrackingMonitor _overlayMonitor;
	private final FolioViewModel _folioViewModel;
	private final FolioViewUtils _folioViewUtils;
	private final PreferencesService _preferencesService;
	private final SettingsService _settingsService;
	private final NetworkUtils _networkUtils;
	private final DeviceUtils _deviceUtils;
	private final SharedPreferences _sharedPreferences;
	private final String _trackingModeKey;
	private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;
	private final Map<String, FolioDownloadAnalyticsState> _downloadStates = new ConcurrentHashMap<String, FolioDownloadAnalyticsState>();
	/** Holds the app state every event starts from. */
	private final TrackEvent _appState = new TrackEvent(TrackEventType.ANALYTICS_ENABLED);

	private final Signal.Handler<TrackEvent> _sendHandler = new Signal.Handler<TrackEvent>()
	{
		@Override
		public void onDispatch(TrackEvent event)
		{
			send(event);
		}
	};

	// Kept in fields: shared preferences and signals hold their listeners weakly.
	private final SharedPreferences.OnSharedPreferenceChangeListener _preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			if (_trackingModeKey.equals(key))
			{
				_trackerEnabledSignal.dispatch(getTrackerEnabled());
			}
		}
	};

	private final Signal.Handler<ChangeSignalMessage<Folio>> _folioChangedHandler = new Signal.Handler<ChangeSignalMessage<Folio>>()
	{
		@Override
		public void onDispatch(ChangeSignalMessage<Folio> message)
		{
			if (message.getOldValue() != null)
			{
				_overlayMonitor.monitorFolioActivityIsFinishing(createEvent(TrackEventType.FOLIO_LOADED));
			}
			// The view model drops the old folio's scroll handlers itself.
			if (message.getNewValue() != null)
			{
				message.getNewValue().getScrollPositionChangedSignal().add(_folioScrolledHandler);
				trackCurrentContentView();
			}
		}
	};

	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioScrolledHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
	{
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> message)
		{
			ScrollPosition oldPosition = message.getOldValue();
			if (oldPosition == null || oldPosition.getFocusIndex() != message.getNewValue().getFocusIndex())
			{
				trackCurrentContentView();
			}
		}
	};

	@Inject
	public TrackerService(Context context, OmnitureTracker tracker, AnalyticsOverlayTrackingMonitor overlayMonitor, FolioViewModel folioViewModel,
			FolioViewUtils folioViewUtils, PreferencesService preferencesService, SharedPreferencesFactory sharedPreferencesFactory,
			SettingsService settingsService, NetworkUtils networkUtils, DeviceUtils deviceUtils, SignalFactory signalFactory)
	{
		_tracker = tracker;
		_overlayMonitor = overlayMonitor;
		_folioViewModel = folioViewModel;
		_folioViewUtils = folioViewUtils;
		_preferencesService = preferencesService;
		_settingsService = settingsService;
		_networkUtils = networkUtils;
		_deviceUtils = deviceUtils;
		_trackerEnabledSignal = signalFactory.createSignal();
		_trackingModeKey = context.getString(R.string.analytics_tracking_mode);

		_appState.publicationId = settingsService.getString("AccountId");
		_appState.visitorId = deviceUtils.getDeviceId();
		_appState.viewerVersion = MainApplication.VIEWER_VERSION.toString();
		_appState.applicationVersion = deviceUtils.getClientVersion();
		_appState.osVersion = Build.VERSION.RELEASE;
		_appState.marketplace = AnalyticsMarketPlace.getAnalyticsMarketplace(settingsService.getMarketplace());
		_appState.distributionChannel = AnalyticsMarketPlace.getDistributionChannel(
				context.getPackageManager().getInstallerPackageName(context.getPackageName()));
		_appState.viewerType = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? ViewerType.DEVELOPMENT : ViewerType.DISTRIBUTION;
		_appState.charSet = "UTF-8";
		_appState.reportSuiteId = settingsService.getString("Analytics/ReportSuiteId");
		_appState.trackerServer = settingsService.getString("Analytics/TrackingServer");

		_overlayMonitor.initWithHandler(_sendHandler);
		_folioViewModel.getCurrentFolioChangedSignal().add(_folioChangedHandler);
		_sharedPreferences = sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
		_sharedPreferences.registerOnSharedPreferenceChangeListener(_preferenceListener);
	}

	/**
	 * Whether events are sent. Until the reader answers the opt-in prompt, they are unless the app asks first.
	 */
	public boolean getTrackerEnabled()
	{
		Boolean optedIn = _preferencesService.getBoolean(R.string.analytics_tracking_mode);
		return optedIn != null ? optedIn : !Boolean.TRUE.equals(_settingsService.getBoolean("Analytics/ShowOptInDialog"));
	}

	/**
	 * Dispatched with the new value whenever the reader changes the tracking preference.
	 */
	public Signal<Boolean> getTrackerEnabledSignal()
	{
		return _trackerEnabledSignal;
	}

	public void trackAppStart(Activity activity)
	{
		TrackEvent event = createEvent(TrackEventType.APP_START);
		event.activity = activity;
		event.activityClassName = activity.getClass().getName();
		send(event);
	}

	public void trackAppClose()
	{
		TrackEvent event = createEvent(TrackEventType.APP_CLOSE);
		_overlayMonitor.monitorAppClose(event);
		send(event);
	}

	public void trackFolioContentView(int stackIndex, int screenIndex)
	{
		TrackEvent event = createFolioEvent(TrackEventType.FOLIO_CONTENT_VIEW, stackIndex, screenIndex);
		if (event != null)
		{
			_overlayMonitor.monitorContentView(event);
			send(event);
		}
	}

	public void trackFolioArticleEndReached(int stackIndex, int screenIndex)
	{
		TrackEvent event = createFolioEvent(TrackEventType.FOLIO_ARTICLE_END_REACHED, stackIndex, screenIndex);
		if (event != null)
		{
			send(event);
		}
	}

	public void trackFolioDownloadStarted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType)
	{
		_downloadStates.put(folioId, FolioDownloadAnalyticsState.DOWNLOAD_RUNNING);
		send(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_START, folioId, issueId, purchaseType, subscriberId, subscriberType));
	}

	public void trackFolioDownloadCompleted(String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType)
	{
		_downloadStates.remove(folioId);
		send(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE, folioId, issueId, purchaseType, subscriberId, subscriberType));
	}

	/**
	 * Only a paused download resumes; a download resumed after a recoverable error was never paused.
	 */
	public void trackFolioDownloadResume(String folioId)
	{
		if (_downloadStates.get(folioId) == FolioDownloadAnalyticsState.DOWNLOAD_PAUSED)
		{
			_downloadStates.put(folioId, FolioDownloadAnalyticsState.DOWNLOAD_RUNNING);
			TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_HELPER, folioId, null, null, null, null);
			event.downloadState = AnalyticsFolioDownloadPathingState.RESUMED;
			send(event);
		}
	}

	public void trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState pathingState)
	{
		if (_downloadStates.get(folio.getId()) != FolioDownloadAnalyticsState.DOWNLOAD_PAUSED)
		{
			_downloadStates.put(folio.getId(), FolioDownloadAnalyticsState.DOWNLOAD_PAUSED);
			TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_HELPER, folio);
			event.downloadState = pathingState;
			send(event);
		}
	}

	public void trackFolioDownloadRecoverableError(Folio folio, AnalyticsFolioDownloadErrorType errorType)
	{
		TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR, folio);
		event.errorType = errorType;
		send(event);
	}

	public void trackFolioDownloadFailed(Folio folio, AnalyticsFolioDownloadErrorType errorType)
	{
		_downloadStates.remove(folio.getId());
		TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL, folio);
		event.errorType = errorType;
		send(event);
	}

	public void trackFolioDownloadCancelled(Folio folio)
	{
		_downloadStates.remove(folio.getId());
		send(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL, folio));
	}

	public void trackFolioPurchase(TrackEventType type, PurchaseType purchaseType, String productId, String folioId, String issueId,
			String price, String priceAmountMicros, String priceCurrencyCode)
	{
		TrackEvent event = createEvent(type);
		setPurchase(event, purchaseType, productId, folioId, price, priceAmountMicros, priceCurrencyCode);
		event.folioName = issueId;
		send(event);
	}

	/**
	 * A purchase a page script reports, with the place in the folio and the custom variables it names.
	 */
	public void trackFolioPurchaseExtra(TrackEventType type, PurchaseType purchaseType, String productId, String productText, String folioId,
			String price, String priceAmountMicros, String priceCurrencyCode, String screenId, String stackId, String stackTitle,
			String custom1, String custom2, String custom3, String custom4, String custom5,
			String custom6, String custom7, String custom8, String custom9, String custom10)
	{
		TrackEvent event = createEvent(type);
		setPurchase(event, purchaseType, productId, folioId, price, priceAmountMicros, priceCurrencyCode);
		event.contentTitle = productText;
		setScriptPlace(event, screenId, stackId, stackTitle, custom1, custom2, custom3, custom4, custom5, custom6, custom7, custom8, custom9, custom10);
		send(event);
	}

	/**
	 * A custom event a page script reports.
	 */
	public void trackCustom(TrackEventType type, String productId, String folioId, String price, String screenId, String stackId, String stackTitle,
			String custom1, String custom2, String custom3, String custom4, String custom5,
			String custom6, String custom7, String custom8, String custom9, String custom10)
	{
		TrackEvent event = createEvent(type);
		event.productId = productId;
		event.folioFulfillmentId = folioId;
		event.price = price;
		setScriptPlace(event, screenId, stackId, stackTitle, custom1, custom2, custom3, custom4, custom5, custom6, custom7, custom8, custom9, custom10);
		send(event);
	}

	/**
	 * An overlay seen on its screen counts as started by itself.
	 */
	public void trackFolioOverlayView(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex)
	{
		trackFolioOverlayStarted(overlayName, overlayType, stackIndex, screenIndex, EngagementType.AUTO_STARTED, null, null);
	}

	/**
	 * The start is sent once until the overlay stops; a start triggered by another overlay takes that overlay's
	 * engagement.
	 */
	public void trackFolioOverlayStarted(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex, EngagementType engagementType,
			String triggeringOverlayName, OverlayType triggeringOverlayType)
	{
		TrackEvent event = createFolioEvent(TrackEventType.FOLIO_OVERLAY_START, stackIndex, screenIndex);
		if (event == null)
		{
			return;
		}
		event.overlayName = overlayName;
		event.overlayType = overlayType;
		event.engagementType = engagementType;
		event.triggeringOverlayId = triggeringOverlayName;
		event.triggeringOverlayType = triggeringOverlayType;
		if (triggeringOverlayType != null)
		{
			EngagementType triggeringEngagement = _overlayMonitor.getEngagementTypeOfTriggeringOverlay(event);
			if (triggeringEngagement != null)
			{
				event.engagementType = triggeringEngagement;
			}
		}
		if (!_overlayMonitor.isOverlayMonitored(event))
		{
			send(event);
		}
		_overlayMonitor.monitorOverlayStarted(event);
	}

	/**
	 * An overlay the reader started (e.g. a link tapped) on the screen now in view.
	 */
	public void trackFolioOverlayStartedAtCurrentPosition(String overlayName, OverlayType overlayType)
	{
		int[] place = getCurrentPlace();
		if (place != null)
		{
			trackFolioOverlayStarted(overlayName, overlayType, place[0], place[1], EngagementType.USER_INITIATED, null, null);
		}
	}

	/**
	 * The stop goes out as the overlay's kept start event, turned into a stop.
	 */
	public void trackFolioOverlayStopped(String overlayName, OverlayType overlayType)
	{
		TrackEvent event = createEvent(TrackEventType.FOLIO_OVERLAY_STOP);
		event.overlayName = overlayName;
		event.overlayType = overlayType;
		_overlayMonitor.monitorOverlayStopped(event);
	}

	public void trackFolioVideoOverlayStarted(String overlayName, int stackIndex, int screenIndex, int positionMs, int durationMs)
	{
		TrackEvent event = createVideoEvent(TrackEventType.FOLIO_VIDEO_START, overlayName, stackIndex, screenIndex, positionMs);
		if (event != null)
		{
			event.videoLength = durationMs / 1000.0;
			send(event);
		}
	}

	public void trackFolioVideoOverlayStopped(String overlayName, int stackIndex, int screenIndex, int positionMs)
	{
		send(createVideoEvent(TrackEventType.FOLIO_VIDEO_STOP, overlayName, stackIndex, screenIndex, positionMs));
	}

	public void trackFolioVideoOverlayPaused(String overlayName, int stackIndex, int screenIndex, int positionMs)
	{
		send(createVideoEvent(TrackEventType.FOLIO_VIDEO_PAUSE, overlayName, stackIndex, screenIndex, positionMs));
	}

	public void trackFolioVideoOverlayResumed(String overlayName, int stackIndex, int screenIndex, int positionMs)
	{
		send(createVideoEvent(TrackEventType.FOLIO_VIDEO_RESUME, overlayName, stackIndex, screenIndex, positionMs));
	}

	/**
	 * A link followed: from the folio being read, at the screen in view, else from the app.
	 */
	public void trackURLClicks(String url, UrlDestination urlDestination, String overlayName, OverlayType overlayType)
	{
		int[] place = getCurrentPlace();
		TrackEvent event = place == null ? null : createFolioEvent(TrackEventType.FOLIO_URL_CLICK, place[0], place[1]);
		if (event == null)
		{
			event = createEvent(TrackEventType.APP_URL_CLICK);
		}
		event.url = url;
		event.urlDestination = urlDestination;
		event.overlayName = overlayName;
		event.overlayType = overlayType;
		send(event);
	}

	private void send(TrackEvent event)
	{
		if (event != null && getTrackerEnabled())
		{
			_tracker.track(event);
		}
	}

	private TrackEvent createEvent(TrackEventType type)
	{
		TrackEvent event = TrackEvent.duplicateEventWithBasicProperties(_appState, type);
		event.networkStatus = _networkUtils.isOnline() ? NetworkStatus.ONLINE : NetworkStatus.OFFLINE;
		event.orientation = _deviceUtils.getCurrentOrientation() == Orientation.LANDSCAPE ? AnalyticsOrientation.LANDSCAPE : AnalyticsOrientation.PORTRAIT;
		return event;
	}

	/**
	 * An event at a screen of the folio being read; null when none is read or it has no such stack.
	 */
	private TrackEvent createFolioEvent(TrackEventType type, int stackIndex, int screenIndex)
	{
		Folio folio = _folioViewModel.getCurrentFolio();
		if (folio == null || stackIndex < 0 || stackIndex >= folio.getArticles().size())
		{
			return null;
		}
		Article article = folio.getArticles().get(stackIndex);
		TrackEvent event = createEvent(type);
		event.folioFulfillmentId = folio.getId();
		event.folioName = folio.getIssueId();
		event.stackId = article.getId();
		event.stackTitle = article.getTitle();
		event.screenId = String.valueOf(screenIndex);
		event.folioLayoutType = _folioViewUtils.getCurrentArticleLayoutPolicy(article);
		event.folioSupportedOrientations = folio.getSupportedOrientations();
		return event;
	}

	private TrackEvent createVideoEvent(TrackEventType type, String overlayName, int stackIndex, int screenIndex, int positionMs)
	{
		TrackEvent event = createFolioEvent(type, stackIndex, screenIndex);
		if (event != null)
		{
			event.overlayName = overlayName;
			event.overlayType = OverlayType.VIDEO;
			event.videoName = overlayName;
			event.videoOffset = positionMs / 1000.0;
			_overlayMonitor.getVideoOverlayMonitor().updateEventFromStart(event);
		}
		return event;
	}

	private TrackEvent createDownloadEvent(TrackEventType type, Folio folio)
	{
		return createDownloadEvent(type, folio.getId(), folio.getIssueId(), null, folio.getSubscriberId(), folio.getSubscriberType());
	}

	private TrackEvent createDownloadEvent(TrackEventType type, String folioId, String issueId, PurchaseType purchaseType, String subscriberId,
			String subscriberType)
	{
		TrackEvent event = createEvent(type);
		event.folioFulfillmentId = folioId;
		event.folioName = issueId;
		event.purchaseType = purchaseType;
		event.subscriberId = subscriberId;
		event.subscriberType = subscriberType;
		return event;
	}

	private static void setPurchase(TrackEvent event, PurchaseType purchaseType, String productId, String folioId, String price,
			String priceAmountMicros, String priceCurrencyCode)
	{
		event.purchaseType = purchaseType;
		event.productId = productId;
		event.folioFulfillmentId = folioId;
		event.price = price;
		// The store's amount in micro-units, when known, is the price the product string reports.
		if (priceAmountMicros != null && priceAmountMicros.matches("\\d+"))
		{
			event.price = String.valueOf(Long.parseLong(priceAmountMicros) / 1000000.0);
		}
		if (priceCurrencyCode != null && !priceCurrencyCode.isEmpty())
		{
			event.currencyCode = priceCurrencyCode;
		}
	}

	private static void setScriptPlace(TrackEvent event, String screenId, String stackId, String stackTitle, String custom1, String custom2,
			String custom3, String custom4, String custom5, String custom6, String custom7, String custom8, String custom9, String custom10)
	{
		event.screenId = screenId;
		event.stackId = stackId;
		event.stackTitle = stackTitle;
		event.custom1 = custom1;
		event.custom2 = custom2;
		event.custom3 = custom3;
		event.custom4 = custom4;
		event.custom5 = custom5;
		event.custom6 = custom6;
		event.custom7 = custom7;
		event.custom8 = custom8;
		event.custom9 = custom9;
		event.custom10 = custom10;
	}

	/**
	 * The stack and screen in view of the folio being read, or null.
	 */
	private int[] getCurrentPlace()
	{
		Folio folio = _folioViewModel.getCurrentFolio();
		if (folio == null)
		{
			return null;
		}
		int stackIndex = folio.getScrollPosition().getFocusIndex();
		if (stackIndex < 0 || stackIndex >= folio.getArticles().size())
		{
			return null;
		}
		return new int[] { stackIndex, folio.getArticles().get(stackIndex).getScrollPosition().getFocusIndex() };
	}

	private void trackCurrentContentView()
	{
		int[] place = getCurrentPlace();
		if (place != null)
		{
			trackFolioContentView(place[0], place[1]);
		}
	}
}
