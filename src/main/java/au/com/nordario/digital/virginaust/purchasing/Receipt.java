/*
 * Turns a purchase record from one of three stores into one immutable receipt, and turns it back
 * into a string for that store. Each constructor fills the common fields from its source and sets
 * the other stores' fields to null or false, so marketplace tells which group holds data. toString
 * writes Google receipts as the signed JSON plus signature, Amazon as token plus user id, and
 * Samsung as Base64 of a rebuilt JSON. Any other marketplace, or an encoding failure, yields an
 * empty string.
 */
package au.com.nordario.digital.virginaust.purchasing;

import android.os.Bundle;
import android.util.Base64;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.model.Marketplace;

import com.amazon.inapp.purchasing.Item;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt
{
	public static enum State
	{
		PURCHASED(0), CANCELLED(1), REFUNDED(2);

		private final int _state;

		private State(int state)
		{
			_state = state;
		}

		public int toInt()
		{
			return _state;
		}

		/**
		 * Linear search over the three states; a value outside 0 to 2 throws instead of returning
		 * null.
		 */
		public static State fromInt(int state)
		{
			for (State type : State.values())
			{
				if (type.toInt() == state)
				{
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown purchase state");
		}
	}

	public final Marketplace marketplace;
	public final Product.Type type;
	public final String productId;
	public final String purchaseToken;
	public final String userId;

	public final String googleOriginalJson;
	public final String googleSignature;
	public final String googleOrderId;
	public final String googlePackageName;
	public final Date googlePurchaseTime;
	public final State googlePurchaseState;
	public final String googlePayload;

	public final Date subscriptionStartDate;
	public final Date subscriptionEndDate;

	public final boolean samsungIsTest;
	public final String samsungPublisherId;
	public final String samsungDeviceId;
	public final String samsungProductId;

	public Receipt(String jsonReceipt, String signature) throws JSONException
	{
		marketplace = Marketplace.GOOGLE;
		googleOriginalJson = jsonReceipt;
		googleSignature = signature;

		// Malformed JSON throws JSONException here. Missing keys do not throw: optString gives an
		// empty string, and optLong and optInt give 0.
		JSONObject json = new JSONObject(googleOriginalJson);

		productId = json.optString("productId");
		purchaseToken = json.optString("purchaseToken");
		googleOrderId = json.optString("orderId");
		googlePackageName = json.optString("packageName");
		// A missing purchaseTime becomes the epoch, Date(0).
		googlePurchaseTime = new Date(json.optLong("purchaseTime"));
		// A missing purchaseState reads as 0 and becomes PURCHASED. A value such as 5 throws
		// IllegalArgumentException, which is not the declared JSONException.
		googlePurchaseState = State.fromInt(json.optInt("purchaseState"));
		googlePayload = json.optString("developerPayload");

		userId = null;
		type = Product.Type.SINGLE;
		subscriptionStartDate = null;
		subscriptionEndDate = null;

		samsungDeviceId = null;
		samsungPublisherId = null;
		samsungProductId = null;
		samsungIsTest = false;
	}

	public Receipt(com.amazon.inapp.purchasing.Receipt amazonReceipt, String userId) throws IllegalArgumentException
	{
		if (amazonReceipt == null)
		{
			throw new IllegalArgumentException("receipt should not be null");
		}
		marketplace = Marketplace.AMAZON;
		this.userId = userId;
		purchaseToken = amazonReceipt.getPurchaseToken();
		productId = amazonReceipt.getSku();

		// Only subscriptions carry a period; for other item types both dates stay null.
		if (amazonReceipt.getItemType() == Item.ItemType.SUBSCRIPTION)
		{
			type = Product.Type.SUBSCRIPTION;
			subscriptionStartDate = amazonReceipt.getSubscriptionPeriod().getStartDate();
			subscriptionEndDate = amazonReceipt.getSubscriptionPeriod().getEndDate();
		}
		else
		{
			type = Product.Type.SINGLE;
			subscriptionStartDate = null;
			subscriptionEndDate = null;
		}

		googleOrderId = null;
		googleSignature = null;
		googlePackageName = null;
		googlePurchaseTime = null;
		googlePurchaseState = null;
		googlePayload = null;
		googleOriginalJson = null;

		samsungDeviceId = null;
		samsungPublisherId = null;
		samsungProductId = null;
		samsungIsTest = false;
	}

	public Receipt(Bundle samsungReceipt)
	{
		if (samsungReceipt == null)
		{
			throw new IllegalArgumentException("receipt should not be null");
		}
		marketplace = Marketplace.SAMSUNG;
		// Bundle getters return null for absent strings, false for an absent isTest and 0 for an
		// absent orderType.
		productId = samsungReceipt.getString("adobeProductId");
		purchaseToken = samsungReceipt.getString("purchaseId");
		userId = samsungReceipt.getString("userId");
		samsungDeviceId = samsungReceipt.getString("deviceId");
		samsungIsTest = samsungReceipt.getBoolean("isTest");
		samsungPublisherId = samsungReceipt.getString("publisherId");
		samsungProductId = samsungReceipt.getString("samsungProductId");

		// Only orderType 4 marks a subscription; every other value, including an absent one, is
		// SINGLE. Samsung dates stay null even for subscriptions.
		if (samsungReceipt.getInt("orderType") == 4)
		{
			type = Product.Type.SUBSCRIPTION;
		}
		else
		{
			type = Product.Type.SINGLE;
		}

		subscriptionStartDate = null;
		subscriptionEndDate = null;

		googleOrderId = null;
		googleSignature = null;
		googlePackageName = null;
		googlePurchaseTime = null;
		googlePurchaseState = null;
		googlePayload = null;
		googleOriginalJson = null;
	}

	@Override
	public String toString()
	{
		final JSONObject json = new JSONObject();
		try
		{
			if (marketplace == Marketplace.GOOGLE)
			{
				// The stored original text is sent, not a rebuilt object, so it is exactly the
				// text the signature arrived with.
				json.put("signedData", googleOriginalJson);
				json.put("signature", googleSignature);
				return json.toString();
			}
			else if (marketplace == Marketplace.AMAZON)
			{
				// org.json drops a key whose value is null, so an Amazon receipt with a null
				// userId yields only purchaseToken.
				json.put("purchaseToken", purchaseToken);
				json.put("userId", userId);
				return json.toString();
			}
			else if (marketplace == Marketplace.SAMSUNG)
			{
				json.put("adobeProductId", productId);
				json.put("purchaseId", purchaseToken);
				json.put("userId", userId);
				// Written back as 4 or 1, so a receipt read with any other non-4 value comes out
				// as 1.
				json.put("orderType", (type == Product.Type.SUBSCRIPTION ? 4 : 1));
				json.put("deviceId", samsungDeviceId);
				json.put("publisherId", samsungPublisherId);
				json.put("samsungProductId", samsungProductId);
				json.put("isTest", samsungIsTest);

				// Base64.DEFAULT wraps long output into lines and ends with a newline.
				return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
			}
		}
		catch (JSONException e)
		{
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt", e);
		}
		catch (UnsupportedEncodingException e)
		{
			DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt", e);
		}
		// Reached after an encoding failure or for a marketplace with no branch.
		return "";
	}
}
