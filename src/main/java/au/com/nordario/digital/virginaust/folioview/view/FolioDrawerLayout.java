package au.com.nordario.digital.virginaust.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureDetector;

/**
 * The folio view: its first child is the content, its second the drawer, which slides in from the
 * left edge. While the drawer is open a touch on the content closes it.
 */
public class FolioDrawerLayout extends FrameLayout
{
	/** Drawer states: 0 idle, 1 dragged, 2 settling */
	public static final int STATE_IDLE = 0;
	public static final int STATE_SETTLING = 2;

	private static final int ANIMATION_DURATION = 250;

	/**
	 * Told when the drawer starts to open and when its state changes to one of the STATE values.
	 */
	public interface DpsDrawerListener
	{
		void onDrawerOpening(int drawerGravity);

		void onDrawerStateChanged(int newState);
	}

	private DpsDrawerListener _drawerListener = null;
	private FolioViewGestureDetector _gestureDetector = null;
	private boolean _open = false;
	private boolean _closingByTouch = false;

	public FolioDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDrawerListener(DpsDrawerListener listener)
	{
		_drawerListener = listener;
	}

	/**
	 * The central detector is told of every touch on the folio view.
	 */
	public void setGestureDetector(FolioViewGestureDetector gestureDetector)
	{
		_gestureDetector = gestureDetector;
	}

	private View getDrawer()
	{
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		final View drawer = getDrawer();
		if (drawer != null && !_open && drawer.getVisibility() != View.VISIBLE)
		{
			drawer.setTranslationX(-drawer.getWidth());
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		final View drawer = getDrawer();
		if (drawer != null)
		{
			drawer.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isDrawerOpen(int gravity)
	{
		return gravity == Gravity.LEFT && _open;
	}

	public boolean isDrawerVisible(int gravity)
	{
		final View drawer = getDrawer();
		return gravity == Gravity.LEFT && drawer != null && drawer.getVisibility() == View.VISIBLE;
	}

	public void openDrawer(int gravity)
	{
		final View drawer = getDrawer();
		if (gravity != Gravity.LEFT || drawer == null || _open)
		{
			return;
		}
		_open = true;
		if (_drawerListener != null)
		{
			_drawerListener.onDrawerOpening(gravity);
		}
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
		slide(drawer, 0f, false);
	}

	public void closeDrawer(int gravity)
	{
		final View drawer = getDrawer();
		if (gravity != Gravity.LEFT || drawer == null || !_open)
		{
			return;
		}
		_open = false;
		slide(drawer, -drawer.getWidth(), true);
	}

	public void closeDrawers()
	{
		closeDrawer(Gravity.LEFT);
	}

	private void slide(final View drawer, float translationX, final boolean hideAtEnd)
	{
		if (_drawerListener != null)
		{
			_drawerListener.onDrawerStateChanged(STATE_SETTLING);
		}
		drawer.animate().cancel();
		drawer.animate().translationX(translationX).setDuration(ANIMATION_DURATION).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				if (hideAtEnd && !_open)
				{
					drawer.setVisibility(View.INVISIBLE);
				}
				if (_drawerListener != null)
				{
					_drawerListener.onDrawerStateChanged(STATE_IDLE);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (_gestureDetector != null)
		{
			_gestureDetector.trackPointer(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			final View drawer = getDrawer();
			_closingByTouch = _open && drawer != null && event.getX() > drawer.getRight();
		}
		return _closingByTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (_closingByTouch)
		{
			if (event.getActionMasked() == MotionEvent.ACTION_UP)
			{
				_closingByTouch = false;
				closeDrawers();
			}
			return true;
		}
		return false;
	}
}
