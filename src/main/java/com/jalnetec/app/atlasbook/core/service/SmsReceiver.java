package com.jalnetec.app.atlasbook.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;

/**
 * Receives the phone's incoming SMS. Every SMS is told to the SMS listeners of
 * DeviceMonitorEngine with its sender; one whose text starts with AppBuildConfig.APP_SMS_PREFIX
 * is a server SMS and goes whole to command 10016 (SmsController.handleSMS). It also receives the
 * tap on the unread-messages notification (UiUtilities.showSMSNotification), which opens the app
 * the way NotificationMessageScreen does, with the count of messages.
 */
public class SmsReceiver extends BroadcastReceiver {

	/** The broadcast of a tap on the unread-messages notification. */
	private static final String ACTION_NOTIFICATION = "com.nim.navbuilder.internal.sms";

	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFICATION.equals(intent.getAction())) {
			Intent i = new Intent(context, StartupScreen.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("sms_start_startupscreen", true);
			i.putExtra("sms_count_startupscreen", intent.getIntExtra("sms_count_startupscreen", 0));
			context.startActivity(i);
			return;
		}
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (parts == null || parts.length == 0) {
			return;
		}
		// The parts of one long SMS come in one broadcast, in order.
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null && parts[i].getMessageBody() != null) {
				body.append(parts[i].getMessageBody());
			}
		}
		String sender = parts[0] == null ? null : parts[0].getOriginatingAddress();
		Nimlog.i(this, "SMS received from " + sender);
		UiEngine engine = UiEngine.getInstance(context);
		engine.getDeviceMonitorEngine().notifySMSListener(context, sender);
		if (body.toString().startsWith(AppBuildConfig.APP_SMS_PREFIX)) {
			engine.handleUiCmd(Constant.PlaceMessageCmd.SHOW_PLACE_MESSAGE_NOTIFICATION, new Object[] { body.toString() }, null);
		}
	}
}
