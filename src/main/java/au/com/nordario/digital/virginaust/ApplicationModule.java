/*
 * Supplies the application-wide objects for a Dagger 1 graph: the application under three types,
 * its resources and object graph, a database open helper, a download manager, an animator factory,
 * the connectivity manager, an authentication provider, an image loader and a scheduled executor.
 * The module keeps the MainApplication it was given, and most provide methods read it, so the
 * graph needs a module built with the one-argument constructor. Methods marked @Singleton run at
 * most once per graph; the rest run on every request. Two providers call back into the
 * application's graph, one to inject the open helper and one to fetch the authentication service,
 * so that graph must already be available when they are first requested.
 */
package au.com.nordario.digital.virginaust;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import au.com.nordario.digital.virginaust.analytics.AnalyticsAppStartCloseMonitor;
import au.com.nordario.digital.virginaust.analytics.AnalyticsFolioController;
import au.com.nordario.digital.virginaust.analytics.AnalyticsOverlayTrackingMonitor;
import au.com.nordario.digital.virginaust.analytics.OmnitureTracker;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayStartTracker;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.analytics.overlays.VideoOverlayTracker;
import au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory;
import au.com.nordario.digital.virginaust.auth.AuthenticationFragment;
import au.com.nordario.digital.virginaust.auth.AuthenticationHandler;
import au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory;
import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.content.AssetView;
import au.com.nordario.digital.virginaust.content.ContentFactory;
import au.com.nordario.digital.virginaust.content.CrossfadeView;
import au.com.nordario.digital.virginaust.content.HtmlAssetView;
import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.content.MemoryManager;
import au.com.nordario.digital.virginaust.content.RendererFactory;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegateFactory;
import au.com.nordario.digital.virginaust.content.overlays.AnimatorSetFactory;
import au.com.nordario.digital.virginaust.content.overlays.BackgroundAudioService;
import au.com.nordario.digital.virginaust.content.overlays.ButtonOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.CrossfadeOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.CustomVideoControls;
import au.com.nordario.digital.virginaust.content.overlays.CustomVideoView;
import au.com.nordario.digital.virginaust.content.overlays.FullscreenCustomVideoControls;
import au.com.nordario.digital.virginaust.content.overlays.FullscreenVideoActivity;
import au.com.nordario.digital.virginaust.content.overlays.ImageOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.ImagePanOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.ImageSequenceOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.MultiStateOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.ScrollableFrameOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.SlideshowAnimator;
import au.com.nordario.digital.virginaust.content.overlays.VideoOverlayView;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayActionTasks;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.content.overlays.web.WebOverlayView;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.entitlement.DirectEntitlementParser;
import au.com.nordario.digital.virginaust.entitlement.DirectEntitlementService;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.entitlement.EntitlementXmlParser;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.folioview.FolioActivity;
import au.com.nordario.digital.virginaust.folioview.controller.ArticleContentViewController;
import au.com.nordario.digital.virginaust.folioview.controller.ArticleViewController;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewController;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.controller.ViewControllerFactory;
import au.com.nordario.digital.virginaust.folioview.model.ContentViewModel;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.folioview.model.VideoOverlayViewModel;
import au.com.nordario.digital.virginaust.folioview.toc.TocListAdapter;
import au.com.nordario.digital.virginaust.folioview.toc.TocListItemView;
import au.com.nordario.digital.virginaust.folioview.toc.TocListView;
import au.com.nordario.digital.virginaust.folioview.view.ArticleInfoView;
import au.com.nordario.digital.virginaust.folioview.view.ScrollView2D;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.BitmapPool;
import au.com.nordario.digital.virginaust.jsapi.AnalyticsApi;
import au.com.nordario.digital.virginaust.jsapi.ConfigurationApi;
import au.com.nordario.digital.virginaust.jsapi.DeviceApi;
import au.com.nordario.digital.virginaust.jsapi.DialogApi;
import au.com.nordario.digital.virginaust.jsapi.FolioDataApi;
import au.com.nordario.digital.virginaust.jsapi.JsApiMediator;
import au.com.nordario.digital.virginaust.jsapi.LibraryApi;
import au.com.nordario.digital.virginaust.jsapi.LibraryApiMediator;
import au.com.nordario.digital.virginaust.jsapi.ReadingApi;
import au.com.nordario.digital.virginaust.jsapi.ReadingApiMediator;
import au.com.nordario.digital.virginaust.jsapi.SettingsApi;
import au.com.nordario.digital.virginaust.jsapi.TransactionApi;
import au.com.nordario.digital.virginaust.library.CoverGridView;
import au.com.nordario.digital.virginaust.library.CoverView;
import au.com.nordario.digital.virginaust.library.EntitlementBannerView;
import au.com.nordario.digital.virginaust.library.FolioOpenController;
import au.com.nordario.digital.virginaust.library.HtmlLibraryView;
import au.com.nordario.digital.virginaust.library.PreviewCachingStrategyFactory;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.model.LibraryViewModel;
import au.com.nordario.digital.virginaust.library.operation.ArticleParse;
import au.com.nordario.digital.virginaust.library.operation.BaseFolioDownload;
import au.com.nordario.digital.virginaust.library.operation.BaseSectionDownload;
import au.com.nordario.digital.virginaust.library.operation.DownloadManager;
import au.com.nordario.digital.virginaust.library.operation.FolioArchive;
import au.com.nordario.digital.virginaust.library.operation.FolioDownload;
import au.com.nordario.digital.virginaust.library.operation.FolioParse;
import au.com.nordario.digital.virginaust.library.operation.FolioPurchase;
import au.com.nordario.digital.virginaust.library.operation.FolioUpdate;
import au.com.nordario.digital.virginaust.library.operation.GetFolioInfo;
import au.com.nordario.digital.virginaust.library.operation.LibraryUpdate;
import au.com.nordario.digital.virginaust.library.operation.LoadPreview;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.library.operation.OperationManager;
import au.com.nordario.digital.virginaust.library.operation.PartDownload;
import au.com.nordario.digital.virginaust.library.operation.PersistenceUtils;
import au.com.nordario.digital.virginaust.library.operation.RegisterReceipt;
import au.com.nordario.digital.virginaust.library.operation.SectionDownload;
import au.com.nordario.digital.virginaust.library.operation.SectionUpdate;
import au.com.nordario.digital.virginaust.library.operation.SignIn;
import au.com.nordario.digital.virginaust.library.operation.SignOut;
import au.com.nordario.digital.virginaust.library.operation.StackDownloadManager;
import au.com.nordario.digital.virginaust.library.operation.Subscribe;
import au.com.nordario.digital.virginaust.library.operation.ViewFolio;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProviderDependencyFactory;
import au.com.nordario.digital.virginaust.library.settings.SettingsActivity;
import au.com.nordario.digital.virginaust.library.settings.SettingsFragment;
import au.com.nordario.digital.virginaust.library.settings.StorageSelectorFragment;
import au.com.nordario.digital.virginaust.logging.LoggingService;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.model.OtherFolioPart;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.model.Subscription;
import au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory;
import au.com.nordario.digital.virginaust.pdf.MuPdfLibrary;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper;
import au.com.nordario.digital.virginaust.persistence.ModelObjectCache;
import au.com.nordario.digital.virginaust.persistence.PersistenceManager;
import au.com.nordario.digital.virginaust.persistence.UpgradeHelper;
import au.com.nordario.digital.virginaust.placeholder.SdcardBrowserActivity;
import au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.signal.collection.SignalingArrayList;
import au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.FolioDescriptorUtils;
import au.com.nordario.digital.virginaust.utils.HttpUtils;
import au.com.nordario.digital.virginaust.utils.JsonUtils;
import au.com.nordario.digital.virginaust.utils.MediaUtils;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.NotificationHelper;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.RenditionUtils;
import au.com.nordario.digital.virginaust.utils.SharedPreferencesFactory;
import au.com.nordario.digital.virginaust.utils.StorageLocation;
import au.com.nordario.digital.virginaust.utils.StorageLocationFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;
import au.com.nordario.digital.virginaust.utils.factories.ScrollerFactory;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;
import au.com.nordario.digital.virginaust.web.WebViewUtils;
import au.com.nordario.digital.virginaust.webview.DpsAbstractWebView;
import au.com.nordario.digital.virginaust.webview.DpsWebViewClient;
import au.com.nordario.digital.virginaust.webview.DpsWebViewGestureListener;
import au.com.nordario.digital.virginaust.webview.DpsWebViewJavascriptInterface;
import au.com.nordario.digital.virginaust.webview.InAppBrowserFragment;
import au.com.nordario.digital.virginaust.webview.JavascriptEventToViewerGesture;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.reader.ARApp;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import dagger.ObjectGraph;
import dagger.Provides;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;

