package au.com.nordario.digital.virginaust.folioview.gesture;

/**
 * Lets an overlay report itself as visible even when Android's own view visibility says it is not.
 */
public interface VisibilityOverrider {

	/** Is the overlay actually visible, even if android doesn't know about it? */
	public boolean actingVisible();
}
