package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

/**
 * A tappable area that opens uri, optionally drawn with up and down state images.
 */
public class HyperlinkOverlay extends Overlay {
	public Uri uri;
	public boolean requestNavigationConfirmation;
	public boolean openInApplication;
	public Uri upStateAssetUri;
	public Uri downStateAssetUri;

	public HyperlinkOverlay(String id) {
		super(id);
	}
}
