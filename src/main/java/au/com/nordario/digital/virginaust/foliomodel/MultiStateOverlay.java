package au.com.nordario.digital.virginaust.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One state shown at a time, each state a set of overlays (bounds relative to this overlay). As a
 * slideshow (slideDuration > 0) the next state follows every slideDuration ms, loopCount times
 * (for ever when negative), crossfading over crossfadeDuration ms (0 = cut).
 */
public class MultiStateOverlay extends Overlay {
	public static class State {
		public final String id;
		public final List<Overlay> overlays = new ArrayList<Overlay>();

		public State(String id) {
			this.id = id;
		}
	}

	public final List<State> states = new ArrayList<State>();
	public int initialStateIndex;
	public boolean autoStart;
	public int autoStartDelay;
	public int slideDuration;
	public int loopCount = 1;
	public int crossfadeDuration;

	public MultiStateOverlay(String id) {
		super(id);
	}
}
