/*
 * Parameters for rendering one page region: file, page, zoom, a source rectangle that sets the
 * bitmap's size and offset, declared page size, window and viewport, an overlay flag and layout
 * options.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.graphics.Rect;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.HorizontalJustification;
import au.com.nordario.digital.virginaust.foliomodel.ScalingBehavior;
import au.com.nordario.digital.virginaust.foliomodel.VerticalJustification;

public class PdfPageBitmapRequest {
    public String filePath = null;
    /**
     * -1 means no page is chosen. MuPdfDocument passes pageNum and isOverlay to drawPage
     * unchanged, and it needs srcRect and declaredSize set because it dereferences both.
     */
    public int pageNum = -1;
    public double zoomLevel = 1.0;
    public double anchorZoomLevel = 1.0;

    public Rect srcRect = null;
    public Dimension declaredSize = null;
    public Dimension windowSize = null;
    public Rect viewportRect = null;

    public boolean isOverlay = false;
    public ScalingBehavior scalingBehavior = null;
    public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
    public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
