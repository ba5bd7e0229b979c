package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;
import android.widget.VideoView;

/**
 * A video view that tells its listener when playback starts and pauses.
 */
public class CustomVideoView extends VideoView {

	public interface PlaybackListener {
		void onPlaybackStarted(CustomVideoView videoView);

		void onPlaybackPaused(CustomVideoView videoView);
	}

	private PlaybackListener _playbackListener;

	public CustomVideoView(Context context) {
		super(context);
	}

	public void setPlaybackListener(PlaybackListener playbackListener) {
		_playbackListener = playbackListener;
	}

	@Override
	public void start() {
		super.start();
		if (_playbackListener != null) {
			_playbackListener.onPlaybackStarted(this);
		}
	}

	@Override
	public void pause() {
		boolean wasPlaying = isPlaying();
		super.pause();
		if (wasPlaying && _playbackListener != null) {
			_playbackListener.onPlaybackPaused(this);
		}
	}
}
