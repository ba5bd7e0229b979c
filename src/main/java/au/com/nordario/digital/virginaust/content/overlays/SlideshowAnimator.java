package au.com.nordario.digital.virginaust.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import javax.inject.Inject;

/**
 * Switches the view on show in a slideshow, cutting or crossfading.
 */
public class SlideshowAnimator {

	private final AnimatorSetFactory _animatorSetFactory;
	private AnimatorSet _running;

	@Inject
	public SlideshowAnimator(AnimatorSetFactory animatorSetFactory) {
		_animatorSetFactory = animatorSetFactory;
	}

	/**
	 * Hides the view on show and shows the next one, fading one into the other over duration
	 * milliseconds (a cut when duration is 0). A switch still fading is finished first. Must run
	 * on the ui thread.
	 */
	public void switchViews(final View from, final View to, long duration) {
		if (_running != null) {
			_running.end();
			_running = null;
		}
		to.setVisibility(View.VISIBLE);
		if (from == null || from == to) {
			return;
		}
		if (duration <= 0) {
			from.setVisibility(View.INVISIBLE);
			return;
		}
		to.bringToFront();
		AnimatorSet animatorSet = _animatorSetFactory.createAnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(to, View.ALPHA, 0f, 1f), ObjectAnimator.ofFloat(from, View.ALPHA, 1f, 0f));
		animatorSet.setDuration(duration);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				from.setVisibility(View.INVISIBLE);
				from.setAlpha(1f);
			}
		});
		_running = animatorSet;
		animatorSet.start();
	}
}
