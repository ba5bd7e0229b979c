package au.com.nordario.digital.virginaust.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions run together (PARALLEL) or one after another (SEQUENCE), loopCount times (for ever when
 * negative).
 */
public class OverlayActionGroup extends BaseOverlayAction {
	public enum Type {
		PARALLEL, SEQUENCE
	}

	public final Type type;
	public final List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();

	public OverlayActionGroup(Type type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type + actions.toString() + " x" + loopCount;
	}
}
