package au.com.nordario.digital.virginaust.content.overlays;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayStartTracker;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.content.overlays.binding.IOverlayActionTarget;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.foliomodel.ImageSequenceOverlay;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.RasterAsset;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * An image sequence: its images played as an animation, decoded one at a time into the same
 * bitmap. A tap plays or stops it.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, IOverlayActionTarget, ITrackableOverlay {

	@Inject BitmapFactory _bitmapFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject SignalFactory _signalFactory;
	@Inject OverlayBindingActionService _bindingService;

	private final Article _article;
	private final ImageSequenceOverlay _overlay;
	private final List<RasterAsset> _frames;
	private final OverlayStartTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect _drawRect = new Rect();

	// Touched on the ui thread only
	private Options _options;
	private int _frameIndex = 0;
	private boolean _playing = false;
	private boolean _loaded = false;
	private int _loopsPlayed = 0;

	private final Runnable _nextFrameRunnable = new Runnable() {
		@Override
		public void run() {
			int next = _frameIndex + 1;
			if (next >= _frames.size()) {
				_loopsPlayed++;
				if (_overlay.loopCount >= 0 && _loopsPlayed >= _overlay.loopCount) {
					stop();
					return;
				}
				next = 0;
			}
			showFrame(next);
			_threadUtils.postOnUiThread(this, frameDuration(), true);
		}
	};

	private final Runnable _autoStartRunnable = new Runnable() {
		@Override
		public void run() {
			play(true);
		}
	};

	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			if (activity == getContext()) {
				stop();
			}
		}
	};

	public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation,
			BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService) {
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;
		_frames = orientation == Orientation.PORTRAIT ? overlay.portraitAssets : overlay.landscapeAssets;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _tracker, _signalFactory) {
			@Override
			public void onInView() {
				super.onInView();
				load();
			}

			@Override
			public void onNear(int pageOffset, WindowLocation windowLocation) {
				super.onNear(pageOffset, windowLocation);
				load();
			}

			@Override
			public void onOutside() {
				super.onOutside();
				unload();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				unload();
			}

			@Override
			public void onFocus() {
				super.onFocus();
				if (_overlay.autoStart) {
					_threadUtils.postOnUiThread(_autoStartRunnable, _overlay.autoStartDelay, true);
				}
			}

			@Override
			public void onUnfocus() {
				_threadUtils.removeUiThreadRunnable(_autoStartRunnable);
				stop();
				super.onUnfocus();
			}
		};
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		_bindingService.registerOverlay(this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle();
			}
		});
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
	}

	private long frameDuration() {
		return 1000L / Math.max(1, _overlay.fps);
	}

	//region Frames
	private void load() {
		if (!_loaded && !_frames.isEmpty()) {
			_loaded = true;
			decodeFrame();
		}
	}

	private void unload() {
		stop();
		_loaded = false;
		if (_options != null && _options.inBitmap != null) {
			_options.inBitmap.recycle();
		}
		_options = null;
		invalidate();
	}

	/**
	 * Shows the frame with this index (decoded now when the frames are loaded).
	 */
	private void showFrame(int index) {
		_frameIndex = index;
		if (_loaded) {
			decodeFrame();
		}
	}

	private void decodeFrame() {
		_options = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycleDelegate.getLifecycleState(),
				_frames.get(_frameIndex), _options);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_options != null && _options.inBitmap != null && !_options.inBitmap.isRecycled()) {
			_drawRect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(_options.inBitmap, null, _drawRect, _paint);
		}
	}
	//endregion

	//region Playback
	private void play(boolean autoStarted) {
		if (!_playing && _frames.size() > 1) {
			_playing = true;
			_tracker.trackStart(autoStarted);
			_loopsPlayed = 0;
			if (_frameIndex == _frames.size() - 1) {
				showFrame(0);
			}
			_threadUtils.postOnUiThread(_nextFrameRunnable, frameDuration(), true);
		}
	}

	private void stop() {
		if (_playing) {
			_playing = false;
			_threadUtils.removeUiThreadRunnable(_nextFrameRunnable);
		}
	}

	private void toggle() {
		if (_playing) {
			stop();
		}
		else {
			play(false);
		}
	}

	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (action.type) {
					case PLAY:
						play(false);
						break;
					case PAUSE:
					case STOP:
						stop();
						break;
					case TOGGLE:
						toggle();
						break;
					default:
						break;
				}
				delegate.done();
			}
		});
	}
	//endregion

	@Override
	public OverlayTracker getTracker() {
		return _tracker;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || _frames.isEmpty()) {
			return 0;
		}
		RasterAsset frame = _frames.get(0);
		return frame.size == null ? 0 : frame.size.width * frame.size.height * 4;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}
}
