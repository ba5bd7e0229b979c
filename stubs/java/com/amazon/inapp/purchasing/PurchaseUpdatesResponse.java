// Stand-in for the Amazon in-app purchasing SDK's PurchaseUpdatesResponse. Called members only.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse
{
	public static enum PurchaseUpdatesRequestStatus
	{
		SUCCESSFUL, FAILED
	}

	private final String _requestId;
	private final PurchaseUpdatesRequestStatus _status;
	private final Set<Receipt> _receipts;
	private final Offset _offset;
	private final boolean _isMore;

	public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset, boolean isMore)
	{
		_requestId = requestId;
		_status = status;
		_receipts = receipts;
		_offset = offset;
		_isMore = isMore;
	}

	public String getRequestId()
	{
		return _requestId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
	{
		return _status;
	}

	public Set<Receipt> getReceipts()
	{
		return _receipts;
	}

	public Offset getOffset()
	{
		return _offset;
	}

	public boolean isMore()
	{
		return _isMore;
	}
}
