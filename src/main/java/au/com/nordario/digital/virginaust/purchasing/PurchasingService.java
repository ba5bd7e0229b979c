package au.com.nordario.digital.virginaust.purchasing;

import android.content.Intent;

import java.util.List;

public abstract class PurchasingService
{

	/**
	 * Codes are matched by number in fromInt. No constant has the value 2, so fromInt(2) throws
	 * like any other unknown code.
	 */
	public static enum Response
	{
		OK(0), // Successful response
		USER_CANCELLED(1), // The user cancelled the purchase (including back button presses)
		BILLING_UNAVAILABLE(3), // Billing was not supported for the type of request
		ITEM_UNAVAILABLE(4), // Requested product is not available for purchase
		DEVELOPER_ERROR(5), // Invalid arguments provided to the API
		ERROR(6), // Fatal error during the API action
		ITEM_ALREADY_OWNED(7), // Failure to purchase since item is already owned
		ITEM_NOT_OWNED(8); // Failure to consume since item is not owned

		private final int _response;

		private Response(int response)
		{
			_response = response;
		}

		public int toInt()
		{
			return _response;
		}

		/**
		 * Throws IllegalArgumentException rather than returning null when no constant matches.
		 */
		public static Response fromInt(int response)
		{
			for (Response type : Response.values())
			{
				if (type.toInt() == response)
				{
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown response");
		}
	}

	/**
	 * Both fields start out null, so callers must check them before use.
	 */
	public static class PurchaseResponse
	{
		public Receipt receipt = null;
		public Response response = null;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return true;
	}

	/**
	 * These lookups declare InterruptedException, so implementations may block the calling thread.
	 */
	abstract public List<Product> getProducts(List<String> skus) throws InterruptedException;

	abstract public PurchaseResponse purchase(PurchasingActivity purchasingActivity, String sku, String impressionId) throws InterruptedException;

	abstract public List<Receipt> getReceipts() throws InterruptedException;
}
