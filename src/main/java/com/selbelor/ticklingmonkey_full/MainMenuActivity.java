/*
 * Builds the game's main menu, sizing its buttons and padding as percentages of the screen, and
 * sends each button to the game, about, help, a web page, a store or a rating page. Its window
 * focus changes also place the short promo and the other ad banner. The back key either just
 * finishes or, in the non-full version with network, opens the exit ad dialog first. Store links
 * are chosen from the last line of the asset file Provider.txt.
 */
package com.selbelor.ticklingmonkey_full;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selbelor.adsmodule.AddDialog;
import com.selbelor.adsmodule.AddHandler;
import com.selbelor.adsmodule.InitializeAddHandler;
import com.selbelor.adsmodule.ShortPromo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainMenuActivity extends Activity implements View.OnClickListener {
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.mainmenuactivity);
		
		// SetLayout runs before the listeners are set, so it only resizes the buttons and does not
		// rely on them.
		SetLayout();
		
		
	

		Log.w("Alex" +this.getLayoutInflater().toString(),"test");
		ImageButton button1 = (ImageButton) findViewById(R.id.button1);
		ImageButton button2 = (ImageButton) findViewById(R.id.button2);
		ImageButton button3 = (ImageButton) findViewById(R.id.button3);
		ImageButton button4 = (ImageButton) findViewById(R.id.button4);
		ImageButton button5 = (ImageButton) findViewById(R.id.button5);
		ImageButton RateUs = (ImageButton) findViewById(R.id.RateUs);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		RateUs.setOnClickListener(this);
	}
	
	/**
	 * Sizes come from integer percentages of the display; on 800x480, buttons 2 to 5 become
	 * 216x86, button1 becomes 80x81 and RateUs becomes 40x168.
	 */
	void SetLayout(){
		Display display = getWindowManager().getDefaultDisplay();
		int Width = display.getWidth();
		int Height = display.getHeight();
		ImageButton button1 = (ImageButton) findViewById(R.id.button1);
		ImageButton button2 = (ImageButton) findViewById(R.id.button2);
		ImageButton button3 = (ImageButton) findViewById(R.id.button3);
		ImageButton button4 = (ImageButton) findViewById(R.id.button4);
		ImageButton button5 = (ImageButton) findViewById(R.id.button5);
		ImageButton RateUs = (ImageButton) findViewById(R.id.RateUs);
		
		
		// Buttons 2 to 5 share one params object, so they always have the same size.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		par.height = Height*18/100;
		par.width = Width*27/100;
		button2.setLayoutParams(par);
		button3.setLayoutParams(par);
		button4.setLayoutParams(par);
		button5.setLayoutParams(par);
		
	    par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		par.height = Height*17/100;
		par.width = Width*10/100;
		button1.setLayoutParams(par);;
		
		par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		par.height = Height*35/100;
		par.width = Width*5/100;
		RateUs.setLayoutParams(par);
		
		
		LinearLayout rate = (LinearLayout) findViewById(R.id.RateUsLayout);
		rate.setPadding(Width*1/100, Height*64/100, 0, 0);
		
		LinearLayout parentLayout1 =	(LinearLayout) findViewById(R.id.ParentLayout1);
		// Each wrapping layout is placed by its left and top padding, also as screen percentages.
		parentLayout1.setPadding(Width*46/100, Height*55/100, 0, 0);
		
		
		LinearLayout parentLayout2 =	(LinearLayout) findViewById(R.id.ParentLayout2);
			parentLayout2.setPadding(Width*1/100, Height*24/100, 0, 0);
			
			LinearLayout parentLayout3 =	(LinearLayout) findViewById(R.id.ParentLayout3);
				parentLayout3.setPadding(Width*73/100, Height*24/100, 0, 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			Log.w("FOCUS_GAIN", "FOCUS_GAIN");
		}
		else
			Log.w("FOCUS_LOST", "FOCUS_LOST");
	// The promo is 15% by 20% of the screen and offset 83% from the left and 78% from the top; it
	// is called on every focus change, but it builds views only on focus gain.
	ShortPromo.onWindowFocusChanged(15, 20, 83, 78, hasFocus, this);
	AddHandler.onWindowFocusChanged(60, 14, false, true, hasFocus, this);
		
 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Intent intent = null;
		boolean rVal = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {

			// Full version closes at once; otherwise the exit ad is shown when the network is up
			// or a connection is required, and the app closes without it in every other case.
			if(InitializeAddHandler.mIsApplicationFullVersion){
				finish();
			} else if (InitializeAddHandler.isNetworkAvailable() || InitializeAddHandler.mIsInternetConnectionRequired) {
				Log.w("Exit_Full_Banner", "Exit_Full_Banner");
				intent = new Intent(this, AddDialog.class);
				startActivity(intent);
				finish();
				
			} else {
				finish();
			}
			
			rVal = true;

			break;
		}
		default:
			// Only the back key is handled here; every other key goes to the default Activity
			// handling.
			rVal = super.onKeyDown(keyCode, event);
			break;

		}

		return rVal;
	}
	
	/**
	 * 
	 * @param fileName	Name of file to be read from asset folder
	 * @return	Returns the last line of the specified file
	 */
	private String getStreamTextByLine(String fileName) {
		
		String strOut = "";
		String strLine = "";
		
		AssetManager assetManager = getAssets();
		
		try {
			InputStream in = assetManager.open(fileName);

			if (in != null) {
			
				InputStreamReader input  = new InputStreamReader(in );
				BufferedReader buffreader = new BufferedReader(input);
				
				while (( strLine = buffreader.readLine()) != null) {
					
					strOut = strLine;
					
				}
				
				in.close();
				
			} else {
				
				Log.e("Input Stream Problem", "Input stream of text file is null");
				
			}
		} catch (Exception e) {
			
			Log.e("0003:Error in get stream", e.getMessage());
			
		}
		
		return strOut;
		
	}

	/**
	 * The game, about and help buttons finish the menu after starting their screen; those screens
	 * start a new menu when back is pressed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button1: {
			Intent intent = null;

			intent = new Intent(this, GameActivity.class);
			startActivity(intent);
			finish();

			break;
		}

		case R.id.button2: {
			Intent intent = null;

			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		
		case R.id.button3: {
			Intent intent = null;

			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			finish();
			break;
		}

		case R.id.button4: {
			String url = "https://www.facebook.com/pages/Example-Publisher/000000000000000";

			Intent i = new Intent(Intent.ACTION_VIEW);

			i.setData(Uri.parse(url));

			startActivity(i);

			break;
		}

		case R.id.button5: {
			String url=null;
		

				// Provider code 101 selects one store's seller page, 102 selects a market search
				// by publisher, and any other value is sent as the client parameter of the
				// publisher's web page; the asset is read again for each check.
				if ("101".equals(getStreamTextByLine("Provider.txt"))){
					url="samsungapps://SellerDetail/SELLER_ID";
				}
				else if ("102".equals(getStreamTextByLine("Provider.txt"))){
					
					url="market://search?q=pub:Example+Publisher";
				}
				else{
					url="http://www.publisher.example/moreapps/android/moreapps.aspx?client="+getStreamTextByLine("Provider.txt");
				}
				Log.w(("Sam" +getStreamTextByLine("Provider.txt")),"Hellooooooooooooo");
				Intent j = new Intent(Intent.ACTION_VIEW);
				j.setData(Uri.parse(url));
				startActivity(j);
			

			break;
		}
		case R.id.RateUs:
		{
			// The web rating URL is the default; provider codes 101 and 102 replace it with the
			// matching store's page for this package name.
			String rate = "http://www.publisher.example/moreapps/rateus/mmit_rate_us.aspx?id="+SplashApp.mBlockPageName+"&clientid="+getStreamTextByLine("Provider.txt");
			Log.w("PackageName", getApplicationContext().getPackageName());
			// The code is read through InitializeAddHandler and parsed as an integer before the
			// switch.
			switch (Integer.parseInt(InitializeAddHandler.getStreamTextByLine("Provider.txt"))) {
			case 101:
				rate = "samsungapps://ProductDetail/"+ getApplicationContext().getPackageName();
				break;
			case 102:
				rate = "market://details?id=" + getApplicationContext().getPackageName();
				break;

			default:
				break;
			}
				
			Intent rateI = new Intent(Intent.ACTION_VIEW);
			rateI.setData(Uri.parse(rate));
			startActivity(rateI);
		}


		}

	}

}
