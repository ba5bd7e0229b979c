/*
 * Registers ApplicationModule's provider methods with the Dagger 1 runtime, so that an ObjectGraph
 * built from that module can resolve them. The adapter declares which classes the graph may
 * members-inject and which classes get static injection. getBindings then fills the graph's key
 * map with one Binding per provider method, keyed by the fully qualified type name a consumer asks
 * for. Each nested binding holds the module instance and calls the matching provide method in get.
 * The two bindings whose provider methods take a parameter first receive that dependency's binding
 * from the Linker in attach, and report it through getDependencies. The singleton flag passed to
 * each Binding matches the @Singleton marks in ApplicationModule, so those objects are built once
 * per graph.
 */
package au.com.nordario.digital.virginaust;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import au.com.nordario.digital.virginaust.auth.AuthenticationProvider;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.content.overlays.AnimatorSetFactory;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.library.operation.BaseFolioDownload;
import au.com.nordario.digital.virginaust.library.operation.BaseSectionDownload;
import au.com.nordario.digital.virginaust.library.operation.DownloadManager;
import au.com.nordario.digital.virginaust.library.operation.FolioArchive;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.OtherFolioPart;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.model.Subscription;
import au.com.nordario.digital.virginaust.pdf.MuPdfLibrary;
import au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper;
import au.com.nordario.digital.virginaust.signal.collection.SignalingArrayList;
import au.com.nordario.digital.virginaust.signal.collection.SignalingHashMap;

