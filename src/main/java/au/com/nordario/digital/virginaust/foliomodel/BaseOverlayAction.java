package au.com.nordario.digital.virginaust.foliomodel;

/**
 * Something an overlay binding does when its event fires, loopCount times.
 */
public abstract class BaseOverlayAction {
	public int loopCount = 1;
}
