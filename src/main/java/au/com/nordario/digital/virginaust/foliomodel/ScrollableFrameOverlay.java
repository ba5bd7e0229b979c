package au.com.nordario.digital.virginaust.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame scrolling over content larger than its bounds: the overlays (bounds relative to the
 * content origin) on content of the given size in each orientation.
 */
public class ScrollableFrameOverlay extends Overlay {
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public Dimension portraitContentSize;
	public Dimension landscapeContentSize;

	public ScrollableFrameOverlay(String id) {
		super(id);
	}
}
