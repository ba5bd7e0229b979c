/*
 * Builds the pieces FolioPreviewProvider needs: a memory cache, a disk cache in a private app
 * directory backed by database records, a remote provider and prefetchers. Each create method
 * returns a new instance wired with the injected services. The helper is field-injected after
 * construction, so createDiskCache only works once injection has finished.
 */
package au.com.nordario.digital.virginaust.library.preview;

import android.content.Context;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProviderDependencyFactory {

    //Injected.
    @Inject ApplicationOpenHelper _helper;
    /**
     * Constructor-injected and final; the prefetcher and disk cache share these instances.
     */
    private final SignalFactory _signalFactory;
    private final BackgroundExecutor _executor;
    private final FileUtils _fileUtils;
    private final BitmapFactory _bitmapFactory;
    private final StreamFactory _streamFactory;
    private final DistributionService _distributionService;


    @Inject
    public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory, BackgroundExecutor executor, FileUtils fileUtils,
            BitmapFactory bitmapFactory, StreamFactory streamFactory, DistributionService distributionService) {
        this._signalFactory = signalFactory;
        this._executor = executor;
        this._fileUtils = fileUtils;
        this._bitmapFactory = bitmapFactory;
        this._streamFactory = streamFactory;
        this._distributionService = distributionService;
    }

    /**
     * Context.getDir creates the directory if it does not exist and opens it in private mode. The
     * application context must already be available when this is called.
     */
    private static File getCacheDirectory() {
        return MainApplication.getAppContext().getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
    }

    public PreviewCache createDiskCache() {
        // Reads _helper, which is only set after the constructor returns, so calling this from the
        // constructor would pass null.
        return new DiskPreviewCache(getCacheDirectory(), new DiskPreviewCache.RecordManager(_helper), _fileUtils, _streamFactory, _bitmapFactory, _executor);
    }

    public PreviewCache createMemoryCache() {
        return new MemoryPreviewCache();
    }

    public PreviewProvider createRemotePreviewProvider() {
        return new RemotePreviewProvider(_distributionService, _bitmapFactory);
    }

    public PreviewPrefetcher createPreviewPrefetcher(PreviewCache cache, FolioPreviewProvider previewProvider, PreviewLoadPriority.PreviewLoadPriorityGenerator previewLoadPriorityGenerator,
            int portraitWidth, int landscapeWidth, List<Folio> mightBeDisplayedFolios, Orientation highPriorityOrientation) {
        // Each call builds a new prefetcher, passing the shared signal factory and executor along
        // with the supplied configuration.
        return new PreviewPrefetcher(cache, previewProvider, previewLoadPriorityGenerator, portraitWidth, landscapeWidth, mightBeDisplayedFolios,
                highPriorityOrientation, _signalFactory, _executor);
    }
}
