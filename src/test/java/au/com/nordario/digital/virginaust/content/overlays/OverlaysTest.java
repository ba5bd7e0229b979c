package au.com.nordario.digital.virginaust.content.overlays;

import static au.com.nordario.digital.virginaust.ReaderFixture.find;
import static au.com.nordario.digital.virginaust.ReaderFixture.freeFolio;
import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.openReader;
import static au.com.nordario.digital.virginaust.ReaderFixture.sent;
import static au.com.nordario.digital.virginaust.ReaderFixture.views;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.analytics.TrackEventType;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayActionTasks;
import au.com.nordario.digital.virginaust.folioview.FolioActivity;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.OverlayActionGroup;
import au.com.nordario.digital.virginaust.foliomodel.SleepOverlayAction;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.PreferencesService;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The overlays of the free sample folio, in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void hyperlinkTakesTheReaderToItsArticle() throws Exception {
		FolioActivity reader = openReader();
		overlay(reader, ButtonOverlayView.class, "toPdf").performClick();
		final Folio folio = freeFolio();
		waitFor(() -> folio.getScrollPosition().getFocusIndex() == 1);
	}

	@Test
	public void buttonsRunTheirActionsOnTheSlideshowAndVideo() throws Exception {
		graph().get(PreferencesService.class).setBoolean(R.string.analytics_tracking_mode, true);
		FolioActivity reader = showMedia();
		final List<StateView> states = find(overlay(reader, MultiStateOverlayView.class, "show"), StateView.class);
		assertEquals(View.VISIBLE, states.get(0).getVisibility());

		// next: NEXT_STATE on the slideshow, which crossfades to its second state
		overlay(reader, ButtonOverlayView.class, "next").performClick();
		waitFor(() -> states.get(1).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.INVISIBLE, states.get(0).getVisibility());

		// replay: a sequence of back to the first state, a pause, then playing the video
		final VideoOverlayView clip = overlay(reader, VideoOverlayView.class, "clip");
		overlay(reader, ButtonOverlayView.class, "replay").performClick();
		waitFor(() -> clip.getPlayDelegate().isPlaying());
		assertEquals(View.VISIBLE, states.get(0).getVisibility());
		waitFor(() -> sent(TrackEventType.FOLIO_VIDEO_START.getKey()));
	}

	@Test
	public void audioPlaysInTheBackgroundAndStops() throws Exception {
		FolioActivity reader = showMedia();
		final AudioOverlayView sound = overlay(reader, AudioOverlayView.class, "sound");
		Application app = MainApplication.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);

		sound.performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundAudioService.ACTION_PLAY, play.getAction());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, (Uri) play.getParcelableExtra(BackgroundAudioService.EXTRA_URI)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class, play).create()
				.startCommand(0, 1);
		assertTrue(player[0].isReallyPlaying());
		assertEquals(1, shadowOf(notifications).size());

		// Another play while one plays replaces the sound and keeps the service running
		service.withIntent(play).startCommand(0, 2);
		assertTrue(player[0].isReallyPlaying());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// The sound ends by itself: the button goes back to play
		player[0].invokeCompletionListener();
		waitFor(() -> !sound.getPlayDelegate().isPlaying());
		assertEquals(0, shadowOf(notifications).size());

		// Played again, then stopped with a tap
		sound.performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertTrue(player[0].isReallyPlaying());
		sound.performClick();
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundAudioService.ACTION_STOP, stop.getAction());
		service.withIntent(stop).startCommand(0, 4);
		assertFalse(sound.getPlayDelegate().isPlaying());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void parallelGroupRunsItsPassesOneAfterAnother() throws Exception {
		OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.PARALLEL);
		group.actions.add(new SleepOverlayAction(100));
		group.actions.add(new SleepOverlayAction(100));
		group.loopCount = 2;

		long start = System.nanoTime();
		OverlayActionTasks.createTaskForAction(group, null, "pair", OnEventOverlayBinding.Type.CLICK, null).run();
		assertTrue(System.nanoTime() - start >= Duration.ofMillis(200).toNanos());
	}

	/** Opens the reader on the media article, whose page holds most overlays. */
	private static FolioActivity showMedia() throws Exception {
		FolioActivity reader = openReader();
		graph().get(NavigationController.class).handleNavToUri(Uri.parse("navto://media"));
		return reader;
	}

	private static <T extends IOverlayView> T overlay(FolioActivity reader, final Class<T> type, final String id) throws Exception {
		for (T view : views(reader, type)) {
			if (view.getData().id.equals(id)) {
				return view;
			}
		}
		throw new AssertionError("no overlay " + id);
	}
}
