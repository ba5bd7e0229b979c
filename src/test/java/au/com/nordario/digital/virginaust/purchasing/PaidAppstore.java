package au.com.nordario.digital.virginaust.purchasing;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Test double of an Appstore the reader pays at: registered as the SDK's observer, it turns the stand-in's unpaid
 * answers into a signed-in user, paid purchases and their receipts, and hands them to the app's manager.
 */
class PaidAppstore extends BasePurchasingObserver
{
	private final AmazonPurchasingManager _manager;
	private final Set<Receipt> _receipts = new HashSet<Receipt>();
	private final String _subscriptionSku;
	volatile String buying;

	private PaidAppstore(AmazonPurchasingManager manager, String subscriptionSku)
	{
		super(null);
		_manager = manager;
		_subscriptionSku = subscriptionSku;
	}

	static PaidAppstore install(PurchasingServiceFactory factory, String subscriptionSku)
	{
		PaidAppstore store = new PaidAppstore(((AmazonPurchasingService) factory.getPurchasingService())._manager, subscriptionSku);
		PurchasingManager.registerObserver(store);
		return store;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		_manager.onGetUserIdResponse(new GetUserIdResponse(response.getRequestId(), GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "reader-1"));
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		boolean subscription = buying.equals(_subscriptionSku);
		Receipt receipt = new Receipt(buying, subscription ? Item.ItemType.SUBSCRIPTION : Item.ItemType.ENTITLED, "token-" + buying,
				subscription ? new SubscriptionPeriod(new Date(), null) : null);
		_receipts.add(receipt);
		_manager.onPurchaseResponse(new PurchaseResponse(response.getRequestId(), PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt));
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		_manager.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(response.getRequestId(),
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, _receipts, response.getOffset(), false));
	}

	@Override
	public void onItemDataResponse(com.amazon.inapp.purchasing.ItemDataResponse response)
	{
		_manager.onItemDataResponse(response);
	}
}
