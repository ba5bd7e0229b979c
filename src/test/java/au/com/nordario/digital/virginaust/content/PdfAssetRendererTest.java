package au.com.nordario.digital.virginaust.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.net.Uri;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.image.BitmapPool;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.utils.PdfUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A PDF tile of the sample folio rendered through each PDF engine, as the reader's asset views
 * render it, on a background thread; and what becomes of a render that its view drops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfAssetRendererTest {

	private static final File FOLIO = new File("stubs/server/folios/free-issue");

	private final ExecutorService _renderThread = Executors.newSingleThreadExecutor();

	@After
	public void restoreEngine() {
		PdfUtils.enableMuPDF = true;
		_renderThread.shutdown();
	}

	@Test
	public void pdfTileRendersThroughEachEngineToTheAskedSize() throws Exception {
		for (boolean muPdf : new boolean[] { true, false }) {
			PdfUtils.enableMuPDF = muPdf;
			PdfAsset asset = sampleTile();

			RefCountedBitmap bitmap = render(asset, 0.5f);

			assertEquals(Math.round(asset.size.width * 0.5f), bitmap.getBitmap().getWidth());
			assertEquals(Math.round(asset.size.height * 0.5f), bitmap.getBitmap().getHeight());
			bitmap.release();
		}
	}

	@Test
	public void pageIndexPastTheEndFails() throws Exception {
		PdfAsset tile = sampleTile();
		PdfAsset pastTheEnd = new PdfAsset(tile.uri, tile.size, 3);

		// Tetra reports a failed status, which the renderer turns into an error
		PdfUtils.enableMuPDF = false;
		try {
			render(pastTheEnd, 0.5f);
			fail("rendered a page that does not exist");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
			assertEquals("getPageBitmap failed", e.getCause().getMessage());
		}

		PdfUtils.enableMuPDF = true;
		try {
			render(pastTheEnd, 0.5f);
			fail("rendered a page that does not exist");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	@Test
	public void renderCancelledWhileItRunsHandsItsBitmapBackToThePool() throws Exception {
		final BitmapPool pool = new BitmapPool();
		final List<ListenableFuture<RefCountedBitmap>> scheduled = new ArrayList<ListenableFuture<RefCountedBitmap>>();
		final List<Bitmap> rendered = new ArrayList<Bitmap>();
		AbstractRenderer renderer = new AbstractRenderer(new PrioritizedTaskScheduler<LoadPriority>(_renderThread, 1)) {
			@Override
			public RefCountedBitmap render() {
				// the asset view drops the render while it runs, as when its page leaves the screen
				scheduled.get(0).cancel(true);
				RefCountedBitmap bitmap = pool.getBitmap(new Dimension(8, 8), Bitmap.Config.ARGB_8888, false);
				rendered.add(bitmap.getBitmap());
				return bitmap;
			}
		};
		synchronized (renderer) {
			scheduled.add(renderer.scheduleRender(null));
		}
		_renderThread.submit(() -> { }).get();

		assertSame(rendered.get(0), pool.getBitmap(new Dimension(8, 8), Bitmap.Config.ARGB_8888, false).getBitmap());
	}

	/**
	 * The second page of the sample PDF article, its second tile.
	 */
	private static PdfAsset sampleTile() throws Exception {
		FolioXmlReader reader = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class);
		File articleRoot = new File(FOLIO, "pdf");
		try (InputStream in = new FileInputStream(new File(articleRoot, "Folio.xml"))) {
			return (PdfAsset) reader.readArticleFolioXml(in, articleRoot, false).portraitTiles.get(1).content;
		}
	}

	private RefCountedBitmap render(PdfAsset asset, float scale) throws Exception {
		FolioXmlReader reader = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class);
		Folio folio;
		try (InputStream in = new FileInputStream(new File(FOLIO, "Folio.xml"))) {
			folio = reader.readTopLevelFolioXml(in, Uri.fromFile(FOLIO));
		}
		Article article = folio.getArticles().get(1);
		RendererFactory factory = MainApplication.getApplication().getApplicationGraph().get(RendererFactory.class);
		AbstractRenderer renderer = factory.rendererForPdfAsset(article, asset, false, false);
		renderer.setScalingFactor(scale, scale);
		try {
			return _renderThread.submit(renderer::render).get();
		} finally {
			// As the reader does when it leaves a folio: the document and the engine let go
			_renderThread.submit(renderer::unload).get();
			MainApplication.getApplication().getApplicationGraph().get(PdfManager.class).getPdfLibrary().releaseResources();
		}
	}
}
