package com.brivanex.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonGameActivity extends UnityPlayerActivity {
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	static final String TAG = "Unity";

	private boolean isUsingConsume = false;
	private String current_SKU_ID;
	

	// The helper object
	IabHelper mHelper;

	// Flurry session state
	boolean isFlurryStarted = false;
	String flurryKey = null;

	boolean didReleased = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		if (flurryKey != null) {
			InitFlurry(flurryKey);
		}
		
		
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
 
		if (flurryKey != null) {
			InitFlurry(flurryKey);
		}
		else
		{
			Log.d(TAG, "onStart - not init flurry");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");

		ReleaseFlurry();
		
	}
	
	/** Releases the IAB helper and the Flurry session */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

		this.ReleaseAll();
	}

	public void ReleaseAll()
	{
		if(!didReleased)
		{
			ReleaseBill();
			ReleaseFlurry();
			
			didReleased = true;
		}
		
	}
	
	public void InitBill(String base64EncodedPublicKey)
	{
		Log.d(TAG, "Creating IAB helper.");
		this.mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					UnityPlayer.UnitySendMessage("AndroidHub",
							"BillUtilError", result.getMessage());

					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	public void ReleaseBill() {
		Log.d(TAG, "ReleaseBill");

		try {
			if (mHelper != null)
				mHelper.dispose();
		} catch (Exception e) {
			Log.d(TAG, "ReleaseBill error");
		}
		mHelper = null;

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (mHelper != null)
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}

		
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 */

		return true;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				UnityPlayer.UnitySendMessage("AndroidHub", "BillUtilError",
						result.getMessage());

				return;
			}

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			Log.d(TAG, "Query inventory was successful.");

			List<String> ownedSkuItems = inventory.getAllOwnedSkus();
			List<Purchase> queryPurchasedItemList = new ArrayList<Purchase>();
			String itemSkuIds = "";
			
			for (String itemSKuId : ownedSkuItems) {
				Purchase purchase = inventory.getPurchase(itemSKuId);
				if (purchase != null && verifyDeveloperPayload(purchase)) {
					int state = purchase.getPurchaseState();
					
					if(state == 0 /* purchased */)
					{
						queryPurchasedItemList.add(inventory.getPurchase(itemSKuId));
						itemSkuIds += (purchase.getSku() + ":");
					}
				}
				
			}

			Log.d(TAG, "isUsingConsume= " + isUsingConsume);
			
			if(isUsingConsume)
			{
				if(queryPurchasedItemList.size() > 0)
				{
					
					mHelper.consumeAsync(queryPurchasedItemList,
							mConsumeMultiFinishedListener);
				}
				else // Nothing to consume
				{
					UnityPlayer.UnitySendMessage("AndroidHub",
							"BillUtilSuccess", result.getMessage());
				}
				
			}
			else if(itemSkuIds.length() > 0)
			{
				UnityPlayer.UnitySendMessage("AndroidHub", "CheckPurchaseDone",
						itemSkuIds);
				
			}
			else
			{
				UnityPlayer.UnitySendMessage("AndroidHub",
						"BillUtilSuccess", result.getMessage());
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	public void TryBuy(final String SKU_ID) {
		Log.d(TAG, "Buy purchase button clicked." + SKU_ID);

		String buyPayload = ""; // developer payload, left empty

		if (mHelper != null)
			mHelper.flagEndAsync();
		
		current_SKU_ID = SKU_ID;
		mHelper.launchPurchaseFlow(this, SKU_ID, RC_REQUEST,
				mPurchaseFinishedListener, buyPayload);
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Log.d(TAG, "Result fail." + result.getMessage());
				UnityPlayer.UnitySendMessage("AndroidHub",
						"BillUtilPurchaseError", result.getMessage());
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Verify fail.");

				UnityPlayer.UnitySendMessage("AndroidHub",
						"BillUtilPurchaseError", result.getMessage());
				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (isUsingConsume) {
				// Only consume the SKU that was requested in TryBuy
				if (purchase.getSku().equals(current_SKU_ID)) {
					
				mHelper.consumeAsync(purchase,
						mConsumeFinishedListener);
					Log.d(TAG, "mHelper.consumeAsync called");
				}
				else {
					UnityPlayer.UnitySendMessage("AndroidHub",
							"BillUtilPurchaseError", result.getMessage());
					return;
				}
			}
			else
			{
				UnityPlayer.UnitySendMessage("AndroidHub", "BuyDone",
						purchase.getSku());
			
			}
			
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");

				UnityPlayer.UnitySendMessage("AndroidHub", "BuyDone",
						purchase.getSku());
			} else {
				UnityPlayer.UnitySendMessage("AndroidHub",
						"BillUtilPurchaseError", result.getMessage());
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	// Callback for when a multiple consumption is finished
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchaseList,
				List<IabResult> resultList) {
			
			Log.d(TAG, "Consumption finished. Multiple Purchase: ");
			
			String itemSkuIds = "";
			int i=0;
			for(Purchase purchase: purchaseList)
			{
				IabResult result = resultList.get(i);
				Log.d(TAG, "finished. Purchase: " + purchase
						+ ", result: " + result);

				if (result.isSuccess()) {
					itemSkuIds += (purchase.getSku() + ":");
				}
				i++;
			}
			
			// Check if we need to send message to the unity
			if(itemSkuIds.length() > 0)
			{
				UnityPlayer.UnitySendMessage("AndroidHub", "BuyMultipleDone",
						itemSkuIds);
			}
			else // Nothing was consumed; so treat as BillUtilSuccess
			{
				
				UnityPlayer.UnitySendMessage("AndroidHub",
						"BillUtilSuccess", "");
			}
			
			
		}
	};

	public void InitFlurry(String key) {
		try {
			Log.d(TAG, "-InitFlurry");

			// Start the Flurry
			flurryKey = key;
			FlurryAgent.onStartSession(this, key);
			isFlurryStarted = true;

			Log.d(TAG, "-InitFlurry Done");
		} catch (Exception e) {
			Log.d(TAG, "-InitFlurry error");
		}

	}

	public void ReleaseFlurry() {
		
		if(isFlurryStarted)
		{
			
			try {
				// End the Flurry session
				FlurryAgent.onEndSession(this);
				Log.d(TAG, "-ReleaseFlurry Done");
			} catch (Exception e) {
				Log.d(TAG, "-ReleaseFlurry error");
			}
		}
	}

	public void LogEvent(String log) {
		if (isFlurryStarted)
		{
		
			FlurryAgent.logEvent(log);
			Log.d(TAG, "-LogEvent" + log);
		}
	}

	public void LogEvent_CH(String distance, String heroID, String mapID) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("distance", distance);
			params.put("hero_id", heroID);
			params.put("map_id", mapID);

			FlurryAgent.logEvent("result", params);
			Log.d(TAG, "-LogEvent" + distance + "," + heroID + ","
					+ mapID);
		} catch (Exception e) {
			Log.d(TAG, "-LogEvent error");
		}

	}
}
