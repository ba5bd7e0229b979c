// Stand-in for the Amazon in-app purchasing SDK's Item (an Appstore catalogue entry). Called members only.
package com.amazon.inapp.purchasing;

public class Item
{
	public static enum ItemType
	{
		ENTITLED, SUBSCRIPTION
	}

	private final String _sku;
	private final String _price;
	private final String _description;

	public Item(String sku, String price, String description)
	{
		_sku = sku;
		_price = price;
		_description = description;
	}

	public String getSku()
	{
		return _sku;
	}

	public String getPrice()
	{
		return _price;
	}

	public String getDescription()
	{
		return _description;
	}
}
