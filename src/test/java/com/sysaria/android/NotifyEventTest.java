/*
 * Drives the event bridge the way native code does, through Triniti2DActivity.notifyEvent with
 * decimal type codes, on an activity rebuilt before each test. Work that the bridge posts to the
 * main thread stays queued until runUiThread drains the main looper. This lets a test check both
 * the immediate answer and the state after the UI thread catches up. Outcomes are read from the
 * answers, the intents the activity started, system-service shadows, the renderer's pause flag and
 * the log messages under a tag.
 */
package com.sysaria.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.sysaria.android.util.IabResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class NotifyEventTest {
	private Triniti2DActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();
	}

	private static String notify(int type, String param) {
		return Triniti2DActivity.notifyEvent(String.valueOf(type), param);
	}

	/** Runs the calls as the engine does, on its own thread, and waits for them. */
	private static void onEngineThread(Runnable calls) throws InterruptedException {
		// join makes the caller wait, so values written by the calls are visible afterwards, while
		// anything they posted to the main looper is still pending.
		Thread thread = new Thread(calls);
		thread.start();
		thread.join();
	}

	private static void runUiThread() {
		// Runs every task queued on the main looper, including answers posted by the bridge, the
		// billing helper and the purchasing manager.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void deviceFactsAndUnknownCodes() {
		// The OS release is prefixed with the platform name, with no separator.
		assertEquals("Android" + Build.VERSION.RELEASE, notify(NotifyEvent.VERSION, ""));
		assertEquals(Build.ID, notify(NotifyEvent.DEVICEID, ""));
		assertEquals("1.0", notify(NotifyEvent.APPVERSION, ""));
		// An unknown code such as 99 gives an empty answer instead of failing.
		assertEquals("", notify(99, ""));

		String uuid = notify(NotifyEvent.UUID, "");
		// Parsing and reprinting proves the answer is a canonical UUID, the next call proves it is
		// stable, and setting a telephony device id proves the value depends on that id.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, notify(NotifyEvent.UUID, ""));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		assertNotEquals(uuid, notify(NotifyEvent.UUID, ""));
	}

	@Test
	public void networkStateFollowsTheActiveNetwork() {
		assertEquals("1", notify(NotifyEvent.NETWORKSTATE, ""));
		// Taking away the active network turns the answer from 1 to 0.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("0", notify(NotifyEvent.NETWORKSTATE, ""));
	}

	@Test
	public void openUrlStartsAViewIntent() {
		// The URL arrives inside a JSON object under the key url.
		notify(NotifyEvent.OPENURL, "{\"url\":\"https://www.example.com/scores\"}");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.example.com/scores"), intent.getData());
	}

	@Test
	public void openEmailOffersAChooserForTheDecodedMail() {
		// The body is hex-encoded markup; the assertions expect it to arrive as styled text and
		// check both its plain text and its bold span.
		notify(NotifyEvent.OPENEMAIL,
				"{\"subject\":\"My score\",\"receiver\":\"friend@example.com\",\"body\":\"3c623e48693c2f623e\"}");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("My score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {"friend@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertEquals("Hi", body.toString());
		assertEquals(Typeface.BOLD, body.getSpans(0, 2, StyleSpan.class)[0].getStyle());

		// With every key missing the mail is still sent, with an empty subject, receiver and body.
		notify(NotifyEvent.OPENEMAIL, "{}");
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {""}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void purchaseIsPendingThenAnsweredUnpaid() throws Exception {
		Triniti2DViewerRenderer renderer = Triniti2DActivityTest.renderer(activity);

		// PURCHASE answers 1 at once and pauses the renderer. The first status poll answers -1 and
		// resumes it. After the looper runs, the helper's cancelled result (response 1) makes the
		// status 2.
		assertEquals("1", notify(NotifyEvent.PURCHASE, "{\"productId\":\"gold_pack\"}"));
		assertTrue(renderer.pause);
		assertEquals("-1", notify(NotifyEvent.PURCHASESTATUS, ""));
		assertFalse(renderer.pause);
		runUiThread();
		assertEquals("2", notify(NotifyEvent.PURCHASESTATUS, ""));

		// paid, as a store would answer; set by the test alone
		Triniti2DActivity.state = new IabResult(0, "OK");
		// The status follows the stored response code: 0 reads as 1, 7 and -1000 read as 2, and 2
		// reads as pending, -1.
		assertEquals("1", notify(NotifyEvent.PURCHASESTATUS, ""));
		Triniti2DActivity.state = new IabResult(7, "refunded");
		assertEquals("2", notify(NotifyEvent.PURCHASESTATUS, ""));
		Triniti2DActivity.state = new IabResult(-1000, "failed");
		assertEquals("2", notify(NotifyEvent.PURCHASESTATUS, ""));
		Triniti2DActivity.state = new IabResult(2, "unavailable");
		assertEquals("-1", notify(NotifyEvent.PURCHASESTATUS, ""));
	}

	@Test
	public void amazonStoreIsAskedForItemsAndAnswersUnpaid() {
		// The SKUs go as one comma-separated string; the store's logged answer, seen after the
		// looper runs, keeps the order a then b.
		notify(NotifyEvent.AMAZONPURCHASEINIT, "a,b");
		runUiThread();
		assertTrue(logs("AMAZONIAP").get(0).endsWith(": [a, b]"));

		notify(NotifyEvent.AMAZONPURCHASE, "a");
		// The status is pending until the posted answer runs, then 2 because the purchase comes
		// back not bought.
		assertEquals("-1", notify(NotifyEvent.AMAZONPURCHASESTATUS, ""));
		runUiThread();
		assertEquals("2", notify(NotifyEvent.AMAZONPURCHASESTATUS, ""));
	}

	@Test
	public void chartboostStartsASessionOnTheUiThreadAndShowsAnInterstitial() throws Exception {
		// An init sent off the main thread logs nothing until the main looper runs; the third
		// entry then shows that startSession ran on the main looper's thread.
		onEngineThread(() -> notify(NotifyEvent.CHARBOOSTINIT, "{\"appId\":\"app1\",\"appSign\":\"sign1\"}"));
		assertTrue(logs("ChartboostStandIn").isEmpty());
		runUiThread();
		assertEquals("startSession on " + Looper.getMainLooper().getThread().getName(), logs("ChartboostStandIn").get(2));

		// The show request is logged at once, with an empty location, as the fourth entry.
		notify(NotifyEvent.CHARBOOSTSHOW, "");
		assertEquals("showInterstitial location=", logs("ChartboostStandIn").get(3));
	}

	@Test
	public void chartboostInitWithAMissingKeyStartsNothing() {
		// Without appSign the init is dropped, so nothing is logged even after the looper runs.
		notify(NotifyEvent.CHARBOOSTINIT, "{\"appId\":\"app1\"}");
		runUiThread();
		assertTrue(logs("ChartboostStandIn").isEmpty());
	}

	@Test
	public void dialogFromTheEngineThreadIsQueuedAndPending() throws Exception {
		String[] answers = new String[2];
		onEngineThread(() -> {
			// The dialog request and the first result poll both answer -1, and the dialog stays
			// queued, so the main looper is not idle.
			answers[0] = notify(NotifyEvent.DIALOG, "{\"title\":\"Quit?\",\"message\":\"Leave the game\",\"button1\":\"Yes\",\"button2\":\"No\"}");
			answers[1] = notify(NotifyEvent.GETDIALOGRESULT, "");
		});
		assertArrayEquals(new String[] {"-1", "-1"}, answers);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void dialogWithAMissingKeyQueuesNothing() throws Exception {
		// Without button1 and button2 nothing is posted, so the main looper stays idle.
		onEngineThread(() -> notify(NotifyEvent.DIALOG, "{\"title\":\"Quit?\",\"message\":\"Leave the game\"}"));
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void accelerometerReadingsReachTheEngine() {
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow sensor manager starts with no accelerometer, so one is added before enabling.
		shadowOf(sensors).addSensor(accelerometer);

		notify(NotifyEvent.ENABLEACC, "");
		assertEquals(1, shadowOf(sensors).getListeners().size());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, -9.8f, 1f}).build());
	}

	@Test
	public void hideSplashTakesTheSplashAwayOnTheUiThread() {
		// The splash stays the second child until the main looper runs; it is then removed, hidden
		// and disabled.
		notify(NotifyEvent.HIDESPLASH, "");
		assertEquals(1, activity.relativeLayout.indexOfChild(activity.splashView));
		runUiThread();
		assertEquals(-1, activity.relativeLayout.indexOfChild(activity.splashView));
		assertEquals(View.INVISIBLE, activity.splashView.getVisibility());
		assertFalse(activity.splashView.isEnabled());
	}

	@Test
	public void readFileGivesAnAssetsBytesOrNull() {
		// A new bridge reads from the activity's assets; a missing asset gives null instead of an
		// exception.
		NotifyEvent events = new NotifyEvent(activity);
		assertEquals("Hello engine\n", new String(events.readFile("hello.txt"), StandardCharsets.UTF_8));
		assertNull(events.readFile("missing.txt"));
	}
}
