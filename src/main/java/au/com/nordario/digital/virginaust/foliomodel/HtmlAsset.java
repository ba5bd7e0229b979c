package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

public class HtmlAsset extends Asset {
	public HtmlAsset(Uri uri, Dimension size) {
		super(uri, size);
	}
}
