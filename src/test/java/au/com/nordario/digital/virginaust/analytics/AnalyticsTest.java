package au.com.nordario.digital.virginaust.analytics;

import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.sent;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import au.com.nordario.digital.virginaust.HtmlLibraryFragment;
import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What reaches the measurement stand-in (which logs each hit it would send), and the reader's opt-in answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void downloadAndPurchaseReachTheMeasurementWithTheirEventNumbers() throws Exception {
		graph().get(PreferencesService.class).setBoolean(R.string.analytics_tracking_mode, true);
		LibraryActivity activity = ReaderFixture.openLibrary();

		run(graph().get(OperationFactory.class).createFolioDownload(ReaderFixture.freeFolio()));
		assertTrue(sent(TrackEventType.FOLIO_DOWNLOAD_START.getKey()));
		assertTrue(sent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE.getKey()));

		// The Appstore stand-in answers unpaid: the purchase starts and goes no further.
		run(graph().get(OperationFactory.class).createFolioPurchase(paidFolio(), activity));
		assertTrue(sent(TrackEventType.FOLIO_PURCHASE_START.getKey() + ",purchase"));
		assertFalse(sent(TrackEventType.FOLIO_PURCHASE_COMPLETE.getKey() + ",purchase"));
	}

	@Test
	public void nothingIsSentWhileTrackingIsOff() throws Exception {
		graph().get(PreferencesService.class).setBoolean(R.string.analytics_tracking_mode, false);
		ReaderFixture.openLibrary();

		run(graph().get(OperationFactory.class).createFolioDownload(ReaderFixture.freeFolio()));
		assertTrue(ReaderFixture.freeFolio().isInstalled());
		assertTrue(ShadowLog.getLogsForTag("ADMS_Measurement").isEmpty());
	}

	@Test
	public void bothLibrariesReadThePromptsAnswerBack() throws Exception {
		ReaderFixture.openLibrary();
		AlertDialog prompt = findPrompt();
		assertNotNull(prompt);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(graph().get(TrackerService.class).getTrackerEnabled());

		ShadowAlertDialog.reset();
		ReaderFixture.openLibrary();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(new HtmlLibraryFragment(), "html").commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findPrompt());
	}

	private static Folio paidFolio() {
		for (Folio folio : graph().get(LibraryModel.class).getFolios().values()) {
			if (!folio.isFree()) {
				return folio;
			}
		}
		throw new AssertionError("no paid sample folio");
	}

	private static void run(Operation<?> operation) throws Exception {
		operation.start(graph().get(BackgroundExecutor.class));
		waitFor(() -> operation.isDone());
	}

	/** The opt-in prompt among the dialogs shown. */
	private static AlertDialog findPrompt() {
		String title = MainApplication.getAppContext().getString(R.string.enable_usage_tracker_title);
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
