/*
 * Shows a full-screen splash layout, constructs an InitializeAddHandler with the page name, this
 * activity, the layout's relative container and MainMenuActivity, then chooses the next screen
 * from that class's static flags. The full version, or no internet when a connection is not
 * required, opens MainMenuActivity after 2000 ms. Online and not full, it sets AddDialog and
 * ShortPromo resource ids and opens AddDialog. Offline with a connection required, it shows an
 * alert and posts nothing.
 */
package com.selbelor.ticklingmonkey_full;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.selbelor.adsmodule.AddDialog;
import com.selbelor.adsmodule.InitializeAddHandler;
import com.selbelor.adsmodule.ShortPromo;

public class SplashApp extends Activity{
	
	public static String mBlockPageName = "LaughingMonkey_Android";
	// Splash screen timer
	private final int SPLASH_DISPLAY_LENGHT = 2000;
	/**
	 * All three delayed starts are posted on this one handler, so onDestroy can drop whichever is
	 * pending.
	 */
	private final Handler mHandler = new Handler();
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Full screen
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // Window features must be requested before content is set, so this call has to follow
	        // requestWindowFeature.
	        setContentView(R.layout.splashapp);
	        // StartNextActivity runs right after this constructor and reads InitializeAddHandler's
	        // static flags.
	        new InitializeAddHandler(mBlockPageName, this, R.id.relative,MainMenuActivity.class);
	        StartNextActivity();
	}

	@Override
	protected void onDestroy() {
		// The next screen is not started once the splash is gone
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	// Start next activity
	public void StartNextActivity() {

		if (InitializeAddHandler.mIsApplicationFullVersion) {

			mHandler.postDelayed(new Runnable() {

				public void run() {
					Intent mainIntent = new Intent(SplashApp.this,
							MainMenuActivity.class);
					SplashApp.this.startActivity(mainIntent);
					// Finishing removes the splash from the back stack, so Back from the next
					// screen does not return here.
					SplashApp.this.finish();

				}

			}, SPLASH_DISPLAY_LENGHT);

		} else {
			if (!InitializeAddHandler.mIsInternetAvailable) {
				if (InitializeAddHandler.mIsInternetConnectionRequired) {
					Log.w("INTERNET_CONNECTION", "NOT AVAILABLE");
					// No delayed start is posted on this path, so the splash does not advance by
					// itself.
					InitializeAddHandler.showConnectionNotAvailableAlert();
				} else {
					mHandler.postDelayed(new Runnable() {

						public void run() {
							Intent mainIntent = new Intent(SplashApp.this,
									MainMenuActivity.class);
							SplashApp.this.startActivity(mainIntent);
							SplashApp.this.finish();

						}

					}, SPLASH_DISPLAY_LENGHT);
				}

			} else {
				mHandler.postDelayed(new Runnable() {

					public void run() {
						// AddDialog and ShortPromo receive this app's layout and view ids through
						// static fields, which are assigned before AddDialog is started.
						AddDialog.mResouceId = R.layout.dialog;
						ShortPromo.mResouceId = R.layout.popup;
						ShortPromo.mImageId = R.id.popup;
						AddDialog.linearLayout1 = R.id.linearLayout1;
						AddDialog.imageView1 = R.id.imageView1;
						AddDialog.progressBar1 = R.id.progressBar1;
						AddDialog.tvMessage = R.id.tvMessage;
						AddDialog.linearLayout2 = R.id.linearLayout2;
						AddDialog.removeAddslayout = R.id.RemoveAddsLayout;
						AddDialog.removeAdds = R.id.RemoveAdds;
						Intent mainIntent = new Intent(SplashApp.this,
								AddDialog.class);
						SplashApp.this.startActivity(mainIntent);
						SplashApp.this.finish();
					}

				}, SPLASH_DISPLAY_LENGHT);

			}
		}
	}
}
