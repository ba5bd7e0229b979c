package au.com.nordario.digital.virginaust.purchasing;

import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import au.com.nordario.digital.virginaust.logging.LoggingService;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Buying at Google Play's billing service: the stand-in answers unpaid; a test double bound in its place sells.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchasingServiceTest {

	private final GooglePurchasingService _service = new GooglePurchasingService(new LoggingService());
	private final PurchasingActivity _activity = Robolectric.buildActivity(PurchasingActivity.class).setup().get();

	@Test
	public void unpaidStoreSellsNothing() throws Exception {
		PurchasingService.PurchaseResponse response = inBackground(() -> _service.purchase(_activity, "com.nordario.sample.paid", ""));

		assertEquals(PurchasingService.Response.BILLING_UNAVAILABLE, response.response);
		assertNull(response.receipt);
		assertTrue(inBackground(() -> _service.getReceipts()).isEmpty());
	}

	@Test
	public void paidPurchaseGoesThroughTheStoresScreenToAReceipt() throws Exception {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), new PaidPlayStore());

		Future<PurchasingService.PurchaseResponse> purchase = Executors.newSingleThreadExecutor().submit(
				() -> _service.purchase(_activity, "com.nordario.sample.paid", ""));
		waitFor(() -> shadowOf(_activity).getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest screen = shadowOf(_activity).getLastIntentSenderRequest();
		// The store's purchase screen answers the activity.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.nordario.sample.paid\",\"purchaseToken\":\"token-1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "signature");
		assertTrue(_service.handleActivityResult(screen.requestCode, Activity.RESULT_OK, result));
		waitFor(purchase::isDone);

		assertEquals(PurchasingService.Response.OK, purchase.get().response);
		assertEquals("com.nordario.sample.paid", purchase.get().receipt.productId);
		assertEquals("token-1", purchase.get().receipt.purchaseToken);
	}

	private static <T> T inBackground(Callable<T> call) throws Exception {
		Future<T> future = Executors.newSingleThreadExecutor().submit(call);
		waitFor(future::isDone);
		return future.get();
	}

	/** Test double of a Play Store that sells: every buy request gets the purchase screen. */
	private static class PaidPlayStore extends IInAppBillingService.Unpaid {
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return result;
		}
	}
}
