package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

public class RasterAsset extends Asset {
	public RasterAsset(Uri uri, Dimension size) {
		super(uri, size);
	}
}
