package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import au.com.nordario.digital.virginaust.R;

/**
 * Controls under a video: play/pause, and a button that switches screens (to full screen here).
 */
public class CustomVideoControls extends LinearLayout {

	private final CustomVideoView _videoView;
	private final Button _playButton;

	public CustomVideoControls(Context context, CustomVideoView videoView, int screenButtonLabel, final Runnable screenAction) {
		super(context);
		_videoView = videoView;
		setOrientation(HORIZONTAL);

		_playButton = new Button(context);
		_playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_videoView.isPlaying()) {
					_videoView.pause();
				}
				else {
					_videoView.start();
				}
				update();
			}
		});
		addView(_playButton);

		Button screenButton = new Button(context);
		screenButton.setText(screenButtonLabel);
		screenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				screenAction.run();
			}
		});
		addView(screenButton);
		update();
	}

	/**
	 * Shows the play or pause label to match the video.
	 */
	public void update() {
		_playButton.setText(_videoView.isPlaying() ? R.string.video_pause : R.string.video_play);
	}
}
