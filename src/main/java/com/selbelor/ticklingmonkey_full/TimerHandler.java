/*
 * Calls a TimeCallback repeatedly at a fixed rate. A java.util.Timer posts each tick as a message
 * to an Android Handler, so EventGenerated runs on the thread that built this object rather than
 * on the timer thread. StartTime creates the timer and schedules mTimerTask, and StopTimer cancels
 * both.
 */
package com.selbelor.ticklingmonkey_full;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TimerHandler
{
	Timer mTimer = null;
	private TimeCallback mCallBack;
	int mLastDelayTime = 0;

	private TimerTask mTimerTask = new TimerTask() {
		public void run() {
			Message msg = Message.obtain();
			myUpdateHandler.sendMessage(msg);		
		}
	};


	private Handler myUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mCallBack.EventGenerated();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public TimerHandler(TimeCallback aCallBack)
	{
		mCallBack = aCallBack;
	}

	public void StartTime(int aDelay,int aSubsequentDelay)
	{
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(mTimerTask, aDelay,aSubsequentDelay );
	}



	public void StopTimer()
	{
		mTimer.cancel();
		mTimerTask.cancel();
		mTimer = null;
	}

}
