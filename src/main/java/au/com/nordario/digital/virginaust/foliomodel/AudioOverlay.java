package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

/**
 * A sound started and stopped by a button showing the up image while stopped and the down image
 * while playing.
 */
public class AudioOverlay extends Overlay {
	public Uri uri;
	public boolean autoStart;
	public int autoStartDelay;
	public Uri upStateAssetUri;
	public Uri downStateAssetUri;

	public AudioOverlay(String id) {
		super(id);
	}
}
