package au.com.nordario.digital.virginaust.purchasing;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Purchasing through the Amazon Appstore. Without a signed-in store user nothing can be bought or restored.
 */
public class AmazonPurchasingService extends PurchasingService
{
	final AmazonPurchasingManager _manager;

	public AmazonPurchasingService(AmazonPurchasingManager manager)
	{
		_manager = manager;
	}

	@Override
	public List<Product> getProducts(List<String> skus) throws InterruptedException
	{
		ItemDataResponse response = _manager.getItemData(new HashSet<String>(skus));
		if (response.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED)
		{
			return null;
		}
		List<Product> products = new ArrayList<Product>();
		for (Item item : response.getItemData().values())
		{
			products.add(new Product(item.getSku(), item.getPrice(), null, null, item.getDescription()));
		}
		return products;
	}

	@Override
	public PurchaseResponse purchase(PurchasingActivity purchasingActivity, String sku, String impressionId) throws InterruptedException
	{
		PurchaseResponse result = new PurchaseResponse();
		String userId = _manager.getUserId();
		if (userId == null)
		{
			result.response = Response.BILLING_UNAVAILABLE;
			return result;
		}

		com.amazon.inapp.purchasing.PurchaseResponse response = _manager.purchase(sku);
		switch (response.getPurchaseRequestStatus())
		{
			case SUCCESSFUL:
				result.response = Response.OK;
				result.receipt = new Receipt(response.getReceipt(), userId);
				break;
			case ALREADY_ENTITLED:
				result.response = Response.ITEM_ALREADY_OWNED;
				break;
			case INVALID_SKU:
				result.response = Response.ITEM_UNAVAILABLE;
				break;
			default:
				result.response = Response.ERROR;
		}
		return result;
	}

	/**
	 * All receipts of the store user, or null when they cannot be had.
	 */
	@Override
	public List<Receipt> getReceipts() throws InterruptedException
	{
		String userId = _manager.getUserId();
		if (userId == null)
		{
			return null;
		}

		List<Receipt> receipts = new ArrayList<Receipt>();
		Offset offset = Offset.BEGINNING;
		PurchaseUpdatesResponse response;
		do
		{
			response = _manager.getPurchaseUpdates(offset);
			if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
			{
				return null;
			}
			for (com.amazon.inapp.purchasing.Receipt receipt : response.getReceipts())
			{
				receipts.add(new Receipt(receipt, userId));
			}
			offset = response.getOffset();
		}
		while (response.isMore());
		return receipts;
	}
}
