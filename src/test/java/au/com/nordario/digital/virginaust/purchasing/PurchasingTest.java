package au.com.nordario.digital.virginaust.purchasing;

import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.NativeLibraryFragment;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.FolioPurchase;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.library.operation.exceptions.PurchasingException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import com.google.common.base.Strings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Buying a folio and subscribing through the Appstore stand-in, which answers unpaid unless a test pays it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasingTest {

	private LibraryModel _model;
	private LibraryActivity _activity;
	private Folio _paidFolio;

	@Before
	public void openLibrary() throws Exception {
		_activity = ReaderFixture.openLibrary();
		_model = graph().get(LibraryModel.class);
		for (Folio folio : _model.getFolios().values()) {
			if (!folio.isFree()) {
				_paidFolio = folio;
			}
		}
		assertTrue(_paidFolio.canPurchase());
	}

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void unpaidPurchaseLeavesTheFolioUnentitledAndTellsTheReader() throws Exception {
		assertTrue(buy(_paidFolio).getThrowable() instanceof PurchasingException);

		assertTrue(Strings.isNullOrEmpty(_paidFolio.getEntitlementType()));
		assertFalse(_paidFolio.canDownload());
		assertEquals(_activity.getString(R.string.warning_amazonmarket_billing),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void paidPurchaseRegistersTheReceiptAndEntitlesTheFolio() throws Exception {
		PaidAppstore.install(graph().get(PurchasingServiceFactory.class), null).buying = _paidFolio.getProductId();

		assertNull(buy(_paidFolio).getThrowable());
		assertEquals("receipt", _paidFolio.getEntitlementType());
		assertTrue(_paidFolio.canDownload());

		// The server holds the receipt: the next library update keeps the folio entitled.
		update();
		assertEquals("receipt", _paidFolio.getEntitlementType());
	}

	@Test
	public void paidSubscriptionEntitlesThePaidFolios() throws Exception {
		String subscriptionSku = graph().get(SettingsService.class).getString("Marketplace/Amazon/DefaultSubscription");
		PaidAppstore.install(graph().get(PurchasingServiceFactory.class), subscriptionSku).buying = subscriptionSku;

		((NativeLibraryFragment) _activity.getFragmentManager().findFragmentByTag("libraryFragmentTag")).showSubscription();
		waitFor(() -> _model.isCurrentlySubscribed() && _model.getCurrentStateChangingOperation() == null);

		update();
		assertEquals("subscription", _paidFolio.getEntitlementType());
		assertTrue(_paidFolio.canDownload());
	}

	private FolioPurchase buy(Folio folio) throws Exception {
		FolioPurchase purchase = graph().get(OperationFactory.class).createFolioPurchase(folio, _activity);
		purchase.start(graph().get(BackgroundExecutor.class));
		waitFor(() -> purchase.isDone() && folio.getCurrentStateChangingOperation() == null);
		return purchase;
	}

	private void update() throws Exception {
		Operation<?> update = _model.update();
		waitFor(() -> update.isDone() && _model.getCurrentStateChangingOperation() != update);
		assertNull(update.getThrowable());
	}
}
