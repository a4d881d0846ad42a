/*
 * Runs the monkey game screen: a TimerHandler that takes this activity as its callback drives
 * EventGenerated, which swaps the monkey's image one frame at a time and loops the 30 standing
 * frames. A touch down switches to the 30 laughing frames, shows both hands and plays the laugh
 * sound; after the last laughing frame the monkey stands again. mIsLaughing and mFrame are the
 * state that the touch handler and the frame step share. Back stops the timer and the sound, opens
 * the main menu and finishes this screen.
 */
package com.selbelor.ticklingmonkey_full;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class GameActivity extends Activity implements TimeCallback, View.OnTouchListener {

	// Time between two frames in milliseconds
	private final int FRAME_DURATION = 100;

	// Frames shown in a loop while the monkey stands
	static final int[] mStandFrames = {
			R.drawable.stand1, R.drawable.stand2, R.drawable.stand3, R.drawable.stand4,
			R.drawable.stand5, R.drawable.stand6, R.drawable.stand7, R.drawable.stand8,
			R.drawable.stand9, R.drawable.stand10, R.drawable.stand11, R.drawable.stand12,
			R.drawable.stand13, R.drawable.stand14, R.drawable.stand15, R.drawable.stand16,
			R.drawable.stand17, R.drawable.stand18, R.drawable.stand19, R.drawable.stand20,
			R.drawable.stand21, R.drawable.stand22, R.drawable.stand23, R.drawable.stand24,
			R.drawable.stand25, R.drawable.stand26, R.drawable.stand27, R.drawable.stand28,
			R.drawable.stand29, R.drawable.stand30 };

	// Frames shown once while the monkey laughs
	static final int[] mLaughFrames = {
			R.drawable.monkey1, R.drawable.monkey2, R.drawable.monkey3, R.drawable.monkey4,
			R.drawable.monkey5, R.drawable.monkey6, R.drawable.monkey7, R.drawable.monkey8,
			R.drawable.monkey9, R.drawable.monkey10, R.drawable.monkey11, R.drawable.monkey12,
			R.drawable.monkey13, R.drawable.monkey14, R.drawable.monkey15, R.drawable.monkey16,
			R.drawable.monkey17, R.drawable.monkey18, R.drawable.monkey19, R.drawable.monkey20,
			R.drawable.monkey21, R.drawable.monkey22, R.drawable.monkey23, R.drawable.monkey24,
			R.drawable.monkey25, R.drawable.monkey26, R.drawable.monkey27, R.drawable.monkey28,
			R.drawable.monkey29, R.drawable.monkey30 };

	/**
	 * Held so that back can stop it; GameActivityTest expects its mTimer to be null afterwards.
	 */
	TimerHandler mTimerHandler;
	MediaPlayer mLaughSound;
	ImageView mMonkey, mHandOne, mHandTwo;
	boolean mIsLaughing = false;
	/**
	 * Indexes whichever array mIsLaughing selects; both arrays hold 30 frames, and each switch
	 * between them resets it to 0.
	 */
	int mFrame = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.gameactivity);

		mMonkey = (ImageView) findViewById(R.id.imageView1);
		mHandOne = (ImageView) findViewById(R.id.imagehandOne);
		mHandTwo = (ImageView) findViewById(R.id.imagehandTwo);
		mMonkey.setOnTouchListener(this);

		mTimerHandler = new TimerHandler(this);
		// With FRAME_DURATION at 100 ms, the 30 standing frames loop about every 3 s.
		mTimerHandler.StartTime(0, FRAME_DURATION);
	}

	// Shows the next frame; after the last laughing frame the monkey stands again
	public void EventGenerated() {
		if (mIsLaughing) {
			mMonkey.setImageResource(mLaughFrames[mFrame]);
			// Pre-increment ends the laugh right after index 29 is shown: 29 becomes 30, which
			// equals the length.
			if (++mFrame == mLaughFrames.length) {
				mIsLaughing = false;
				mFrame = 0;
				mHandOne.setVisibility(View.INVISIBLE);
				mHandTwo.setVisibility(View.INVISIBLE);
			}
		} else {
			mMonkey.setImageResource(mStandFrames[mFrame]);
			// Wraps after the last standing frame, so index 29 is followed by 0.
			mFrame = (mFrame + 1) % mStandFrames.length;
		}
	}

	// Tickling the monkey makes it laugh
	public boolean onTouch(View v, MotionEvent event) {
		// Only a press that starts while the monkey stands begins a laugh; touches during a laugh
		// do not restart it.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !mIsLaughing) {
			mIsLaughing = true;
			mFrame = 0;
			mHandOne.setVisibility(View.VISIBLE);
			mHandTwo.setVisibility(View.VISIBLE);
			// Releases any earlier player first, so at most one player is held.
			StopSound();
			mLaughSound = MediaPlayer.create(this, R.raw.laughing);
			mLaughSound.start();
		}
		// Consumes every event, including the move and up events that start no laugh.
		return true;
	}

	void StopSound() {
		if (mLaughSound != null) {
			// Release and then null, so a second call, as back makes, does nothing.
			mLaughSound.release();
			mLaughSound = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rVal = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {

			// Stopping the timer first means no frame is set after the screen is left.
			mTimerHandler.StopTimer();
			StopSound();

			Intent intent = null;

			intent = new Intent(this, MainMenuActivity.class);
			startActivity(intent);
			finish();

			rVal = true;

			break;
		}
		default:
			break;
		}

		// Keys other than back return false, leaving them unhandled here.
		return rVal;
	}
}
