package au.com.nordario.digital.virginaust.foliomodel;

/**
 * Waits timeInMs, loopCount times (once when loopCount is not positive).
 */
public class SleepOverlayAction extends BaseOverlayAction {
	public int timeInMs;

	public SleepOverlayAction(int timeInMs) {
		this.timeInMs = timeInMs;
	}

	@Override
	public String toString() {
		return "sleep " + timeInMs + "ms x" + loopCount;
	}
}
