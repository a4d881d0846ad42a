/*
 * Shows a full-screen, untitled help screen, and its back key returns to a new MainMenuActivity.
 */
package com.selbelor.ticklingmonkey_full;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class HelpActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.helpactivity);

	}

	/**
	 * Back opens the main menu and finishes this screen, then returns true; any other key returns
	 * false without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rVal = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {

			Intent intent = null;

			intent = new Intent(this, MainMenuActivity.class);
			startActivity(intent);
			finish();

			rVal = true;

		}
		default:
			break;
		}

		return rVal;
	}
}
