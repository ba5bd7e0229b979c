/*
 * Singleton that chooses which PDF library to use. getPdfLibrary returns the MuPDF library when
 * PdfUtils.enableMuPDF is set and the TetraPdfLibrary otherwise. Each library sits in its own
 * holder class, so it is built with the application context only on first request, and the
 * unselected one is never built here.
 */
package au.com.nordario.digital.virginaust.pdf;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.utils.PdfUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {

	@Inject
	BackgroundExecutor _backgroundExecutor;
	
	PrioritizedTaskScheduler<Integer> _taskScheduler = new PrioritizedTaskScheduler<Integer>(_backgroundExecutor, 1);
	
    @Inject
    public PdfManager() {
    	
    }

    public PdfLibrary getPdfLibrary() {
        return PdfUtils.enableMuPDF ? MuPdfLibraryHolder.muPdfLibraryInstance : TetraPdfLibraryHolder.tetraPdfLibraryInstance;
    }

    /**
     * Class loading runs this initializer once, so the lazy creation needs no explicit locking.
     */
    private static class TetraPdfLibraryHolder {
        public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
    }

    private static class MuPdfLibraryHolder {
        public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
    }
}
