package au.com.nordario.digital.virginaust.content.overlays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.analytics.overlays.VideoOverlayTracker;
import au.com.nordario.digital.virginaust.content.IPlayableContent;
import au.com.nordario.digital.virginaust.content.MediaPlaybackManager;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.content.delegates.IPlayable;
import au.com.nordario.digital.virginaust.content.overlays.binding.IOverlayActionTarget;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.VideoOverlay;
import au.com.nordario.digital.virginaust.folioview.model.ContentViewModel;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.folioview.model.VideoOverlayViewModel;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * A video overlay: plays its video in place (or full screen), keeping the position in the
 * overlay's view model (or full screen from its controls), telling the video tracker and letting one media play at a time. A tap
 * plays or pauses it.
 */
public class VideoOverlayView extends FrameLayout implements IOverlayView, IOverlayActionTarget, IPlayableContent,
		ITrackableOverlay, CustomVideoView.PlaybackListener {

	@Inject MediaPlaybackManager _mediaPlaybackManager;
	@Inject FolioViewModel _folioViewModel;
	@Inject ThreadUtils _threadUtils;

	private final Article _article;
	private final VideoOverlay _overlay;
	private final VideoOverlayViewModel _viewModel;
	private final VideoOverlayTracker _tracker;
	private final CustomVideoView _videoView;
	private final CustomVideoControls _controls;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private boolean _autoStarted = false;
	private boolean _paused = false;

	private final IPlayable _playDelegate = new IPlayable() {
		@Override
		public void play() {
			VideoOverlayView.this.play(false);
		}

		@Override
		public void pause() {
			_videoView.pause();
		}

		@Override
		public boolean isPlaying() {
			return _videoView.isPlaying();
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
				_videoView.pause();
			}
		}
	};

	/** The full screen player hands the position back: carry on from there. */
	private final Signal.Handler<CustomVideoView> _seekTimeChangedHandler = new Signal.Handler<CustomVideoView>() {
		@Override
		public void onDispatch(CustomVideoView sender) {
			if (sender != _videoView) {
				_videoView.seekTo(_viewModel.getSeekTime());
			}
		}
	};

	public VideoOverlayView(Context context, Article article, VideoOverlayViewModel viewModel, Orientation orientation,
			OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService,
			SignalFactory signalFactory) {
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_viewModel = viewModel;
		_overlay = viewModel.model;
		_tracker = viewModel.getTracker();

		_videoView = new CustomVideoView(context);
		_videoView.setPlaybackListener(this);
		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				onPlaybackCompleted();
			}
		});
		_videoView.setVideoURI(_overlay.uri);
		addView(_videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		if (_overlay.showControls) {
			_controls = new CustomVideoControls(context, _videoView, R.string.video_fullscreen, new Runnable() {
				@Override
				public void run() {
					showFullscreen();
				}
			});
			addView(_controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		else {
			_controls = null;
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle();
			}
		});

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _tracker, signalFactory) {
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
				_videoView.pause();
				super.onUnfocus();
			}
		};
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		_viewModel.getSeekTimeChangedSignal().add(_seekTimeChangedHandler);
		bindingService.registerOverlay(this);
		if (_overlay.contentDescriptionForAutomation != null) {
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}
	}

	/**
	 * Plays the video from the position kept in the view model. Must run on the ui thread.
	 */
	private void play(boolean autoStarted) {
		if (!_videoView.isPlaying()) {
			_autoStarted = autoStarted;
			_videoView.seekTo(_viewModel.getSeekTime());
			_videoView.start();
		}
	}

	private void toggle() {
		if (_videoView.isPlaying()) {
			_videoView.pause();
		}
		else {
			play(false);
		}
	}

	private void showFullscreen() {
		_videoView.pause();
		_folioViewModel.setFullscreenVideoOverlay(_viewModel);
		Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
		if (!(getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
	}

	@Override
	public void onPlaybackStarted(CustomVideoView videoView) {
		_mediaPlaybackManager.onPlaybackStarted(_playDelegate, _article.getFolio());
		_viewModel.setPlaying(true, this, ContentViewModel.DispatchChange.NO);
		if (_paused) {
			_tracker.trackVideoResume(videoView.getCurrentPosition());
		}
		else {
			_tracker.trackStart(_autoStarted);
			_tracker.trackVideoStart(videoView.getCurrentPosition(), videoView.getDuration());
		}
		_paused = false;
		updateControls();
	}

	@Override
	public void onPlaybackPaused(CustomVideoView videoView) {
		_mediaPlaybackManager.onPlaybackStopped(_playDelegate);
		_viewModel.setSeekTime(videoView.getCurrentPosition(), videoView, ContentViewModel.DispatchChange.NO);
		_viewModel.setPlaying(false, this, ContentViewModel.DispatchChange.NO);
		_tracker.trackVideoPause(videoView.getCurrentPosition());
		_paused = true;
		updateControls();
	}

	private void onPlaybackCompleted() {
		_mediaPlaybackManager.onPlaybackStopped(_playDelegate);
		_viewModel.setFinishedSeekTime(_videoView.getDuration());
		_viewModel.reset();
		_tracker.trackVideoStop(_videoView.getDuration());
		_tracker.trackStop();
		_paused = false;
		updateControls();
	}

	private void updateControls() {
		if (_controls != null) {
			_controls.update();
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
						_videoView.pause();
						break;
					case STOP:
						_videoView.pause();
						_viewModel.setSeekTime(0, _videoView, ContentViewModel.DispatchChange.NO);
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
		// A video surface can't be drawn into a layer
		return false;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		// The decoder's buffers are not held by the app
		return 0;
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
