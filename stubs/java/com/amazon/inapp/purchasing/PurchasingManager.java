// Stand-in for the Amazon in-app purchasing SDK's PurchasingManager, the app's line to the Amazon Appstore.
// No Appstore and no store account exist on this machine, so it answers as an unpaid store: no user is signed in,
// every purchase fails and no receipt exists; item data comes from the catalogue file stubs/store/catalogue.properties
// (read from the working directory). Each request gets its answer on the main
// thread, through the observer registered last, as the SDK's answers come. Called members only.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class PurchasingManager
{
	private static BasePurchasingObserver _observer;
	private static int _lastRequestId;

	private PurchasingManager()
	{
	}

	public static void registerObserver(BasePurchasingObserver observer)
	{
		_observer = observer;
	}

	public static String initiateGetUserIdRequest()
	{
		final String requestId = nextRequestId();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				_observer.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(final Set<String> skus)
	{
		final String requestId = nextRequestId();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				Properties catalogue = new Properties();
				try (Reader in = new InputStreamReader(new FileInputStream("stubs/store/catalogue.properties"), "UTF-8"))
				{
					catalogue.load(in);
				}
				catch (IOException e)
				{
					_observer.onItemDataResponse(new ItemDataResponse(requestId, ItemDataResponse.ItemDataRequestStatus.FAILED, null));
					return;
				}
				Map<String, Item> items = new HashMap<String, Item>();
				for (String sku : skus)
				{
					String entry = catalogue.getProperty(sku);
					if (entry != null)
					{
						String[] priceAndDescription = entry.split("\\|", 2);
						items.put(sku, new Item(sku, priceAndDescription[0], priceAndDescription.length > 1 ? priceAndDescription[1] : null));
					}
				}
				ItemDataResponse.ItemDataRequestStatus status = items.size() == skus.size() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
						: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
				_observer.onItemDataResponse(new ItemDataResponse(requestId, status, items));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		final String requestId = nextRequestId();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				_observer.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(final Offset offset)
	{
		final String requestId = nextRequestId();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				_observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED, Collections.<Receipt>emptySet(), offset, false));
			}
		});
		return requestId;
	}

	private static synchronized String nextRequestId()
	{
		return String.valueOf(++_lastRequestId);
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
