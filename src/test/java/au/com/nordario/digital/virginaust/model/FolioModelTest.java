package au.com.nordario.digital.virginaust.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.foliomodel.AudioOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ButtonOverlay;
import au.com.nordario.digital.virginaust.foliomodel.HtmlAsset;
import au.com.nordario.digital.virginaust.foliomodel.HyperlinkOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImageOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImagePanOverlay;
import au.com.nordario.digital.virginaust.foliomodel.ImageSequenceOverlay;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.MultiStateOverlay;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.OverlayActionGroup;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.ScrollableFrameOverlay;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.foliomodel.VideoOverlay;
import au.com.nordario.digital.virginaust.foliomodel.WebviewOverlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioReaderException;
import au.com.nordario.digital.virginaust.foliomodel.parser.FolioXmlReader;
import au.com.nordario.digital.virginaust.library.operation.ArticleParse;
import au.com.nordario.digital.virginaust.library.operation.FolioParse;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.persistence.ModelObjectCache;
import au.com.nordario.digital.virginaust.persistence.UpgradeHelper;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.ModificationKey;

import dagger.ObjectGraph;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolioModelTest {
	private static final File FOLIOS = new File("stubs/server/folios");

	private ObjectGraph _graph;

	@Before
	public void setUp() {
		_graph = MainApplication.getApplication().getApplicationGraph();
	}

	@Test
	public void sampleFolioIsParsedWithItsArticlesTilesAndOverlays() throws Exception {
		Folio folio = installedSample();
		FolioParse parse = _graph.get(OperationFactory.class).createFolioParse(folio, 0);
		parse.run();
		assertNull(parse.getThrowable());

		assertEquals(4, folio.getPartsMap().size());
		List<Article> articles = folio.getArticles();
		assertEquals(3, articles.size());
		assertEquals("Cover", articles.get(0).getTitle());
		assertTrue(new File(articles.get(0).getTocThumbnail().getPath()).isFile());
		assertTrue(((HyperlinkOverlay) articles.get(0).getPortraitTiles().get(0).overlays.get(0)).upStateAssetUri.getPath().endsWith("cover/link.png"));

		Article pdf = articles.get(1);
		assertEquals(LayoutType.HORIZONTAL, pdf.getPortraitLayoutPolicy());
		assertEquals(2, pdf.getPortraitPages());
		assertEquals(2, ((PdfAsset) pdf.getPortraitTiles().get(1).content).pageIndex);
		assertTrue(pdf.getPortraitTiles().get(0).overlays.get(0) instanceof ImageOverlay);
		ImagePanOverlay pan = (ImagePanOverlay) pdf.getPortraitTiles().get(1).overlays.get(0);
		assertEquals(768, pan.portraitAsset.size.width);
		assertEquals(960, pan.portraitBounds.left);

		Tile media = articles.get(2).getPortraitTiles().get(0);
		assertTrue(media.content instanceof HtmlAsset);
		assertTrue(new File(media.content.uri.getPath()).isFile());
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		for (Object overlay : media.overlays) {
			kinds.add(overlay.getClass());
		}
		assertEquals(java.util.Arrays.asList(WebviewOverlay.class, VideoOverlay.class, AudioOverlay.class, MultiStateOverlay.class,
				ButtonOverlay.class, ButtonOverlay.class, ScrollableFrameOverlay.class, ImageSequenceOverlay.class), kinds);
		assertEquals(0.5, ((WebviewOverlay) media.overlays.get(0)).autoStartDelay, 0);
		assertEquals(2, ((MultiStateOverlay) media.overlays.get(3)).states.size());
		OverlayAction next = (OverlayAction) ((ButtonOverlay) media.overlays.get(4)).bindings.get(0).action;
		assertEquals(OverlayAction.Type.NEXT_STATE, next.type);
		assertEquals("show", next.target);
		assertEquals(3, ((OverlayActionGroup) ((ButtonOverlay) media.overlays.get(5)).bindings.get(0).action).actions.size());
		assertEquals(3, ((ImageSequenceOverlay) media.overlays.get(7)).portraitAssets.size());
	}

	@Test
	public void rightBoundFolioParsesTheNearerArticlesFirst() throws Exception {
		Folio folio = installedSample();
		FolioDescriptor rightBinding = new FolioDescriptor();
		rightBinding.isRightBinding = true;
		folio.updateWith(folio.modificationKey, rightBinding);
		final List<Article> articles = folio.getArticles();
		final List<Integer> parsed = new ArrayList<Integer>();
		Signal.Handler<Operation<FolioParse.Progress>> handler = new Signal.Handler<Operation<FolioParse.Progress>>() {
			@Override
			public void onDispatch(Operation<FolioParse.Progress> operation) {
				for (Article article : articles) {
					if (article.isArticleManifestLoaded() && !parsed.contains(article.getIndex())) {
						parsed.add(article.getIndex());
					}
				}
			}
		};
		FolioParse parse = _graph.get(OperationFactory.class).createFolioParse(folio, 0);
		parse.getProgressSignal().add(handler);
		parse.run();
		assertNull(parse.getThrowable());
		assertEquals(java.util.Arrays.asList(0, 1, 2), parsed);
	}

	@Test
	public void malformedManifestsRaiseFolioReaderException() throws Exception {
		FolioXmlReader reader = _graph.get(FolioXmlReader.class);
		String[] articles = { "<article id='a'><portrait><tile src='p.png'", "<article id='a' colour='red'/>",
				"<article id='a'><portrait><tile src='p.png' width='9' height='9'><image id='i' bounds='1,2,3' src='i.png'/></tile></portrait></article>",
				"<article id='a'><portrait><tile src='p.png'/></portrait></article>" };
		for (String xml : articles) {
			try {
				reader.readArticleFolioXml(stream(xml), new File("a"), false);
				fail(xml);
			} catch (FolioReaderException expected) {
			}
		}
		try {
			reader.readTopLevelFolioXml(stream("<folio id='f'><page id='p'/></folio>"), Uri.fromFile(new File("f")));
			fail();
		} catch (FolioReaderException expected) {
		}
	}

	@Test
	public void folioIsPersistedAndReadBackThroughItsDao() throws Exception {
		Folio folio = _graph.get(FolioFactory.class).createFolio(descriptor("1.99", "b", "a"));
		Article a = folio.getArticles().get(0);
		a.setInstalled(folio.modificationKey, true);
		folio.setViewable(folio.modificationKey, true);
		folio.setScrollPosition(new ScrollPosition(768, 1, 1, 1), this, false);
		// the folio is stored when a state-changing operation on it completes
		folio.operationComplete(_graph.get(OperationFactory.class).createFolioArchive(folio));

		_graph.get(ModelObjectCache.class).clearAll();
		List<Folio> stored = Folio.getDao().queryForEq("productId", "com.example.folio");
		assertEquals(1, stored.size());
		Folio read = stored.get(0);
		assertNotSame(folio, read);
		assertEquals("folio", read.getId());
		assertEquals(new TargetDimension(1024, 768), read.getTargetDimensions());
		assertTrue(read.isViewable());
		assertEquals(1, read.getScrollPosition().getFocusIndex());
		assertEquals(3, read.getPartsMap().size());
		assertEquals(1, read.getSections().size());
		assertEquals("a", read.getArticles().get(0).getId());
		assertTrue(read.getArticles().get(0).isInstalled());
		assertFalse(read.getArticles().get(1).isInstalled());
		assertSame(read, read.getArticles().get(1).getFolio());

		read.unpersist();
		read.persist();
		assertNull(Folio.getDao().queryForId(read.getLocalStorageId()));
		assertNull(Article.getDao().queryForId(read.getArticles().get(0).getLocalStorageId()));
	}

	@Test
	public void updateWithReportsChangesAndPartsTheServerDropped() throws Exception {
		Folio folio = _graph.get(FolioFactory.class).createFolio(descriptor("1.99", "a", "b"));
		final List<String> changed = new ArrayList<String>();
		Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>() {
			@Override
			public void onDispatch(List<PropertyChange<Folio>> changes) {
				for (PropertyChange<Folio> change : changes) {
					changed.add(change.getPropertyName());
				}
			}
		};
		folio.getChangedSignal().add(handler);

		assertFalse(folio.updateWith(folio.modificationKey, descriptor("1.99", "a", "b")));
		assertTrue(folio.updateWith(folio.modificationKey, descriptor("2.99", "a")));
		assertEquals(java.util.Arrays.asList("price"), changed);
		Article b = folio.getArticles().get(1);
		assertEquals("b", b.getId());
		assertEquals(-1, b.getCurrentServerVersion());
	}

	@Test
	public void onlyHoldersOfAValidKeyChangeContent() throws Exception {
		Folio folio = _graph.get(FolioFactory.class).createFolio(descriptor("1.99", "a"));
		Article article = folio.getArticles().get(0);
		article.setInstalled(folio.modificationKey, true);
		try {
			folio.setViewable(new ModificationKey(), true);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		ModificationKey key = article.modificationKey;
		ArticleParse parse = _graph.get(OperationFactory.class).createArticleParse(article, false);
		assertFalse(article.isNewStateChangingOperationAllowed());
		try {
			_graph.get(OperationFactory.class).createArticleParse(article, false);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		article.operationComplete(parse);
		assertTrue(article.isNewStateChangingOperationAllowed());
		assertFalse(article.validateKey(key));
	}

	@Test
	public void databaseUpgradeDropsTheOldTables() {
		SQLiteDatabase database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE folio (localStorageId TEXT)");
		_graph.get(UpgradeHelper.class).upgradeDatabase(database, 6, 7);
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		while (cursor.moveToNext()) {
			assertTrue(cursor.getString(0), cursor.getString(0).startsWith("android_"));
		}
		cursor.close();
		database.close();
	}

	/**
	 * The free sample, read from its folder and installed, as FolioActivity does before its lazy parse.
	 */
	private Folio installedSample() throws Exception {
		File dir = new File(FOLIOS, "free-issue");
		Folio folio;
		InputStream in = new FileInputStream(new File(dir, "Folio.xml"));
		try {
			folio = _graph.get(FolioXmlReader.class).readTopLevelFolioXml(in, Uri.fromFile(dir));
		} finally {
			in.close();
		}
		for (FolioPart<?> part : folio.getPartsMap().values()) {
			part.setInstalled(folio.modificationKey, true);
		}
		return folio;
	}

	private static FolioDescriptor descriptor(String price, String... articleIds) {
		FolioDescriptor d = new FolioDescriptor();
		d.id = "folio";
		d.productId = "com.example.folio";
		d.price = price;
		d.serverVersion = 1;
		d.targetDimensions = new TargetDimension(1024, 768);
		for (String id : articleIds) {
			ArticleDescriptor article = new ArticleDescriptor();
			article.id = id;
			article.index = id.charAt(0) - 'a';
			article.serverVersion = 1;
			d.articleDescriptors.add(article);
		}
		ArticleDescriptor resources = new ArticleDescriptor();
		resources.id = "HTMLResources";
		d.articleDescriptors.add(resources);
		return d;
	}

	private static InputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes());
	}
}
