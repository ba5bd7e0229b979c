package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

/**
 * One page of a PDF file. pageIndex is 1-based.
 */
public class PdfAsset extends Asset {
	public int pageIndex;

	public PdfAsset(Uri uri, Dimension size, int pageIndex) {
		super(uri, size);
		this.pageIndex = pageIndex;
	}
}
