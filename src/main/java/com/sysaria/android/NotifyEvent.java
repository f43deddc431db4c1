/*
 * Routes numbered events, each carrying a JSON, comma-separated or unused string parameter, to
 * Android features such as purchases, web and email intents, dialogs, ads, splash hiding, version
 * and device info. notify parses the event code and calls the matching method; every branch
 * returns a String, "" when there is nothing to report. State shared across calls: the purchase
 * methods read and write the static Triniti2DActivity.state and pair activity.onPause with
 * onResume, dialogResult is written by a UI-thread runnable and read by getDialogResult, and cb is
 * set by chartBoostInit and then used by chartBoostShow.
 */
package com.sysaria.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.sysaria.android.billing.amazon.AmazonIAPPlugin;
import com.sysaria.android.util.IabResult;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyEvent
{
	/**
	 * Created on the thread that constructs NotifyEvent, so runnables posted by hideSplash run on
	 * that thread's looper.
	 */
	final Handler uiHandler = new Handler();
	private Chartboost cb; 

	/**
	 * notify matches these against the integer parsed from eventType; codes 23 to 99 and any other
	 * unlisted value fall to its default branch and return "".
	 */
	public static final int INITOPENFEINT 	= 1;
	public static final int SUBMITSCORE 	= 2;
	public static final int SUBMITACHIEVEMENT = 3;
	public static final int OPENDASHBOARD 	= 4;
	public static final int OPENADMOB 		= 5;
	public static final int PURCHASE 		= 6;
	public static final int PURCHASESTATUS 	= 7;
	public static final int OPENURL 		= 8;
	public static final int OPENEMAIL 		= 9;
	public static final int VERSION 		= 10;
	public static final int DIALOG 			= 11;
	public static final int GETDIALOGRESULT	= 12;
	public static final int ENABLEACC       = 13;
	public static final int AMAZONPURCHASEINIT = 14;
	public static final int AMAZONPURCHASE = 15;
	public static final int AMAZONPURCHASESTATUS = 16;
	public static final int CHARBOOSTINIT = 17;
	public static final int CHARBOOSTSHOW = 18;
	public static final int NETWORKSTATE = 19;
	public static final int DEVICEID = 20;
	public static final int UUID = 21;
	public static final int APPVERSION = 22;
	
	public static final int HIDESPLASH  = 100;
	 
	private Triniti2DActivity activity;
	
	/**
	 * Volatile so the write made in the UI-thread runnable of showDialog is visible to a later
	 * getDialogResult call from another thread; "-1" means no button pressed yet.
	 */
	private volatile String dialogResult = "-1";
	
	/**
	 * Sizes the buffer from available() and reads that many bytes from the asset; if opening or
	 * reading throws, the message is logged and null is returned.
	 */
	public byte[] readFile(String name)
	{
		byte[] buffer = null;
		Log.w("HvsM", name);
		
		try{
			
			InputStream is = activity.getResources().getAssets().open(name);
			int size = is.available();
			buffer = new byte[size];
			new DataInputStream(is).readFully(buffer);
		    is.close();
		    
		}
		catch (Exception e)
		{
			Log.e("HvsM", e.getMessage());
		}
		
		return buffer; 
		
	}
	
	public NotifyEvent(Triniti2DActivity activity)
	{
		this.activity = activity;
	}
	
    /**
     * A missing key throws at that getString, so the fields parsed before it keep their values and
     * the rest stay ""; the method always returns "".
     */
    public String initOpenFeint(String eventParam) {
    	String gameName = "";
    	String gameKey = "";
    	String gameSecret = "";
    	String gameID = "";

		JSONObject json;
		try {
			json = new JSONObject(eventParam);
	    	gameName = json.getString("gameName");
	    	gameKey = json.getString("gameKey");
	    	gameSecret = json.getString("gameSecret");
	    	gameID = json.getString("gameID");
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	
		return "";
	}
    
    /**
     * Only logs the values; a missing or non-integer "score" leaves score at 0.
     */
    public String SubmitScore(String eventParam) {
    	String leaderboard ="";
    	int score = 0;
		JSONObject json;
		try {
			json = new JSONObject(eventParam);
	    	leaderboard = json.getString("leaderboard");
	    	score = json.getInt("score");
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	
        Log.d("OpenFeintFacade", "SubmitScore(" + score + ") on " + leaderboard);
        return "";
    }
    
    public String SubmitAchievement(String eventParam) {
    	int achievementID=0;

		JSONObject json;
		try {
			json = new JSONObject(eventParam);
			achievementID = json.getInt("achievementID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        return "";
    }
    
    public String openDashboard(String eventParam)
    {
    	int openType=0;

		JSONObject json;
		try {
			json = new JSONObject(eventParam);
			openType= json.getInt("openType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return "";
    }
    
    public String showAds(String eventParam) {
        return "";
    }
    
    public String purchase(String eventParam) {
    	String productId = "";
    	
    	JSONObject json;
    	try {
			json = new JSONObject(eventParam);
			productId = json.getString("productId");
			
			Log.e("Triniti Purchase",productId);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
    	
    	// mark the purchase as pending until the purchase flow reports back
    	String payload="";
		boolean success = true;
    	Triniti2DActivity.state  = new IabResult(3,"");
		// The outcome reaches the activity's purchase-finished listener later, not this method.
		// Because success is fixed at true, the caller gets "1" at once and must poll
		// PURCHASESTATUS for the result.
		Triniti2DActivity.mHelper.launchPurchaseFlow(activity,productId, 10012,  activity.mPurchaseFinishedListener, payload);
		
		
		
		Log.e("Triniti Purchase","purchase : "+String.valueOf(success));
		
		// Paired with the onResume call in getPurchaseResult.
		activity.onPause();
		
        return success?"1":"0";
    }
    
    public String getPurchaseResult(String eventParam) {
    	String result = "-1";
    	
    	// The checks cover separate code sets, so at most one assigns: 0 gives "1", 1, 7 or
    	// anything at or below -1000 gives "2", and any other code, including the 3 that purchase
    	// sets, stays "-1". Right after purchase the poll therefore yields "-1".
    	if(Triniti2DActivity.state.getResponse()==3 ||
    	   Triniti2DActivity.state.getResponse()==4 ||
    	   Triniti2DActivity.state.getResponse()==5 ||
    	   Triniti2DActivity.state.getResponse()==6) result = "-1";
    	
    	if(Triniti2DActivity.state.getResponse()==0) result="1";
    	
    	if(Triniti2DActivity.state.getResponse()==1 ||
    	   Triniti2DActivity.state.getResponse()<=-1000) result="2";
    	
    	if(Triniti2DActivity.state.getResponse()==7)
    		{
    			result="2";
    			Log.d("Purchasing","purchase state is refund" + result );
    		}
    	
    	Log.d("Purchasing","purchase result is " + result );
    	
    	// Runs on every poll, including polls that still return "-1".
    	activity.onResume();
    	
    	return result;
    }
    
    
    public String openURL(String eventParam)
    {
    	String url = "";
    	
    	Log.d("eventParam", eventParam);
    	
    	JSONObject json;
    	try {
			json = new JSONObject(eventParam);
	    	url = json.getString("url");			
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	
		// ACTION_VIEW lets the system pick the app that handles the parsed URI.
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
    	
    	return "";
    }
    
    
    public String openEmail(String eventParam)
    {
    	String receiver = "";
    	String subject = "";
    	String body = "";
    	
    	Log.d("eventParam", eventParam);
    	
    	JSONObject json;
    	try {
			json = new JSONObject(eventParam);
	    	subject = json.getString("subject");			
	    	receiver = json.getString("receiver");
	    	body = json.getString("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    	
    	String[] receivers = new String[] {receiver}; 
    	// The decoded body is then rendered with Html.fromHtml, so markup turns into styled text
    	// in EXTRA_TEXT.
    	String htmlBody=HexString.Asc2Bin(body);
    	
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, receivers);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
        
    	emailIntent.setType("text/html");
        
		// createChooser shows an app picker each time instead of a remembered default.
		activity.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
		
		return "";		
    	
    }

    
    public String androidVersion(String eventParam) {

    	String version = android.os.Build.VERSION.RELEASE;
    	Log.d("version",""+ version);
    	// A release of "4.4" gives "Android4.4", with no separator.
    	return "Android" + version;
    	
    }
    
    public String androidAPPVersion(String eventParam) {

		String version = "";
		try 
		{
		    // Looks up a fixed package name, not the running app's own, and returns "" if that
		    // lookup throws.
		    PackageInfo pi = activity.getPackageManager().getPackageInfo("com.sysaria.android.aceknight", 0);
		    version = pi.versionName;
		    if(TextUtils.isEmpty(version))
		    {
		    	version="";
		    }
		}
		catch(Exception e) {
		    Log.e("app version", "Exception", e);
		}
		return version;
    }
    
    
    public String hideSplash(String eventParam) {
    	
    	// The view changes are posted instead of run directly, so they happen on uiHandler's
    	// thread whatever thread called notify.
    	uiHandler.post(new Runnable() {
			public void run() {
				activity.relativeLayout.removeView(activity.splashView);
    	        activity.splashView.setVisibility(View.INVISIBLE);
    	        activity.splashView.setEnabled(false);
			}
		});
    	         
    	Log.d("hideSplash","HHHHHHHHHHHHH");
    	return "";    	
    	
    }
    
	public String showDialog(String eventParam)
	{
		
		dialogResult="-1";
		
		String title = "";
    	String message = "";
    	String button1 = "";
    	String button2 = "";
		
		JSONObject json;
		try {
			json = new JSONObject(eventParam);
	    	title = json.getString("title");
	    	message = json.getString("message");
	    	button1 = json.getString("button1");
	    	button2 = json.getString("button2");			
		
			// runOnUiThread runs the runnable at once when the caller is already on the UI thread,
			// so the dialog blocks and "0" or "1" comes back below. From any other thread the
			// runnable is queued, this returns "-1", and GETDIALOGRESULT later reads the stored
			// value.
			final AlertDialog alert = new AlertDialog(activity, title, message, button1, button2);		
			activity.runOnUiThread(new Runnable() {
				public void run() {
					alert.showDialog();
					dialogResult = String.valueOf(alert.getDialogResult());
	                Log.d("showDialog",dialogResult);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}        
		
		return dialogResult;
	}
	
    public String getDialogResult(String eventParam)
    {
     return dialogResult;
    }
    
    public String enableAcc(String eventParam)
    {
    	activity.enableAccelerometer();
        return "";
    }

    public String amazonPurchaseInit(String eventParam){
    	// A parameter of "a,b" becomes the two-item array ["a","b"]. This is the one call that
    	// passes the activity to AmazonIAPPlugin.instance.
    	String[] args = eventParam.split(",");
    	AmazonIAPPlugin.instance(activity).initiateItemDataRequest(args);
    	return "";
    }
    
    public String amazonPurchase(String eventParam){
    	AmazonIAPPlugin.instance().initiatePurchaseRequest(eventParam);
    	return "";
    }
    
    public String amazonPurchaseStatus(String eventParam){
    	Log.e("AMAZONIAP", "IAP status"+AmazonIAPPlugin.instance().getStatus());
    	// Returns the plugin's status string unchanged.
    	return AmazonIAPPlugin.instance().getStatus();
    }
    
    
    
    
    public String chartBoostInit(String eventParam){
    	Log.e("chartboost", "chartboost init"+eventParam);
    	String appId, appSign;
    	try {
			// A parse failure is swallowed and no runnable is posted, so cb stays null. appId and
			// appSign are assigned once, which lets the anonymous runnable capture them.
			JSONObject json = new JSONObject(eventParam);
			appId = json.getString("appId");
			appSign = json.getString("appSign");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cb=Chartboost.sharedChartboost();
					cb.onCreate(activity,appId,appSign,null);
			        cb.onStart(activity);
			        cb.startSession();
				}
			});
		} catch (Exception e) {
		}
    	
    	
    	return "";
    }
    
    public String chartBoostShow(String eventParam){
    	
    	Log.e("chartboost", "chartboost show"+eventParam);
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Relies on cb having been set by the runnable posted in chartBoostInit; both
				// runnables go through runOnUiThread.
				cb.showInterstitial("");
			}
		});
    	
    	return "";
    }
    
    
    public String getNetworkState(String eventParam){
    	
    	String result;
    	// Returns "1" or "0" from the activity's isNetworkAvailable check.
    	if(activity.isNetworkAvailable())result="1";
    	else result="0";
    	return result;
    }
    
    public String getDeviceID(String eventParam){
    	String deviceID;
    	// Build.ID identifies the system build, so devices running the same build return the same
    	// value.
    	deviceID=android.os.Build.ID;
    	
    	return deviceID;
    }
	
	public String notify(String eventType, String eventParam)
	{
		
		String result = "";
		
		// A non-numeric eventType throws NumberFormatException, which is not caught here.
		switch (Integer.parseInt(eventType)) 
		{
		
		case INITOPENFEINT:
			result = initOpenFeint(eventParam);			
			break;
		case PURCHASE:
			result = purchase(eventParam);			
			break;
		case PURCHASESTATUS:
			result = getPurchaseResult(eventParam);			
			break;
		case SUBMITSCORE:
			result = SubmitScore(eventParam);			
			break;
		case SUBMITACHIEVEMENT:
			result = SubmitAchievement(eventParam);			
			break;
		case OPENDASHBOARD:
			result = openDashboard(eventParam);			
			break;
		case OPENADMOB:
			result = showAds(eventParam);			
			break;		
		case OPENURL:
			result = openURL(eventParam);			
			break;
		case OPENEMAIL:
			result = openEmail(eventParam);			
			break;
		case VERSION:
			result = androidVersion(eventParam);			
			break;
		case DIALOG:
			result = showDialog(eventParam);			
			break;
		case GETDIALOGRESULT:
			result = getDialogResult(eventParam);			
			break;
		case ENABLEACC:
			result = enableAcc(eventParam);
			break;
		case AMAZONPURCHASEINIT:
			result = amazonPurchaseInit(eventParam);
			break;
		case AMAZONPURCHASE:
			result = amazonPurchase(eventParam);
			break;
		case AMAZONPURCHASESTATUS:
			result = amazonPurchaseStatus(eventParam);
			break;
		case CHARBOOSTINIT:
			result = chartBoostInit(eventParam);
			break;
		case CHARBOOSTSHOW:
			result = chartBoostShow(eventParam);
			break;
		case NETWORKSTATE:
			result = getNetworkState(eventParam);
			break;
		case DEVICEID:
			result = getDeviceID(eventParam);
			break;
		case UUID:
			result = getUUID();
			break;
		case APPVERSION:
			result = androidAPPVersion(eventParam);
			break;
		case HIDESPLASH:
			result = hideSplash(eventParam);			
			break;
			
		default:
			break;		
		}
		
		return result;
	}


	/**
	 * "" + value turns a null result into "null", so each part still hashes. The high 64 bits are
	 * androidId's hash, sign-extended. The low 64 bits hold tmDevice's hash shifted into the top
	 * 32 bits and tmSerial's hash in the bottom 32. The 0xffffffffL mask stops sign extension: a
	 * tmSerial hash of -1 would otherwise set all 64 bits and hide the device hash.
	 */
	public String getUUID()
	{
		final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().
			     getSystemService(Context.TELEPHONY_SERVICE);

			 final String tmDevice, tmSerial, androidId;
			 tmDevice = "" + tm.getDeviceId();
			 tmSerial = "" + tm.getSimSerialNumber();

			 androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(),
			        android.provider.Settings.Secure.ANDROID_ID);

			 UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			 String uniqueId = deviceUuid.toString();
			 Log.d("debug", "uuid=" + uniqueId);
		return uniqueId;
	}
	
}
