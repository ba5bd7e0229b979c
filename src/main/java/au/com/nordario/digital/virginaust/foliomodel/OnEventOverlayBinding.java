package au.com.nordario.digital.virginaust.foliomodel;

/**
 * Runs action when the event of its type happens on the overlay that holds it.
 */
public class OnEventOverlayBinding {
	public enum Type {
		CLICK
	}

	public final Type type;
	public BaseOverlayAction action;

	public OnEventOverlayBinding(Type type) {
		this.type = type;
	}
}
