package au.com.nordario.digital.virginaust.content.overlays;

import android.app.Activity;

import au.com.nordario.digital.virginaust.R;

/**
 * Controls of the full screen video: play/pause, and Done to go back to the article.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {

	public FullscreenCustomVideoControls(final Activity activity, CustomVideoView videoView) {
		super(activity, videoView, R.string.video_done, new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
