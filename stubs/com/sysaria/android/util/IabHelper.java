/*
 * Stand-in for the Google Play billing helper: no store is reached, and every purchase flow is
 * answered later on the main thread as unpaid (response 1, user cancelled).
 */
package com.sysaria.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
	private static final String TAG = "IabHelperStandIn";
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/** Told how a purchase flow ended. */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result);
	}

	public IabHelper(Context context) {
		Log.d(TAG, "billing helper for " + context.getPackageName());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		Log.d(TAG, "purchase flow " + requestCode + " for " + sku);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."));
			}
		});
	}
}
