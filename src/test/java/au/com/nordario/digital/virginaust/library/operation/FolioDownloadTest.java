package au.com.nordario.digital.virginaust.library.operation;

import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.folioview.FolioActivity;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.view.ArticleInfoView;
import au.com.nordario.digital.virginaust.library.CoverView;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.exceptions.FolioDownloadException;
import au.com.nordario.digital.virginaust.library.operation.exceptions.SectionDownloadException;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.ModificationKey;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Downloading, updating and archiving the sample folios of the stand-in server; the reader updates
 * and archives from the folio's cover.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioDownloadTest {

	private LibraryModel _model;
	private OperationFactory _factory;

	@Before
	public void loadLibrary() throws Exception {
		// Robolectric's file systems report no space unless told otherwise.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		_model = ReaderFixture.library();
		_factory = graph().get(OperationFactory.class);
		LibraryUpdateTest.finish(_model, _model.update());
	}

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void freeFolioIsDownloadedInstalledAndViewable() throws Exception {
		Folio folio = _model.getFolios().get("free-issue");

		FolioDownload download = run(_factory.createFolioDownload(folio));

		assertNull(download.getThrowable());
		assertEquals(OperationState.COMPLETED, download.getState());
		assertTrue(folio.isInstalled());
		assertTrue(folio.isViewable());
		assertEquals(4, folio.getPartsMap().size());
		for (FolioPart<?> part : folio.getPartsMap().values()) {
			assertTrue(part + " installed", part.isInstalled());
			assertTrue(part + " has files", part.getRoot().list().length > 0);
			assertFalse(new File(part.getRoot() + ".zip.part").exists());
		}
		assertTrue(new File(part(folio, "cover").getRoot(), "Folio.xml").isFile());
		assertEquals(folio.getDownloadSize(), download.getProgress().getBytesDownloaded());
	}

	/**
	 * The free sample groups its articles into named sections: the articles of each are installed,
	 * and the reader shows the second section's article in place of its loading view.
	 */
	@Test
	public void sectionedFolioIsInstalledAndItsSecondSectionRead() throws Exception {
		final FolioActivity reader = ReaderFixture.openReader();
		Folio folio = ReaderFixture.freeFolio();
		final Article article = folio.getArticles().get(1);
		assertEquals("Back", article.getSection().getName());
		for (Article each : folio.getArticles()) {
			assertTrue(each + " installed", each.isInstalled());
		}

		graph().get(NavigationController.class).setFolioPosition(article, NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);

		waitFor(() -> article.isArticleManifestLoaded() && ReaderFixture.find(reader.getWindow().getDecorView(), ArticleInfoView.class).isEmpty());
		assertEquals(1, folio.getScrollPosition().getFocusIndex());
	}

	@Test
	public void paidFolioIsRefusedWhileNotEntitled() throws Exception {
		Folio folio = _model.getFolios().get("paid-issue");

		FolioDownload download = run(_factory.createFolioDownload(folio));

		assertEquals(OperationState.FAILED, download.getState());
		assertTrue(download.getThrowable() instanceof FolioDownloadException);
		assertEquals(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, ((ViewerException) download.getThrowable()).getErrorCode());
		assertFalse(folio.isInstalled());
	}

	/**
	 * A damaged archive left on disk is continued from its end, and the whole then fails its MD5
	 * check: the download fails and the damaged archive is gone.
	 */
	@Test
	public void partWhoseMd5DoesNotMatchFailsTheDownload() throws Exception {
		final Folio folio = _model.getFolios().get("free-issue");
		final FolioDownload download = _factory.createFolioDownload(folio);
		final File[] archive = new File[1];
		Signal.Handler<Operation<FolioDownloadProgress>> damage = new Signal.Handler<Operation<FolioDownloadProgress>>() {
			@Override
			public void onDispatch(Operation<FolioDownloadProgress> operation) {
				if (archive[0] == null && operation.getProgress().getState() == FolioDownloadProgress.State.DOWNLOADING) {
					archive[0] = new File(part(folio, "cover").getRoot() + ".zip.part");
					try {
						archive[0].getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(archive[0]);
						out.write("not the start of a zip".getBytes());
						out.close();
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		download.getProgressSignal().add(damage);

		run(download);

		assertEquals(OperationState.FAILED, download.getState());
		assertTrue(download.getThrowable() instanceof SectionDownloadException);
		assertEquals(ViewerExceptionCode.INVALID_MD5, ((ViewerException) download.getThrowable()).getErrorCode());
		assertFalse(archive[0].exists());
		assertFalse(part(folio, "cover").isInstalled());
		assertFalse(folio.isInstalled());
		assertFalse("viewable without its cover", folio.isViewable());
	}

	/**
	 * Paused after its first bytes, the download keeps its partial archive; resumed, it continues
	 * from there: the bytes downloaded never go back.
	 */
	@Test
	public void pausedDownloadResumesFromItsOffset() throws Exception {
		final Folio folio = _model.getFolios().get("free-issue");
		final FolioDownload download = _factory.createFolioDownload(folio);
		final List<Long> downloaded = new ArrayList<Long>();
		final AtomicBoolean paused = new AtomicBoolean(false);
		Signal.Handler<Operation<FolioDownloadProgress>> pauseAfterFirstBytes = new Signal.Handler<Operation<FolioDownloadProgress>>() {
			@Override
			public void onDispatch(Operation<FolioDownloadProgress> operation) {
				long bytes = operation.getProgress().getBytesDownloaded();
				synchronized (downloaded) {
					downloaded.add(bytes);
				}
				if (bytes > 0 && paused.compareAndSet(false, true)) {
					operation.pause();
				}
			}
		};
		download.getProgressSignal().add(pauseAfterFirstBytes);

		download.start(graph().get(BackgroundExecutor.class));
		waitFor(() -> download.isPaused() && partialArchives(folio) > 0);
		long partial = partialArchives(folio);

		download.resume();
		ended(download);

		assertEquals(OperationState.COMPLETED, download.getState());
		assertTrue(folio.isInstalled());
		assertEquals(0, partialArchives(folio));
		assertTrue(partial > 0);
		synchronized (downloaded) {
			for (int i = 1; i < downloaded.size(); i++) {
				assertTrue("went back at " + i + ": " + downloaded, downloaded.get(i) >= downloaded.get(i - 1));
			}
		}
	}

	/**
	 * The reader's copy of one article is a version behind the server's: the folio's cover offers
	 * Update, which downloads the server's version in place of it.
	 */
	@Test
	public void updateFromTheCoverPicksUpTheServerVersion() throws Exception {
		LibraryActivity library = ReaderFixture.openLibrary();
		final Folio folio = _model.getFolios().get("free-issue");
		run(_factory.createFolioDownload(folio));
		FolioPart<?> old = part(folio, "pdf");
		int serverVersion = old.getCurrentServerVersion();

		// The folio hands its key to the state-changing operation registered with it.
		Operation<Void> keyHolder = new Operation<Void>(true);
		keyHolder.setOwner(folio);
		ModificationKey key = keyHolder._key;
		old.setInstalledVersion(key, serverVersion - 1);
		old.getSection().setInstalledVersion(key, serverVersion - 1);
		folio.setInstalledVersion(key, serverVersion - 1);
		folio.operationComplete(keyHolder);
		final TextView action = (TextView) ReaderFixture.cover(library, "Sample Magazine\nSpring").findViewById(R.id.cover_action);
		waitFor(() -> library.getString(R.string.cover_action_update).equals(action.getText().toString()));

		action.performClick();

		waitFor(() -> folio.getCurrentStateChangingOperation() == null && library.getString(R.string.cover_action_view).equals(action.getText().toString()));
		assertFalse(folio.canUpdate());
		assertEquals(serverVersion, folio.getInstalledVersion());
		FolioPart<?> updated = part(folio, "pdf");
		assertNotSame(old, updated);
		assertTrue(updated.isInstalled());
		assertEquals(serverVersion, updated.getInstalledVersion());
		assertTrue(new File(updated.getRoot(), "Folio.xml").isFile());
	}

	/**
	 * A long press on a downloaded folio's cover archives it once the reader confirms: its files go
	 * and the cover offers Download again.
	 */
	@Test
	public void archiveFromTheCoverRemovesTheContent() throws Exception {
		LibraryActivity library = ReaderFixture.openLibrary();
		Folio folio = _model.getFolios().get("free-issue");
		run(_factory.createFolioDownload(folio));
		File root = folio.getRoot();
		assertTrue(root.isDirectory());
		CoverView cover = ReaderFixture.cover(library, "Sample Magazine\nSpring");
		final TextView action = (TextView) cover.findViewById(R.id.cover_action);
		waitFor(() -> library.getString(R.string.cover_action_view).equals(action.getText().toString()));

		assertTrue(cover.performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> library.getString(R.string.cover_action_download).equals(action.getText().toString()));
		assertFalse(folio.isInstalled());
		assertFalse(folio.isViewable());
		assertFalse(root.exists());
		assertTrue(folio.canDownload());
	}

	/**
	 * Starts the operation and waits until it has ended and left its folio (a failure that can be
	 * resumed stays with it).
	 */
	private static <T extends Operation<?>> T run(final T operation) throws Exception {
		operation.start(graph().get(BackgroundExecutor.class));
		return ended(operation);
	}

	private static <T extends Operation<?>> T ended(final T operation) throws Exception {
		waitFor(() -> operation.isDone() && (((Folio) operation.getOwner()).getCurrentStateChangingOperation() != operation
				|| operation.getState() == OperationState.FAILED && !operation.isFailureTerminal()));
		return operation;
	}

	private static FolioPart<?> part(Folio folio, String id) {
		for (FolioPart<?> part : folio.getPartsMap().values()) {
			if (id.equals(part.getId())) {
				return part;
			}
		}
		throw new AssertionError("no part " + id);
	}

	/** The bytes of the archives being downloaded into the folio's folder. */
	private static long partialArchives(Folio folio) {
		long bytes = 0;
		File[] files = folio.getRoot() == null ? null : folio.getRoot().listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().endsWith(".zip.part")) {
				bytes += file.length();
			}
		}
		return bytes;
	}
}
