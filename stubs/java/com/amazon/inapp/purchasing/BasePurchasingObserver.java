// Stand-in for the Amazon in-app purchasing SDK's BasePurchasingObserver: the callbacks an app overrides to hear
// the Appstore's answers. Called members only.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver
{
	public BasePurchasingObserver(Context context)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse response)
	{
	}

	public void onItemDataResponse(ItemDataResponse response)
	{
	}

	public void onPurchaseResponse(PurchaseResponse response)
	{
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
	}
}
