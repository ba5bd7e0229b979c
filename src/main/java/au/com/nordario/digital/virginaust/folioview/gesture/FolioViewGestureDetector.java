package au.com.nordario.digital.virginaust.folioview.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader's central gesture detector. It receives the touches no view consumed (from the folio
 * activity) and those handed over by web content, and passes the gestures it recognises to the
 * {@link FolioViewGestureListener}.
 */
@Singleton
public class FolioViewGestureDetector
{
	private final FolioViewGestureListener _listener;
	private final GestureDetector _gestureDetector;
	private final ScaleGestureDetector _scaleDetector;
	private volatile boolean _pointerDown = false;

	@Inject
	public FolioViewGestureDetector(Context context, FolioViewGestureListener listener)
	{
		_listener = listener;
		_gestureDetector = new GestureDetector(context, listener);
		_gestureDetector.setOnDoubleTapListener(listener);
		_scaleDetector = new ScaleGestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		trackPointer(event);
		_scaleDetector.onTouchEvent(event);
		if (!_scaleDetector.isInProgress())
		{
			_gestureDetector.onTouchEvent(event);
		}

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_UP:
				_listener.onUp(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				_listener.onCancel();
				break;
		}
		return true;
	}

	/**
	 * Told of every touch on the reader, consumed by a view or not, so the detector knows whether
	 * a finger is down.
	 */
	public void trackPointer(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_pointerDown = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_pointerDown = false;
				break;
		}
	}

	/**
	 * @return true while a finger is down on the reader, so a gesture can still be taken over
	 */
	public boolean isDpsHandlingPointer()
	{
		return _pointerDown;
	}

	public boolean isScaling()
	{
		return _scaleDetector.isInProgress();
	}
}