@dagger.Module(injects = { ActivityLifecycleService.class, AlertUtils.class, AnalyticsAppStartCloseMonitor.class, AnalyticsApi.class,
		AnalyticsFolioController.class, AnalyticsOverlayTrackingMonitor.class, ApplicationOpenHelper.class, Article.class,
		ArticleContentViewController.class, ArticleInfoView.class, ArticleParse.class, ArticleViewController.class, AssetView.class,
		AuthenticationFragment.class, AuthenticationHandler.class, AuthenticationHandlerFactory.class, AuthProgressDialogFactory.class,
		BackgroundAudioService.class, BackgroundExecutor.class, BitmapFactory.class, BitmapPool.class, BitmapUtils.class,
		ButtonOverlayView.class, SettingsService.class, ContentFactory.class, ContentLifecycleDelegateFactory.class,
		ContentViewModel.class, CoverGridView.class, CoverView.class, CrossfadeOverlayView.class, CrossfadeView.class,
		CustomVideoControls.class, CustomVideoView.class, DeviceApi.class, ConfigurationApi.class, DeviceUtils.class, DialogApi.class,
		DirectEntitlementParser.class, DirectEntitlementService.class, DistributionService.class, DpsAbstractWebView.class,
		DpsWebViewClient.class, DpsWebViewGestureListener.class, DpsWebViewJavascriptInterface.class, EntitlementBannerView.class,
		EntitlementService.class, EntitlementXmlParser.class, ExternalIntentHandler.class, FileUtils.class, Folio.class,
		FolioActivity.class, FolioArchive.class, FolioDescriptorUtils.class, FolioFactory.class,
		FolioDataApi.class, FolioDownload.class, FolioOpenController.class, FolioParse.class,
		FolioPreviewProvider.class, FolioPreviewProviderDependencyFactory.class, FolioPurchase.class, FolioUpdate.class,
		FolioViewController.class, FolioViewModel.class, FolioViewUtils.class, FolioXmlReader.class, GetFolioInfo.class,
		FullscreenCustomVideoControls.class, FullscreenVideoActivity.class, HtmlLibraryFragment.class, HtmlLibraryView.class,
		HtmlAssetView.class, HttpUrlConnectionFactory.class, HttpUtils.class, ImageOverlayView.class, ImagePanOverlayView.class,
		ImageSequenceOverlayView.class, JavascriptEventToViewerGesture.class, JsApiMediator.class,
		JsonUtils.class, LibraryActivity.class, LibraryApi.class, LibraryApiMediator.class, LibraryModel.class, LibraryUpdate.class,
		LibraryViewModel.class, LoadPreview.class, LoggingService.class, MediaPlaybackManager.class, MediaUtils.class,
		MemoryManager.class, ModelObjectCache.class, MultiStateOverlayView.class, NativeLibraryFragment.class, NavigationController.class, NetworkUtils.class,
		NotificationHelper.class, OmnitureTracker.class, OperationFactory.class, OperationManager.class, OtherFolioPart.class,
		OverlayActionTasks.OpenLinkActionTask.class, OverlayActionTasks.ParallelActionTask.class, OverlayBindingActionService.class,
		OverlayStartTracker.class, OverlayTracker.class, PartDownload.class, PdfManager.class, PersistenceManager.class,
		PersistenceUtils.class, PreviewCachingStrategyFactory.class, PreferencesService.class, PurchasingServiceFactory.class,
		ReadingApi.class, ReadingApiMediator.class, RegisterReceipt.class, RendererFactory.class, RenditionUtils.class,
		ScrollableFrameOverlayView.class, ScrollerFactory.class, ScrollView2D.class, SdcardBrowserActivity.class,
		ViewerSdkService.SdkBinder.class, Section.class, SectionDownload.class, SectionUpdate.class, SettingsActivity.class,
		SettingsApi.class, SettingsFragment.class, SharedPreferencesFactory.class, SignalFactory.class, SignIn.class, SignOut.class,
		StorageLocation.class, StorageLocationFactory.class, StorageSelectorFragment.class, StorageUtils.class, InAppBrowserFragment.class, SlideshowAnimator.class,
		StackDownloadManager.class, StreamFactory.class, Subscription.class, Subscribe.class, TransactionApi.class, ThreadUtils.class, TocListAdapter.class,
		TocListView.class, TocListItemView.class, TrackerService.class, TrackerServiceUtils.class, UpgradeHelper.class,
		VideoOverlayTracker.class, VideoOverlayView.class, VideoOverlayViewModel.class, ViewControllerFactory.class,
		ViewerSdkService.class, ViewFactory.class, ViewFolio.class, WebOverlayView.class, WebViewActivity.class, WebViewUtils.class }, library = true, staticInjections = { BitmapFactory.class,
		FolioViewUtils.class, BaseFolioDownload.class, BaseSectionDownload.class, FolioArchive.class, Article.class, Folio.class,
		MuPdfLibrary.class, OtherFolioPart.class, Section.class, SignalingHashMap.class, SignalingArrayList.class, Subscription.class,
		ARApp.class })
