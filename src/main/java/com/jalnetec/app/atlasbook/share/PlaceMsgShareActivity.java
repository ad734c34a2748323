/*
 * Presents a four-row menu for place messages: compose a new one, share through Facebook, open the
 * inbox and open the sent box, with the last two rows showing counts. Taps either start an
 * activity or issue a UiEngine command; inbox sync and delete results come back through UiCallBack
 * objects that post codes to the handler, so dialogs and list refreshes happen in handleMessage.
 * The handler, the sync callback and the dialog builders share dialog_progress, isSyncing and
 * excessCount. excessCount must be set before the full-inbox dialog is shown, and onPrepareDialog
 * rewrites that dialog's text each time it appears.
 */
package com.jalnetec.app.atlasbook.share;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

/**
 * Dialogs are built once per id in onCreateDialog and refreshed in onPrepareDialog, so anything
 * whose text can change between showings must be set again in onPrepareDialog.
 */
public class PlaceMsgShareActivity extends BaseActivity {
	
	private Context context;
	private ListView shareListview;
	/**
	 * Built in onCreate with the no-argument constructor, so it is bound to the looper of the
	 * thread that runs onCreate; the click listener and the UiEngine callbacks route UI changes
	 * through it.
	 */
	private Handler handler;
	/**
	 * Stays null until DIALOG_PROGRESS is first created, which is why every dismiss checks for
	 * null before calling isShowing.
	 */
	private ProgressDialog dialog_progress;
	/**
	 * Set when a sync command is issued and cleared on each final status of that sync; onNewIntent
	 * reads it so a second sync is not queued while one is in flight.
	 */
	private boolean isSyncing;
	/**
	 * Indicate how many messages excess when places msg count reached maxmium 
	 */
	private int excessCount;
	/**
	 * Serves as the cap for the server-side place count and for both numbers shown on the inbox
	 * row; a server count above it triggers the full-inbox warning.
	 */
	private static final int INBOX_ALMOST_FULL = 100;
	
	/**
	 * Dialog ids passed to showSafeDialog and dispatched in onCreateDialog and onPrepareDialog;
	 * they share numeric values with the handler codes below, but the two sets are read in
	 * separate places.
	 */
	private final int DIALOG_PROGRESS = 0;
	private final int DIALOG_DELETE_SENT = 1;
	private final int DIALOG_DELETE_INBOX = 2;
	private final int DIALOG_ERROR = 3;
	private final int DIALOG_DELETE_ALL = 4;
	private final int DIALOG_FULL_NOTIFICATION = 5;
	
	/**
	 * Values for Message.what, dispatched in the handler's handleMessage.
	 */
	private final int HANDLE_REFRESH_ADAPTER = 0;
	private final int HANDLE_DISMISS_DIALOG = 1;
	private final int HANDLE_ERROR_DIALOG = 2;
	private final int HANDLE_SYNC_BOX = 3;
	private final int HANDLE_FULL_DIALOG = 4;
	private final int HANDLE_ACK_DEL = 5;
	/**
	 * Bundle key popUpDeleteAck uses to tell the HANDLE_ACK_DEL branch whether more than one
	 * message was deleted.
	 */
	private String KEY_PLURAL_DELETED = "PLURAL_DELETED";

