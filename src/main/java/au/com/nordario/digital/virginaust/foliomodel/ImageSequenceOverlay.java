package au.com.nordario.digital.virginaust.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Images played as an animation at fps frames a second, loopCount times (for ever when negative).
 */
public class ImageSequenceOverlay extends Overlay {
	public final List<RasterAsset> portraitAssets = new ArrayList<RasterAsset>();
	public final List<RasterAsset> landscapeAssets = new ArrayList<RasterAsset>();
	public int fps = 10;
	public boolean autoStart;
	public int autoStartDelay;
	public int loopCount = 1;

	public ImageSequenceOverlay(String id) {
		super(id);
	}
}
