package com.jalnetec.app.atlasbook.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.util.StringUtil;

/**
 * Receives the app-to-app request ("com.nim.AlveDor.app2app") that other apps and
 * PostalAddressHandleActivity send. Its "context" extra, split on '&' into name=value fields, goes
 * to AppInvokeController.handleAppCommands, as RoamingPromptionActivity passes it on.
 */
public class App2AppReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String appcommand = intent.getStringExtra("context");
		Nimlog.i(this, "app2app request: " + appcommand);
		if (appcommand != null) {
			UiEngine.getInstance(context.getApplicationContext()).getAppInvocationController()
					.handleAppCommands(StringUtil.split(appcommand, '&', true));
		}
	}
}
