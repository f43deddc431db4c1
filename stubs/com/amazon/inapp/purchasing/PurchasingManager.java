/*
 * Stand-in for the Amazon Appstore's purchasing service, whose SDK is not served. It keeps one
 * observer, answers each request later on the main thread as the store would, and answers every
 * purchase as not bought.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public final class PurchasingManager {
	private static final String TAG = "AmazonStoreStandIn";
	private static PurchasingObserver sObserver;
	private static int sRequests;

	/** Takes the store's answers. */
	public interface PurchasingObserver {
		void onItemDataResponse(String requestId, Set<String> skus);

		void onPurchaseResponse(String requestId, String sku, boolean purchased);
	}

	public static void registerObserver(Context context, PurchasingObserver observer) {
		Log.d(TAG, "observer registered for " + context.getPackageName());
		sObserver = observer;
	}

	public static String initiateItemDataRequest(final Set<String> skus) {
		final String requestId = nextRequestId();
		Log.d(TAG, "item data request " + requestId + ": " + skus);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				sObserver.onItemDataResponse(requestId, skus);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = nextRequestId();
		Log.d(TAG, "purchase request " + requestId + ": " + sku);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				sObserver.onPurchaseResponse(requestId, sku, false);
			}
		});
		return requestId;
	}

	private static synchronized String nextRequestId() {
		return String.valueOf(++sRequests);
	}
}
