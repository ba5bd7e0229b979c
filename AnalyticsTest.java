package au.com.nordario.digital.virginaust.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import au.com.nordario.digital.virginaust.HtmlLibraryFragment;
import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServer;

/**
 * What reaches the measurement stand-in (which logs each hit), and the reader's opt-in answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
	}

	@Test
	public void downloadAndPurchaseReachTheMeasurementWithTheirEventNumbers() throws Exception {
		graph().get(PreferencesService.class).setBoolean(R.string.analytics_tracking_mode, true);
		LibraryActivity activity = openLibrary();

		System.out.println("DEBUG op=" + folio(true).getCurrentStateChangingOperation() + " installed=" + folio(true).isInstalled() + " db=" + MainApplication.getAppContext().getDatabasePath("x") + " app=" + MainApplication.getApplication());
		run(graph().get(OperationFactory.class).createFolioDownload(folio(true)));
		assertTrue(hits().toString(), sent(TrackEventType.FOLIO_DOWNLOAD_START.getKey()));
		assertTrue(hits().toString(), sent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE.getKey()));

		// The store stand-in answers unpaid: the purchase starts and goes no further.
		run(graph().get(OperationFactory.class).createFolioPurchase(folio(false), activity));
		assertTrue(hits().toString(), sent(TrackEventType.FOLIO_PURCHASE_START.getKey() + ",purchase"));
		assertFalse(hits().toString(), sent(TrackEventType.FOLIO_PURCHASE_COMPLETE.getKey() + ",purchase"));
	}

	@Test
	public void nothingIsSentWhileTrackingIsOff() throws Exception {
		graph().get(PreferencesService.class).setBoolean(R.string.analytics_tracking_mode, false);
		openLibrary();

		System.out.println("DEBUG2 op=" + folio(true).getCurrentStateChangingOperation() + " installed=" + folio(true).isInstalled() + " db=" + MainApplication.getAppContext().getDatabasePath("x")+ " app=" + MainApplication.getApplication());
		run(graph().get(OperationFactory.class).createFolioDownload(folio(true)));
		assertEquals(new ArrayList<String>(), hits());
	}

	@Test
	public void bothLibrariesReadThePromptsAnswerBack() throws Exception {
		openLibrary();
		AlertDialog prompt = findPrompt();
		assertNotNull(prompt);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(graph().get(TrackerService.class).getTrackerEnabled());

		ShadowAlertDialog.reset();
		openLibrary();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(new HtmlLibraryFragment(), "html").commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findPrompt());
	}

	/** The opt-in prompt among the dialogs shown (the library may also ask about the metered network). */
	private static AlertDialog findPrompt() {
		String title = MainApplication.getAppContext().getString(R.string.enable_usage_tracker_title);
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static ObjectGraph graph() {
		return MainApplication.getApplication().getApplicationGraph();
	}

	private static LibraryActivity openLibrary() throws Exception {
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		LibraryModel model = graph().get(LibraryModel.class);
		waitFor(() -> {
			// The library may already update itself, or wait for the reader's leave to use the metered network.
			if (model.getCurrentStateChangingOperation() == null && model.getFolios().isEmpty()) {
				model.update();
			}
			return model.getCurrentStateChangingOperation() == null && !model.getFolios().isEmpty();
		});
		return activity;
	}

	private static Folio folio(boolean free) {
		for (Folio folio : graph().get(LibraryModel.class).getFolios().values()) {
			if (folio.isFree() == free) {
				return folio;
			}
		}
		throw new AssertionError("no such sample folio");
	}

	private static void run(Operation<?> operation) throws Exception {
		assertNotNull(operation);
		operation.start(graph().get(BackgroundExecutor.class));
		waitFor(() -> operation.isDone());
	}

	/** The hits the measurement stand-in logged. */
	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADMS_Measurement")) {
			if (item.msg.startsWith("track")) {
				hits.add(item.msg);
			}
		}
		return hits;
	}

	/** Whether a hit went out with exactly these events. */
	private static boolean sent(String events) {
		for (String hit : hits()) {
			if (hit.contains("events=" + events + ", ") || hit.contains("events=" + events + "}")) {
				return true;
			}
		}
		return false;
	}

	private interface Condition {
		boolean holds();
	}

	private static void waitFor(Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
