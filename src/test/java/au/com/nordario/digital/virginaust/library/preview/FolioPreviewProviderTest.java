package au.com.nordario.digital.virginaust.library.preview;

import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.FolioFactory;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Library covers fetched from the stand-in server and cached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioPreviewProviderTest {

	private static final int WIDTH = 120;

	private FolioPreviewProvider _provider;
	private Folio _folio;

	@Before
	public void loadLibrary() throws Exception {
		final LibraryModel model = ReaderFixture.library();
		model.update();
		waitFor(() -> !model.getFolios().isEmpty() && model.getCurrentStateChangingOperation() == null);
		_folio = model.getFolios().get("free-issue");
		_provider = graph().get(FolioPreviewProvider.class);
	}

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void coverIsFetchedScaledAndCached() throws Exception {
		_provider.setPortraitWidthToCache(WIDTH);
		_provider.setFoliosToCacheInMemory(new ArrayList<Folio>(Collections.singletonList(_folio)));
		_provider.setFoliosToCacheOnDisk(new ArrayList<Folio>(Collections.singletonList(_folio)));
		PreviewDescriptor descriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(WIDTH, 0));

		RefCountedBitmap fetched = request(descriptor).get(30, TimeUnit.SECONDS);

		assertNotNull(fetched);
		assertEquals(WIDTH, fetched.getBitmap().getWidth());
		int height = fetched.getBitmap().getHeight();
		fetched.release();

		// Stored on disk in the background: a new cache over the same folder and table has it.
		final PreviewCache disk = graph().get(FolioPreviewProviderDependencyFactory.class).createDiskCache();
		waitFor(() -> disk.hasPreview(descriptor));
		RefCountedBitmap cached = disk.getPreview(descriptor);
		assertEquals(WIDTH, cached.getBitmap().getWidth());
		assertEquals(height, cached.getBitmap().getHeight());
		cached.release();

		// Kept in memory too (also in the background): then a request is answered during submit.
		waitFor(() -> {
			FolioPreviewProvider.RequestFuture again = request(descriptor);
			boolean answeredAtOnce = again.isDone();
			release(again);
			return answeredAtOnce;
		});
	}

	/**
	 * A cover the server does not have ends the request without a bitmap instead of leaving it
	 * waiting, and a later request tries again.
	 */
	@Test
	public void missingCoverEndsTheRequestWithoutBitmap() throws Exception {
		FolioDescriptor unknown = new FolioDescriptor();
		unknown.id = "not-on-the-server";
		Folio folio = graph().get(FolioFactory.class).createFolio(unknown);
		PreviewDescriptor descriptor = new PreviewDescriptor(folio, Orientation.PORTRAIT, new Dimension(WIDTH, 0));

		assertNull(request(descriptor).get(30, TimeUnit.SECONDS));
		assertNull(request(descriptor).get(30, TimeUnit.SECONDS));
	}

	private static void release(FolioPreviewProvider.RequestFuture future) {
		try {
			RefCountedBitmap bitmap = future.get(30, TimeUnit.SECONDS);
			if (bitmap != null) {
				bitmap.release();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private FolioPreviewProvider.RequestFuture request(PreviewDescriptor descriptor) {
		FolioPreviewProvider.RequestFuture future = _provider.getPreviewFuture(descriptor,
				new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW).createPriority());
		_provider.submit(future);
		return future;
	}
}