public class ApplicationModule {

	// The application every application-based provider returns or reads. Only the one-argument
	// constructor sets it; a module built any other way keeps it null.
	private MainApplication _app;

	// The constructor to use when building the real graph, since it supplies the application that
	// the providers depend on.
	public ApplicationModule(MainApplication app) {
		_app = app;
	}

	// Leaves the application field null. Dagger uses this constructor when it builds the module
	// from its class.
	public ApplicationModule() {
		// do nothing
	}

	// Application, MainApplication and Context all resolve to this same field, so any of the three
	// types injects the same object.
	@Provides Application provideApplication() {
		return _app;
	}

	@Provides MainApplication provideMainApplication() {
		return _app;
	}

	@Provides Context provideContext() {
		return _app;
	}

	// Not singleton, so every request asks the application for its current graph.
	@Provides ObjectGraph provideGraph() {
		return _app.getApplicationGraph();
	}

	// Not singleton either: each request reads the application's Resources at that moment.
	@Provides Resources provideResources() {
		return _app.getResources();
	}

	// One helper per graph, created through ORMLite's OpenHelperManager and then given its own
	// dependencies by the graph. The appContext parameter is the Context binding above, which is
	// the application itself.
	@Singleton
	@Provides
	ApplicationOpenHelper providesApplicationOpenHelper(Context appContext) {
		// Registers the helper class with OpenHelperManager before the helper is fetched, so the
		// manager builds ApplicationOpenHelper when it creates its shared instance.
		OpenHelperManager.setOpenHelperClass(ApplicationOpenHelper.class);
		// OpenHelperManager keeps one shared helper and counts the getHelper calls made on it.
		// This provider makes one such call per graph, because it is singleton.
		ApplicationOpenHelper helper = OpenHelperManager.getHelper(appContext, ApplicationOpenHelper.class);
		// Fills the helper's @Inject fields through members injection, which the graph allows
		// because ApplicationOpenHelper is in injects. This runs after the constructor, so the
		// constructor itself cannot use those fields.
		_app.getApplicationGraph().inject(helper);

		return helper;
	}

