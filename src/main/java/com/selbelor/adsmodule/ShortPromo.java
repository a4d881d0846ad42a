/*
 * Shows a small promo image from an ad server over a host activity's RelativeLayout, placed and
 * sized as percentages of the screen. When focus is gained, onWindowFocusChanged calls
 * AddShortPromo if the banner is missing or belongs to another activity. AddShortPromo builds the
 * banner and a dialog, then calls startAds only when InitializeAddHandler reports internet, a
 * non-full version and block status 1. A background task then runs connect, which reads one reply
 * line and splits it into an image link and a click link, and SetServerAddToImageview, which
 * downloads the bitmap; onPostExecute passes it to UpdateImageControl. All state is static, so the
 * activity passed in last owns the banner, dialog and click handling.
 */
package com.selbelor.adsmodule;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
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
import java.util.List;

public class ShortPromo extends Activity {
	
	/**
	 * Image address taken from the server reply by splitURL; it stays null until a reply holds the
	 * marker, and SetServerAddToImageview does nothing while it is null.
	 */
	private static String ImageLink1 = null;
	
	/**
	 * Click target from the same reply; it keeps its previous value when a later reply has no
	 * marker.
	 */
	public static String ClickableLink1 = null;
	
	/**
	 * Layout resource for the popup dialog's content; it must be set before AddShortPromo runs,
	 * because that method passes it to setContentView.
	 */
	public static int mResouceId;
	
	public static Activity mCurrentActivity = null;
	
	/**
	 * Id of the view in the dialog layout that PopUp looks up and makes clickable.
	 */
	public static int mImageId;
	
	static HttpURLConnection conn = null;
	
	static BufferedReader reader = null;
	
	static URL serverUrl = null;
	
	/**
	 * First line of the server reply, shared between connect and splitURL.
	 */
	static String line = null;

	/**
	 * One VIEW intent, built in AddShortPromo and reused by every click handler, which set its
	 * data just before starting it.
	 */
	static Intent intent = null;

	static Dialog dialog;

	static RelativeLayout aRelative;
	
	public static ImageView banner;

	static ImageView imageDownload;

	static long mCurrentTime;

	static String BannerUrl = null;
	
	static boolean mFetchAdsAndUpdateUi = false;
	
	/**
	 * Bitmap handed from the background download to onPostExecute; if a download fails, the
	 * previous bitmap stays.
	 */
	static  Bitmap image = null;
	
