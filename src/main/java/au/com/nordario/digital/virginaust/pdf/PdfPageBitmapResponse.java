/*
 * Result of a page render: status, page number, pooled PDF bitmap and crop box, where -1 and null
 * mean unset.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.graphics.Rect;

import au.com.nordario.digital.virginaust.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse {
    public int status = -1;
    public int pageNum = -1;
    public RefCountedPdfBitmap refPdfBitmap = null;
    public Rect cropBox = null;
}
