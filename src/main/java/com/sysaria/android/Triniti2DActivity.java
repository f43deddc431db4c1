/*
 * Hosts the native engine on Android. Loading the class pulls in the native library. onCreate
 * builds the event bridge, the sound pools and the billing helper, and stacks the GL view under a
 * full-screen splash image. The lifecycle callbacks pass pause, resume and quit on to the GL view
 * and the sounds. The engine calls into Java through the static notifyEvent, which goes to the
 * NotifyEvent built by the latest onCreate. Accelerometer readings go the other way once
 * enableAccelerometer registers the listener, and purchase results are kept in the static state
 * field for later polling.
 */
package com.sysaria.android;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysaria.android.aceknight.R;
import com.sysaria.android.util.IabHelper;
import com.sysaria.android.util.IabResult;

/**
 * Loads the engine, lays out its GL view under the splash, and answers the engine's events
 * through notifyEvent.
 */
public class Triniti2DActivity extends Activity {

	static {
		// Runs once when the class loads, before any instance exists, so the native method
		// declared at the end can be bound.
		System.loadLibrary("triniti2d");
	}

	/**
	 * The last purchase outcome, written by mPurchaseFinishedListener; it is null until a purchase
	 * flow has finished.
	 */
	public static IabResult state;
	public static IabHelper mHelper;
	/** The engine's sounds. */
	public static Triniti2DSoundPools soundPools;
	/**
	 * Static so the static notifyEvent can reach it; each onCreate replaces it, so events go to
	 * the newest activity.
	 */
	private static NotifyEvent mNotifyEvent;

	RelativeLayout relativeLayout;
	ImageView splashView;
	Triniti2DViewerGLSurfaceView mGLView;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result) {
			Log.d("Purchasing", "purchase finished: " + result.getMessage());
			// The result is stored rather than acted on; the engine reads it later by polling the
			// purchase status.
			state = result;
		}
	};

	private final SensorEventListener mAccelerometerListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Passes the raw x, y and z values, in the device's axes, to the engine on every
			// change.
			T2DViewerAccelerometer(event.values[0], event.values[1], event.values[2]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotifyEvent = new NotifyEvent(this);
		soundPools = new Triniti2DSoundPools();
		mHelper = new IabHelper(this);

		mGLView = new Triniti2DViewerGLSurfaceView(this);
		splashView = new ImageView(this);
		splashView.setImageResource(R.drawable.splash);
		splashView.setScaleType(ImageView.ScaleType.FIT_XY);
		relativeLayout = new RelativeLayout(this);
		// The GL view is added first and the splash second, so the splash is drawn on top and
		// covers the GL view until it is removed.
		relativeLayout.addView(mGLView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		relativeLayout.addView(splashView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(relativeLayout);

		mGLView.SetPaths(getApplicationInfo().sourceDir, getFilesDir().getAbsolutePath());
	}

	@Override
	public void onPause() {
		super.onPause();
		mGLView.pause();
		soundPools.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mGLView.resume();
		soundPools.onResume();
	}

	@Override
	protected void onDestroy() {
		// The GL view is quit before super tears the activity down.
		mGLView.quit();
		super.onDestroy();
	}

	/**
	 * The engine's way into Java: type is a NotifyEvent code in decimal.
	 */
	public static String notifyEvent(String type, String param) {
		// Throws NullPointerException if no activity has been created yet, because mNotifyEvent is
		// set only in onCreate.
		return mNotifyEvent.notify(type, param);
	}

	public void enableAccelerometer() {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(mAccelerometerListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the call returns null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	private static native void T2DViewerAccelerometer(float x, float y, float z);
}
