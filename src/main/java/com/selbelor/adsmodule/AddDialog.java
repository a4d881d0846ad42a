package com.selbelor.adsmodule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

// Full-screen ad, shown after the splash and when the user leaves the application
public class AddDialog extends Activity {

	// Layout and view ids of the application in which this library is used
	public static int mResouceId, linearLayout1, imageView1, progressBar1, tvMessage, linearLayout2, removeAddslayout, removeAdds;

	ImageView mImage;
	ProgressBar mProgress;
	TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(mResouceId);

		mImage = (ImageView) findViewById(imageView1);
		mProgress = (ProgressBar) findViewById(progressBar1);
		mMessage = (TextView) findViewById(tvMessage);

		findViewById(removeAdds).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(i);
			}
		});

		new DownloadFullScreenAdd().execute(AddHandler.BannerUrl);
	}

	// Class asynctask to fetch the ad and its image

	class DownloadFullScreenAdd extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
			mMessage.setText("Loading ad...");
		}

		@Override
		protected String doInBackground(String... f_url) {
			AddHandler.fullScreenURL = null;
			AddHandler.connect(f_url[0]);
			if (AddHandler.fullScreenURL != null) {
				AddHandler.SetServerAddToImageview();
			}
			return AddHandler.fullScreenURL;
		}

		@Override
		protected void onPostExecute(String reply) {
			mProgress.setVisibility(View.GONE);
			if (reply == null) {
				mMessage.setText("No reply from the ad server");
			} else if (AddHandler.mActiveProvider == null) {
				mMessage.setText("The ad has no image");
			} else {
				mMessage.setText("");
				// The banner's own update shows the image and opens its link on a tap
				AddHandler.banner = mImage;
				AddHandler.mCurrentActivity = AddDialog.this;
				AddHandler.UpdateImageControl();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At launch the ad leads on to the next activity; on leaving, the application ends
			if (InitializeAddHandler.mLaunchFirst) {
				InitializeAddHandler.mLaunchFirst = false;
				startActivity(new Intent(this, InitializeAddHandler.mNextActivity));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
