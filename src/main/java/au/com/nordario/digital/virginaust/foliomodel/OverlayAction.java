package au.com.nordario.digital.virginaust.foliomodel;

/**
 * An action run on an overlay: the one with id target, or the overlay raising the event when
 * target is null.
 */
public class OverlayAction extends BaseOverlayAction {
	public enum Type {
		PLAY, PAUSE, STOP, TOGGLE, NEXT_STATE, PREVIOUS_STATE, GOTO_STATE
	}

	public Type type;
	public String target;
	/** The state to show for GOTO_STATE. */
	public int stateIndex;

	public OverlayAction(Type type, String target) {
		this.type = type;
		this.target = target;
	}

	@Override
	public String toString() {
		return type + "->" + target;
	}
}
