/*
 * Receives SMS traffic for the app: handleSMS strips a fixed prefix from the raw text and passes
 * the rest to a lazily created SMS handler, which calls back into the listener methods here. New
 * place messages become a system notification. Sync messages containing "R" or "F" start a sync,
 * either through the app invocation controller or by launching SyncActivity. Custom POI updates
 * may open a dialog screen after a feature-status command completes, while delivery errors and
 * unknown messages are only logged.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.content.Intent;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.NotificationCustomPOIScreen;
import com.jalnetec.app.atlasbook.mainmenu.SyncActivity;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.sms.PlaceMessageInfo;
import com.jalnetec.nb.sms.SMSHandler;
import com.jalnetec.nb.sms.SMSListener;

public class SmsController implements SMSListener {
    private UiEngine engine;
    private SMSHandler mHandler;

    SmsController(UiEngine engine){
        this.engine = engine;
    }

    /**
     * Only logs when data is null or empty; otherwise data[0] must be a String beginning with
     * "//VNAV_AND:", which is removed, so "//VNAV_AND:abc" is processed as "abc".
     */
    public void handleSMS(int cmd, Object[] data, UiEngine.UiCallBack callback){
    	if (data == null || data.length == 0) {
            Nimlog.e(this, "Invalid parameter values for place message data");
            return;
        }

        // The handler is created on the first message and reused for later ones.
        if(mHandler == null){
            mHandler = SMSHandler.getSMSHandler(this, engine.getNBContext());
        }
       String tmp = (String)data[0] ;
       tmp = tmp.substring("//VNAV_AND:".length());
       mHandler.processSMS(tmp);

    }

    @Override
    public void onNewPlaceMessage(PlaceMessageInfo info) {
        Nimlog.i(this, "onNewPlaceMessage");
        UiUtilities.showSMSNotification(parseNotificationStr(info), Constant.SmsIntents.sms_new_msg_action);
    }

    @Override
    public void onPlaceMessageDeliveryError(String phoneNumber, boolean isPermanent, String reason) {
        Nimlog.i(this, "onPlaceMessageDeliveryError");
    }

    @Override
    public void onSyncMessage(String[] messages) {
        // only "R" or "F" messages trigger a sync
        Nimlog.i(this, "onSyncMessage ");
        if(messages != null && messages.length > 0){

           boolean syncRF = false;
            // The loop stops at the first match; for messages {"X", "F", "R"} it ends after index
            // 1 with syncRF true.
            for(int i = 0; i < messages.length && !syncRF; i++){
                if(messages[i].equals("R") || messages[i].equals("F")){
                    syncRF =true;
                }
            }
            if(syncRF){
                Context context = engine.getAppContenxt();
                // When the app is not running the sync goes through the invocation controller;
                // otherwise SyncActivity is shown with immediate_sync set to false.
                if (!UiUtilities.isAppRunning(context)){
                        AppInvokeController appInvokeController = engine.getAppInvocationController();
                        appInvokeController.startSync();
                } else {
                    // start sync activity
                    Intent intent = new Intent(context, SyncActivity.class);
                    // Required because the activity is started from an application context rather
                    // than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("immediate_sync", false);
                    context.getApplicationContext().startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onUnKnownSMS(String message) {
        Nimlog.i(this, "onUnKnownSMS");
    }

    /**
     * Returns {sender, formatted time, size}; the sender is the phone number, or the sender name
     * when the number is empty, so an empty number with a sender name yields that name.
     */
    private String[] parseNotificationStr(PlaceMessageInfo info){
        String[] strArray = new String[3];
        strArray[0] = info.getSenderPhoneNumber();
        if(strArray[0].length() == 0){
            strArray[0] = info.getSenderName();
        }
        strArray[1] = Utilities.formatDate(info.getTime(), Utilities.FORMAT_EEE_MM_DD_YY_H_MM_A);
        strArray[2] = String.valueOf(info.getSize());
        return strArray;
    }

    @Override
    public void onPOIUpdate(final boolean insert,final String name,final String description) {
        Nimlog.v(this, "boolean="+insert+",arg1="+name+",arg2="+description);
        if ("6".equals("5")) {
        	showPOIUpdateDialog(insert,name,description);
        } else if ("6".equals("6")) {
			// Runs UI command 70004 and acts only when it reports completion; every other status
			// is ignored.
			UiEngine.getInstance().handleUiCmd(70004, null, new UiEngine.UiCallBack() {

				@Override
				public void onStatusChanged(int cmd, int status, Object[] result) {

					switch (status) {
					case 0:
						break;
					case UiEngine.RESULT_REQUEST_START:
						break;
					case UiEngine.RESULT_REQUEST_COMPLETE:
						// The dialog is shown only when the CPOI feature status read after
						// completion is 3 or 0.
						byte featureStatus = UiEngine.getInstance().getFeatureEngine().getCPOIFeatureStatus();
						Nimlog.i(this, " CPOI feature Status :: "+featureStatus);
						if (featureStatus == 3
								|| featureStatus == 0) {
							showPOIUpdateDialog(insert,name,description);
						}
						break;
					case UiEngine.RESULT_REQUEST_PROGRESS:
						break;
					case UiEngine.RESULT_REQUEST_EXCEPTION:
						break;
					case UiEngine.RESULT_REQUEST_RESPONSE:
						break;
					case UiEngine.RESULT_REQUEST_TIMEOUT:
						break;
					default:
						Nimlog.e(this, "Undefined switch case.");
						break;
					}
				}
			});
		}
    }
    
    /**
     * Opens NotificationCustomPOIScreen in a new task, passing the insert flag, name and
     * description as extras.
     */
    private void showPOIUpdateDialog(boolean insert,String name,String description) {
    	Intent i = new Intent(UiEngine.getInstance().getAppContenxt(), NotificationCustomPOIScreen.class);
    	i.putExtra("custompoi_insert", insert);
    	i.putExtra("custompoi_name", name);
    	i.putExtra("custompoi_desc", description);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UiEngine.getInstance().getAppContenxt().getApplicationContext().startActivity(i);
    }
}
