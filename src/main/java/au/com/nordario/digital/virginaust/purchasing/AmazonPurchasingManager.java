package au.com.nordario.digital.virginaust.purchasing;

import au.com.nordario.digital.virginaust.MainApplication;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Turns the Amazon Appstore's answers, which reach this observer on the main thread, into blocking calls for the
 * background threads that list, buy and restore products. Each call waits for the answer to its own request, so
 * none may be made on the main thread.
 */
public class AmazonPurchasingManager extends BasePurchasingObserver
{
	private final Map<String, BlockingQueue<Object>> _pendingRequests = new HashMap<String, BlockingQueue<Object>>();
	private volatile String _userId;

	public AmazonPurchasingManager()
	{
		super(MainApplication.getAppContext());
		PurchasingManager.registerObserver(this);
	}

	/**
	 * The Appstore user the receipts belong to, or null when no user is signed in to the store.
	 */
	public String getUserId() throws InterruptedException
	{
		if (_userId == null)
		{
			BlockingQueue<Object> answer;
			synchronized (_pendingRequests)
			{
				answer = expect(PurchasingManager.initiateGetUserIdRequest());
			}
			GetUserIdResponse response = (GetUserIdResponse) answer.take();
			if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
			{
				_userId = response.getUserId();
			}
		}
		return _userId;
	}

	public ItemDataResponse getItemData(Set<String> skus) throws InterruptedException
	{
		BlockingQueue<Object> answer;
		synchronized (_pendingRequests)
		{
			answer = expect(PurchasingManager.initiateItemDataRequest(skus));
		}
		return (ItemDataResponse) answer.take();
	}

	public PurchaseResponse purchase(String sku) throws InterruptedException
	{
		BlockingQueue<Object> answer;
		synchronized (_pendingRequests)
		{
			answer = expect(PurchasingManager.initiatePurchaseRequest(sku));
		}
		return (PurchaseResponse) answer.take();
	}

	public PurchaseUpdatesResponse getPurchaseUpdates(Offset offset) throws InterruptedException
	{
		BlockingQueue<Object> answer;
		synchronized (_pendingRequests)
		{
			answer = expect(PurchasingManager.initiatePurchaseUpdatesRequest(offset));
		}
		return (PurchaseUpdatesResponse) answer.take();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response)
	{
		answer(response.getRequestId(), response);
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response)
	{
		answer(response.getRequestId(), response);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		answer(response.getRequestId(), response);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		answer(response.getRequestId(), response);
	}

	// Called with _pendingRequests held, so an answer cannot arrive before its request is known.
	private BlockingQueue<Object> expect(String requestId)
	{
		BlockingQueue<Object> answer = new ArrayBlockingQueue<Object>(1);
		_pendingRequests.put(requestId, answer);
		return answer;
	}

	private void answer(String requestId, Object response)
	{
		BlockingQueue<Object> answer;
		synchronized (_pendingRequests)
		{
			answer = _pendingRequests.remove(requestId);
		}
		if (answer != null)
		{
			answer.offer(response);
		}
	}
}
