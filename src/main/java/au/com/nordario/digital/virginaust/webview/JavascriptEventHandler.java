/*
 * Declares a callback for named touch events with position and deltas, and a scroll check.
 */
package au.com.nordario.digital.virginaust.webview;

public interface JavascriptEventHandler {
	public void onJSEvent(String eventType, int x, int y, int deltaX, int deltaY, boolean consumed);
	boolean canScroll(int x, int y, int deltaX, int deltaY);
}
