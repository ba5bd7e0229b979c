/*
 * Fills the injected fields of an existing BaseFolioDownload through Dagger's binding graph rather
 * than constructing one. attach looks up one binding per field by fully qualified type name,
 * getDependencies reports those bindings so the graph can link and check them, and injectMembers
 * copies a value from each binding into the matching field. attach must run before the other two
 * methods, because until then every binding field is null. The last step hands the object to the
 * Operation members binding so the superclass's own injected fields are filled too.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.logging.LoggingService;
import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.NetworkUtils;
import au.com.nordario.digital.virginaust.utils.NotificationHelper;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.StorageUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<BaseFolioDownload>} implementation which performs
 * field injections of {@code BaseFolioDownload}.
 */
public final class BaseFolioDownload$$InjectAdapter extends Binding<BaseFolioDownload>
        implements MembersInjector<BaseFolioDownload> {
    private Binding<PersistenceUtils> _persistenceUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<DownloadManager> _downloadManager;
    private Binding<DistributionService> _distributionService;
    private Binding<NotificationHelper> _notificationHelper;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<TrackerService> _trackerService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<AlertUtils> _alertUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<StreamFactory> _streamFactory;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<StorageUtils> _storageUtils;
    private Binding<LoggingService> _loggingService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<FolioPreviewProvider> _folioPreviewProvider;
    /**
     * Members binding for the Operation superclass, used only to inject Operation's fields into
     * the same object.
     */
    private Binding<Operation> supertype;

    public BaseFolioDownload$$InjectAdapter() {
        // The null provide key with a "members/" key makes this a members-only binding that can
        // inject an existing instance but cannot provide one; the false argument marks it as not a
        // singleton.
        super(null, "members/au.com.nordario.digital.virginaust.library.operation.BaseFolioDownload", false, BaseFolioDownload.class);
    }

    @Override public void attach(Linker linker) {
        // BaseFolioDownload.class is passed as the requester so that a missing binding is reported
        // against this class.
        _persistenceUtils = (Binding<PersistenceUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.library.operation.PersistenceUtils", BaseFolioDownload.class);
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.library.operation.OperationFactory", BaseFolioDownload.class);
        _downloadManager = (Binding<DownloadManager>) linker.requestBinding("au.com.nordario.digital.virginaust.library.operation.DownloadManager", BaseFolioDownload.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding("au.com.nordario.digital.virginaust.distribution.DistributionService", BaseFolioDownload.class);
        _notificationHelper = (Binding<NotificationHelper>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.NotificationHelper", BaseFolioDownload.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.image.BitmapFactory", BaseFolioDownload.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", BaseFolioDownload.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", BaseFolioDownload.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.NetworkUtils", BaseFolioDownload.class);
        _alertUtils = (Binding<AlertUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.AlertUtils", BaseFolioDownload.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.FileUtils", BaseFolioDownload.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("au.com.nordario.digital.virginaust.configuration.SettingsService", BaseFolioDownload.class);
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.factories.StreamFactory", BaseFolioDownload.class);
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader", BaseFolioDownload.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.StorageUtils", BaseFolioDownload.class);
        _loggingService = (Binding<LoggingService>) linker.requestBinding("au.com.nordario.digital.virginaust.logging.LoggingService", BaseFolioDownload.class);
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.PreferencesService", BaseFolioDownload.class);
        _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider", BaseFolioDownload.class);
        // The "members/" prefix asks for the injector of Operation's fields rather than a provider
        // of Operation; with the extra flags Operation is not required to declare injected fields
        // of its own.
        supertype = (Binding<Operation>) linker.requestBinding("members/au.com.nordario.digital.virginaust.library.operation.Operation", BaseFolioDownload.class, false, true);
    }

    /**
     * All nineteen bindings go into injectMembersBindings and none into getBindings, because this
     * adapter only injects fields into an instance it is handed and never builds one.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_persistenceUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_notificationHelper);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_alertUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_folioPreviewProvider);
        injectMembersBindings.add(supertype);
    }

    /**
     * Assignments follow the field declaration order, and each get() is called once per injected
     * object; if a get() throws, the fields already assigned stay set. The superclass injection
     * runs last, so Operation's fields are still unset while these assignments run.
     */
    @Override public void injectMembers(BaseFolioDownload object) {
        object._persistenceUtils = _persistenceUtils.get();
        object._operationFactory = _operationFactory.get();
        object._downloadManager = _downloadManager.get();
        object._distributionService = _distributionService.get();
        object._notificationHelper = _notificationHelper.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._trackerService = _trackerService.get();
        object._executor = _executor.get();
        object._networkUtils = _networkUtils.get();
        object._alertUtils = _alertUtils.get();
        object._fileUtils = _fileUtils.get();
        object._settingsService = _settingsService.get();
        object._streamFactory = _streamFactory.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._storageUtils = _storageUtils.get();
        object._loggingService = _loggingService.get();
        object._preferencesService = _preferencesService.get();
        object._folioPreviewProvider = _folioPreviewProvider.get();
        supertype.injectMembers(object);
    }

}
