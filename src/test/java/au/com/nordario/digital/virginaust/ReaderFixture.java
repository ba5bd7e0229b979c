package au.com.nordario.digital.virginaust;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.folioview.FolioActivity;
import au.com.nordario.digital.virginaust.library.CoverView;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer;

/**
 * Brings the app up on the stand-in server: the library, the free sample folio downloaded, and
 * the reader open on it.
 */
public final class ReaderFixture {

	public interface Condition {
		boolean holds();
	}

	private static final List<ActivityController<?>> _opened = new ArrayList<ActivityController<?>>();

	private ReaderFixture() {
	}

	/** Closes the activities opened here and lets the next test start on a new database (tests call it after each test). */
	public static void closeAll() throws Exception {
		for (int i = _opened.size() - 1; i >= 0; i--) {
			_opened.get(i).pause().stop().destroy();
		}
		_opened.clear();
		TestStatics.forgetDaos();
	}

	public static ObjectGraph graph() {
		return MainApplication.getApplication().getApplicationGraph();
	}

	/** Starts the stand-in server (once per process) and gives the library model, as yet not updated. */
	public static LibraryModel library() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		return graph().get(LibraryModel.class);
	}

	public static LibraryActivity openLibrary() throws Exception {
		final LibraryModel model = library();
		// Robolectric's network is metered: the reader has chosen to download on it anyway
		graph().get(PreferencesService.class).setBoolean(R.string.pref_allow_metered_download, true);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		LibraryActivity activity = open(Robolectric.buildActivity(LibraryActivity.class));
		waitFor(() -> !model.getFolios().isEmpty() && model.getCurrentStateChangingOperation() == null);
		return activity;
	}

	public static Folio freeFolio() {
		for (Folio folio : graph().get(LibraryModel.class).getFolios().values()) {
			if (folio.isFree()) {
				return folio;
			}
		}
		throw new AssertionError("no free sample folio");
	}

	/** Downloads the free folio and opens the reader on it. */
	public static FolioActivity openReader() throws Exception {
		openLibrary();
		return openReader(freeFolio());
	}

	public static void download(Folio folio) throws Exception {
		final Operation<?> download = graph().get(OperationFactory.class).createFolioDownload(folio);
		download.start(graph().get(BackgroundExecutor.class));
		waitFor(() -> download.isDone());
		assertTrue("not installed", folio.isInstalled());
	}

	/** Downloads the library's folio and opens the reader on it. */
	public static FolioActivity openReader(Folio folio) throws Exception {
		download(folio);
		Intent intent = new Intent(MainApplication.getAppContext(), FolioActivity.class).putExtra("folioId", folio.getId());
		return open(Robolectric.buildActivity(FolioActivity.class, intent));
	}

	private static <T extends android.app.Activity> T open(ActivityController<T> controller) {
		_opened.add(controller);
		return controller.setup().get();
	}

	/** The library's cover with this title, once the library shows it. */
	public static CoverView cover(final LibraryActivity library, final String title) throws InterruptedException {
		final List<CoverView> covers = new ArrayList<CoverView>();
		waitFor(() -> {
			for (CoverView cover : find(library.getWindow().getDecorView(), CoverView.class)) {
				if (title.equals(((TextView) cover.findViewById(R.id.cover_title)).getText().toString())) {
					covers.add(cover);
				}
			}
			return !covers.isEmpty();
		});
		return covers.get(0);
	}

	/** The reader's views of this type, once there are some. */
	public static <T> List<T> views(final FolioActivity reader, final Class<T> type) throws InterruptedException {
		waitFor(() -> !find(reader.getWindow().getDecorView(), type).isEmpty());
		return find(reader.getWindow().getDecorView(), type);
	}

	/** The views of this type in the tree, depth first. */
	public static <T> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Whether the measurement stand-in logged a hit carrying this event. */
	public static boolean sent(String events) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADMS_Measurement")) {
			if (item.msg.contains("events=" + events + ", ") || item.msg.contains("events=" + events + "}")) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds; the work runs on background threads. */
	public static void waitFor(Condition condition) throws InterruptedException {
		waitFor(condition, null);
	}

	/**
	 * The same, each turn also moving the main looper's clock on by step (when not null), for
	 * delayed work such as scrolls and animations.
	 */
	public static void waitFor(Condition condition, Duration step) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle(step);
			Thread.sleep(10);
		}
		idle(step);
	}

	private static void idle(Duration step) {
		if (step == null) {
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			shadowOf(Looper.getMainLooper()).idleFor(step);
		}
	}
}
