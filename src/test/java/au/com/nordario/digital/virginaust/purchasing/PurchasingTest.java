package au.com.nordario.digital.virginaust.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.NativeLibraryFragment;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.FolioPurchase;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.library.operation.exceptions.PurchasingException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;

import dagger.ObjectGraph;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * Buying a folio and subscribing through the store stand-in, which answers unpaid unless a test pays it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasingTest {

	private ObjectGraph _graph;
	private LibraryModel _model;
	private LibraryActivity _activity;
	private Folio _paidFolio;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
	}

	@Before
	public void openLibrary() throws Exception {
		_graph = MainApplication.getApplication().getApplicationGraph();
		_model = _graph.get(LibraryModel.class);
		_activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		waitFor(() -> !_model.getFolios().isEmpty() && _model.getCurrentStateChangingOperation() == null);
		for (Folio folio : _model.getFolios().values()) {
			if (!folio.isFree()) {
				_paidFolio = folio;
			}
		}
		assertTrue(_paidFolio.canPurchase());
	}

	@Test
	public void unpaidPurchaseLeavesTheFolioUnentitledAndTellsTheReader() throws Exception {
		FolioPurchase purchase = buy(_paidFolio);

		assertTrue(purchase.getThrowable() instanceof PurchasingException);
		assertTrue(Strings.isNullOrEmpty(_paidFolio.getEntitlementType()));
		assertFalse(_paidFolio.canDownload());
		assertEquals(_activity.getString(R.string.warning_amazonmarket_billing),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void paidPurchaseRegistersTheReceiptAndEntitlesTheFolio() throws Exception {
		PaidAppstore store = PaidAppstore.install(_graph.get(PurchasingServiceFactory.class), null);
		store.buying = _paidFolio.getProductId();

		assertNull(buy(_paidFolio).getThrowable());
		assertEquals("receipt", _paidFolio.getEntitlementType());
		assertTrue(_paidFolio.canDownload());

		// The server holds the receipt: the next library update keeps the folio entitled.
		finish(_model.update());
		assertEquals("receipt", _paidFolio.getEntitlementType());
	}

	@Test
	public void paidSubscriptionEntitlesThePaidFolios() throws Exception {
		String subscriptionSku = _graph.get(SettingsService.class).getString("Marketplace/Amazon/DefaultSubscription");
		PaidAppstore store = PaidAppstore.install(_graph.get(PurchasingServiceFactory.class), subscriptionSku);
		store.buying = subscriptionSku;

		((NativeLibraryFragment) _activity.getFragmentManager().findFragmentByTag("libraryFragmentTag")).showSubscription();
		waitFor(() -> _model.isCurrentlySubscribed() && _model.getCurrentStateChangingOperation() == null);

		finish(_model.update());
		assertEquals("subscription", _paidFolio.getEntitlementType());
		assertTrue(_paidFolio.canDownload());
	}

	private FolioPurchase buy(Folio folio) throws Exception {
		FolioPurchase purchase = _graph.get(OperationFactory.class).createFolioPurchase(folio, _activity);
		purchase.start(_graph.get(BackgroundExecutor.class));
		waitFor(() -> purchase.isDone() && folio.getCurrentStateChangingOperation() == null);
		return purchase;
	}

	private void finish(Operation<?> operation) throws Exception {
		assertNotNull(operation);
		waitFor(() -> operation.isDone() && _model.getCurrentStateChangingOperation() != operation);
		assertNull(operation.getThrowable());
	}

	private interface Condition {
		boolean holds();
	}

	/**
	 * Runs the main looper (where store answers and alerts arrive) until the condition holds.
	 */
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
