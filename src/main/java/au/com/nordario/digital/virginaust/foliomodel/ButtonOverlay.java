package au.com.nordario.digital.virginaust.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A button drawn with its up (normal) and down assets, running its bindings when tapped.
 */
public class ButtonOverlay extends Overlay {
	public Asset portraitNormalAsset;
	public Asset landscapeNormalAsset;
	public Asset portraitDownAsset;
	public Asset landscapeDownAsset;
	public final List<OnEventOverlayBinding> bindings = new ArrayList<OnEventOverlayBinding>();

	public ButtonOverlay(String id) {
		super(id);
	}
}
