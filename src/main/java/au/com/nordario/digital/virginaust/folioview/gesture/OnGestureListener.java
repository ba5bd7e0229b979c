package au.com.nordario.digital.virginaust.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Objects implementing this interface will be notified about gesture detection events
 */
public interface OnGestureListener {
	
	/**
	 * Mutable integer pair, inherited from Point, used for scroll deltas. The copy constructor
	 * lets a listener change its own copy without altering the vector it was given.
	 */
	static class Vector2D extends Point {
		public Vector2D(int x, int y) {
			super(x, y);
		}
		
		public Vector2D(Vector2D other) {
			super(other.x, other.y);
		}
	}
	
	/**
	 * Result of canScroll for one listener. Both vectors start at zero, so a listener that fills
	 * only one of them leaves the other as no movement.
	 */
	static class ScrollDescriptor {
		/** Amount of scrolling consumed, didn't make it to actual scroll */
		public Vector2D consumed = new Vector2D(0,0);
		
		/** How much the component scrolled by (excluding what was consumed) */
		public Vector2D delta = new Vector2D(0,0);
	}

	/**
	 * Notified when a tap occurs with the down {@link android.view.MotionEvent}
	 * that triggered it. This will be triggered immediately for
	 * every down event. All other events should be preceded by this.
	 */
	boolean onDown(MotionEvent e);
	
	/**
	 * Setup for negotiated scrolling, asks listener whether she'd like to be scrolled or not
	 * @param scroll The deltas that are desired
	 * @return A descriptor of how much scrolling the listener will consume.  Return
	 * null if no scrolling is allowed.
	 */
	ScrollDescriptor canScroll(Vector2D scroll);
	
	/**
	 * After negotiated scrolling has occurred with others listeners in stack, gives final
	 * opportunity for listener to cut down on scroll requests (i.e, be unwilling to scroll in one direction)
	 */
	Vector2D allowScroll(Vector2D scroll);
	
	/**
	 * The listener should actually do the scrolling
	 * @param orig The final desired deltas
	 * @param scroll Final allowed deltas
	 * @param desc The descriptor with previous results returned.
	 * @return The result of this scroll. If null, then no part of this scroll was handled
	 */
	Vector2D doScroll(Vector2D orig, Vector2D scroll, ScrollDescriptor desc);
	
	/**
	 * The scroll operation has been completely cancelled.
	 */
	void onCancel();

	/**
	 * The user has lifted the finger. Interesting for touch screens but not trackballs.
	 */
	boolean onUp(MotionEvent e);
	
	/**
	 * Notified of a fling event when it occurs with the initial on down
	 * {@link android.view.MotionEvent} and the matching up
	 * {@link android.view.MotionEvent}.
	 *
	 * @param e1 The initial on down motion event that started the fling.
	 * @param e2 The move motion event that triggered the current onFling.
	 * @param velocityX the velocity of this fling measured in pixels per second along the x
	 *        axis
	 * @param velocityY the velocity of this fling measured in pixels per second along the y
	 *        axis
	 */
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);


	/**
	 * The user has continued the touch pressing long enough to expect that this
	 * is a long press, and will not perform a scroll. onLongPress will only be called when the user
	 * has held their finger down for a long time without triggering an scroll.
	 *
	 * @param e The motion event that occurred. Note the event triggering the
	 *          long-press will not be tracked.
	 */
	void onLongPress(MotionEvent e);
	
	/*
	 * The user has performed a down {@link android.view.MotionEvent} and not performed
	 * a move or up yet. This event is commonly used to provide visual
	 * feedback to the user to let them know that their action has been
	 * recognized i.e. highlight an element.
	 *
	 * @param e The motion event that occurred.
	 */
	void onShowPress(MotionEvent e);
	
	/**
	 * The user has lifted finger and hasn't performed a scroll. onSingleTapUp will only be called when the user
	 * has released their finger without scrolling and nothing else was interesting
	 */
	boolean onSingleTapUp(MotionEvent e);
	
	/**
	 * Default implementation that does nothing. It also implements OnDoubleTapListener, so one
	 * object can serve both detectors. Every boolean callback returns false, so no event counts as
	 * consumed unless a subclass overrides it.
	 */
	static class SimpleOnGestureListener implements OnGestureListener, GestureDetector.OnDoubleTapListener {
	    /**
	     * Notified when a double tap occurs.
	     *
	     * @param e The down motion event of the first tap of the double-tap.
	     * @return true if the event is consumed, else false
	     */
	    public boolean onDoubleTap(MotionEvent e) {
	        return false;
	    }
	    
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	return false;
	    }

	    /**
	     * Notified when an event within a double-tap gesture occurs, including
	     * the down, move, and up events.
	     *
	     * @param e The motion event that occurred during the double-tap gesture.
	     * @return true if the event is consumed, else false
	     */
	    public boolean onDoubleTapEvent(MotionEvent e) {
	    	return false;
	    }

	    /**
	     * Notified when a single-tap occurs.
	     * <p>
	     * Unlike {@link OnGestureListener#onSingleTapUp(MotionEvent)}, this
	     * will only be called after the detector is confident that the user's
	     * first tap is not followed by a second tap leading to a double-tap
	     * gesture.
	     *
	     * @param e The down motion event of the single-tap.
	     * @return true if the event is consumed, else false
	     */
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	return false;
	    }

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(Vector2D scroll) {
			// Null means this listener allows no scrolling at all.
			return null;
		}

		@Override
		public OnGestureListener.Vector2D allowScroll(Vector2D scroll) {
			// Returns the request unchanged, so by default no direction is cut down.
			return scroll;
		}

		@Override
		public void onCancel() {
		}

		// Empty methods for default Gesture Listener

		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}

		@Override
		public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D orig, OnGestureListener.Vector2D scroll, OnGestureListener.ScrollDescriptor desc) {
			// Null reports that no part of the scroll was handled by this listener.
			return null;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onUp(MotionEvent event) { return false; }
		@Override
		public void onShowPress(MotionEvent event) { }
		@Override
		public void onLongPress(MotionEvent event) { }	
	}
}
