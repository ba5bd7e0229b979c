package au.com.nordario.digital.virginaust.content.overlays;

import android.animation.AnimatorSet;

/**
 * Makes the animator sets of the overlay animations (one instance, provided by the application
 * module).
 */
public class AnimatorSetFactory {

	public AnimatorSet createAnimatorSet() {
		return new AnimatorSet();
	}
}