	static Handler handler1 = new Handler();

	
	/**
	 * Percent arguments are applied as value*screen/100 with integer math; for example AddWidth 15
	 * on a 800-pixel width gives 800*15/100 = 120 pixels. Any exception while building the views
	 * is swallowed, so a missing layout leaves no banner.
	 */
	public static void AddShortPromo(int AddWidth, int AddHeight, int ScreenWidth, int ScreenHeight, int left, int top, RelativeLayout relative, Activity activity){
		try {
			mCurrentActivity = activity;
			aRelative =        relative;
		    Log.w("ADDEd","SHORT PROMO");
		     LinearLayout.LayoutParams mParentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		     LinearLayout lout = new LinearLayout(mCurrentActivity);
		     // Left and top padding of the wrapper place the banner; with left 83 and top 78 on an
		     // 800x480 screen, the banner starts 664 pixels in and 374 pixels down.
		     lout.setPadding(ScreenWidth*left/100, ScreenHeight*top/100, 0, 0);
		     lout.setLayoutParams(mParentLayout);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ScreenWidth*AddWidth/100, ScreenHeight*AddHeight/100);
            banner = new ImageView(mCurrentActivity);
			banner.setScaleType(ImageView.ScaleType.FIT_XY);
			banner.setLayoutParams(layout);
			lout.addView(banner);
			aRelative.addView(lout);
			dialog = new Dialog(mCurrentActivity);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(mResouceId);
		    intent = new Intent(Intent.ACTION_VIEW);
		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// The server is only contacted when every condition holds; otherwise the banner stays
			// empty and has no touch listener.
			if (InitializeAddHandler.mIsInternetAvailable  && (InitializeAddHandler.mIsApplicationFullVersion == false && InitializeAddHandler.mBlockStatus == 1 )) {
				startAds();
			}	
		} catch (Exception e) {
		}
	}

	public static void onWindowFocusChanged(int AddWidth, int AddHeight, int left, int top, boolean aFocus, Activity aActiviyArg){
		
		mCurrentActivity = aActiviyArg;
		// Losing focus only updates mCurrentActivity; the banner is built or replaced only when
		// focus is gained.
		if(aFocus){
			 mFetchAdsAndUpdateUi = true;
			Display display = mCurrentActivity.getWindowManager().getDefaultDisplay(); 
			// The promo is added once to each activity
			if (banner == null || banner.getContext() != mCurrentActivity)
				AddShortPromo(AddWidth, AddHeight, display.getWidth(), display.getHeight(), left, top, (RelativeLayout) mCurrentActivity.findViewById(InitializeAddHandler.mIdOfRelativeLayout), mCurrentActivity);
		}
		
	}
 
	
	/**
	 * This method get the current time starting from GMT
	 * 
	 * @return	Returns the current time in milliseconds
	 */
	
	public static long GetCurrentTime() {
		// The value is also kept in mCurrentTime, so other code can read the last time taken.
		mCurrentTime = System.currentTimeMillis();
		Log.w("mCurrentTime", ""+mCurrentTime);
		return mCurrentTime;
	}

	static void startAds() {
		// The query sends the page name, screen size and block status from InitializeAddHandler.
		BannerUrl = "http://www.publisher.example/adsserver/shortads/android/shortads.aspx?appid=";
		BannerUrl = BannerUrl + InitializeAddHandler.mBlockPageName + "&w="
				+ InitializeAddHandler.mScreenWidth + "&h="
				+ InitializeAddHandler.mScreenHeight + "&adsstatus="
				+ InitializeAddHandler.mBlockStatus ;
		Log.w("BannerURL", BannerUrl);
		// Each call starts a new task; nothing stops several downloads from running at the same
		// time.
		new DownloadFileFromURL().execute(BannerUrl);

	
	}

	/**
	 * Runs the network steps off the UI thread and delivers the result to the UI thread; the
	 * String result is not used.
	 */
	static class DownloadFileFromURL extends AsyncTask<String, String, String> {

		String data = "230";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... f_url) {
			
			
			ShortPromo.connect(f_url[0]);
			// The image downloads here too, off the UI thread; onPostExecute shows it
			SetServerAddToImageview();
			
			// The returned value is ignored by onPostExecute, which reads the static image
			// instead.
			return data;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String file_url) {
			
			// onPostExecute runs on the UI thread, where the banner view must be changed.
			UpdateImageControl(image);
			
		}

	}

	/**
	 * Reads the reply only when opening the connection succeeded; on failure line is set to null
	 * and splitURL is not called, so the earlier links remain.
	 */
	public static void connect(String BannerURL) {

		boolean ExceptionFound = false;
		try {
			serverUrl = new URL(BannerURL);
			Log.w("ServerURL", serverUrl.toString());
			conn = (HttpURLConnection) serverUrl.openConnection();
			HttpURLConnection.setFollowRedirects(true);
			conn.connect();
			ExceptionFound = false;
		} catch (Exception e) {
			ExceptionFound = true;
			line = null;
			e.printStackTrace();
		} finally {
			if (!ExceptionFound) {

				try {
					// The buffer holds 20 * 1000 = 20000 characters; only the first line of the
					// reply is read.
					reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()), 20 * 1000);
					line = reader.readLine();
					
					Log.w("DownloadBannerLink", ""+line);

				} catch (IOException e) {
					e.printStackTrace();
				}

				if (line != null)
					Log.w("LINE", line);
				else
					Log.w("LINE IS NULL", "LINE IS NULL");

				// splitURL is called even when line is null; that case raises NullPointerException
				// inside splitURL, which catches it and leaves the links unchanged.
				splitURL(line);

				try {
					if (reader != null) {
						reader.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	
	 /**
	  * Stores the decoded bitmap in image for onPostExecute; BitmapFactory.decodeStream returns
	  * null for data it cannot decode, and every exception is only printed.
	  */
	 public static void SetServerAddToImageview() {
		  URL imageUrl;
		  try {
					if (ImageLink1 != null) {
					  imageUrl = new URL(ImageLink1);
					  InputStream in = imageUrl.openConnection().getInputStream();
					  image = BitmapFactory.decodeStream(in);
					  in.close();
					}  
		  }catch (MalformedURLException e) {
		  e.printStackTrace();
		  } catch (NullPointerException np) {
		  np.printStackTrace();
		  } catch (IOException io) {
		  io.printStackTrace();
		  } catch (Exception ex) {
		  ex.printStackTrace();
		  }
	 
		   
	}
	 
	/**
	 * The touch listener is set even when aImage is null, so a banner that shows no new image
	 * still responds to taps with the current links.
	 */
	static void UpdateImageControl(Bitmap aImage){
		try {
			   if(aImage !=null){
			   banner.setImageBitmap(aImage);
			   }
			   banner.setOnTouchListener(new View.OnTouchListener() {

				   @Override
				   public boolean onTouch(View view, MotionEvent event) {

				    if (event.getAction() == MotionEvent.ACTION_UP) {
				     // A click link containing this particular host opens the popup dialog instead
				     // of going straight to the link.
				     if (ClickableLink1 != null && ClickableLink1.contains("down3.ucweb.com")) {
				      PopUp();
				     } else {
				      try {
				       // A null link or a missing handler for the URI throws, and the catch below
				       // ignores it, so the tap does nothing.
				       intent.setData(Uri.parse(ClickableLink1));
				       mCurrentActivity.startActivity(intent);
				      } catch (Exception e) {
				      }
				     }
				    }
				    // Returning true consumes every touch event on the banner, not only the
				    // release.
				    return true;
				   }
				  });
		} catch (Exception e) {}
		   
	}
	
	/**
	 * Depends on dialog, mImageId and mCurrentActivity having been set by AddShortPromo.
	 */
	public static void PopUp() {
		Display display = mCurrentActivity.getWindowManager().getDefaultDisplay(); 
		int orientation = display.getOrientation();
		// At rotation 0 the dialog takes 80% of the width and 60% of the height (480x800 gives
		// 384x480); at rotation 90 the two shares swap; other rotations keep the dialog's current
		// size.
		switch (orientation) {
		case Surface.ROTATION_0:
			Log.w("screen", "Screen1");
			dialog.getWindow()
					.setLayout(
							(int) ((InitializeAddHandler.mScreenWidth * 80.0) / 100),
							(int) ((InitializeAddHandler.mScreenHeight * 60.0) / 100));
			break;
		case Surface.ROTATION_90:
			Log.w("screen", "Screen2");
			dialog.getWindow()
					.setLayout(
						(int) ((InitializeAddHandler.mScreenWidth * 60) / 100),
							(int) ((InitializeAddHandler.mScreenHeight * 80.0) / 100));
			break;
		}
		Log.w("ORIENTATION", ""+orientation);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// Looked up after show, because the dialog's content view is created when it is first
		// shown.
		imageDownload = (ImageView) dialog.findViewById(mImageId);
		imageDownload.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						intent.setData(Uri.parse(ClickableLink1));
						// The link launched from the popup carries an extra flag that the banner's
						// direct click does not add.
						intent.putExtra("Launched", true);
						mCurrentActivity.startActivity(intent);
					} catch (Exception e) {
					}
				}
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
	}
	
	/**
	 * Returns true when any running service has exactly this class name; it uses mCurrentActivity,
	 * so an activity must have been set first.
	 */
	public static boolean isServiceRunning(String serviceClassName) {

		final ActivityManager activityManager = (ActivityManager) mCurrentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);

		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {

			if (runningServiceInfo.service.getClassName().equals(
					serviceClassName)) {

				return true;

			}

		}

		return false;

	}

	/**
	 * Splits the server reply at the "#uc" marker into the image link and the click link.
	 */
	public static void splitURL(String downloadlink) {
		try {
			int lastInd = 0;
			// The link is cut at the first marker: for "a.png#ucb.com", ImageLink1 becomes "a.png"
			// and ClickableLink1 becomes "b.com".
			int l = downloadlink.length();
			for (int i = 0; i < l; i++) {

				// A '#' in either of the last two positions makes charAt throw
				// StringIndexOutOfBoundsException, which is caught below; in that case the links
				// are not updated.
				if (downloadlink.charAt(i) == '#' && downloadlink.charAt(i + 1) == 'u'
						&& downloadlink.charAt(i + 2) == 'c') {
					ImageLink1 = downloadlink.substring(0, i);
					lastInd = i;
					// The click link starts 3 characters after the marker, just past the marker
					// text itself.
					ClickableLink1 = downloadlink.substring(lastInd + 3, l);
					Log.w("ImageLink1", ImageLink1);
					
					break;
				}
				
			}
		} catch (NullPointerException e) {
			
		} catch (ArrayIndexOutOfBoundsException ae) {
		
		} catch (StringIndexOutOfBoundsException se) {
			
		}
	}

}
