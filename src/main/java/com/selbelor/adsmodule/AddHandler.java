/*
 * Shows a rotating image banner ad in a host activity and keeps it refreshed from an ad server.
 * onWindowFocusChanged turns fetching on or off and, once per activity, calls AddBanner, which
 * places an ImageView and calls startAds. startAds schedules two self-reposting runnables. One
 * runs every duration seconds and starts DownloadFileFromURL, whose connect reads one reply line
 * that splitURL cuts into two image/link pairs. The other runs every quarter of duration and
 * starts RefreshBackgroundThread, which picks the next bitmap with SetServerAddToImageview and
 * shows it through UpdateImageControl. All state lives in static fields shared by every activity.
 */
package com.selbelor.adsmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AddHandler {


	static int DownloadCount=4;

	/**
	 * Filled by splitURL from the server reply; ClickableLink is the one a tap opens, chosen by
	 * SetServerAddToImageview.
	 */
	private static String ImageLink1=null,ClickableLink1=null,ImageLink2=null,ClickableLink2=null,ClickableLink=null;
	static String BannerUrl=null;
	/**
	 * Rotation slot cycling 1 to 4; it starts at 0 so the first call lands on slot 1.
	 */
	private static int mProvider=0;
	static String mBlockFileName;
	static long mCurrentTime;	
	public static Activity mCurrentActivity=null;

	// UpdateUI thread static boolean
	private static boolean mIsThreadStarted = false;

	/**
	 * These Thread objects are never started; they are only posted to the handlers as Runnables,
	 * so they run on the handlers' Looper.
	 */
	private static Thread mDownloadLinkThread = null, mUpdateBannerThread = null;
	/**
	 * mProvider1 and mProvider2 cache the bitmaps downloaded in slots 1 and 2, so slots 3 and 4
	 * can show them again without a download.
	 */
	static  Bitmap image,mProvider1=null,mProvider2=null,mActiveProvider = null;

	/**
	 * Created when the class is loaded, so they post to the Looper of the thread that first
	 * touches AddHandler.
	 */
	static Handler handler1=new Handler();
	static Handler handler2=new Handler();

	static String line=null;
	public static String fullScreenURL;
	private static URL url;
	static URL serverUrl=null;  
	static HttpURLConnection conn = null;  
	static BufferedReader rd=null;
	public static ImageView banner,banner1;
	static int sleep;
	/**
	 * Set by onWindowFocusChanged; the runnables keep rescheduling either way and only skip their
	 * work while this is false.
	 */
	static boolean mFetchAdsAndUpdateUi = false;

	// Gets current time in milliseconds elapsed since 1st january 1970
	public static long GetCurrentTime(){

		mCurrentTime = System.currentTimeMillis();
		Log.w("mCurrentTime",""+mCurrentTime);
		return mCurrentTime;

	}

	private static void startAds()
	{

		// Only one pair of repeating runnables exists per process; later calls just bind the
		// current bitmap and tap listener to the newest banner.
		if(!mIsThreadStarted)
		{
			mIsThreadStarted = true;
			BannerUrl = "http://ads.example/adsserver/android/get_ads_android.aspx?";
			// Every value comes from InitializeAddHandler, so its constructor must have run first;
			// clientid is the last line of the asset Provider.txt.
			BannerUrl+="&ua="+URLEncoder.encode(InitializeAddHandler.mUserAgent)+"&packagename="+InitializeAddHandler.mPackageName+"&metadata="+URLEncoder.encode(String.valueOf(InitializeAddHandler.metadata))+"&width="+String.valueOf(InitializeAddHandler.mScreenWidth)+"&height="+String.valueOf(InitializeAddHandler.mScreenHeight)+"&time="+String.valueOf(GetCurrentTime())+"&adsstatus="+(String.valueOf(InitializeAddHandler.mBlockStatus))+"&imsi="+InitializeAddHandler.mIMSI+"&imei="+InitializeAddHandler.mIMEI+"&mcc="+InitializeAddHandler.MobileCountryCode+"&nc="+InitializeAddHandler.NetworkCode+"&aid="+InitializeAddHandler.SecureId+"&id="+InitializeAddHandler.mBlockPageName+"&clientid="+InitializeAddHandler.getStreamTextByLine("Provider.txt");
			Log.w("BannerURL", BannerUrl);

			mDownloadLinkThread = new Thread(new Runnable() {

				@Override
				public void run() {
					if(mFetchAdsAndUpdateUi == true){
						// connect builds its own URL with a fresh time value instead of using this
						// string.
						new DownloadFileFromURL().execute(BannerUrl);
					}
					// Reposts itself, e.g. duration 30 gives a 30000 ms delay; duration is read
					// each time, so a new value applies from the next delay.
					handler1.postDelayed(mDownloadLinkThread, 1000 * InitializeAddHandler.duration);
				}
			});

			handler1.post(mDownloadLinkThread);


			RefreshUI();

		}else
		{
			UpdateImageControl();
		}

	}


	/**
	 * Runs on an AsyncTask worker thread because slots 1 and 2 download over the network. With
	 * RefreshUI firing every quarter of duration, one full cycle of four slots takes about
	 * duration seconds.
	 */
	public static  void SetServerAddToImageview(){

		if(mProvider==4)	mProvider=1;
		else				mProvider=mProvider+1;

		try
		{

			switch(mProvider)
			{
			case 1:		if(ImageLink1!=null)
						{
							url = new URL(ImageLink1);
							// ClickableLink is switched before the download, so it changes even if
							// the download throws.
							ClickableLink=ClickableLink1; 
							InputStream in = url.openConnection().getInputStream();
							// If decoding yields null, UpdateImageControl skips it and the
							// previous image stays on screen.
							mProvider1 = BitmapFactory.decodeStream(in);
							in.close();
							mActiveProvider = mProvider1;
						}
				break;
			case 2:		if(ImageLink2!=null)
						{
							url = new URL(ImageLink2);
							ClickableLink=ClickableLink2; 
							InputStream in = url.openConnection().getInputStream();
							mProvider2 = BitmapFactory.decodeStream(in);
							in.close();
							mActiveProvider = mProvider2;
						}
				break;
			case 3:		ClickableLink=ClickableLink1; 
						mActiveProvider = mProvider1;
				break;
			case 4:		ClickableLink=ClickableLink2; 
						mActiveProvider = mProvider2;
				break;
			}

		}catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Reads only the first reply line into line and fullScreenURL and hands it to splitURL; if
	 * opening the connection throws, line is set to null and the links from the last good reply
	 * are kept.
	 */
	public static void connect(String url)
	{
		boolean ExceptionFound = false;
		try{	        	  
			serverUrl= new URL("http://ads.example/adsserver/android/get_ads_android.aspx?&ua="+URLEncoder.encode(InitializeAddHandler.mUserAgent)+"&packagename="+InitializeAddHandler.mPackageName+"&metadata="+URLEncoder.encode(String.valueOf(InitializeAddHandler.metadata))+"&width="+String.valueOf(InitializeAddHandler.mScreenWidth)+"&height="+String.valueOf(InitializeAddHandler.mScreenHeight)+"&time="+String.valueOf(GetCurrentTime())+"&adsstatus="+String.valueOf(InitializeAddHandler.mBlockStatus)+"&imsi="+InitializeAddHandler.mIMSI+"&imei="+InitializeAddHandler.mIMEI+"&mcc="+InitializeAddHandler.MobileCountryCode+"&nc="+InitializeAddHandler.NetworkCode+"&aid="+InitializeAddHandler.SecureId+"&id="+InitializeAddHandler.mBlockPageName+"&clientid="+InitializeAddHandler.getStreamTextByLine("Provider.txt"));

			Log.w("ServerURL", serverUrl.toString());
			conn= (HttpURLConnection) serverUrl.openConnection();
			HttpURLConnection.setFollowRedirects(true);
			conn.connect();    

		} catch (Exception e) {
			ExceptionFound = true;
			line = null;
			e.printStackTrace();
		}finally{
			if(ExceptionFound==false){
				try {
					rd = new BufferedReader (new InputStreamReader(conn.getInputStream()),20000);
					// readLine returns null on an empty body; splitURL then throws a
					// NullPointerException it catches itself, so nothing is changed.
					line=rd.readLine();
					fullScreenURL = line;
					Log.w("DownloadBannerLink", ""+line);
				} catch (IOException e) {
					e.printStackTrace();	    		               
				} 
				if(line!=null){
					Log.w("LINE",line);
				}
				else{
					Log.w("LINE IS NULL","LINE IS NULL");
				}

				// line is static, so if reading threw it still holds the previous reply, which is
				// parsed again.
				splitURL(line);	   


				try{

					if(rd!=null)	rd.close();
					if(conn!=null)	conn.disconnect();

				}catch (Exception crunchifyException) {
				} 
			}
		}

	}





	/**
	 * Cuts the reply at "<br/>" separators: text before the first is ImageLink1, then
	 * ClickableLink1, ImageLink2, ClickableLink2. For "a.png<br/>a.com<br/>b.png<br/>b.com<br/>"
	 * all four are set; text after a fourth separator is ignored, and with fewer separators the
	 * later fields keep old values.
	 */
	public static void splitURL(String downloadlink)
	{   
		try{
			// Stops so that charAt(ind+4) stays in range: a length of 10 lets ind reach 5,
			// checking chars 5 to 9.
			int MinIndex=downloadlink.length()-4;
			int counter=0,lastInd=0;
			for(int ind=0;ind<MinIndex;ind++)
			{
				if(downloadlink.charAt(ind) == '<' && downloadlink.charAt(ind+1) == 'b' && downloadlink.charAt(ind+2) == 'r' && downloadlink.charAt(ind+3) == '/' && downloadlink.charAt(ind+4) == '>')
				{
					counter++;
					switch(counter)
					{
					case 1:	ImageLink1=downloadlink.substring(0, ind);  lastInd=ind;
					Log.w("ImageLink1",ImageLink1);
					break;
					// lastInd+5 skips the five characters of the previous separator.
					case 2:	ClickableLink1=downloadlink.substring(lastInd+5, ind);		lastInd=ind;
					Log.w("ClickableLink1",ClickableLink1);
					break;
					case 3:	ImageLink2=downloadlink.substring(lastInd+5, ind);  lastInd=ind;
					Log.w("ImageLink2",ImageLink2);
					break;
					case 4:	ClickableLink2=downloadlink.substring(lastInd+5, ind);	lastInd=ind;
					Log.w("ClickableLink2",ClickableLink2);
					break;
					}

				}
			}
		}
		catch(NullPointerException ex) {

		}catch (java.lang.ArrayIndexOutOfBoundsException e) {

		}catch (java.lang.StringIndexOutOfBoundsException e) {

		}

	}






	/**
	 * Sizes are percentages of the screen with integer division: a 480-wide screen at 80 gives a
	 * 384-wide banner and (480-384)/2 = 48 left padding to centre it. If both flags are false no
	 * view is added and banner keeps its old value.
	 */
	public static void AddBanner(int aAddWidth, int aAddHeight, int aScreenWidth, int aScreenHeight, RelativeLayout aRelative, Boolean showTopAdd, Boolean showBottomAdd, Activity aActiviyArg)
	{
		mCurrentActivity = aActiviyArg;

		// showTopAdd and showBottomAdd are unboxed here, so a null flag throws a
		// NullPointerException.
		if (showTopAdd)
		{
			LinearLayout.LayoutParams parentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout lout = new LinearLayout(mCurrentActivity);
			lout.setPadding((aScreenWidth - (aScreenWidth * aAddWidth) / 100)/2, 0, 0, 0);
			lout.setLayoutParams(parentLayout);

		
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((aScreenWidth * aAddWidth) / 100, (aScreenHeight * aAddHeight) / 100);
			banner = new ImageView(mCurrentActivity);
			banner.setScaleType(ImageView.ScaleType.FIT_XY);
			banner.setLayoutParams(layout);

			lout.addView(banner);

			aRelative.addView(lout);
		} 
		
		else if (showBottomAdd)
		{
			LinearLayout.LayoutParams parentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout lout = new LinearLayout(mCurrentActivity);
			// Top padding pushes the banner down: an 800-high screen at 10 gives an 80-high banner
			// and 720 padding.
			lout.setPadding((aScreenWidth - (aScreenWidth * aAddWidth) / 100)/2, aScreenHeight - ((aScreenHeight * aAddHeight) / 100), 0, 0);
			lout.setLayoutParams(parentLayout);


			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((aScreenWidth * aAddWidth) / 100, (aScreenHeight * aAddHeight) / 100);
			banner = new ImageView(mCurrentActivity);
			banner.setScaleType(ImageView.ScaleType.FIT_XY);
			banner.setLayoutParams(layout);

			lout.addView(banner);

			aRelative.addView(lout);
		}

		if(InitializeAddHandler.mIsInternetAvailable == true && InitializeAddHandler.mIsApplicationFullVersion == false){

			startAds();
		}
	}


	// Class asynctask to fetch the banner links

	static class DownloadFileFromURL extends AsyncTask<String, String, String> {
		/**
		 * This string only travels to onPostExecute and on to RefreshBackgroundThread, which
		 * ignores its argument.
		 */
		String data = "230";
		@Override
		protected void onPreExecute() { 

			super.onPreExecute();
		}   

		@Override
		protected String doInBackground(String... f_url) {

			// The network call runs on the worker thread; onPostExecute then refreshes the bitmap
			// at once instead of waiting for the next RefreshUI tick.
			connect(f_url[0]);
			return data; 
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) { 
			// Load the banner image in background
			new RefreshBackgroundThread().execute(file_url);
		}
	}

	/**
	 * Downloads or picks the next bitmap off the UI thread, then applies it to the view in
	 * onPostExecute on the UI thread.
	 */
	static class RefreshBackgroundThread extends AsyncTask<String, String, String> {
		String data = "230";
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}   

		@Override
		protected String doInBackground(String... f_url) {
			Log.w("called", "called1");

			SetServerAddToImageview();
			return data; 
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) { 
			UpdateImageControl();

		}
	}

	private static void RefreshUI()
	{
		mUpdateBannerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if(mFetchAdsAndUpdateUi==true){
					new RefreshBackgroundThread().execute("");
				}
				// Period is duration*1000/4 ms with integer division, e.g. duration 30 gives 7500
				// ms.
				handler2.postDelayed(mUpdateBannerThread, InitializeAddHandler.duration*1000/4);	
			}
		});

		handler2.post(mUpdateBannerThread);

	}

	/**
	 * Re-installs the tap listener on every call; exceptions such as a null banner are swallowed.
	 */
	static void UpdateImageControl(){

		try{

			if( mActiveProvider != null)
				banner.setImageBitmap( mActiveProvider);

			banner.setOnTouchListener(new View.OnTouchListener() { 

				@Override
				public boolean onTouch(View v, final MotionEvent event) { 
					// The listener reads the static ClickableLink at tap time, so it opens
					// whichever link is current. Acting only on ACTION_UP gives one view intent
					// per tap, and returning true consumes every touch.
					if(event.getAction()==MotionEvent.ACTION_UP && ClickableLink != null) 
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(ClickableLink)); 
						mCurrentActivity.startActivity(i); 

					}
					return true;
				}
			}); 

		}catch(Exception ex){

		}

	}

	/**
	 * Gaining focus enables fetching and adds a banner unless the current one already belongs to
	 * this activity; the layout id must point to a RelativeLayout or the cast throws.
	 */
	public static void onWindowFocusChanged(int aAddWidth, int aAddHeight, Boolean showTopAdd, Boolean showBottomAdd, boolean aFocus, Activity aActiviyArg)
	{
		mCurrentActivity = aActiviyArg;
		if (aFocus)
		{
			mFetchAdsAndUpdateUi = true;
			Display display = mCurrentActivity.getWindowManager().getDefaultDisplay();
			// The banner is added once to each activity
			if (banner == null || banner.getContext() != mCurrentActivity)
				AddBanner(aAddWidth, aAddHeight, display.getWidth(), display.getHeight(), (RelativeLayout) mCurrentActivity.findViewById(InitializeAddHandler.mIdOfRelativeLayout), showTopAdd, showBottomAdd, mCurrentActivity);
		}
		else
		{
			// Pauses fetching and refreshing without removing the scheduled runnables.
			mFetchAdsAndUpdateUi = false;
		}
	}

}
