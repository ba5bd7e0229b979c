package au.com.nordario.digital.virginaust.webview;

import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureDetector;

import javax.inject.Inject;

/**
 * Decides whether a touch gesture reported from page JavaScript stays with the web view or is
 * handed to the central gesture detector.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

	@Inject
	FolioViewGestureDetector _centralGestureDetector;

	private final DpsAbstractWebView _webView;

	public JavascriptEventToViewerGesture(final DpsAbstractWebView webView) {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_webView = webView;
	}

	@Override
	public void onJSEvent(final String eventType, final int x, final int y, final int deltaX,
			final int deltaY, final boolean consumed) {
		if ("touchstart".equals(eventType)) {
			DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
			// The down flag is set only on API 15.
			if (Build.VERSION.SDK_INT == VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				_webView.setDownReturned(true);
			}
		}
		if ("touchmove".equals(eventType)) {
			DpsLog.d(DpsLogCategory.JS_BRIDGE,
					"Handling touchmove. consumed? %s", consumed);
			// The web view claims the gesture once it consumes a move or can scroll that way.
			if (consumed || canScroll(x, y, deltaX, deltaY)) {
				/*
				 * The webview has either consumed the touch or is able to
				 * scroll in the direction of the move
				 */
				DpsLog.d(DpsLogCategory.WEBVIEW,
						"Setting target to WEBVIEW based on touchmove event from JS.");
				_webView.setGestureTarget(GestureTarget.WEBVIEW);
			}

			// A handoff happens only while no owner is set. Because run() executes later, it
			// checks the detector again before taking the gesture.
			if (!consumed
					&& _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
				/*
				 * Move wasn't consumed and no touches have been consumed yet,
				 * so hand the gesture over to central on the UI thread.
				 */
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Retrieve the down event first
						final MotionEvent downEvent = _webView
								.retrieveLatestDownEventForConsumption();
						if (_centralGestureDetector.isDpsHandlingPointer()) {
							DpsLog.d(DpsLogCategory.JS_BRIDGE,
									"Sending move to central");
							_webView.setGestureTarget(GestureTarget.CENTRAL);
							/* Pass the down event through to DPS in raw coordinates */
							if (downEvent != null) {
								// Rewritten to screen coordinates, since the central detector does
								// not work in web-view-local positions.
								downEvent.setLocation(
										downEvent.getRawX(),
										downEvent.getRawY());
								DpsLog.d(
										DpsLogCategory.JS_BRIDGE,
										"Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
										downEvent.hashCode(),
										downEvent.getAction(), downEvent.getX(),
										downEvent.getY(), downEvent.getRawX(),
										downEvent.getRawY());
								_centralGestureDetector
										.onTouchEvent(downEvent);
								// The event is recycled once passed on and must not be touched
								// afterwards.
								downEvent.recycle();
							}
							/* Send a move at the latest position to DPS */
							final MotionEvent event = MotionEvent.obtain(0, 0,
									MotionEvent.ACTION_MOVE,
									_webView.getLatestX(),
									_webView.getLatestY(), 0);
							DpsLog.d(
									DpsLogCategory.JS_BRIDGE,
									"Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
									event.hashCode(), event.getAction(),
									event.getX(), event.getY(), event.getRawX(),
									event.getRawY());
							_centralGestureDetector.onTouchEvent(event);
							/*
							 * Cancel the sequence in the webview since central
							 * now owns the gesture.
							 */
							final MotionEvent cancelEvent = MotionEvent.obtain(event);
							cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
							_webView.consumeTouchEvent(cancelEvent);
							cancelEvent.recycle();
							event.recycle();
						} else {
							DpsLog.d(DpsLogCategory.JS_BRIDGE,
									"WAS going to send move to central, but am too late.");
						}
					}
				});
			}
		} else if ("touchend".equals(eventType)
				|| "touchcancel".equals(eventType)
				|| "touchleave".equals(eventType)) {
			// Need to make sure we send the touches after the event has been
			// handled
			DpsLog.d(DpsLogCategory.JS_BRIDGE,
					"Handling touchend so resetting. consumed? %s", consumed);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// upEvent holds the latest up event here. Central receives it as a cancel so
					// it drops any partial gesture.
					if (consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
						final MotionEvent upEvent = _webView
								.retrieveLatestUpEventForConsumption();
						/* Pass the up event through to DPS as a cancel */
						if (upEvent != null) {
							upEvent.setAction(MotionEvent.ACTION_CANCEL);
							DpsLog.d(
									DpsLogCategory.JS_BRIDGE,
									"Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
									upEvent.hashCode(),
									upEvent.getAction(), upEvent.getX(),
									upEvent.getY(), upEvent.getRawX(),
									upEvent.getRawY());
							_centralGestureDetector.onTouchEvent(upEvent);
							upEvent.recycle();
						}
					} else {
						// Posted again so it runs after main-thread work already queued. The down
						// is replayed before the up so central sees a complete tap.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Retrieve the down event first
								final MotionEvent downEvent = _webView.retrieveLatestDownEventForConsumption();
								if (downEvent != null) {
									_centralGestureDetector.onTouchEvent(downEvent);
									downEvent.recycle();
								}
								final MotionEvent upEvent = _webView.retrieveLatestUpEventForConsumption();
								if (upEvent != null) {
									_centralGestureDetector.onTouchEvent(upEvent);
									upEvent.recycle();
								}
							}
						});
					}
				}
			});

		}
	}


	/**
	 * Integer division. For deltaX=5, deltaY=3 the slope is 0, which counts as horizontal. For
	 * deltaX=-2, deltaY=5 it is 2, which counts as vertical. Only positive coordinates and deltas
	 * count.
	 */
	@Override
	public boolean canScroll(final int x, final int y, final int deltaX,
			final int deltaY) {
		final int slope;
		if (deltaX != 0) {
			slope = Math.abs(deltaY / deltaX);
		} else {
			// A move with no horizontal change is treated as vertical.
			slope = Integer.MAX_VALUE;
		}

		return (slope < 1 && _webView.isOffsetX() && x > 0 && deltaX > 0)
				|| (slope >= 1 && _webView.isOffsetY() && y > 0 && deltaY > 0);
	}

}
