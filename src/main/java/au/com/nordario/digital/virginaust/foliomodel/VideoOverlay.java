package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

/**
 * A video played inside the bounds, starting by itself autoStartDelay ms after it shows when
 * autoStart is set.
 */
public class VideoOverlay extends Overlay {
	public Uri uri;
	public boolean autoStart;
	public int autoStartDelay;
	public boolean showControls = true;

	public VideoOverlay(String id) {
		super(id);
	}
}
