package au.com.nordario.digital.virginaust.folioview.gesture;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import au.com.nordario.digital.virginaust.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands the central detector's gestures to the {@link OnGestureListener}s under the touch: the
 * views under it that are listeners themselves, and those given one with
 * {@link #setGestureListener(View, OnGestureListener)}. The innermost listener goes first. Scrolls
 * are negotiated: each listener takes what it can of the scroll and passes the rest outwards. A
 * single tap no listener takes goes to the unhandled-tap listener.
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
		ScaleGestureDetector.OnScaleGestureListener
{
	private View _root = null;
	private GestureDetector.OnDoubleTapListener _unhandledListener = null;
	/** The listeners under the current gesture, innermost first */
	private List<OnGestureListener> _listeners = new ArrayList<OnGestureListener>();
	private ScaleGestureDetector.OnScaleGestureListener _scaleListener = null;

	@Inject
	public FolioViewGestureListener()
	{
	}

	/**
	 * Gives a view that is not a listener itself a listener for the gestures on it.
	 */
	public static void setGestureListener(View view, OnGestureListener listener)
	{
		view.setTag(R.id.gesture_listener, listener);
	}

	public void setRoot(View root)
	{
		_root = root;
	}

	public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener)
	{
		_unhandledListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		final List<OnGestureListener> listeners = new ArrayList<OnGestureListener>();
		if (_root != null)
		{
			final int[] location = new int[2];
			_root.getLocationOnScreen(location);
			collectListeners(_root, e.getRawX() - location[0], e.getRawY() - location[1], listeners);
		}
		_listeners = listeners;
		_scaleListener = null;

		boolean handled = false;
		for (OnGestureListener listener : _listeners)
		{
			handled |= listener.onDown(e);
		}
		return handled;
	}

	/**
	 * Walks down the topmost visible views containing the point (x, y), given in the view's own
	 * coordinates, adding their listeners innermost first.
	 */
	private void collectListeners(View view, float x, float y, List<OnGestureListener> listeners)
	{
		if (view instanceof ViewGroup)
		{
			final ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				final View child = group.getChildAt(i);
				final boolean visible = child.getVisibility() == View.VISIBLE
						|| (child instanceof VisibilityOverrider && ((VisibilityOverrider) child).actingVisible());
				if (!visible)
				{
					continue;
				}

				final float[] point = { x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop() };
				final Matrix matrix = child.getMatrix();
				if (!matrix.isIdentity())
				{
					final Matrix inverse = new Matrix();
					matrix.invert(inverse);
					inverse.mapPoints(point);
				}
				if (point[0] >= 0 && point[1] >= 0 && point[0] < child.getWidth() && point[1] < child.getHeight())
				{
					collectListeners(child, point[0], point[1], listeners);
					break;
				}
			}
		}

		if (view instanceof OnGestureListener)
		{
			listeners.add((OnGestureListener) view);
		}
		else if (view.getTag(R.id.gesture_listener) instanceof OnGestureListener)
		{
			listeners.add((OnGestureListener) view.getTag(R.id.gesture_listener));
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		final OnGestureListener.Vector2D remaining = new OnGestureListener.Vector2D(Math.round(distanceX), Math.round(distanceY));
		boolean handled = false;
		for (OnGestureListener listener : _listeners)
		{
			if (remaining.x == 0 && remaining.y == 0)
			{
				break;
			}
			final OnGestureListener.ScrollDescriptor descriptor = listener.canScroll(new OnGestureListener.Vector2D(remaining));
			if (descriptor == null)
			{
				continue;
			}
			final OnGestureListener.Vector2D allowed = listener.allowScroll(new OnGestureListener.Vector2D(descriptor.delta));
			final OnGestureListener.Vector2D done = listener.doScroll(new OnGestureListener.Vector2D(remaining), allowed, descriptor);
			if (done != null)
			{
				handled = true;
				remaining.x -= done.x + descriptor.consumed.x;
				remaining.y -= done.y + descriptor.consumed.y;
			}
		}
		return handled;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		for (OnGestureListener listener : _listeners)
		{
			if (listener.onFling(e1, e2, velocityX, velocityY))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The finger is lifted: every listener under the gesture is told.
	 */
	public void onUp(MotionEvent e)
	{
		for (OnGestureListener listener : _listeners)
		{
			listener.onUp(e);
		}
	}

	public void onCancel()
	{
		for (OnGestureListener listener : _listeners)
		{
			listener.onCancel();
		}
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		for (OnGestureListener listener : _listeners)
		{
			listener.onShowPress(e);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		for (OnGestureListener listener : _listeners)
		{
			if (listener.onSingleTapUp(e))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		for (OnGestureListener listener : _listeners)
		{
			listener.onLongPress(e);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		for (OnGestureListener listener : _listeners)
		{
			if (listener instanceof GestureDetector.OnDoubleTapListener
					&& ((GestureDetector.OnDoubleTapListener) listener).onSingleTapConfirmed(e))
			{
				return true;
			}
		}
		return _unhandledListener != null && _unhandledListener.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		for (OnGestureListener listener : _listeners)
		{
			if (listener instanceof GestureDetector.OnDoubleTapListener
					&& ((GestureDetector.OnDoubleTapListener) listener).onDoubleTap(e))
			{
				return true;
			}
		}
		return _unhandledListener != null && _unhandledListener.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		for (OnGestureListener listener : _listeners)
		{
			if (listener instanceof ScaleGestureDetector.OnScaleGestureListener
					&& ((ScaleGestureDetector.OnScaleGestureListener) listener).onScaleBegin(detector))
			{
				_scaleListener = (ScaleGestureDetector.OnScaleGestureListener) listener;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		return _scaleListener != null && _scaleListener.onScale(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		if (_scaleListener != null)
		{
			_scaleListener.onScaleEnd(detector);
			_scaleListener = null;
		}
	}
}
