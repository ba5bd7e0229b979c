package au.com.nordario.digital.virginaust.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.folioview.gesture.OnGestureListener;
import au.com.nordario.digital.virginaust.utils.factories.ScrollerFactory;

import javax.inject.Inject;

/**
 * Scrolls and scales its one content view in two dimensions, driven by the reader's central
 * gesture listener. The content is a grid of pages; with page snapping a gesture ends on a whole
 * page. Scaling scales the content about its top-left corner.
 */
public class ScrollView2D extends ViewGroup implements OnGestureListener, GestureDetector.OnDoubleTapListener,
		ScaleGestureDetector.OnScaleGestureListener
{
	public enum SnappingType
	{
		/** Scrolling stops anywhere */
		NONE,
		/** Scrolling ends on a whole page */
		PAGE
	}

	/**
	 * Tap callbacks for the content; override the ones needed.
	 */
	public static class ScrollView2DGestureListener extends OnGestureListener.SimpleOnGestureListener
	{
	}

	/**
	 * Told when the content moves or is scaled, and when it has come to rest.
	 */
	public interface OnScrollListener
	{
		void onScrollChanged(ScrollView2D view);

		void onScrollSettled(ScrollView2D view);
	}

	private static final float MIN_FLING_VELOCITY = 400f;
	private static final int SNAP_DURATION = 300;

	@Inject ScrollerFactory _scrollerFactory;

	private final OverScroller _scroller;
	private SnappingType _snappingType = SnappingType.NONE;
	private int _pageWidth = 0;
	private int _pageHeight = 0;
	private float _pagesX = 1f;
	private float _pagesY = 1f;

	private boolean _scrollingEnabled = true;
	private boolean _scalingEnabled = false;
	private boolean _doubletapEnabled = true;
	private float _minScale = 1f;
	private float _maxScale = 1f;
	private float _defaultScale = 1f;
	private float _scale = 1f;

	private boolean _animating = false;
	private boolean _moved = false;
	private int _gestureStartPageX = 0;
	private int _gestureStartPageY = 0;

	private ScrollView2DGestureListener _gestureListener = null;
	private OnScrollListener _scrollListener = null;

	private final Runnable _animationStep = new Runnable()
	{
		@Override
		public void run()
		{
			if (_scroller.computeScrollOffset())
			{
				scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
				postOnAnimation(this);
			}
			else if (_animating)
			{
				_animating = false;
				settle();
			}
		}
	};

	public ScrollView2D(Context context)
	{
		this(context, null);
	}

	public ScrollView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_scroller = _scrollerFactory.createOverScroller(context);
	}

	/**
	 * Sets the size of the content as a number of pages across and down. A page size of 0 stands for
	 * this view's own size.
	 */
	public void setDimensionsOfScrollableContent(SnappingType snappingType, int pageWidth, float pagesX, int pageHeight, float pagesY)
	{
		_snappingType = snappingType;
		_pageWidth = pageWidth;
		_pagesX = pagesX;
		_pageHeight = pageHeight;
		_pagesY = pagesY;
		requestLayout();
	}

	public void setGestureListener(ScrollView2DGestureListener listener)
	{
		_gestureListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener)
	{
		_scrollListener = listener;
	}

	public View getContentView()
	{
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	public void setScrollingEnabled(boolean enabled)
	{
		_scrollingEnabled = enabled;
	}

	public void setScalingEnabled(boolean enabled)
	{
		_scalingEnabled = enabled;
	}

	public void setDoubletapEnabled(boolean enabled)
	{
		_doubletapEnabled = enabled;
	}

	/**
	 * @param applyDefault true to scale to the default scale now
	 */
	public void setScalingLimits(float minScale, float maxScale, float defaultScale, boolean applyDefault)
	{
		_minScale = minScale;
		_maxScale = maxScale;
		_defaultScale = defaultScale;
		if (applyDefault)
		{
			setScale(defaultScale);
		}
	}

	public void setScaleToDefault()
	{
		setScale(_defaultScale);
	}

	public float getScale()
	{
		return _scale;
	}

	public int getPageWidth()
	{
		return _pageWidth > 0 ? _pageWidth : getWidth();
	}

	public int getPageHeight()
	{
		return _pageHeight > 0 ? _pageHeight : getHeight();
	}

	public int getCurrentPageX()
	{
		final int pageWidth = Math.round(getPageWidth() * _scale);
		return pageWidth > 0 ? Math.round((float) getScrollX() / pageWidth) : 0;
	}

	public int getCurrentPageY()
	{
		final int pageHeight = Math.round(getPageHeight() * _scale);
		return pageHeight > 0 ? Math.round((float) getScrollY() / pageHeight) : 0;
	}

	/**
	 * Stops any scroll animation where it is.
	 */
	public void finishAnimation()
	{
		if (!_scroller.isFinished())
		{
			_scroller.abortAnimation();
		}
		removeCallbacks(_animationStep);
		_animating = false;
	}

	/**
	 * Scrolls to a position of the scaled content, kept within the content.
	 */
	public void scrollToScaledPosition(int x, int y)
	{
		finishAnimation();
		scrollTo(clampX(x), clampY(y));
	}

	/**
	 * Scrolls to the top-left of a page, animated or at once; either way the scroll listener is
	 * told when it settles.
	 */
	public void scrollToPage(int pageX, int pageY, boolean animate)
	{
		final int x = clampX(Math.round(pageX * getPageWidth() * _scale));
		final int y = clampY(Math.round(pageY * getPageHeight() * _scale));
		if (animate)
		{
			animateTo(x, y);
		}
		else
		{
			finishAnimation();
			scrollTo(x, y);
			settle();
		}
	}

	private int getContentWidth()
	{
		final View content = getContentView();
		final int width = _pagesX > 0 && getPageWidth() > 0 ? Math.round(getPageWidth() * _pagesX) : content != null ? content.getWidth() : 0;
		return Math.round(width * _scale);
	}

	private int getContentHeight()
	{
		final View content = getContentView();
		final int height = _pagesY > 0 && getPageHeight() > 0 ? Math.round(getPageHeight() * _pagesY) : content != null ? content.getHeight() : 0;
		return Math.round(height * _scale);
	}

	private int clampX(int x)
	{
		return Math.max(0, Math.min(x, getContentWidth() - getWidth()));
	}

	private int clampY(int y)
	{
		return Math.max(0, Math.min(y, getContentHeight() - getHeight()));
	}

	private void setScale(float scale)
	{
		_scale = Math.max(_minScale, Math.min(_maxScale, scale));
		final View content = getContentView();
		if (content != null)
		{
			content.setPivotX(0);
			content.setPivotY(0);
			content.setScaleX(_scale);
			content.setScaleY(_scale);
		}
		scrollTo(clampX(getScrollX()), clampY(getScrollY()));
	}

	private void animateTo(int x, int y)
	{
		finishAnimation();
		_scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), SNAP_DURATION);
		_animating = true;
		postOnAnimation(_animationStep);
	}

	/**
	 * Pages snap only at the default scale; scaled content pans freely.
	 */
	private boolean isPaging()
	{
		return _snappingType == SnappingType.PAGE && _scale == _defaultScale;
	}

	/**
	 * Ends a gesture: when paging, on the nearest page.
	 */
	private void snap()
	{
		if (isPaging())
		{
			final int x = clampX(Math.round(getCurrentPageX() * getPageWidth() * _scale));
			final int y = clampY(Math.round(getCurrentPageY() * getPageHeight() * _scale));
			if (x != getScrollX() || y != getScrollY())
			{
				animateTo(x, y);
				return;
			}
		}
		settle();
	}

	private void settle()
	{
		if (_scrollListener != null)
		{
			_scrollListener.onScrollSettled(this);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (_scrollListener != null)
		{
			_scrollListener.onScrollChanged(this);
		}
	}

	//region Layout
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

		for (int i = 0; i < getChildCount(); i++)
		{
			final View child = getChildAt(i);
			final ViewGroup.LayoutParams params = child.getLayoutParams();
			final int childWidth = params != null && params.width > 0 ? params.width
					: _pageWidth > 0 ? Math.round(_pageWidth * _pagesX) : Math.round(width * _pagesX);
			final int childHeight = params != null && params.height > 0 ? params.height
					: _pageHeight > 0 ? Math.round(_pageHeight * _pagesY) : Math.round(height * _pagesY);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			final View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}
	//endregion

	//region OnGestureListener
	@Override
	public boolean onDown(MotionEvent e)
	{
		finishAnimation();
		_moved = false;
		_gestureStartPageX = getCurrentPageX();
		_gestureStartPageY = getCurrentPageY();
		return false;
	}

	@Override
	public ScrollDescriptor canScroll(Vector2D scroll)
	{
		if (!_scrollingEnabled)
		{
			return null;
		}
		final ScrollDescriptor descriptor = new ScrollDescriptor();
		descriptor.delta.x = clampX(getScrollX() + scroll.x) - getScrollX();
		descriptor.delta.y = clampY(getScrollY() + scroll.y) - getScrollY();
		return descriptor;
	}

	@Override
	public Vector2D allowScroll(Vector2D scroll)
	{
		return scroll;
	}

	@Override
	public Vector2D doScroll(Vector2D orig, Vector2D scroll, ScrollDescriptor desc)
	{
		if (scroll.x == 0 && scroll.y == 0)
		{
			return null;
		}
		_moved = true;
		scrollBy(scroll.x, scroll.y);
		return scroll;
	}

	@Override
	public void onCancel()
	{
		if (_moved && !_animating)
		{
			snap();
		}
	}

	@Override
	public boolean onUp(MotionEvent e)
	{
		if (_moved && !_animating)
		{
			snap();
		}
		return false;
	}

	/**
	 * With page snapping, a fling moves one page from the page the gesture started on; otherwise
	 * the content flies on. A fling this view can't follow is left to the views around it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (!_scrollingEnabled)
		{
			return false;
		}
		final boolean horizontal = Math.abs(velocityX) >= Math.abs(velocityY);
		final float velocity = horizontal ? velocityX : velocityY;
		if (Math.abs(velocity) < MIN_FLING_VELOCITY)
		{
			return false;
		}

		if (isPaging())
		{
			// A fling to the left (negative velocity) goes to the next page
			final int step = velocity < 0 ? 1 : -1;
			final int pageX = horizontal ? _gestureStartPageX + step : getCurrentPageX();
			final int pageY = horizontal ? getCurrentPageY() : _gestureStartPageY + step;
			final int x = clampX(Math.round(pageX * getPageWidth() * _scale));
			final int y = clampY(Math.round(pageY * getPageHeight() * _scale));
			final boolean canMove = horizontal ? x != Math.round(_gestureStartPageX * getPageWidth() * _scale)
					: y != Math.round(_gestureStartPageY * getPageHeight() * _scale);
			if (!canMove)
			{
				return false;
			}
			animateTo(x, y);
		}
		else
		{
			final int maxX = Math.max(0, getContentWidth() - getWidth());
			final int maxY = Math.max(0, getContentHeight() - getHeight());
			final boolean canMove = horizontal ? (velocityX < 0 ? getScrollX() < maxX : getScrollX() > 0)
					: (velocityY < 0 ? getScrollY() < maxY : getScrollY() > 0);
			if (!canMove)
			{
				return false;
			}
			finishAnimation();
			_scroller.fling(getScrollX(), getScrollY(), -Math.round(velocityX), -Math.round(velocityY), 0, maxX, 0, maxY);
			_animating = true;
			postOnAnimation(_animationStep);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
	}

	/**
	 * With double tap enabled it toggles between the default and the largest scale, about the tap.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		if (_doubletapEnabled && _scalingEnabled)
		{
			scaleAbout(e.getRawX(), e.getRawY(), _scale > _defaultScale ? _defaultScale : _maxScale);
			snap();
			return true;
		}
		return _gestureListener != null && _gestureListener.onDoubleTap(e);
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}
	//endregion

	//region Scaling
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return _scalingEnabled;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		scaleAbout(detector.getFocusX(), detector.getFocusY(), _scale * detector.getScaleFactor());
		return true;
	}

	/**
	 * Scales keeping the content point at the screen position (x, y) where it is.
	 */
	private void scaleAbout(float x, float y, float scale)
	{
		final int[] location = new int[2];
		getLocationOnScreen(location);
		final float focusX = x - location[0];
		final float focusY = y - location[1];
		final float contentX = (getScrollX() + focusX) / _scale;
		final float contentY = (getScrollY() + focusY) / _scale;

		setScale(scale);
		scrollTo(clampX(Math.round(contentX * _scale - focusX)), clampY(Math.round(contentY * _scale - focusY)));
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		snap();
	}
	//endregion
}
