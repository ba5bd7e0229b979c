package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

/**
 * A file of an article, with the size it was laid out at.
 */
public abstract class Asset {
	public Uri uri;
	public Dimension size;

	protected Asset(Uri uri, Dimension size) {
		this.uri = uri;
		this.size = size;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + uri + ", " + size + "]";
	}
}
