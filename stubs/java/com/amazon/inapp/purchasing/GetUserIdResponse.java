// Stand-in for the Amazon in-app purchasing SDK's GetUserIdResponse. Called members only.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
	public static enum GetUserIdRequestStatus
	{
		SUCCESSFUL, FAILED
	}

	private final String _requestId;
	private final GetUserIdRequestStatus _status;
	private final String _userId;

	public GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId)
	{
		_requestId = requestId;
		_status = status;
		_userId = userId;
	}

	public String getRequestId()
	{
		return _requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return _status;
	}

	public String getUserId()
	{
		return _userId;
	}
}
