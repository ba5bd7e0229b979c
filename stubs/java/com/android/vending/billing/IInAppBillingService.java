// Stand-in for the Google Play billing service, version 3 of its AIDL interface, which an app binds with the intent
// action com.android.vending.billing.InAppBillingService.BIND. Called members only.
// No Play Store runs on this machine. A binding that hands over no service of this interface (here: every binding)
// gets the answers of Unpaid below: an empty catalogue, no purchases, and BILLING_UNAVAILABLE (3) for every buy.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface
{
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj)
		{
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : new Unpaid();
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}

	/** The answers of a store that takes no payment. */
	public static class Unpaid extends Stub
	{
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
		{
			Bundle result = answer(0);
			result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			return answer(3);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle result = answer(0);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return result;
		}

		private static Bundle answer(int responseCode)
		{
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", responseCode);
			return result;
		}
	}
}
