package au.com.nordario.digital.virginaust.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle.LifecycleState;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle.ReadyState;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.folioview.toc.TocListView;
import au.com.nordario.digital.virginaust.folioview.view.FolioDrawerLayout;
import au.com.nordario.digital.virginaust.folioview.view.ScrollView2D;
import au.com.nordario.digital.virginaust.library.FolioOpenController;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * Reading the sample folio in the folio activity, opened from its folder as the SD-card browser
 * does: paging, the table of contents, links, the reading-position history and orientation; and a
 * link between two folios of the library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolioActivityTest {

	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void opensOnTheFirstArticle() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		Folio folio = currentFolio();
		ViewGroup cover = articleView(activity, 0);
		// The cover's tile is drawn, then its link overlay shows
		waitFor(() -> contentOf(cover, 0).getLifecycleDelegate().getReadyState() == ReadyState.FULL);
		waitFor(() -> overlayOf(cover).getVisibility() == View.VISIBLE);

		assertEquals(0, folio.getScrollPosition().getFocusIndex());
		assertEquals(0, folioScrollView(activity).getScrollX());
	}

	@Test
	public void tapOnAPageTogglesTheHud() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		assertFalse(activity.getActionBar().isShowing());

		tap(activity, 100, 100);
		idle(400);
		assertTrue(activity.getActionBar().isShowing());

		tap(activity, 100, 100);
		idle(400);
		assertFalse(activity.getActionBar().isShowing());
	}

	@Test
	public void lifecycleWindowFollowsTheArticleInView() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		Folio folio = currentFolio();
		waitFor(() -> allArticlesLoaded(folio));

		// Cover in view, the horizontal PDF article's pages next to it near and far, which leaves
		// no place for the media article
		assertEquals(LifecycleState.IN_VIEW, stateOf(contentOf(articleView(activity, 0), 0)));
		assertEquals(LifecycleState.NEAR, stateOf(contentOf(articleView(activity, 1), 0)));
		assertEquals(LifecycleState.FAR, stateOf(contentOf(articleView(activity, 1), 1)));
		assertEquals(LifecycleState.OUTSIDE, stateOf(contentOf(articleView(activity, 2), 0)));

		// On the PDF article its second page takes the near place on the right, leaving far to the
		// media article
		MainApplication.getApplication().getApplicationGraph().get(NavigationController.class)
				.setFolioPosition(folio.getArticles().get(1), NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		idle(100);
		assertEquals(LifecycleState.NEAR, stateOf(contentOf(articleView(activity, 0), 0)));
		assertEquals(LifecycleState.IN_VIEW, stateOf(contentOf(articleView(activity, 1), 0)));
		assertEquals(LifecycleState.NEAR, stateOf(contentOf(articleView(activity, 1), 1)));
		assertEquals(LifecycleState.FAR, stateOf(contentOf(articleView(activity, 2), 0)));
	}

	@Test
	public void doubleTapZoomsAPrintedPageAndRendersItsViewport() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		Folio folio = currentFolio();
		waitFor(() -> allArticlesLoaded(folio));
		MainApplication.getApplication().getApplicationGraph().get(NavigationController.class)
				.setFolioPosition(folio.getArticles().get(1), NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		ViewGroup pdf = articleView(activity, 1);
		ScrollView2D pages = (ScrollView2D) pdf.getChildAt(0);
		// The tile's third layer draws the part of the page on show while zoomed in
		IContent viewportLayer = (IContent) ((ViewGroup) contentOf(pdf, 0).getView()).getChildAt(2);
		waitFor(() -> contentOf(pdf, 0).getLifecycleDelegate().getReadyState() == ReadyState.FULL);
		assertEquals(ReadyState.NONE, viewportLayer.getLifecycleDelegate().getReadyState());

		tap(activity, 100, 100);
		idle(100);
		tap(activity, 100, 100);
		idle(400);

		assertTrue(pages.getScale() > 1f);
		waitFor(() -> viewportLayer.getLifecycleDelegate().getReadyState() == ReadyState.FULL);
		assertEquals(1, folio.getScrollPosition().getFocusIndex());
	}

	@Test
	public void swipeMovesToTheNextArticle() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		Folio folio = currentFolio();
		int width = folioScrollView(activity).getWidth();

		drag(activity, width - 20, 20, 200);

		waitFor(() -> folio.getScrollPosition().getFocusIndex() == 1);
		waitFor(() -> folioScrollView(activity).getScrollX() == width);
	}

	@Test
	public void tableOfContentsListsTheArticlesAndJumpsToOne() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		Folio folio = currentFolio();
		FolioDrawerLayout drawer = (FolioDrawerLayout) activity.findViewById(R.id.folio_content).getParent();
		TocListView toc = (TocListView) activity.findViewById(R.id.toc_listview);

		shadowOf(activity).clickMenuItem(R.id.menu_folio_toc);
		idle(300);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals(3, toc.getAdapter().getCount());
		waitFor(() -> "Media".equals(rowTitle(toc, 2)));
		assertEquals("Cover", rowTitle(toc, 0));

		toc.performItemClick(toc.getAdapter().getView(2, null, toc), 2, 2);
		idle(300);

		assertEquals(2, folio.getScrollPosition().getFocusIndex());
		assertEquals(2 * folioScrollView(activity).getWidth(), folioScrollView(activity).getScrollX());
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void navtoLinkMovesToItsArticleAndBackReturns() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		Folio folio = currentFolio();
		ViewGroup cover = articleView(activity, 0);
		waitFor(() -> allArticlesLoaded(folio) && overlayOf(cover).getVisibility() == View.VISIBLE);

		// The cover's link leads to navto://pdf
		View link = overlayOf(cover);
		int[] location = new int[2];
		link.getLocationInWindow(location);
		tap(activity, location[0] + link.getWidth() / 2, location[1] + link.getHeight() / 2);
		waitFor(() -> folio.getScrollPosition().getFocusIndex() == 1);
		assertEquals("pdf", folio.getArticles().get(1).getId());
		assertEquals(folioScrollView(activity).getWidth(), folioScrollView(activity).getScrollX());

		shadowOf(activity).clickMenuItem(R.id.menu_folio_back);
		waitFor(() -> folio.getScrollPosition().getFocusIndex() == 0);
		assertEquals(0, folioScrollView(activity).getScrollX());
	}

	/**
	 * The paid folio's story links to goto://free-issue/media: the free folio, downloaded but never
	 * opened, opens on its media article.
	 */
	@Test
	public void gotoLinkOpensAnArticleOfAnotherDownloadedFolio() throws Exception {
		ReaderFixture.openLibrary();
		Folio free = ReaderFixture.freeFolio();
		ReaderFixture.download(free);
		Folio paid = ReaderFixture.graph().get(LibraryModel.class).getFolios().get("paid-issue");
		ReaderFixture.graph().get(EntitlementService.class)
				.registerReceipt(paid.getId(), new Receipt("{\"productId\":\"" + paid.getProductId() + "\",\"purchaseToken\":\"t\"}", "s"));
		FolioActivity reader = ReaderFixture.openReader(paid);
		ViewGroup story = articleView(reader, 0);
		waitFor(() -> allArticlesLoaded(paid) && overlayOf(story).getVisibility() == View.VISIBLE);

		View link = overlayOf(story);
		int[] location = new int[2];
		link.getLocationInWindow(location);
		tap(reader, location[0] + link.getWidth() / 2, location[1] + link.getHeight() / 2);
		waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
		FolioActivity other = Robolectric.buildActivity(FolioActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();

		assertSame(free, currentFolio());
		waitFor(() -> free.getScrollPosition().getFocusIndex() == 2 && free.getArticles().get(2).isArticleManifestLoaded());
		assertEquals("media", free.getArticles().get(2).getId());
		assertEquals(2 * folioScrollView(other).getWidth(), folioScrollView(other).getScrollX());
	}

	@Test
	public void navtoPageFragmentOpensThatPageAndUnknownArticlesAreIgnored() throws Exception {
		FolioActivity activity = open(copyFolio(null));
		Folio folio = currentFolio();
		waitFor(() -> allArticlesLoaded(folio));
		NavigationController navigation = MainApplication.getApplication().getApplicationGraph().get(NavigationController.class);

		navigation.handleNavToUri(Uri.parse("navto://nowhere#1"));
		idle(100);
		assertEquals(0, folio.getScrollPosition().getFocusIndex());

		navigation.handleNavToUri(Uri.parse("navto://pdf#1"));
		idle(100);
		ScrollView2D pages = (ScrollView2D) articleView(activity, 1).getChildAt(0);
		assertEquals(1, folio.getScrollPosition().getFocusIndex());
		assertEquals(1, folio.getArticles().get(1).getScrollPosition().getFocusIndex());
		assertEquals(pages.getWidth(), pages.getScrollX());
	}

	@Test
	public void folioWithNoOrientationToShowFinishesWithItsMessage() throws Exception {
		FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, openIntent(copyFolio("orientation=\"NONE\""))).create().get();

		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.folio_orientation_error), ShadowToast.getTextOfLatestToast());
	}

	//region Helpers
	/**
	 * Copies the sample free folio, with its orientation attribute replaced when given.
	 */
	private File copyFolio(String orientation) throws Exception {
		Path source = Paths.get("stubs/server/folios/free-issue");
		Path target = _temp.newFolder("free-issue").toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path to = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					Files.copy(path, to);
				}
			}
		}
		if (orientation != null) {
			Path manifest = target.resolve("Folio.xml");
			String xml = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
			Files.write(manifest, xml.replaceFirst("orientation=\"[A-Z_]+\"", orientation).getBytes(StandardCharsets.UTF_8));
		}
		return target.toFile();
	}

	/**
	 * The intent the folio open controller starts for the folder.
	 */
	private static Intent openIntent(File dir) {
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		MainApplication.setCurrentActivity(launcher);
		MainApplication.getApplication().getApplicationGraph().get(FolioOpenController.class).openFolio(dir);
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static FolioActivity open(File dir) {
		FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, openIntent(dir)).setup().get();
		idle(100);
		return activity;
	}

	private static Folio currentFolio() {
		return MainApplication.getApplication().getApplicationGraph().get(FolioViewModel.class).getCurrentFolio();
	}

	private static boolean allArticlesLoaded(Folio folio) {
		for (Article article : folio.getArticles()) {
			if (!article.isArticleManifestLoaded()) {
				return false;
			}
		}
		return true;
	}

	private static ScrollView2D folioScrollView(Activity activity) {
		return (ScrollView2D) ((ViewGroup) activity.findViewById(R.id.folio_content)).getChildAt(0);
	}

	private static ViewGroup articleView(Activity activity, int index) {
		return (ViewGroup) ((ViewGroup) folioScrollView(activity).getContentView()).getChildAt(index);
	}

	/**
	 * The last view of the article's content, its overlay on top.
	 */
	private static View overlayOf(ViewGroup articleView) {
		if (!(articleView.getChildAt(0) instanceof ScrollView2D)) {
			return articleView;
		}
		ViewGroup content = (ViewGroup) ((ScrollView2D) articleView.getChildAt(0)).getContentView();
		return content.getChildAt(content.getChildCount() - 1);
	}

	/**
	 * The content view at the index of an article's content.
	 */
	private static IContent contentOf(ViewGroup articleView, int index) {
		ViewGroup content = (ViewGroup) ((ScrollView2D) articleView.getChildAt(0)).getContentView();
		return (IContent) content.getChildAt(index);
	}

	private static LifecycleState stateOf(IContent content) {
		return content.getLifecycleDelegate().getLifecycleState();
	}

	private static String rowTitle(TocListView toc, int position) {
		View row = toc.getAdapter().getView(position, null, toc);
		return ((TextView) row.findViewById(R.id.toc_list_cell_title_text_view)).getText().toString();
	}

	private static void drag(Activity activity, int fromX, int toX, int y) {
		long downTime = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int x = fromX; x > toX; x -= 20) {
			idle(100);
			activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - 20, y, 0));
		}
		idle(100);
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static void tap(Activity activity, int x, int y) {
		long downTime = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(50);
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper, its clock moving on 20 ms a turn for scrolls and animations, until the
	 * condition holds; parsing and rendering run on background threads.
	 */
	private static void waitFor(ReaderFixture.Condition condition) throws InterruptedException {
		ReaderFixture.waitFor(condition, Duration.ofMillis(20));
	}
	//endregion
}
