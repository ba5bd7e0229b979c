package au.com.nordario.digital.virginaust.foliomodel;

/**
 * A still image, with an optional thumbnail shown while a PDF image renders.
 */
public class ImageOverlay extends Overlay {
	public Asset portraitAsset;
	public Asset landscapeAsset;
	public Asset portraitPdfThumbnail;
	public Asset landscapePdfThumbnail;

	public ImageOverlay(String id) {
		super(id);
	}
}
