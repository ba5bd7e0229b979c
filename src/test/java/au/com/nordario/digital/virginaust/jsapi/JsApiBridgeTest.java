package au.com.nordario.digital.virginaust.jsapi;

import static au.com.nordario.digital.virginaust.ReaderFixture.freeFolio;
import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.openLibrary;
import static au.com.nordario.digital.virginaust.ReaderFixture.openReader;
import static au.com.nordario.digital.virginaust.ReaderFixture.sent;
import static au.com.nordario.digital.virginaust.ReaderFixture.views;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.analytics.TrackEventType;
import au.com.nordario.digital.virginaust.content.HtmlAssetView;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.folioview.FolioActivity;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.FolioDownload;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.PreferencesService;
import au.com.nordario.digital.virginaust.webview.DpsAbstractWebView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Page scripts talking to the viewer through the bridge: each service answers with its state and
 * its updates, in the library and in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiBridgeTest {

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void libraryServicesAnswerThePage() throws Exception {
		graph().get(PreferencesService.class).setBoolean(R.string.analytics_tracking_mode, true);
		Page page = new Page(openLibrary());
		LibraryApiMediator bridge = new LibraryApiMediator(page);
		bridge.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}},"
				+ "{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"page\"}}]");
		Map<String, JSONObject> services = answers(page, "_initialize");
		Folio folio = freeFolio();
		assertTrue(services.get("libraryService").toString().contains("\"id\":\"" + folio.getId() + "\""));
		assertEquals(false, services.get("authenticationService").getJSONObject("update").get("isUserAuthenticated"));
		assertNotNull(services.get("deviceService").getJSONObject("update").getString("deviceId"));

		call(bridge, "LibraryAPIActions", "configurationService", "{\"method\":\"canOpenURL\",\"url\":\"http://localhost/\",\"callbackId\":\"7\"}");
		JSONObject canOpen = answers(page, "_update").get("configurationService").getJSONObject("update");
		assertEquals("7", canOpen.getString("callbackId"));
		assertTrue(canOpen.has("urlCanBeOpened"));

		call(bridge, "LibraryAPIActions", "analyticsService",
				"{\"method\":\"trackCustomEvent\",\"event\":{\"analyticsEvent\":\"customEvent1\",\"variables\":{\"customVariable1\":\"x\"}}}");
		waitFor(() -> sent(TrackEventType.CUSTOM_EVENT1.getKey()));

		call(bridge, "LibraryAPIActions", "transactionService", "{\"method\":\"download\",\"folioId\":\"" + folio.getId() + "\",\"id\":\"t1\"}");
		assertTrue(page.inputs.toString(), folio.getCurrentOperations().get("t1") instanceof FolioDownload);
		waitFor(() -> folio.getCurrentOperations().isEmpty());
		assertTrue(page.inputs.toString(), page.inputs.toString().contains("{\"id\":\"t1\",\"method\":\"download\""));
		assertEquals("COMPLETED", answers(page, "_update").get("transactionService.transactions['t1']").getJSONObject("update").getString("state"));
		assertTrue(folio.isInstalled());

		// A transaction on an unknown folio is refused with its reason
		call(bridge, "LibraryAPIActions", "transactionService", "{\"method\":\"download\",\"folioId\":\"nope\",\"id\":\"t2\"}");
		assertEquals("Unknown folio", answers(page, "_update").get("transactionService.transactions['t2']")
				.getJSONObject("update").getString("error"));

		// A malformed message changes nothing
		int inputs = page.inputs.size();
		bridge.out("{\"event\":");
		bridge.out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"action\":\"call\"}]}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(inputs, page.inputs.size());
	}

	/**
	 * An HTML library asks the server for its folios through transactions: a folio's info by its
	 * product id (an unknown one fails), then the whole library.
	 */
	@Test
	public void libraryTransactionsFillTheHtmlLibrary() throws Exception {
		final LibraryModel model = ReaderFixture.library();
		final Page page = new Page(Robolectric.buildActivity(Activity.class).setup().get());
		LibraryApiMediator bridge = new LibraryApiMediator(page);
		bridge.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}},"
				+ "{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"page\"}}]");
		assertTrue(answers(page, "_initialize").containsKey("libraryService"));

		call(bridge, "LibraryAPIActions", "transactionService", "{\"method\":\"getFolioInfo\",\"productId\":\"com.nordario.sample.paid\",\"id\":\"i1\"}");
		waitFor(() -> "COMPLETED".equals(state(page, "i1")));
		assertTrue(answers(page, "_update").get("libraryService.folioMap").toString().contains("\"id\":\"paid-issue\""));

		call(bridge, "LibraryAPIActions", "transactionService", "{\"method\":\"getFolioInfo\",\"productId\":\"nope\",\"id\":\"i2\"}");
		waitFor(() -> "FAILED".equals(state(page, "i2")));

		call(bridge, "LibraryAPIActions", "transactionService", "{\"method\":\"updateLibrary\",\"id\":\"u1\"}");
		waitFor(() -> "COMPLETED".equals(state(page, "u1")));
		assertTrue(answers(page, "_update").get("libraryService.folioMap").toString().contains("\"id\":\"free-issue\""));
		assertEquals(2, model.getFolios().size());
	}

	@Test
	public void htmlTileLoadsItsFileWithTheBridgeAndReadsTheFolio() throws Exception {
		FolioActivity reader = openReader();
		final HtmlAssetView tile = views(reader, HtmlAssetView.class).get(0);
		// The page loads again with the web view engine calling back its client
		shadowOf(tile).performSuccessfulPageLoadClientCallbacks();
		tile.unloadContent();
		tile.loadContent();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(tile).getLastLoadedUrl(), shadowOf(tile).getLastLoadedUrl().matches("file:.*/page\\.html"));
		assertNotNull(shadowOf(tile).getJavascriptInterface(DpsAbstractWebView.EVENT_BRIDGE_NAME));
		assertEquals(asset("webview/adobedps_new_windows.js"), shadowOf(tile).getLastEvaluatedJavascript());
		assertEquals(IContentLifecycle.ReadyState.FULL, tile.getLifecycleDelegate().getReadyState());

		Page page = new Page(reader);
		ReadingApiMediator bridge = new ReadingApiMediator(page);
		bridge.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.bridge\"}},"
				+ "{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"2.0\",\"id\":\"article\"}}]");
		Map<String, JSONObject> services = answers(page, "_initialize");
		Folio folio = freeFolio();
		assertEquals(folio.getId(), services.get("readingService").getJSONObject("update").getJSONObject("currentFolio").getString("id"));
		assertEquals(folio.getArticles().size(), services.get("folioDataService").getJSONObject("update").getInt("totalArticlesInFolio"));

		call(bridge, "ReadingAPIActions", "folioDataService", "{\"method\":\"getArticleMetaData\",\"relativeIndex\":0,\"callbackId\":3}");
		JSONObject metadata = answers(page, "_update").get("folioDataService").getJSONObject("update");
		assertEquals(1, metadata.getInt("status"));
		assertEquals(folio.getArticles().get(folio.getScrollPosition().getFocusIndex()).getTitle(), metadata.getString("title"));
	}

	private static void call(JsApiMediator bridge, String eventType, String path, String data) {
		bridge.out("{\"event\":{\"type\":\"" + eventType + "\",\"actions\":[{\"action\":\"call\",\"path\":\"" + path
				+ "\",\"data\":" + data + "}]}}");
	}

	/** A page that keeps every input the viewer sends it. */
	private static class Page extends WebView {
		final List<String> inputs = new ArrayList<String>();

		Page(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			inputs.add(url);
			super.loadUrl(url);
		}
	}

	/** The page's inputs from the viewer through this method so far, by service path (the latest wins). */
	private static Map<String, JSONObject> answers(Page page, String method) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		String prefix = "javascript:window.bridge.input(", suffix = ",'" + method + "')";
		Map<String, JSONObject> byPath = new HashMap<String, JSONObject>();
		for (String url : page.inputs) {
			assertTrue(url, url.startsWith(prefix));
			if (url.endsWith(suffix)) {
				JSONArray inputs = new JSONArray(url.substring(prefix.length(), url.length() - suffix.length()));
				for (int i = 0; i < inputs.length(); i++) {
					byPath.put(inputs.getJSONObject(i).getString("path"), inputs.getJSONObject(i));
				}
			}
		}
		return byPath;
	}

	/** The state of the transaction that the page was last told, or null. */
	private static String state(Page page, String id) {
		try {
			JSONObject transaction = answers(page, "_update").get("transactionService.transactions['" + id + "']");
			return transaction == null ? null : transaction.getJSONObject("update").optString("state", null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = MainApplication.getAppContext().getAssets().open(name)) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