	/**
	 * Wires the list's click routing and the handler, then optionally starts an inbox sync when
	 * the launching intent asks for one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.placemsg_share);
		context = this;   
		shareListview = (ListView) findViewById(R.id.share_listview);
		shareListview.setCacheColorHint(android.R.color.transparent);
		// Positions match the rows ShareAdapter builds: 0 compose, 1 Facebook, 2 inbox, 3 sent
		// box.
		shareListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				switch (position) {
				// Passes the launching intent's clean_wizard flag (true when absent) and
				// msg_content on to the compose screen.
				case 0:
					intent.setClass(context,PlaceMsgNewActivity.class);
					intent.putExtra("clean_wizard",getIntent()
                            .getBooleanExtra("clean_wizard",true));
					intent.putExtra("msg_content", getIntent()
							.getStringExtra("msg_content"));
					startActivity(intent);
					break;
				// The argument array carries the clean_wizard flag first and the message text
				// second, and no callback is supplied, so nothing here learns how the share ends.
				case 1:
					// Share to Facebook
					UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(
                            Constant.FacebookCmd.FACEBOOK_START,
                            new Object[]{ getIntent()
                                    .getBooleanExtra("clean_wizard",true),
                                    getIntent().getStringExtra("msg_content")},
                            null);
					
					break;
				case 2:
					// When the stored sync-state flag is set, a tap on the inbox syncs from the
					// server first instead of opening the box; the sync result handler clears that
					// flag, so the next tap opens MsgBoxActivity directly.
					if(!PreferenceEngine.getInstance(context)
							.getPlaceMsgSyncState()){
						intent.setClass(context,MsgBoxActivity.class);
						intent.putExtra("box_title", context.getResources()
								.getString(R.string.IDS_INBOX));
						intent.putExtra("type", 0);
						startActivity(intent);
					}else{
						handler.sendEmptyMessage(HANDLE_SYNC_BOX);
					}
					break;
				// The sent box opens with type 1; the inbox uses type 0.
				case 3:
					intent.setClass(context,MsgBoxActivity.class);
					intent.putExtra("box_title", context.getResources()
							.getString(R.string.IDS_SENT));
					intent.putExtra("type", 1);
					startActivity(intent);
					break;
				}
			}
			
		});
		
		// Receives codes posted by the click listener, the sync callback and popUpDeleteAck, and
		// does all dialog and list updates for them.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// A new adapter re-runs the count queries in getView, so the row labels pick up
				// the freshly synced numbers before the progress dialog is closed.
				if(msg.what == HANDLE_REFRESH_ADAPTER){
					shareListview.setAdapter(new ShareAdapter(context));
					shareListview.invalidate();
					if(dialog_progress != null && dialog_progress.isShowing()){
						dialog_progress.dismiss();
					}
				}else if(msg.what == HANDLE_ACK_DEL){
                    
                    // Rebuilds the list after a delete so the inbox and sent counts drop, then
                    // shows a toast for the deletion.
                    shareListview.setAdapter(new ShareAdapter(context));
                    shareListview.invalidate();
                    if(dialog_progress != null && dialog_progress.isShowing()){
                        dialog_progress.dismiss();
                    }
                    int resource_id = msg.getData().getBoolean(KEY_PLURAL_DELETED) ? R.string.IDS_MESSAGES_ERASED 
                            : R.string.IDS_MESSAGES_ERASED;
                    Utilities.showToast(PlaceMsgShareActivity.this, resource_id);
                    
                }else if(msg.what == HANDLE_DISMISS_DIALOG){
					// Posted when the user cancels a sync; it only closes the progress dialog.
					if(dialog_progress != null && dialog_progress.isShowing()){
						dialog_progress.dismiss();
					}
				}else if(msg.what  == HANDLE_ERROR_DIALOG){
					// The error dialog is shown only if the progress dialog was still on screen
					// when the error arrived.
					if(dialog_progress != null && dialog_progress.isShowing()){
						dialog_progress.dismiss();
						showSafeDialog(DIALOG_ERROR);
					}
				}else if(msg.what == HANDLE_FULL_DIALOG){
					
					// The list is refreshed before the warning so the capped counts are already
					// visible behind it; the warning's text comes from excessCount, which the sync
					// callback set before posting this code.
					shareListview.setAdapter(new ShareAdapter(context));
					shareListview.invalidate();
					if(dialog_progress != null && dialog_progress.isShowing()){
						dialog_progress.dismiss();
					}
					
					showSafeDialog(DIALOG_FULL_NOTIFICATION);
				}else if(msg.what == HANDLE_SYNC_BOX){
					
					// The progress dialog is shown before the command is issued, so its back-key
					// listener can cancel a sync that is already running.
					showSafeDialog(DIALOG_PROGRESS);
					isSyncing = true;
					// Sync place messages from the server
					UiEngine.getInstance(PlaceMsgShareActivity.this).handleUiCmd(
                            Constant.SyncMessageCmd.SYNC_INBOX, new Object[]{},
                            new UiEngine.UiCallBack() {

                                @Override
                                public void onStatusChanged(int serviceID,
                                        int transactionStatus, Object[] objs) {

                                    // isSyncing is cleared on cancel, complete, error, timeout and
                                    // result; any other status leaves it set.
                                    switch (transactionStatus) {
                                        // Cancellation is confirmed here, after the back key in
                                        // the progress dialog sent SYNC_INBOX_CANCEL; only now is
                                        // the dialog dismissed.
                                        case STATUS_CANCELED:
                                            handler.sendEmptyMessage(HANDLE_DISMISS_DIALOG);
                                            isSyncing = false;
                                            break;
                                        // No dialog work here; the progress dialog is dismissed by
                                        // the refresh or full-inbox code that STATUS_GET_RESULT
                                        // posts.
                                        case STATUS_COMPLETE:
                                            isSyncing = false;
                                            break;
                                        case STATUS_ERROR:
                                            handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
                                            isSyncing = false;
                                            break;
                                        case STATUS_TIME_OUT:
                                            handler.sendEmptyMessage(HANDLE_ERROR_DIALOG);
                                            isSyncing = false;
                                            break;
                                        // Clears the pending-sync flag, zeroes the two stored
                                        // unread values and removes the message notification
                                        // before looking at the server count.
                                        case STATUS_GET_RESULT:
                                            {
                                                // Reset Unread count
                                                PreferenceEngine.getInstance(context)
                                                        .savePlaceMsgSyncState(false);
                                                PreferenceEngine
                                                        .getInstance(context)
                                                        .saveUnReadSmsContent(0, 0);
                                                UiUtilities
                                                        .cancelSmsNotification(getApplicationContext());

                                                // Integer:on server places
                                                // count
                                                int placesCount = -1;

                                                // The server's place count is read from the second
                                                // array slot; without it no handler code is posted
                                                // from this branch.
                                                if (objs != null && objs.length > 0
                                                        && objs[1] != null) {
                                                    placesCount = (Integer) objs[1];
                                                    Nimlog.v(
                                                            this,
                                                            "place msg on server places count="
                                                                    + placesCount);
                                                    // With placesCount 130, excessCount becomes 30 and
                                                    // the full-inbox warning is shown; with 80, the list
                                                    // is simply refreshed.
                                                    if (placesCount > INBOX_ALMOST_FULL) {
                                                        excessCount = placesCount
                                                                - INBOX_ALMOST_FULL;
                                                        handler.sendEmptyMessage(HANDLE_FULL_DIALOG);
                                                    } else {
                                                        handler.sendEmptyMessage(HANDLE_REFRESH_ADAPTER);
                                                        // Issues the same detail command with arguments 0
                                                        // and 0 that the full-inbox warning's OK button
                                                        // sends.
                                                        UiEngine.getInstance().handleUiCmd(
                                                                Constant.PlaceMessageCmd.OPEN_PLACE_MSG_DETAIL, new Object[]{0, 0}, null);
                                                    }
                                                }
                                                isSyncing = false;
                                                break;
                                            }
                                        default:
                                            break;
                                    }

                                }
                            });
				}
				super.handleMessage(msg);
			}
			
		};
		// Posting with a delay means the sync starts only after onCreate has returned and the
		// activity has finished its start-up calls.
		if(getIntent().getBooleanExtra("sync_new_message", false)){
    		handler.sendEmptyMessageDelayed(HANDLE_SYNC_BOX, 50);
    	}
	}

	@Override
	protected void onStop() {
		// Closes the progress dialog when the activity leaves the screen; a later sync shows it
		// again through showSafeDialog.
		if(dialog_progress != null && dialog_progress.isShowing()){
			dialog_progress.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Setting a fresh adapter each time the screen returns makes getView query the inbox and
		// sent counts again.
		if(shareListview != null){
			shareListview.setAdapter(new ShareAdapter(this));
        }
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_place_msg_menu, menu); 
		// When the launching intent carries test set to 1, the home and exit entries are hidden.
		if(getIntent().getIntExtra("test", -1) == 1){
			menu.findItem(R.id.menu_home).setVisible(false);
            menu.findItem(R.id.menu_exit).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Counts are read from the database each time the menu is about to show, so the clear
		// entries follow deletions made since the last showing.
		int num = UiEngine.getInstance(this).getDBEngine().getPlaceMsgMgr().getSentMessageCount();
    	if(num > 0)
    		menu.findItem(R.id.clear_sentbox).setEnabled(true);
    	else
    		menu.findItem(R.id.clear_sentbox).setEnabled(false);
    	
    	int inNum = UiEngine.getInstance(this).getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();
    	if(inNum > 0)
    		menu.findItem(R.id.clear_inbox).setEnabled(true);
    	else
    		menu.findItem(R.id.clear_inbox).setEnabled(false);
    	
    	// Clear all is enabled when either box holds at least one message.
    	if(inNum > 0 || num > 0){
    		menu.findItem(R.id.clear_all).setEnabled(true);
    	}else{
    		menu.findItem(R.id.clear_all).setEnabled(false);
    	}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		// Every handled item returns true; ids not listed fall to a demo toast.
		switch (item.getItemId()) {
		case R.id.menu_home:
			
			MenuHelper.homeMenuPressed(this);
			
			break;
			
		case R.id.menu_exit:
			
			showSafeDialog(3927450);
			
			break;
			
		case R.id.sync_inbox:
			handler.sendEmptyMessage(HANDLE_SYNC_BOX);
			break;
		case R.id.clear_inbox:
			showSafeDialog(DIALOG_DELETE_INBOX);
			break;
		case R.id.clear_sentbox:
			showSafeDialog(DIALOG_DELETE_SENT);
			break;
			
		case R.id.clear_all:
			showSafeDialog(DIALOG_DELETE_ALL);
			break;
			
		default:
			
			// Any menu id not matched above shows the demo toast instead of doing nothing.
			UiUtilities.showDemoToast(this);
			
			break;
		}
		return true;
	}
	
	/**
	 * Pops up a toast to notify the user that messages have been deleted
	 * @param objs a Object array
	 */
	private void popUpDeleteAck(Object[] objs){
	    // A count of 3 sets pluralDeleted to true; a count of 1 or 0, a non-Integer first slot or
	    // a missing array leaves it false, the last two also logging an error.
	    boolean pluralDeleted = false;
	    if(objs != null && objs.length > 0 && objs[0] != null){
	        Class cls = objs[0].getClass();
	        if(Integer.class == cls){
	            Integer deletedCount = (Integer)objs[0];
	            if(deletedCount > 1){
	                pluralDeleted = true;
	            }else{
	                pluralDeleted = false;
	            }
	        }else{
	            Nimlog.e(new IllegalStateException("Unexcpected Logic Branch!"),"should not get here!");
	        }
	    }else{
	        Nimlog.e(new IllegalStateException("Unexcpected Logic Branch!"),"should not get here!");
	    }
        
        // send message via handler
        Message newMsg = new Message();
        // The flag travels in the message's data bundle, so the handler branch reads it under the
        // same KEY_PLURAL_DELETED key.
        newMsg.getData().putBoolean(KEY_PLURAL_DELETED, pluralDeleted);
	    newMsg.what = HANDLE_ACK_DEL;
	    handler.sendMessage(newMsg);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        // Queues a sync only when the new intent asks for one and no sync is running; getIntent is
        // not replaced here, so the click handlers keep reading the extras of the intent that
        // created the activity.
        if(intent.getBooleanExtra("sync_new_message", false)){
            if(!isSyncing){
                handler.sendEmptyMessageDelayed(HANDLE_SYNC_BOX, 50);
            }
        }
        super.onNewIntent(intent);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
        // Returns null for ids not handled here.
        switch (id) {
        case Constant.EXIT_CONFIRM_DIALOG:
            result = UiUtilities.getExitConfirmDialog(this);
            break;
        case DIALOG_PROGRESS:
			// The progress dialog is stored in the field so the handler and onStop can dismiss it
			// later.
			dialog_progress = new ProgressDialog(this);
			dialog_progress.setMessage(getResources()
					.getString(R.string.IDS_DOWNLOADING_MESSAGES)+getResources().getString(R.string.IDS_ELLIPSIS));
			dialog_progress.setIndeterminate(true);
			dialog_progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					// Only the key-down half of a back press is acted on, so the cancel command is
					// sent once per press.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						dialog_progress.setMessage(getString(R.string.IDS_CANCELING_REQUEST)
                            	+ getString(R.string.IDS_ELLIPSIS));
						// Cancel the place message sync
						UiEngine.getInstance(PlaceMsgShareActivity.this)
								.handleUiCmd(Constant.SyncMessageCmd.SYNC_INBOX_CANCEL,
										null,
										null);
						// Consuming the key keeps the dialog open with the canceling text until
						// the sync callback reports STATUS_CANCELED and HANDLE_DISMISS_DIALOG
						// closes it.
						ret = true;
					}
					return ret;
				}

			});
			result = dialog_progress;			
			break;
		case DIALOG_DELETE_SENT:
		{
			// The confirmation body is inflated from the shared dialog_message layout; the sent,
			// inbox and all-messages dialogs differ only in text and in the clear command they
			// issue.
			View content_clear_sent = View.inflate(this,R.layout.dialog_message, null);		                    
			TextView tv_clear_sent_body = (TextView)content_clear_sent.findViewById(R.id.dialog_message_content);
			 tv_clear_sent_body.setText(R.string.IDS_DELETE_ALL_SENT_MESSAGES);
			 String strTitle = getString(R.string.IDS_DELETE_SENT)
                 + getString(R.string.IDS_QUESTION_MARK);
			result = new AlertDialog.Builder(PlaceMsgShareActivity.this) 
		    .setTitle(strTitle)
		    .setView(content_clear_sent)
		    .setPositiveButton(R.string.IDS_YES, 
		    new DialogInterface.OnClickListener() { 
		        public void onClick(DialogInterface dialog, int whichButton) { 
		        	 // On STATUS_COMPLETE the callback's result array goes to popUpDeleteAck,
		        	 // which posts the list refresh and toast; an error is only logged, so the
		        	 // list is not refreshed.
		        	 UiEngine.getInstance(PlaceMsgShareActivity.this)
                     .handleUiCmd(Constant.PlaceMessageCmd.CLEAR_SENTBOX,
                             null, new UiEngine.UiCallBack(){
                                 @Override
                                public void onStatusChanged(int serviceID,
                                        int transactionStatus, Object[] objs) {
                                     switch( transactionStatus ){
                                     case STATUS_COMPLETE:
                                         popUpDeleteAck(objs);
                                         break;                                         
                                     case STATUS_ERROR:
                                         Nimlog.e(this, "clear_sentbox_error");
                                         break;
                                     default:
                                         break;
                                     }
                                 }
                     });
		        	 
		        }}) 
		    .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) { 
		    		
		        }}) 	        
			.create();
		break;
		}
		case DIALOG_DELETE_INBOX:  
		{
			// Same pattern as the sent-box dialog, but issues CLEAR_INBOX.
			View content_clear_inbox = View.inflate(this,R.layout.dialog_message, null);
			TextView tv_clear_inbox_body = (TextView)content_clear_inbox.findViewById(R.id.dialog_message_content);
			tv_clear_inbox_body.setText(R.string.IDS_DELETE_ALL_MESSAGES_IN_INBOX);
			 String sDelInboxTitle = getString(R.string.IDS_DELETE_INBOX)
             + getString(R.string.IDS_QUESTION_MARK);
			result = new AlertDialog.Builder(PlaceMsgShareActivity.this) 
			.setTitle(sDelInboxTitle)
			.setView(content_clear_inbox)
			.setPositiveButton(R.string.IDS_YES, 
			new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int whichButton) { 
			    	UiEngine.getInstance(PlaceMsgShareActivity.this)
						.handleUiCmd(Constant.PlaceMessageCmd.CLEAR_INBOX,
                                null,
                                new UiEngine.UiCallBack(){

                                    @Override
                                    public void onStatusChanged(int serviceID,
                                            int transactionStatus,
                                            Object[] objs) {
                                        switch( transactionStatus ){
                                        case STATUS_COMPLETE:
                                            popUpDeleteAck(objs);
                                            break;                                         
                                        case STATUS_ERROR:
                                            Nimlog.e(this, "clear_inbox_error");
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                        });
					}}) 
			    .setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) { 
				        }}) 	        
					.create();
			break;
		}
		case DIALOG_ERROR:
			// The button handler only dismisses the dialog; no retry is started from here.
			result = new ErrorDialog(context,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
			break;
		case DIALOG_DELETE_ALL:
		{
			// Same pattern as the other delete dialogs, but issues CLEAR_ALL to empty both boxes.
			View content_clear_all = View
					.inflate(this, R.layout.dialog_message, null);
			TextView tv_clear_all_body = (TextView)content_clear_all.findViewById(R.id.dialog_message_content);
			tv_clear_all_body.setText(R.string.IDS_DELETE_ALL_MESSAGES);
			 String sTitle = getString(R.string.IDS_DELETE_ALL)
				 + getString(R.string.IDS_QUESTION_MARK);
			result = new AlertDialog.Builder(PlaceMsgShareActivity.this)
					.setTitle(
							sTitle
							)
					.setView(content_clear_all)
					.setPositiveButton(
							R.string.IDS_YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									UiEngine.getInstance(	PlaceMsgShareActivity.this)
											.handleUiCmd(Constant.PlaceMessageCmd.CLEAR_ALL,
                                                    null,
                                                    new UiEngine.UiCallBack(){

                                                        @Override
                                                        public void onStatusChanged(
                                                                int serviceID,
                                                                int transactionStatus,
                                                                Object[] objs) {
                                                            switch( transactionStatus ){
                                                            case STATUS_COMPLETE:
                                                                popUpDeleteAck(objs);
                                                                break;                                         
                                                            case STATUS_ERROR:
                                                                Nimlog.e(this, "clear_inbox_error");
                                                                break;
                                                            default:
                                                                break;
                                                            }
                                                        }
                                            });								
								}
							})
					.setNegativeButton(R.string.IDS_NO,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		case DIALOG_FULL_NOTIFICATION:
		{
		    // The OK button issues the open-detail command with arguments 0 and 0.
		    AlertDialog ad = new AlertDialog.Builder(this)
		        .setTitle(R.string.IDS_WARNING)
		        .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset default notification display
                        UiEngine.getInstance().handleUiCmd(
                                Constant.PlaceMessageCmd.OPEN_PLACE_MSG_DETAIL, new Object[]{0, 0}, null);
                    }
                }).create();
		    // This sets the text for the first showing only; later showings get excessCount from
		    // onPrepareDialog, since this builder runs once per id.
		    ad.setMessage(excessCount + " " + getString(R.string.IDS_MESSAGES_COULD_NOT_BE_DOWNLOADED));
		    result = ad;
			break;
		}
		default:
			break;
		}
		return result;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of a cached dialog: the progress text is reset because the
        // back key may have switched it to the canceling text, and the full-inbox text picks up
        // the current excessCount.
        if(id == DIALOG_PROGRESS){
            ((ProgressDialog)dialog).setMessage(getResources().getString(R.string.IDS_DOWNLOADING_MESSAGES)
            		+ getResources().getString(R.string.IDS_ELLIPSIS));
        }else if(id == DIALOG_FULL_NOTIFICATION){
            ((AlertDialog)dialog).setMessage(excessCount + " " + getString(R.string.IDS_MESSAGES_COULD_NOT_BE_DOWNLOADED));
        }
        super.onPrepareDialog(id, dialog);
    }

	/**
	 * Supplies the four rows from the place_msg_share string array; the inbox and sent rows get
	 * their counts from UiEngine callbacks that append to the label after the row is built.
	 */
	private class ShareAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private String[] content;
		private TextView text;
		private ImageView icon;
		private StringBuffer StringBufferReceive;
		private StringBuffer StringBufferSent;
		/**
		 * Row labels come from the string array, so getCount follows that array's length.
		 */
		ShareAdapter (Context context){
			mInflater = LayoutInflater.from(context);
			content = context.getResources().getStringArray(R.array.place_msg_share);
		}

		@Override
		public int getCount() {
			return content.length;
		}

		@Override
		public Object getItem(int position) {
			return content[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and text and icon are adapter fields, so an
			// inbox or sent callback writes into the views of the row most recently built.
			View view = mInflater.inflate(R.layout.placemsg_share_item, null);
			text = (TextView)view.findViewById(R.id.msg_text);
			icon = (ImageView)view.findViewById(R.id.icon_imageview);
			
			switch (position) {
			case 0:                                                                                                                                             
				text.setText(content[position]);
				icon.setImageResource(R.drawable.share_share);
				break;
			case 1:
				text.setText(content[position]);
				icon.setImageResource(R.drawable.share_facebook);
				break;
			// The label starts as the plain array text and gets a count suffix and icon only when
			// the callback reports STATUS_GET_RESULT.
			case 2:
			{	StringBufferReceive = new StringBuffer(content[position]);
				UiEngine.getInstance(PlaceMsgShareActivity.this)
						.handleUiCmd(Constant.PlaceMessageCmd.GET_TOTAL_RECEIVE_NUM,
                                null, new UiEngine.UiCallBack(){
                                    @Override
                                    public void onStatusChanged(int serviceID,
                                            int transactionStatus,
                                            Object[] objs) {
                                        switch( transactionStatus ){
                                        case STATUS_GET_RESULT:
                                            // The unread count and the stored total come from
                                            // preferences; the first goes into the left number and
                                            // the second, after deletions, into the right number.
                                            int unreadCount = PreferenceEngine
                                                    .getInstance(context)
                                                    .getUnReadSmsCount();
                                            int totalCount = PreferenceEngine
                                                    .getInstance(context)
                                                    .getUnReadSmsContent();
                                            
                                            // Get how many places msgs have been deleted
                                            String[] deletedIds = PreferenceEngine
                                                    .getInstance(
                                                            UiEngine
                                                                    .getInstance()
                                                                    .getAppContenxt())
                                                    .getDeletePlaceMessageIds();
                                            // Deleted message ids are subtracted from the stored
                                            // total: a total of 110 with 5 deleted ids leaves 105.
                                            if(deletedIds != null && deletedIds.length > 0){
                                                totalCount = totalCount - deletedIds.length;
                                            }
                                            int actualCount = 0;
                                            // A positive total is capped at INBOX_ALMOST_FULL, so
                                            // 105 shows as 100; a total of 0 or below falls back
                                            // to the callback's first slot.
                                            if (totalCount > 0){
                                                if (totalCount > INBOX_ALMOST_FULL){
                                                    // Cap at the inbox limit
                                                    actualCount = INBOX_ALMOST_FULL;
                                                }else{
                                                    actualCount = totalCount;
                                                }
                                            }else{
                                                actualCount = (Integer)objs[0];
                                            }
                                            // Two part of total number
                                            int totalStouched = ((Integer)objs[1]).intValue()
                                                    + unreadCount;
                                            // Cap a ceiling for inbox number
                                            if( totalStouched > INBOX_ALMOST_FULL ){
                                                totalStouched = INBOX_ALMOST_FULL;
                                            }
                                            // With the numbers above, the label becomes the row
                                            // text followed by (43/100).
                                            StringBufferReceive
                                                    .append(" ")
                                                    .append("(")
                                                    .append(totalStouched)
                                                    .append("/")
                                                    .append(actualCount)
                                                    .append(")");
                                            
                                            text.setText(StringBufferReceive
                                                    .toString());
                                            icon.setImageResource(R.drawable.share_inbox);
                                            break;                                         
                                        default:
                                            break;
                                        }
                                    }
                        });
				break;
			}
			case 3:
				// The sent row starts as the plain label and is replaced once the callback returns
				// the count.
				StringBufferSent = new StringBuffer(content[position]);
				UiEngine.getInstance(PlaceMsgShareActivity.this)
						.handleUiCmd(Constant.PlaceMessageCmd.GET_SEND_MSG_NUM,
                                null, new UiEngine.UiCallBack(){
                                    @Override
                                    public void onStatusChanged(int serviceID,
                                            int transactionStatus,
                                            Object[] objs) {
                                        switch( transactionStatus ){
                                        case STATUS_GET_RESULT:
                                            // With a count of 7 in the first slot, the label
                                            // becomes the row text followed by (7).
                                            StringBufferSent.append(" ").append("(")
                                                        .append((Integer)objs[0]).append(")");                                
                                            text.setText(StringBufferSent.toString());
                                            icon.setImageResource(R.drawable.share_sent);
                                            break;                                         
                                        default:
                                            break;
                                        }
                                    }
                        });
				break;
			default:
				// Positions beyond the four known rows show only the plain label, with no icon
				// set.
				text.setText(content[position]);
				break;
			}
			return view;
		}
		
	}

}
