package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

/**
 * A web page (in the article or on the web) shown inside the overlay's bounds, loaded by itself
 * autoStartDelay seconds after it shows when autoStart is set.
 */
public class WebviewOverlay extends Overlay {
	public Uri uri;
	public boolean scaleContentToFit;
	public boolean useTransparentBackground;
	public boolean userInteractionEnabled = true;
	public boolean isTrustedContent;
	public boolean autoStart;
	public double autoStartDelay;

	public WebviewOverlay(String id) {
		super(id);
	}
}
