package au.com.nordario.digital.virginaust.utils;

import android.graphics.Rect;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.HorizontalJustification;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.ScalingBehavior;
import au.com.nordario.digital.virginaust.foliomodel.VerticalJustification;

/**
 * PDF rendering switches (toggled from the library's debug menu) and geometry.
 */
public final class PdfUtils {
	/**
	 * Render with the MuPDF engine rather than the Tetra one.
	 */
	public static boolean enableMuPDF = true;
	/**
	 * Draw each page's render time onto it.
	 */
	public static boolean engraveRenderedDuration = false;

	/**
	 * The longest edge, in pixels, a whole rendered page may have.
	 */
	private static final int MAX_RENDERED_EDGE = 2048;

	private PdfUtils() {
	}

	/**
	 * The largest factor at which the whole page still fits a bitmap of MAX_RENDERED_EDGE per edge.
	 */
	public static float calculateMaxAnchorScalingFactor(PdfAsset asset) {
		if (asset.size == null || asset.size.width <= 0 || asset.size.height <= 0) {
			return 1.0f;
		}
		return Math.min((float) MAX_RENDERED_EDGE / asset.size.width, (float) MAX_RENDERED_EDGE / asset.size.height);
	}

	/**
	 * For a page shown in an overlay's window: the part of the page (in pixels of the page scaled by
	 * scalingFactor) that shows through the window and the viewport (in pixels of the window scaled
	 * by scalingFactor; empty = the whole window). The page sits in the window as the scaling
	 * behaviour and justifications place it. With nothing showing, the whole page.
	 */
	public static Rect calculateOverlaySrcRectClippedToViewport(Dimension windowSize, Dimension assetSize, Rect viewport,
			ScalingBehavior scalingBehavior, float scalingFactor, VerticalJustification verticalJustification,
			HorizontalJustification horizontalJustification) {
		final Rect page = new Rect(0, 0, Math.round(assetSize.width * scalingFactor), Math.round(assetSize.height * scalingFactor));
		final Dimension window = windowSize != null ? windowSize : assetSize;

		// The page's scale within the window.
		float fit = 1.0f;
		if (scalingBehavior == ScalingBehavior.SCALE_TO_FIT) {
			fit = Math.min((float) window.width / assetSize.width, (float) window.height / assetSize.height);
		}
		else if (scalingBehavior == ScalingBehavior.SCALE_TO_FILL) {
			fit = Math.max((float) window.width / assetSize.width, (float) window.height / assetSize.height);
		}

		final float contentWidth = assetSize.width * fit * scalingFactor;
		final float contentHeight = assetSize.height * fit * scalingFactor;
		final float windowWidth = window.width * scalingFactor;
		final float windowHeight = window.height * scalingFactor;
		final float left = justify(windowWidth - contentWidth, horizontalJustification == HorizontalJustification.CENTER,
				horizontalJustification == HorizontalJustification.RIGHT);
		final float top = justify(windowHeight - contentHeight, verticalJustification == VerticalJustification.CENTER,
				verticalJustification == VerticalJustification.BOTTOM);

		final Rect visible = new Rect(Math.round(left), Math.round(top), Math.round(left + contentWidth), Math.round(top + contentHeight));
		if (!visible.intersect(0, 0, Math.round(windowWidth), Math.round(windowHeight))
				|| (viewport != null && !viewport.isEmpty() && !visible.intersect(viewport))) {
			return page;
		}

		// Back from window pixels to page pixels.
		final Rect src = new Rect(Math.round((visible.left - left) / fit), Math.round((visible.top - top) / fit),
				Math.round((visible.right - left) / fit), Math.round((visible.bottom - top) / fit));
		return src.intersect(page) ? src : page;
	}

	private static float justify(float space, boolean center, boolean end) {
		return center ? space / 2 : end ? space : 0;
	}
}