import com.adobe.reader.ARApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for ApplicationModule.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Members-injection keys the graph accepts as entry points. Each key is "members/" followed by a
   * class's binary name, so nested classes appear with '$', as in
   * OverlayActionTasks$ParallelActionTask. When code asks the graph to inject or get a class whose
   * key is absent from every module's list, Dagger rejects the call at run time. A class must
   * therefore be added here as well as in the module annotation before it can be injected.
   */
  private static final String[] INJECTS = { 
      "members/au.com.nordario.digital.virginaust.utils.ActivityLifecycleService",
      "members/au.com.nordario.digital.virginaust.utils.AlertUtils", 
      "members/au.com.nordario.digital.virginaust.analytics.AnalyticsAppStartCloseMonitor",
      "members/au.com.nordario.digital.virginaust.jsapi.AnalyticsApi",
      "members/au.com.nordario.digital.virginaust.analytics.AnalyticsFolioController",
      "members/au.com.nordario.digital.virginaust.analytics.AnalyticsOverlayTrackingMonitor",
      "members/au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper",
      "members/au.com.nordario.digital.virginaust.model.Article",
      "members/au.com.nordario.digital.virginaust.folioview.controller.ArticleContentViewController",
      "members/au.com.nordario.digital.virginaust.folioview.view.ArticleInfoView",
      "members/au.com.nordario.digital.virginaust.library.operation.ArticleParse",
      "members/au.com.nordario.digital.virginaust.folioview.controller.ArticleViewController",
      "members/au.com.nordario.digital.virginaust.content.AssetView",
      "members/au.com.nordario.digital.virginaust.auth.AuthenticationFragment",
      "members/au.com.nordario.digital.virginaust.auth.AuthenticationHandler",
      "members/au.com.nordario.digital.virginaust.auth.AuthenticationHandlerFactory",
      "members/au.com.nordario.digital.virginaust.auth.AuthProgressDialogFactory",
      "members/au.com.nordario.digital.virginaust.content.overlays.BackgroundAudioService",
      "members/au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor",
      "members/au.com.nordario.digital.virginaust.image.BitmapFactory",
      "members/au.com.nordario.digital.virginaust.image.BitmapPool",
      "members/au.com.nordario.digital.virginaust.utils.BitmapUtils",
      "members/au.com.nordario.digital.virginaust.content.overlays.ButtonOverlayView",
      "members/au.com.nordario.digital.virginaust.configuration.SettingsService",
      "members/au.com.nordario.digital.virginaust.content.ContentFactory",
      "members/au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegateFactory",
      "members/au.com.nordario.digital.virginaust.folioview.model.ContentViewModel",
      "members/au.com.nordario.digital.virginaust.library.CoverGridView",
      "members/au.com.nordario.digital.virginaust.library.CoverView",
      "members/au.com.nordario.digital.virginaust.content.overlays.CrossfadeOverlayView",
      "members/au.com.nordario.digital.virginaust.content.CrossfadeView",
      "members/au.com.nordario.digital.virginaust.content.overlays.CustomVideoControls",
      "members/au.com.nordario.digital.virginaust.content.overlays.CustomVideoView",
      "members/au.com.nordario.digital.virginaust.jsapi.DeviceApi",
      "members/au.com.nordario.digital.virginaust.jsapi.ConfigurationApi",
      "members/au.com.nordario.digital.virginaust.utils.DeviceUtils",
      "members/au.com.nordario.digital.virginaust.jsapi.DialogApi",
      "members/au.com.nordario.digital.virginaust.entitlement.DirectEntitlementParser",
      "members/au.com.nordario.digital.virginaust.entitlement.DirectEntitlementService",
      "members/au.com.nordario.digital.virginaust.distribution.DistributionService",
      "members/au.com.nordario.digital.virginaust.webview.DpsAbstractWebView",
      "members/au.com.nordario.digital.virginaust.webview.DpsWebViewClient",
      "members/au.com.nordario.digital.virginaust.webview.DpsWebViewGestureListener",
      "members/au.com.nordario.digital.virginaust.webview.DpsWebViewJavascriptInterface",
      "members/au.com.nordario.digital.virginaust.library.EntitlementBannerView",
      "members/au.com.nordario.digital.virginaust.entitlement.EntitlementService",
      "members/au.com.nordario.digital.virginaust.entitlement.EntitlementXmlParser",
      "members/au.com.nordario.digital.virginaust.utils.ExternalIntentHandler",
      "members/au.com.nordario.digital.virginaust.utils.FileUtils",
      "members/au.com.nordario.digital.virginaust.model.Folio",
      "members/au.com.nordario.digital.virginaust.folioview.FolioActivity",
      "members/au.com.nordario.digital.virginaust.library.operation.FolioArchive",
      "members/au.com.nordario.digital.virginaust.utils.FolioDescriptorUtils",
      "members/au.com.nordario.digital.virginaust.model.FolioFactory",
      "members/au.com.nordario.digital.virginaust.jsapi.FolioDataApi",
      "members/au.com.nordario.digital.virginaust.library.operation.FolioDownload",
      "members/au.com.nordario.digital.virginaust.library.FolioOpenController",
      "members/au.com.nordario.digital.virginaust.library.operation.FolioParse",
      "members/au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider",
      "members/au.com.nordario.digital.virginaust.library.preview.FolioPreviewProviderDependencyFactory",
      "members/au.com.nordario.digital.virginaust.library.operation.FolioPurchase",
      "members/au.com.nordario.digital.virginaust.library.operation.FolioUpdate",
      "members/au.com.nordario.digital.virginaust.folioview.controller.FolioViewController",
      "members/au.com.nordario.digital.virginaust.folioview.model.FolioViewModel",
      "members/au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils",
      "members/au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader",
      "members/au.com.nordario.digital.virginaust.library.operation.GetFolioInfo",
      "members/au.com.nordario.digital.virginaust.content.overlays.FullscreenCustomVideoControls",
      "members/au.com.nordario.digital.virginaust.content.overlays.FullscreenVideoActivity",
      "members/au.com.nordario.digital.virginaust.HtmlLibraryFragment",
      "members/au.com.nordario.digital.virginaust.library.HtmlLibraryView",
      "members/au.com.nordario.digital.virginaust.content.HtmlAssetView",
      "members/au.com.nordario.digital.virginaust.net.HttpUrlConnectionFactory",
      "members/au.com.nordario.digital.virginaust.utils.HttpUtils",
      "members/au.com.nordario.digital.virginaust.content.overlays.ImageOverlayView",
      "members/au.com.nordario.digital.virginaust.content.overlays.ImagePanOverlayView",
      "members/au.com.nordario.digital.virginaust.content.overlays.ImageSequenceOverlayView",
      "members/au.com.nordario.digital.virginaust.webview.JavascriptEventToViewerGesture",
      "members/au.com.nordario.digital.virginaust.jsapi.JsApiMediator",
      "members/au.com.nordario.digital.virginaust.utils.JsonUtils",
      "members/au.com.nordario.digital.virginaust.LibraryActivity",
      "members/au.com.nordario.digital.virginaust.jsapi.LibraryApi",
      "members/au.com.nordario.digital.virginaust.jsapi.LibraryApiMediator",
      "members/au.com.nordario.digital.virginaust.library.model.LibraryModel",
      "members/au.com.nordario.digital.virginaust.library.operation.LibraryUpdate",
      "members/au.com.nordario.digital.virginaust.library.model.LibraryViewModel",
      "members/au.com.nordario.digital.virginaust.library.operation.LoadPreview",
      "members/au.com.nordario.digital.virginaust.logging.LoggingService",
      "members/au.com.nordario.digital.virginaust.content.MediaPlaybackManager",
      "members/au.com.nordario.digital.virginaust.utils.MediaUtils",
      "members/au.com.nordario.digital.virginaust.content.MemoryManager",
      "members/au.com.nordario.digital.virginaust.persistence.ModelObjectCache",
      "members/au.com.nordario.digital.virginaust.content.overlays.MultiStateOverlayView",
      "members/au.com.nordario.digital.virginaust.NativeLibraryFragment",
      "members/au.com.nordario.digital.virginaust.folioview.controller.NavigationController",
      "members/au.com.nordario.digital.virginaust.utils.NetworkUtils",
      "members/au.com.nordario.digital.virginaust.utils.NotificationHelper",
      "members/au.com.nordario.digital.virginaust.analytics.OmnitureTracker",
      "members/au.com.nordario.digital.virginaust.library.operation.OperationFactory",
      "members/au.com.nordario.digital.virginaust.library.operation.OperationManager",
      "members/au.com.nordario.digital.virginaust.model.OtherFolioPart",
      "members/au.com.nordario.digital.virginaust.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
      "members/au.com.nordario.digital.virginaust.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
      "members/au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService",
      "members/au.com.nordario.digital.virginaust.analytics.overlays.OverlayStartTracker",
      "members/au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker",
      "members/au.com.nordario.digital.virginaust.library.operation.PartDownload",
      "members/au.com.nordario.digital.virginaust.pdf.PdfManager",
      "members/au.com.nordario.digital.virginaust.persistence.PersistenceManager",
      "members/au.com.nordario.digital.virginaust.library.operation.PersistenceUtils",
      "members/au.com.nordario.digital.virginaust.library.PreviewCachingStrategyFactory",
      "members/au.com.nordario.digital.virginaust.utils.PreferencesService",
      "members/au.com.nordario.digital.virginaust.purchasing.PurchasingServiceFactory",
      "members/au.com.nordario.digital.virginaust.jsapi.ReadingApi",
      "members/au.com.nordario.digital.virginaust.jsapi.ReadingApiMediator",
      "members/au.com.nordario.digital.virginaust.library.operation.RegisterReceipt",
      "members/au.com.nordario.digital.virginaust.content.RendererFactory",
      "members/au.com.nordario.digital.virginaust.utils.RenditionUtils",
      "members/au.com.nordario.digital.virginaust.content.overlays.ScrollableFrameOverlayView",
      "members/au.com.nordario.digital.virginaust.utils.factories.ScrollerFactory",
      "members/au.com.nordario.digital.virginaust.folioview.view.ScrollView2D",
      "members/au.com.nordario.digital.virginaust.placeholder.SdcardBrowserActivity",
      "members/com.adobe.dps.sdk.ViewerSdkService$SdkBinder",
      "members/au.com.nordario.digital.virginaust.model.Section",
      "members/au.com.nordario.digital.virginaust.library.operation.SectionDownload",
      "members/au.com.nordario.digital.virginaust.library.operation.SectionUpdate",
      "members/au.com.nordario.digital.virginaust.library.settings.SettingsActivity",
      "members/au.com.nordario.digital.virginaust.jsapi.SettingsApi",
      "members/au.com.nordario.digital.virginaust.library.settings.SettingsFragment",
      "members/au.com.nordario.digital.virginaust.utils.SharedPreferencesFactory",
      "members/au.com.nordario.digital.virginaust.signal.SignalFactory",
      "members/au.com.nordario.digital.virginaust.library.operation.SignIn",
      "members/au.com.nordario.digital.virginaust.library.operation.SignOut",
      "members/au.com.nordario.digital.virginaust.utils.StorageLocation",
      "members/au.com.nordario.digital.virginaust.utils.StorageLocationFactory",
      "members/au.com.nordario.digital.virginaust.library.settings.StorageSelectorFragment",
      "members/com.nostra13.universalimageloader.utils.StorageUtils",
      "members/au.com.nordario.digital.virginaust.webview.InAppBrowserFragment",
      "members/au.com.nordario.digital.virginaust.content.overlays.SlideshowAnimator",
      "members/au.com.nordario.digital.virginaust.library.operation.StackDownloadManager",
      "members/au.com.nordario.digital.virginaust.utils.factories.StreamFactory",
      "members/au.com.nordario.digital.virginaust.model.Subscription",
      "members/au.com.nordario.digital.virginaust.library.operation.Subscribe",
      "members/au.com.nordario.digital.virginaust.jsapi.TransactionApi",
      "members/au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils",
      "members/au.com.nordario.digital.virginaust.folioview.toc.TocListAdapter",
      "members/au.com.nordario.digital.virginaust.folioview.toc.TocListView",
      "members/au.com.nordario.digital.virginaust.folioview.toc.TocListItemView",
      "members/au.com.nordario.digital.virginaust.analytics.TrackerService",
      "members/au.com.nordario.digital.virginaust.analytics.TrackerServiceUtils",
      "members/android.support.v4.util.TimeUtils",
      "members/au.com.nordario.digital.virginaust.persistence.UpgradeHelper",
      "members/au.com.nordario.digital.virginaust.analytics.overlays.VideoOverlayTracker",
      "members/au.com.nordario.digital.virginaust.content.overlays.VideoOverlayView",
      "members/au.com.nordario.digital.virginaust.folioview.model.VideoOverlayViewModel",
      "members/au.com.nordario.digital.virginaust.folioview.controller.ViewControllerFactory",
      "members/com.adobe.dps.sdk.ViewerSdkService",
      "members/au.com.nordario.digital.virginaust.utils.factories.ViewFactory",
      "members/au.com.nordario.digital.virginaust.library.operation.ViewFolio",
      "members/au.com.nordario.digital.virginaust.content.overlays.web.WebOverlayView",
      "members/au.com.nordario.digital.virginaust.WebViewActivity",
      "members/au.com.nordario.digital.virginaust.web.WebViewUtils", };

  private static final Class<?>[] STATIC_INJECTIONS = { BitmapFactory.class, FolioViewUtils.class,
      BaseFolioDownload.class, BaseSectionDownload.class, FolioArchive.class, Article.class, Folio.class, MuPdfLibrary.class,
      OtherFolioPart.class, Section.class, SignalingHashMap.class, SignalingArrayList.class, Subscription.class, ARApp.class,  };

  /**
   * Empty, so this module pulls in no other modules. Any binding that an adapter below requests
   * but that is not put into the map in getBindings, such as SettingsService, must be found by the
   * linker elsewhere in the graph.
   */
  private static final Class<?>[] INCLUDES = { };

  /**
   * Passes the module settings in order: injectable keys, static injections, overrides set to
   * false, the empty include list, complete set to true and library set to true. Because overrides
   * is false, these bindings cannot replace another module's binding for the same key. Library set
   * to true matches library = true on the module annotation, so Dagger does not report bindings
   * here that nothing uses.
   */
  public ApplicationModule$$ModuleAdapter() {    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Dagger calls this when a graph is created from the module class rather than from a module
   * instance. It uses the no-argument constructor, which leaves the module's application field
   * null. Provide methods that read that field therefore only work on a module built with the
   * application.
   */
  @Override protected ApplicationModule newModule() {
    return new ApplicationModule();
  }

  /**
   * Fills the graph's binding map. The key is the fully qualified type name a consumer requests,
   * and the value is the adapter that produces it. All twelve adapters receive the module instance
   * held by the base ModuleAdapter, so every provide method runs on that one object. A second put
   * for the same key would replace the first entry.
   */
  @Override
  public void getBindings(Map<String, Binding<?>> map) {
    // The Application, MainApplication and Context keys all end up returning the same application
    // object, each through its own adapter. Code can therefore inject whichever of the three types
    // it needs.
    map.put("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    map.put("au.com.nordario.digital.virginaust.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    map.put("android.content.Context", new ProvideContextProvidesAdapter(module));
    // Makes the graph itself injectable, so a class can call get or inject on it later instead of
    // receiving every dependency up front.
    map.put("dagger.ObjectGraph", new ProvideGraphProvidesAdapter(module));
    map.put("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    // This is the only entry besides the authentication provider whose adapter depends on another
    // key. It asks for "android.content.Context", which the entry above supplies.
    map.put("au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper", new ProvidesApplicationOpenHelperProvidesAdapter(module));
    map.put("au.com.nordario.digital.virginaust.library.operation.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
    map.put("au.com.nordario.digital.virginaust.content.overlays.AnimatorSetFactory", new ProvideAnimatorSetFactoryProvidesAdapter(module));
    map.put("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    // Its adapter depends on the SettingsService key, which is not in this map, so the linker must
    // resolve that key from the rest of the graph.
    map.put("au.com.nordario.digital.virginaust.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    map.put("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    map.put("java.util.concurrent.ScheduledExecutorService", new ProvideScheduledExecutorProvidesAdapter(module));
  }

  /**
   * Singleton binding for the shared ScheduledExecutorService. Its provider method takes no
   * arguments, so the adapter overrides neither attach nor getDependencies, and linking it does
   * nothing beyond registration.
   */
  public static final class ProvideScheduledExecutorProvidesAdapter extends Binding<ScheduledExecutorService> implements Provider<ScheduledExecutorService> {
    private final ApplicationModule module;

    public ProvideScheduledExecutorProvidesAdapter(ApplicationModule module) {
      // Binding arguments, in order: the key this binding provides; null as the members key,
      // because the binding only provides and never injects fields; true for singleton; and the
      // provider-method description that Dagger uses in its error messages.
      super("java.util.concurrent.ScheduledExecutorService", null, true, "au.com.nordario.digital.virginaust.ApplicationModule.provideScheduledExecutor()");
      this.module = module;
      // Marks the binding as library so Dagger's unused-binding check skips it. Every adapter in
      // this class does the same, in keeping with the module's library flag.
      setLibrary(true);
    }

    @Override
    public ScheduledExecutorService get() {
      // Delegates to the module on each call. Because the binding is declared singleton, the graph
      // keeps the first pool it gets and hands that same pool to later requests.
      return module.provideScheduledExecutor();
    }
  }
  
  /**
   * Singleton binding for the image loader. Since the graph reuses the first result, the module's
   * image loader setup runs once for this binding per graph.
   */
  public static final class ProvideImageLoaderProvidesAdapter extends Binding<ImageLoader> implements Provider<ImageLoader> {
    private final ApplicationModule module;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      super("com.nostra13.universalimageloader.core.ImageLoader", null, true, "au.com.nordario.digital.virginaust.ApplicationModule.provideImageLoader()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ImageLoader get() {
      // The provider method initialises the global ImageLoader and then returns it, so this call
      // has that side effect the first time it runs.
      return module.provideImageLoader();
    }
  }
  
  /**
   * Singleton binding for AuthenticationProvider, and one of the two adapters with a dependency.
   * The linker must call attach before get, because get reads the settings binding that attach
   * fills in.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends Binding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
    /**
     * Holds the linker's binding for SettingsService. It stays null until attach runs, so calling
     * get before linking would fail on it.
     */
    private Binding<SettingsService> settingsService;

    private final ApplicationModule module;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      super("au.com.nordario.digital.virginaust.auth.AuthenticationProvider", null, true, "au.com.nordario.digital.virginaust.ApplicationModule.provideAuthenticationProvider()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the SettingsService binding by its type name and names ApplicationModule as the
      // requester, which Dagger cites if that key cannot be resolved. The cast is unchecked, and
      // the binding may not be fully linked yet when it is returned; the linker completes it
      // before the graph is used.
      settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", ApplicationModule.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the settings binding as a provision dependency lets the graph link and validate
      // it together with this one. Nothing is members-injected, so the second set is left
      // untouched.
      getBindings.add(settingsService);
    }

    @Override
    public AuthenticationProvider get() {
      // Pulls the current SettingsService from its binding and passes it to the provider method.
      // With the singleton flag set, this runs once and the chosen provider is then reused.
      return module.provideAuthenticationProvider(settingsService.get());
    }
  }

  /**
   * Singleton binding for the system ConnectivityManager, with no dependencies to link.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends Binding<ConnectivityManager> implements Provider<ConnectivityManager> {
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      super("android.net.ConnectivityManager", null, true, "au.com.nordario.digital.virginaust.ApplicationModule.provideConnectivityManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ConnectivityManager get() {
      // Delegates to the module; the graph's singleton handling means later requests get the first
      // manager returned.
      return module.provideConnectivityManager();
    }
  }

  /**
   * Singleton binding for AnimatorSetFactory. It has no dependencies, so it needs only the
   * constructor and get.
   */
  public static final class ProvideAnimatorSetFactoryProvidesAdapter extends Binding<AnimatorSetFactory> implements Provider<AnimatorSetFactory> {
    private final ApplicationModule module;

    public ProvideAnimatorSetFactoryProvidesAdapter(ApplicationModule module) {
      super("au.com.nordario.digital.virginaust.content.overlays.AnimatorSetFactory", null, true, "au.com.nordario.digital.virginaust.ApplicationModule.provideAnimatorSetFactory()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AnimatorSetFactory get() {
      // Returns the module's factory; the graph caches it, so all consumers share one instance.
      return module.provideAnimatorSetFactory();
    }
  }

  /**
   * Singleton binding exposing the DownloadManager type. The concrete object comes from the
   * module's provider method, so callers depend only on the DownloadManager type.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends Binding<DownloadManager> implements Provider<DownloadManager> {
    private final ApplicationModule module;

    public ProvideDownloadManagerProvidesAdapter(ApplicationModule module) {
      super("au.com.nordario.digital.virginaust.library.operation.DownloadManager", null, true, "au.com.nordario.digital.virginaust.ApplicationModule.provideDownloadManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DownloadManager get() {
      // Delegates to the module, and the singleton flag keeps a single download manager per graph.
      return module.provideDownloadManager();
    }
  }

  /**
   * Singleton binding for the database open helper, with one dependency on Context. The linker
   * must run attach before get is called.
   */
  public static final class ProvidesApplicationOpenHelperProvidesAdapter extends Binding<ApplicationOpenHelper> implements Provider<ApplicationOpenHelper> {
    /**
     * Binding for the application Context, set in attach. It resolves to
     * ProvideContextProvidesAdapter from this same module.
     */
    private Binding<Context> appContext;

    private final ApplicationModule module;

    public ProvidesApplicationOpenHelperProvidesAdapter(ApplicationModule module) {
      super("au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper", null, true, "au.com.nordario.digital.virginaust.ApplicationModule.providesApplicationOpenHelper()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Looks up the Context key in the graph. The module's own Context entry answers it, so this
      // dependency needs nothing from outside.
      appContext = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Lists the Context binding as a dependency so the graph links it before this binding is
      // used.
      getBindings.add(appContext);
    }

    @Override
    public ApplicationOpenHelper get() {
      // Passes the resolved Context to the provider method. That method also injects the helper
      // through the application's graph, so the graph must be available when this first runs.
      return module.providesApplicationOpenHelper(appContext.get());
    }
  }

  /**
   * Non-singleton binding (third argument false) for Resources. Every request calls
   * provideResources again, so each caller gets whatever the application returns at that moment.
   */
  public static final class ProvideResourcesProvidesAdapter extends Binding<Resources> implements Provider<Resources> {
    private final ApplicationModule module;

    public ProvideResourcesProvidesAdapter(ApplicationModule module) {
      super("android.content.res.Resources", null, false, "au.com.nordario.digital.virginaust.ApplicationModule.provideResources()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Resources get() {
      return module.provideResources();
    }
  }

  /**
   * Non-singleton binding for the ObjectGraph. Each request asks the application for its graph
   * afresh rather than caching a reference in this binding.
   */
  public static final class ProvideGraphProvidesAdapter extends Binding<ObjectGraph> implements Provider<ObjectGraph> {
    private final ApplicationModule module;

    public ProvideGraphProvidesAdapter(ApplicationModule module) {
      super("dagger.ObjectGraph", null, false, "au.com.nordario.digital.virginaust.ApplicationModule.provideGraph()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ObjectGraph get() {
      return module.provideGraph();
    }
  }

  /**
   * Non-singleton binding for Context. The provider returns the module's application object each
   * time, so no caching is needed to give every caller the same instance.
   */
  public static final class ProvideContextProvidesAdapter extends Binding<Context> implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      super("android.content.Context", null, false, "au.com.nordario.digital.virginaust.ApplicationModule.provideContext()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  /**
   * Non-singleton binding for MainApplication, backed by the same application field as the Context
   * and Application bindings.
   */
  public static final class ProvideMainApplicationProvidesAdapter extends Binding<MainApplication> implements Provider<MainApplication> {
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      super("au.com.nordario.digital.virginaust.MainApplication", null, false, "au.com.nordario.digital.virginaust.ApplicationModule.provideMainApplication()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainApplication get() {
      return module.provideMainApplication();
    }
  }

  /**
   * Non-singleton binding for Application. Like the two above, it yields the application passed to
   * the module's constructor, or null if the module was built without one.
   */
  public static final class ProvideApplicationProvidesAdapter extends Binding<Application> implements Provider<Application> {
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      super("android.app.Application", null, false, "au.com.nordario.digital.virginaust.ApplicationModule.provideApplication()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Application get() {
      return module.provideApplication();
    }
  }
}
