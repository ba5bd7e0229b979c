package au.com.nordario.digital.virginaust.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.logging.LoggingService;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchasing through Google Play's billing service (version 3). The calls block until the service answers, and a
 * purchase until the store's purchase screen returns its result to the activity, so none may run on the main thread.
 */
public class GooglePurchasingService extends PurchasingService
{
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int PURCHASE_REQUEST_CODE = 0xB111;

	private final LoggingService _loggingService;
	private final CountDownLatch _connected = new CountDownLatch(1);
	private final BlockingQueue<PurchaseResponse> _purchaseResults = new LinkedBlockingQueue<PurchaseResponse>();
	private volatile IInAppBillingService _service;
	private boolean _bindRequested = false;

	private final ServiceConnection _connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			_service = IInAppBillingService.Stub.asInterface(binder);
			_connected.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			_service = null;
		}
	};

	public GooglePurchasingService(LoggingService loggingService)
	{
		_loggingService = loggingService;
	}

	@Override
	public List<Product> getProducts(List<String> skus) throws InterruptedException
	{
		IInAppBillingService service = getService();
		if (service == null)
		{
			return null;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		try
		{
			Bundle details = service.getSkuDetails(API_VERSION, getPackageName(), ITEM_TYPE_INAPP, query);
			if (details.getInt("RESPONSE_CODE") != Response.OK.toInt())
			{
				return null;
			}
			List<Product> products = new ArrayList<Product>();
			for (String detail : details.getStringArrayList("DETAILS_LIST"))
			{
				JSONObject json = new JSONObject(detail);
				products.add(new Product(json.optString("productId"), json.optString("price"), json.optString("price_amount_micros"),
						json.optString("price_currency_code"), json.optString("description")));
			}
			return products;
		}
		catch (RemoteException | JSONException e)
		{
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Unable to get the products from the billing service");
			return null;
		}
	}

	@Override
	public PurchaseResponse purchase(final PurchasingActivity purchasingActivity, String sku, String impressionId) throws InterruptedException
	{
		PurchaseResponse result = new PurchaseResponse();
		IInAppBillingService service = getService();
		if (service == null)
		{
			result.response = Response.BILLING_UNAVAILABLE;
			return result;
		}
		try
		{
			Bundle buy = service.getBuyIntent(API_VERSION, getPackageName(), sku, ITEM_TYPE_INAPP, impressionId);
			result.response = toResponse(buy.getInt("RESPONSE_CODE"));
			if (result.response != Response.OK)
			{
				return result;
			}
			final PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			_purchaseResults.clear();
			purchasingActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						purchasingActivity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
					}
					catch (IntentSender.SendIntentException e)
					{
						DpsLog.e(DpsLogCategory.PURCHASING, e, "Unable to show the purchase screen");
						PurchaseResponse failed = new PurchaseResponse();
						failed.response = Response.ERROR;
						_purchaseResults.offer(failed);
					}
				}
			});
			// Filled by handleActivityResult when the purchase screen returns.
			return _purchaseResults.take();
		}
		catch (RemoteException e)
		{
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Unable to start the purchase of %s", sku);
			result.response = Response.ERROR;
			return result;
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != PURCHASE_REQUEST_CODE)
		{
			return false;
		}
		PurchaseResponse result = new PurchaseResponse();
		if (resultCode == Activity.RESULT_CANCELED)
		{
			result.response = Response.USER_CANCELLED;
		}
		else
		{
			result.response = data == null ? Response.ERROR : toResponse(data.getIntExtra("RESPONSE_CODE", Response.OK.toInt()));
		}
		if (result.response == Response.OK)
		{
			try
			{
				result.receipt = new Receipt(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			}
			catch (JSONException e)
			{
				DpsLog.e(DpsLogCategory.PURCHASING, e, "Unable to read the purchase data");
				result.response = Response.ERROR;
			}
		}
		_purchaseResults.offer(result);
		return true;
	}

	/**
	 * All receipts of the store account, or null when they cannot be had.
	 */
	@Override
	public List<Receipt> getReceipts() throws InterruptedException
	{
		IInAppBillingService service = getService();
		if (service == null)
		{
			return null;
		}
		List<Receipt> receipts = new ArrayList<Receipt>();
		String continuationToken = null;
		try
		{
			do
			{
				Bundle owned = service.getPurchases(API_VERSION, getPackageName(), ITEM_TYPE_INAPP, continuationToken);
				if (owned.getInt("RESPONSE_CODE") != Response.OK.toInt())
				{
					return null;
				}
				List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < purchases.size(); i++)
				{
					receipts.add(new Receipt(purchases.get(i), signatures.get(i)));
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			}
			while (continuationToken != null);
		}
		catch (RemoteException | JSONException e)
		{
			DpsLog.e(DpsLogCategory.PURCHASING, e, "Unable to get the receipts from the billing service");
			return null;
		}
		return receipts;
	}

	/**
	 * Binds the billing service on first use and waits for it. Null when the store cannot be reached.
	 */
	private IInAppBillingService getService() throws InterruptedException
	{
		synchronized (this)
		{
			if (!_bindRequested)
			{
				_bindRequested = true;
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
				if (!MainApplication.getAppContext().bindService(intent, _connection, Context.BIND_AUTO_CREATE))
				{
					_loggingService.createLogBuilder().setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
							.setClientEventErrorType(LoggingService.ClientEventErrorType.ENTITLEMENT)
							.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_CONTACT_STORE).send();
					_connected.countDown();
				}
			}
		}
		_connected.await();
		return _service;
	}

	private static String getPackageName()
	{
		return MainApplication.getAppContext().getPackageName();
	}

	// Codes the service may answer that Response does not name count as errors.
	private static Response toResponse(int code)
	{
		try
		{
			return Response.fromInt(code);
		}
		catch (IllegalArgumentException e)
		{
			return Response.ERROR;
		}
	}
}
