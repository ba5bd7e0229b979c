package au.com.nordario.digital.virginaust.content.overlays;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.folioview.model.ContentViewModel;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.folioview.model.VideoOverlayViewModel;
import au.com.nordario.digital.virginaust.utils.DpsActivity;

import javax.inject.Inject;

/**
 * Plays the folio view model's full screen video from where the overlay was, and hands the
 * position back to the overlay when done.
 */
public class FullscreenVideoActivity extends DpsActivity {

	@Inject FolioViewModel _folioViewModel;

	private VideoOverlayViewModel _model;
	private CustomVideoView _videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_model = _folioViewModel.getFullscreenVideoOverlay();
		if (_model == null) {
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		_videoView = new CustomVideoView(this);
		root.addView(_videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		final FullscreenCustomVideoControls controls = new FullscreenCustomVideoControls(this, _videoView);
		root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				_model.setSeekTime(0, _videoView, ContentViewModel.DispatchChange.NO);
				finish();
			}
		});
		_videoView.setVideoURI(_model.model.uri);
		_videoView.seekTo(_model.getSeekTime());
		_videoView.start();
		controls.update();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_model != null && _videoView.isPlaying()) {
			_model.setSeekTime(_videoView.getCurrentPosition(), _videoView, ContentViewModel.DispatchChange.NO);
			_videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_model != null && isFinishing()) {
			// The overlay takes the video back, paused where it was left
			_folioViewModel.setFullscreenVideoOverlay(null);
			_model.setPlaying(false, this, ContentViewModel.DispatchChange.NO);
			_model.setSeekTime(_model.getSeekTime(), _videoView, ContentViewModel.DispatchChange.YES);
		}
	}
}
