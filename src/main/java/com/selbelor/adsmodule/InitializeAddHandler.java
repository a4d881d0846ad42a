package com.selbelor.adsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class InitializeAddHandler {

	public static int mAdsChangeDuration = 30;
	public static Class mNextActivity;
	// User agent of the device
	public static String mUserAgent;
	// Package name of the application in which this library is used
	public static String mPackageName;
	// IMEI number of the device
	public static String mIMEI;
	// IMSI number of the device
	public static String mIMSI;
	// Screen width of the device
	public static double mScreenWidth;
	// Screen height of the device
	public static double mScreenHeight;
	// Id of the RelativeLayout that holds the banner
	public static int  mIdOfRelativeLayout;

	public static String metadata=null,MobileCountryCode=null,NetworkCode=null,SecureId=null;

	// Status of current application is blocked or not
	public static int mBlockStatus;

	public static int duration=30;
	// Application code decides whether the application is the full version
	public static String mApplicationCode;

	// Application type
	public static Boolean mIsApplicationFullVersion = false;
	// Application is blocked or not
	private static Boolean mIsApplicationBlocked = false;

	// This determines internet is mandatory for application or not
	public static Boolean mIsInternetConnectionRequired = false;

	// This determines whether internet connection is available for
	// downloading ads
	public static Boolean mIsInternetAvailable = false;


	public static String mBlockPageName=null;
	public static Boolean mLaunchFirst = true;

	static Activity aActivity=null;


	// Constructor accepting BlockPageName, Activity Instance, RelativeLayoutId
	public InitializeAddHandler(String BlockPageName, Activity aActivityArg, int aRelativeLayoutId, Class aNextActivity) {

		mIdOfRelativeLayout = aRelativeLayoutId;

		mNextActivity = aNextActivity;
		// AddDialog leads on to mNextActivity once after each launch
		mLaunchFirst = true;

		Log.w("" + BlockPageName, "BlockPageName");
		aActivity = aActivityArg;
		mBlockPageName = BlockPageName;
		mApplicationCode=getStreamTextByLine("filetype.txt");

		Log.w("" + mApplicationCode, "ApplicationCode");

		if(mApplicationCode.equalsIgnoreCase("FULL"))
		{
			mIsApplicationFullVersion = true;
		}else
		{
			mIsApplicationFullVersion = false;
		}

		Log.w("" + mIsApplicationFullVersion, "FullVersion");

		mIsInternetAvailable = isNetworkAvailable();
		mIsInternetConnectionRequired = false;

		Log.w("InternetAvailable", mIsInternetAvailable+"");

		if(mIsApplicationFullVersion == false)
		{

			// A device refuses network access on the UI thread: the config is fetched on a thread
			// of its own, and waited for
			Thread config = new Thread(new Runnable() {
				public void run() {
					isBlockApplication();
				}
			});
			config.start();
			try {
				config.join();
			} catch (InterruptedException e) {
			}

			FetchingDeviceConfiguration();

			Get_IMEI_Number();

			Get_User_Agent();
			// Get android secure id
			SecureId = Settings.Secure.getString(aActivity.getContentResolver(),Settings.Secure.ANDROID_ID); 

		}

	}	

	// Shows Alert Dialog
	public static void showConnectionNotAvailableAlert()
	{

		if(mIsInternetConnectionRequired ==true)
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(aActivity);

			dlgAlert.setMessage("You must reuire internet connection");
			dlgAlert.setTitle("INTERNET CONNECTION");

			dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					aActivity.finish();
				}
			});

			dlgAlert.setCancelable(false);
			dlgAlert.create().show();
		}

	}


	// Checks whether network is available or not
	public static boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager)aActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	// Function to get IMEI and IMSI number
	public  void Get_IMEI_Number()
	{ 

		TelephonyManager tm = (TelephonyManager)aActivity.getSystemService(Context.TELEPHONY_SERVICE);

		mIMEI = tm.getDeviceId(); 
		mIMSI=tm.getSubscriberId();


		try{
			MobileCountryCode=tm.getNetworkOperator().substring(0, 3);
			NetworkCode=tm.getNetworkOperator().substring(3,tm.getNetworkOperator().length());

		}catch(Exception e)
		{
			MobileCountryCode=null;
			NetworkCode=null;	
		}

		Log.w("IMSI",""+mIMSI);

		Log.w("IMEI",""+mIMEI);
	}

	// Get user agent of the device
	public void Get_User_Agent()
	{

		WebView webView = new WebView(aActivity);
		mUserAgent=webView.getSettings().getUserAgentString();

		Log.w(""+mUserAgent, "UserAgent");
		Log.w("+++++++++++++++++++++++++++++",mUserAgent);

	}

	// Get some of the device configuration like package name, screen height, screen width
	public void FetchingDeviceConfiguration()
	{

		Display display = aActivity.getWindowManager().getDefaultDisplay(); 
		mScreenWidth=display.getWidth();
		mScreenHeight=display.getHeight();
		mPackageName = aActivity.getApplicationContext().getPackageName();

		Log.w(""+mScreenWidth, "ScreenWidth");
		Log.w(""+mScreenHeight, "ScreenHeight");
		Log.w(""+mPackageName, "PackageName");

	}

	// Getting last line of any file from assets
	public static String getStreamTextByLine(String fileName) {

		String strOut="";
		AssetManager assetManager = aActivity.getAssets();    
		try {

			InputStream in = assetManager.open(fileName);
			String str; 
			if (in != null) 
			{
				InputStreamReader input = new InputStreamReader(in);
				BufferedReader buffreader = new BufferedReader(input);
				while ((str = buffreader.readLine()) != null)
				{

					strOut=str;

				}
				in.close();
			}
			else
			{
				Log.e("Input Stream Problem", "Input stream of text file is null");
			}
		} catch (Exception e) {
			Log.e("0003:Error in get stream", e.getMessage());
		}
		return strOut;
	}


	public void splitURL(String configurationURl)
	{

		try{

			StringTokenizer tokenizer=new StringTokenizer(configurationURl,"#");
			duration = Integer.parseInt(tokenizer.nextToken());
			metadata  = tokenizer.nextToken();
			if(configurationURl.matches(".*"+mApplicationCode+".*"))
			{
				mBlockStatus = 0;
			}else{
				mBlockStatus = 1;
			}	

			// Any client id other than 101 and 103 is always marked as blocked
			if(Integer.parseInt(InitializeAddHandler.getStreamTextByLine("Provider.txt")) != 101 && Integer.parseInt(InitializeAddHandler.getStreamTextByLine("Provider.txt")) != 103)
				mBlockStatus = 1;

			Log.w("Duration",""+duration);
			Log.w("MetaData",metadata);
			Log.w("BlockStatus",""+mBlockStatus);

		}
		catch(NullPointerException ex){
		}

	}

	// Function to check this application is blocked or not
	public void isBlockApplication()
	{


		BufferedReader rd=null;
		String line=null;

		URL serverUrl=null;  
		HttpURLConnection conn = null;  
		Boolean mError=false;

		try{	        	  
			serverUrl= new URL("http://ads.example/adsserver/common/get_config.aspx?id="+mBlockPageName);
			conn= (HttpURLConnection) serverUrl.openConnection();
			HttpURLConnection.setFollowRedirects(true);
			conn.connect();    
			rd = new BufferedReader (new InputStreamReader(conn.getInputStream()),9000);
			line = rd.readLine();//read configurationURL
			Log.w("Configuration_URL",line);

		}catch (UnknownHostException ex) {
			Log.w("exceptionL","Unknown host");
			mError=true;	        	

		}	catch (Exception e) {
			mError=true;
			e.printStackTrace();
		}
		finally{
			try{

				if(mError==true)  {  mBlockStatus=1;  duration=30; metadata=null;  }      //by default if connection is not availabe

				else if(line!=null){   splitURL(line);  }

				if(rd!=null)	rd.close();
				if(conn!=null)	conn.disconnect();
			} 
			catch(Exception ex){
			}	
		}
	}

}
