/*
 * Registers a receiver for screen on and off broadcasts in onCreate and removes it in onDestroy,
 * so the receiver lives exactly as long as the service. The receiver only logs each action.
 */
package com.jalnetec.app.atlasbook.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.jalnetec.app.util.log.Nimlog;

/**
 * Runs from the start screen until the application exits and logs when the screen goes on or
 * off.
 */
public class ScreenListenService extends Service {

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Nimlog.i(ScreenListenService.this, "screen " + intent.getAction());
		}
	};

	public void onCreate() {
		super.onCreate();
		// Android delivers screen on and off broadcasts only to receivers registered in code, so
		// the service registers this one at run time.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
	}

	public void onDestroy() {
		// Pairs with the registration in onCreate; a receiver left registered after the service
		// dies is leaked.
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only started.
		return null;
	}
}
