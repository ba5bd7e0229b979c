// Stand-in for the Amazon in-app purchasing SDK's PurchaseResponse. Called members only.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	public static enum PurchaseRequestStatus
	{
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED
	}

	private final String _requestId;
	private final PurchaseRequestStatus _status;
	private final Receipt _receipt;

	public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt)
	{
		_requestId = requestId;
		_status = status;
		_receipt = receipt;
	}

	public String getRequestId()
	{
		return _requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return _status;
	}

	public Receipt getReceipt()
	{
		return _receipt;
	}
}
