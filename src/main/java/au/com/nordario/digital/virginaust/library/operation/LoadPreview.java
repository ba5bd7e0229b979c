/*
 * Resolves a folio's library preview image to a local file path. The URL comes from
 * DistributionService, the image loader's disc cache maps it to a file, and the image is fetched
 * synchronously only when that file is absent. As an Operation, it needs postConstruct after
 * injection, and getPreviewImagePath is meaningful only once doWork has finished.
 */
package au.com.nordario.digital.virginaust.library.operation;

import android.graphics.Bitmap;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * 
 * This class loads the library preview image of a folio into the image loader's
 * disc cache, downloading it if it is not cached yet, and provides its local path.
 *
 */
public class LoadPreview extends Operation<Void> {
	@Inject ImageLoader _imageloader;
	@Inject DistributionService _distributionService;
	@Inject LibraryModel _libraryModel;
	@Inject FolioViewUtils _folioViewUtils;
	
	/**
	 * Null until doWork succeeds; an operation that failed or has not run leaves it null.
	 */
	private String _previewImagePath;
	private Folio _folio;
	private Orientation _orientation;
	
	/**
	 * Keeps only the folio and orientation; the image loader taken here is overwritten when
	 * members are injected.
	 */
	protected LoadPreview(Folio folio, Orientation orientation,
			int desiredWidth, int desiredHeight) {
		super(false);
		
		_folio = folio;
		_orientation = orientation;
		_imageloader = ImageLoader.getInstance();
	}

	public void postConstruct() {
		super.postConstruct();
		// Registers with the folio after the base postConstruct, so triggerCompletion later has an
		// owner to report to; setOwner ignores a null folio.
		setOwner(_folio);
	}
	
	@Override
	protected void doWork() throws Throwable {
		String remoteImageURL = null, imagePath = null;
		File localFile = null;
		
		remoteImageURL = _distributionService.getLibraryPreviewURL(_folio, _orientation);
		localFile = _imageloader.getDiscCache().get(remoteImageURL);
		// An existing cache file counts as already downloaded, so no network fetch happens.
		if (!localFile.exists()) {
			DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] Starting download.", android.os.Process.myTid(), _folio.getId());
			Bitmap bmp = _imageloader.loadImageSync(remoteImageURL);
			if (bmp != null) {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download success.", android.os.Process.myTid(), _folio.getId());
				imagePath = localFile.getAbsolutePath();
			} else {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download failed.", android.os.Process.myTid(), _folio.getId());
				// A null bitmap ends the operation through run(), which stores this exception and
				// sets the state to FAILED.
				throw new FileNotFoundException(_folio.getId() + " download failed.");
			}
		} else {
			imagePath = localFile.getAbsolutePath();
		}

		_previewImagePath = imagePath;
	}
	
	/**
	 * Returns the path of the preview image.
	 * 
	 * @return the path of the preview image
	 */
	public String getPreviewImagePath()  {
		return _previewImagePath;
	}


}
