package au.com.nordario.digital.virginaust.content.overlays;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Plays the sound of an audio overlay, also while the reader is in the background, with a
 * notification that stops it. It broadcasts {@link #ACTION_STOPPED} whenever a sound stops.
 */
public class BackgroundAudioService extends Service {

	public static final String ACTION_PLAY = BackgroundAudioService.class.getName() + ".PLAY";
	public static final String ACTION_STOP = BackgroundAudioService.class.getName() + ".STOP";
	public static final String ACTION_STOPPED = BackgroundAudioService.class.getName() + ".STOPPED";
	public static final String EXTRA_URI = "uri";
	public static final String EXTRA_OVERLAY_ID = "overlayId";
	public static final String EXTRA_TITLE = "title";

	private static final int NOTIFICATION_ID = 0x0a0d10;

	@Inject OverlayFactory _overlayFactory;

	private MediaPlayer _mediaPlayer;
	private String _overlayId;

	/**
	 * @return the intent that plays the sound at uri for the overlay
	 */
	public static Intent createPlayIntent(Context context, Uri uri, String overlayId, String title) {
		return new Intent(context, BackgroundAudioService.class).setAction(ACTION_PLAY).putExtra(EXTRA_URI, uri)
				.putExtra(EXTRA_OVERLAY_ID, overlayId).putExtra(EXTRA_TITLE, title);
	}

	/**
	 * @return the intent that stops the sound
	 */
	public static Intent createStopIntent(Context context) {
		return new Intent(context, BackgroundAudioService.class).setAction(ACTION_STOP);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			play((Uri) intent.getParcelableExtra(EXTRA_URI), intent.getStringExtra(EXTRA_OVERLAY_ID),
					intent.getStringExtra(EXTRA_TITLE));
		}
		else {
			stop();
		}
		return START_NOT_STICKY;
	}

	private void play(Uri uri, String overlayId, String title) {
		releasePlayer();
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.prepare();
		}
		catch (IOException e) {
			DpsLog.e(DpsLogCategory.OVERLAYS, e, "Cannot play %s", uri);
			mediaPlayer.release();
			sendStopped(overlayId);
			stopSelf();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				stop();
			}
		});
		_mediaPlayer = mediaPlayer;
		_overlayId = overlayId;
		mediaPlayer.start();
		showNotification(title);
	}

	private void stop() {
		if (releasePlayer()) {
			stopSelf();
		}
	}

	private boolean releasePlayer() {
		if (_mediaPlayer == null) {
			return false;
		}
		_mediaPlayer.release();
		_mediaPlayer = null;
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		sendStopped(_overlayId);
		_overlayId = null;
		return true;
	}

	private void sendStopped(String overlayId) {
		sendBroadcast(new Intent(ACTION_STOPPED).setPackage(getPackageName()).putExtra(EXTRA_OVERLAY_ID, overlayId));
	}

	private void showNotification(String title) {
		RemoteViews views = _overlayFactory.getViewForAudioNotification();
		views.setTextViewText(R.id.notification_title, title);
		views.setOnClickPendingIntent(R.id.notification_stop,
				PendingIntent.getService(this, 0, createStopIntent(this), PendingIntent.FLAG_IMMUTABLE));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				_overlayFactory.getBuilderForAudioNotification(this).setSmallIcon(R.drawable.ic_launcher).setContent(views)
						.setTicker(title).setOngoing(true).getNotification());
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
