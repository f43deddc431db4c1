/*
 * Stand-in for the Chartboost ads SDK (the API that NotifyEvent calls is not served): it shows no
 * ad and logs what it was asked.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "ChartboostStandIn";
	private static Chartboost sInstance;

	public static synchronized Chartboost sharedChartboost() {
		if (sInstance == null) {
			sInstance = new Chartboost();
		}
		return sInstance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.d(TAG, "onCreate appId=" + appId + " appSignature=" + appSignature);
	}

	public void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public void startSession() {
		Log.d(TAG, "startSession on " + Thread.currentThread().getName());
	}

	public void showInterstitial(String location) {
		Log.d(TAG, "showInterstitial location=" + location);
	}
}