	@Provides
	@Singleton
	DownloadManager provideDownloadManager() {
		// Supplies StackDownloadManager, built with the application, wherever a DownloadManager is
		// requested. The singleton mark means all download requests share this one manager.
		return new StackDownloadManager(_app);
	}

	@Provides
	@Singleton
	AnimatorSetFactory provideAnimatorSetFactory() {
		// Plain construction with no dependencies. It is marked singleton so every consumer shares
		// one factory.
		return new AnimatorSetFactory();
	}

	@Provides
	@Singleton
	ConnectivityManager provideConnectivityManager() {
		// Looks up the system service through MainApplication's static getAppContext() rather than
		// the module's field, and casts the result to ConnectivityManager.
		return (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	// Picks the authentication backend from a SettingsService flag read when the provider first
	// runs.
	@Provides
	@Singleton
	AuthenticationProvider provideAuthenticationProvider(SettingsService settings) {
		// If isAdobeContentViewer() is true the graph supplies DistributionService; otherwise it
		// supplies EntitlementService. Either way the object comes from graph.get, so the graph
		// builds and injects it. Because this provider is singleton, the choice made on the first
		// request holds for the rest of the graph's life, even if the setting changes later.
		return settings.isAdobeContentViewer() ? _app.getApplicationGraph().get(DistributionService.class) : _app.getApplicationGraph()
				.get(EntitlementService.class);
	}

	@Provides
	@Singleton
	ImageLoader provideImageLoader() {
		// Setup reads MainApplication's static context, not the module's application field.
		Context appContext = MainApplication.getAppContext();
		// Images are cached on disk but not in memory by default, so a repeated display reads from
		// the disk cache rather than holding bitmaps in memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(false).build();
		// Loader threads run at Thread.NORM_PRIORITY - 2, which is 5 - 2 = 3, below normal. The
		// disk cache has no size limit and sits in the library's per-app cache directory. Tasks
		// are processed LIFO, so the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.defaultDisplayImageOptions(defaultOptions)
				.discCache(new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(appContext),
						new Md5FileNameGenerator() {
							// Cache file names ignore the query string of the image URL
							@Override
							public String generate(String url) {
								// Finds where the query string starts; indexOf returns -1 when
								// there is no '?'.
								int queryStart = url.indexOf("?");
								// Hashes only the URL part before '?'. For example,
								// "img/cover.jpg?v=2" and "img/cover.jpg?v=3" both hash
								// "img/cover.jpg" and so share one cache file. A URL with no '?'
								// is hashed unchanged.
								return super.generate(queryStart >= 0 ? url.substring(0, queryStart) : url);
							}
						}))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialises the library's process-wide ImageLoader with this configuration. Any code
		// that calls ImageLoader.getInstance() directly also gets these settings.
		ImageLoader.getInstance().init(config);

		// Returns that global instance rather than a new loader, so the injected ImageLoader and
		// direct getInstance() callers share one object.
		return ImageLoader.getInstance();
	}

	@Provides
	@Singleton
	ScheduledExecutorService provideScheduledExecutor() {
		// A pool with six core threads. Its threads come from ThreadUtils' named thread factory,
		// given the name "ScheduledExecutor". As a singleton, it is the single executor shared by
		// every class that injects ScheduledExecutorService.
		return Executors.newScheduledThreadPool(6, ThreadUtils.getNamedThreadFactory("ScheduledExecutor"));
	}
}
