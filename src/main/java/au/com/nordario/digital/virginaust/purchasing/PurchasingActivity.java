package au.com.nordario.digital.virginaust.purchasing;

import android.content.Intent;

import au.com.nordario.digital.virginaust.utils.DpsActivity;

import javax.inject.Inject;

/**
 * Base of the activities a store purchase starts from: hands activity results (the store's purchase screen
 * answering) to the purchasing service.
 */
public class PurchasingActivity extends DpsActivity
{
	@Inject
	PurchasingServiceFactory _purchasingServiceFactory;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
		if (purchasingService == null || !purchasingService.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
