package au.com.nordario.digital.virginaust.content.overlays;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayStartTracker;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.content.overlays.binding.IOverlayActionTarget;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.foliomodel.MultiStateOverlay;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A multi-state overlay (slideshow): shows one of its states at a time. Actions bound to other
 * overlays switch the state or play the states one after another.
 */
public class MultiStateOverlayView extends FrameLayout implements IOverlayView, IOverlayActionTarget, ITrackableOverlay {

	/**
	 * Creates the task that plays the slideshow: each run shows the next state and schedules the
	 * next run, until the overlay's loops are done.
	 */
	public static class PlaySlideshowTaskFactory {

		public Runnable createTask(final MultiStateOverlayView view) {
			return new Runnable() {
				private int _loopsPlayed = 0;

				@Override
				public void run() {
					int next = view._currentIndex + 1;
					if (next >= view._stateViews.size()) {
						_loopsPlayed++;
						if (view._overlay.loopCount >= 0 && _loopsPlayed >= view._overlay.loopCount) {
							view.pause();
							return;
						}
						next = 0;
					}
					view.showState(next);
					view._threadUtils.postOnUiThread(this, view._overlay.slideDuration, true);
				}
			};
		}
	}

	@Inject SlideshowAnimator _slideshowAnimator;

	private final Article _article;
	private final MultiStateOverlay _overlay;
	private final ThreadUtils _threadUtils;
	private final PlaySlideshowTaskFactory _playSlideshowTaskFactory;
	private final OverlayStartTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final List<StateView> _stateViews = new ArrayList<StateView>();
	private int _currentIndex;
	private Runnable _playTask = null;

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
				pause();
			}
		}
	};

	public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context,
			Orientation orientation, OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService,
			PlaySlideshowTaskFactory playSlideshowTaskFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
			OverlayBindingActionService bindingService) {
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;
		_threadUtils = threadUtils;
		_playSlideshowTaskFactory = playSlideshowTaskFactory;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.SLIDESHOW);

		for (MultiStateOverlay.State state : overlay.states) {
			StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
			stateView.setVisibility(View.INVISIBLE);
			addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_stateViews.add(stateView);
		}
		_currentIndex = Math.max(0, Math.min(overlay.initialStateIndex, _stateViews.size() - 1));
		if (!_stateViews.isEmpty()) {
			_stateViews.get(_currentIndex).setVisibility(View.VISIBLE);
		}

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _tracker, signalFactory, _stateViews) {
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
				pause();
				super.onUnfocus();
			}
		};
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		bindingService.registerOverlay(this);
		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
	}

	/**
	 * Shows the state with this index. Must run on the ui thread.
	 */
	void showState(int index) {
		if (index < 0 || index >= _stateViews.size() || index == _currentIndex) {
			return;
		}
		View from = _stateViews.get(_currentIndex);
		_currentIndex = index;
		_slideshowAnimator.switchViews(from, _stateViews.get(index), _overlay.crossfadeDuration);
	}

	/**
	 * Plays the states one after another, every slideDuration milliseconds. Must run on the ui thread.
	 */
	void play(boolean autoStarted) {
		if (_playTask == null && _stateViews.size() > 1 && _overlay.slideDuration > 0) {
			_tracker.trackStart(autoStarted);
			_playTask = _playSlideshowTaskFactory.createTask(this);
			_threadUtils.postOnUiThread(_playTask, _overlay.slideDuration, true);
		}
	}

	/**
	 * Stops playing the states. Must run on the ui thread.
	 */
	void pause() {
		if (_playTask != null) {
			_threadUtils.removeUiThreadRunnable(_playTask);
			_playTask = null;
		}
	}

	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int count = _stateViews.size();
				switch (action.type) {
					case NEXT_STATE:
						_tracker.trackStart(false);
						showState(count == 0 ? 0 : (_currentIndex + 1) % count);
						break;
					case PREVIOUS_STATE:
						_tracker.trackStart(false);
						showState(count == 0 ? 0 : (_currentIndex + count - 1) % count);
						break;
					case GOTO_STATE:
						_tracker.trackStart(false);
						showState(action.stateIndex);
						break;
					case PLAY:
						play(false);
						break;
					case PAUSE:
					case STOP:
						pause();
						break;
					case TOGGLE:
						if (_playTask == null) {
							play(false);
						}
						else {
							pause();
						}
						break;
				}
				delegate.done();
			}
		});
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
		int estimate = 0;
		for (StateView stateView : _stateViews) {
			estimate += stateView.getMemoryEstimate(lifecycleState);
		}
		return estimate;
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
