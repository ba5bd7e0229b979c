package au.com.nordario.digital.virginaust.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * An image larger than its bounds that the reader pans and zooms. The initial viewport is the part
 * of the image shown first (the whole image when null); anchorPoint (fractions of the bounds) is
 * the point zooming keeps in place.
 */
public class ImagePanOverlay extends Overlay {
	public Asset portraitAsset;
	public Asset landscapeAsset;
	public Rect portraitInitialViewport;
	public Rect landscapeInitialViewport;
	public PointF anchorPoint = new PointF(0f, 0f);

	public ImagePanOverlay(String id) {
		super(id);
	}
}
