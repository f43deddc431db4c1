/*
 * Wraps the purchasing service's static manager in one observer. instance(Activity) creates and
 * registers it on the first call, and the activity passed to later calls is ignored. The
 * no-argument instance() returns null until then. A purchase request resets the status to pending,
 * the service's onPurchaseResponse callback sets it to bought or not bought, and getStatus lets
 * callers poll it.
 */
package com.sysaria.android.billing.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Buys items through the Amazon Appstore. One instance, registered with the store once.
 */
public class AmazonIAPPlugin implements PurchasingManager.PurchasingObserver {
	private static final String TAG = "AMAZONIAP";
	private static AmazonIAPPlugin sInstance;

	/** "-1" while the store has not answered, "1" bought, "2" not bought. */
	private volatile String mStatus = "-1";

	private AmazonIAPPlugin(Activity activity) {
		PurchasingManager.registerObserver(activity, this);
	}

	/**
	 * synchronized so that concurrent first calls still create and register only one observer.
	 */
	public static synchronized AmazonIAPPlugin instance(Activity activity) {
		if (sInstance == null) {
			sInstance = new AmazonIAPPlugin(activity);
		}
		return sInstance;
	}

	public static AmazonIAPPlugin instance() {
		return sInstance;
	}

	public void initiateItemDataRequest(String[] skus) {
		// The SKUs are copied into an insertion-ordered set, so the request and the logged answer
		// keep the caller's order and a repeated SKU is sent once.
		PurchasingManager.initiateItemDataRequest(new LinkedHashSet<String>(Arrays.asList(skus)));
	}

	public void initiatePurchaseRequest(String sku) {
		// Reset before asking, so a poll between the request and the answer reads pending instead
		// of the previous purchase's outcome.
		mStatus = "-1";
		PurchasingManager.initiatePurchaseRequest(sku);
	}

	public String getStatus() {
		return mStatus;
	}

	public void onItemDataResponse(String requestId, Set<String> skus) {
		Log.d(TAG, "item data " + requestId + ": " + skus);
	}

	public void onPurchaseResponse(String requestId, String sku, boolean purchased) {
		Log.d(TAG, "purchase " + requestId + " of " + sku + (purchased ? ": bought" : ": not bought"));
		// mStatus is volatile, so a poll on another thread sees the answer once it is written.
		mStatus = purchased ? "1" : "2";
	}
}
