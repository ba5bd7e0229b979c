package au.com.nordario.digital.virginaust.content.overlays;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.IPlayableContent;
import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.content.delegates.IPlayable;
import au.com.nordario.digital.virginaust.content.overlays.binding.IOverlayActionTarget;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.foliomodel.AudioOverlay;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.MediaUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

/**
 * An audio overlay: a button drawn with its up image while silent and its down image while its
 * sound plays in {@link BackgroundAudioService}. A tap plays or stops the sound.
 */
public class AudioOverlayView extends ImageView implements IOverlayView, IOverlayActionTarget, IPlayableContent,
		ITrackableOverlay, View.OnClickListener {

	private final Article _article;
	private final AudioOverlay _overlay;
	private final BackgroundExecutor _executor;
	private final ThreadUtils _threadUtils;
	private final MediaUtils _mediaUtils;
	private final MediaPlaybackManager _mediaPlaybackManager;
	private final BitmapFactory _bitmapFactory;
	private final OverlayTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;

	// Touched on the ui thread only
	private boolean _playing = false;
	private boolean _loadWanted = false;
	private RefCountedBitmap _upBitmap;
	private RefCountedBitmap _downBitmap;

	private final IPlayable _playDelegate = new IPlayable() {
		@Override
		public void play() {
			AudioOverlayView.this.play(false);
		}

		@Override
		public void pause() {
			stop();
		}

		@Override
		public boolean isPlaying() {
			return _playing;
		}
	};

	private final Runnable _autoStartRunnable = new Runnable() {
		@Override
		public void run() {
			play(true);
		}
	};

	/** The service stopped the sound (finished, or stopped from the notification). */
	private final BroadcastReceiver _stoppedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (_overlay.id.equals(intent.getStringExtra(BackgroundAudioService.EXTRA_OVERLAY_ID))) {
				onStopped();
			}
		}
	};

	private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			if (activity == getContext()) {
				stop();
			}
		}
	};

	public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation,
			OverlayBindingActionService bindingService, BackgroundExecutor executor,
			ActivityLifecycleService activityLifecycleService, ThreadUtils threadUtils, MediaUtils mediaUtils,
			MediaPlaybackManager mediaPlaybackManager, BitmapFactory bitmapFactory, BitmapUtils bitmapUtils,
			SignalFactory signalFactory) {
		super(context);
		_article = article;
		_overlay = overlay;
		_executor = executor;
		_threadUtils = threadUtils;
		_mediaUtils = mediaUtils;
		_mediaPlaybackManager = mediaPlaybackManager;
		_bitmapFactory = bitmapFactory;
		_tracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
		setScaleType(ScaleType.FIT_XY);

		// The sound may play on off screen: its stop is tracked when it stops, not by the delegate
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
			@Override
			public void onInView() {
				super.onInView();
				loadImages();
			}

			@Override
			public void onNear(int pageOffset, WindowLocation windowLocation) {
				super.onNear(pageOffset, windowLocation);
				loadImages();
			}

			@Override
			public void onOutside() {
				super.onOutside();
				unloadImages();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				unloadImages();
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
				// The sound carries on in the background; only a pending auto start is dropped
				_threadUtils.removeUiThreadRunnable(_autoStartRunnable);
				super.onUnfocus();
			}
		};
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
		bindingService.registerOverlay(this);
		setOnClickListener(this);
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
	}

	/**
	 * Plays the sound from the start. Must run on the ui thread.
	 */
	private void play(boolean autoStarted) {
		if (!_playing) {
			_playing = true;
			updateImage();
			getContext().startService(BackgroundAudioService.createPlayIntent(getContext(), _overlay.uri, _overlay.id,
					_mediaUtils.getTitle(_overlay.uri)));
			_mediaPlaybackManager.onPlaybackStarted(_playDelegate, _article.getFolio());
			_tracker.trackStart(autoStarted);
		}
	}

	/**
	 * Stops the sound. Must run on the ui thread.
	 */
	private void stop() {
		if (_playing) {
			getContext().startService(BackgroundAudioService.createStopIntent(getContext()));
			onStopped();
		}
	}

	private void onStopped() {
		if (_playing) {
			_playing = false;
			updateImage();
			_mediaPlaybackManager.onPlaybackStopped(_playDelegate);
			_tracker.trackStop();
		}
	}

	@Override
	public void onClick(View view) {
		if (_playing) {
			stop();
		}
		else {
			play(false);
		}
	}

	//region Button images
	private void loadImages() {
		if (_loadWanted) {
			return;
		}
		_loadWanted = true;
		final Uri upUri = _overlay.upStateAssetUri;
		final Uri downUri = _overlay.downStateAssetUri;
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				final RefCountedBitmap up = upUri == null ? null : _bitmapFactory.decodeFile(upUri.getPath());
				final RefCountedBitmap down = downUri == null ? null : _bitmapFactory.decodeFile(downUri.getPath());
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (_loadWanted) {
							release(_upBitmap);
							release(_downBitmap);
							_upBitmap = up;
							_downBitmap = down;
							updateImage();
						}
						else {
							release(up);
							release(down);
						}
					}
				});
			}
		});
	}

	private void unloadImages() {
		_loadWanted = false;
		setImageBitmap(null);
		release(_upBitmap);
		release(_downBitmap);
		_upBitmap = null;
		_downBitmap = null;
	}

	private static void release(RefCountedBitmap bitmap) {
		if (bitmap != null) {
			bitmap.release();
		}
	}

	private void updateImage() {
		RefCountedBitmap bitmap = _playing ? _downBitmap : _upBitmap;
		setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
	}
	//endregion

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(BackgroundAudioService.ACTION_STOPPED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(_stoppedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			getContext().registerReceiver(_stoppedReceiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(_stoppedReceiver);
		super.onDetachedFromWindow();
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
						onClick(AudioOverlayView.this);
						break;
					default:
						break;
				}
				delegate.done();
			}
		});
	}

	@Override
	public IPlayable getPlayDelegate() {
		return _playDelegate;
	}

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
		if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE) {
			return 0;
		}
		// The button images are drawn at the overlay's size
		return getWidth() * getHeight() * 4 * ((_overlay.upStateAssetUri != null ? 1 : 0) + (_overlay.downStateAssetUri != null ? 1 : 0));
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
