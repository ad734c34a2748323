/*
 * Fetches the device's privacy mode from the server when the activity is created, shows the
 * matching chain of privacy dialogs, and sends the user's choice back. A background thread issues
 * the get command through UiEngine with a PrivacyCallBack, whose status changes are posted to the
 * main-thread handler. On a result, processResult stores the first returned value and
 * handlePrivacyResult picks a dialog from that value and the check_privacy_setting intent extra.
 * Dialog listeners fill serverRequest and call communicate_to_server, whose handler shows saving
 * or exiting progress and then either finishes normally or takes the deny path, which closes the
 * stored activities. A static flag keeps a single fetch outstanding, and a static listener
 * receives status 1 on completion, 2 on the back key, and 3 on the deny path or a result that
 * arrives while stopped.
 */
package com.jalnetec.app.atlasbook.preference;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.PrivacySettingCheckListener;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PrivacySettingReply;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;

/**
 * This class is responsible of handling privacy setting communication with
 * server and creates the privacy setting dialogs when needed.
 */

public class PrivacySettingActivity extends Activity {
    /**
     * Request kinds, written as decimal text into slot 0 of a request array. The fetch in
     * communicate_from_server sends "1", and every request built by setSetRequest carries "2".
     */
    public static final int            GET_PRIVACYSETTING_FROM_SERVER     = 1;
    public static final int            SET_PRIVACYSETTING_TO_SERVER       = 2;
    /**
     * Dialog ids for showDialog and onCreateDialog. They share one switch with the ids from
     * Constant.BaseCallbackDialogIDs, so all of them must be distinct; a repeated value would not
     * compile as a case label.
     */
    private final int                  DIALOG_PROGRESS_GET                = 1;
    public static final int            DIALOG_PRIVACYSETTING              = 3;
    public static final int            DIALOG_CAUTION_ASK_MODE            = 4;
    public static final int            DIALOG_CAUTION_DENY_MODE           = 5;
    private final int                  DIALOG_PROGRESS_SET                = 6;
    public static final int            DIALOG_ASK_SETTING_MODE            = 7;
    public static final int            DIALOG_DENY_SETTING_MODE           = 8;
    public static final int            DIALOG_DENY_SETTING2_MODE          = 9;
    public static final int            DIALOG_PRIVACY_SETTING_ON_MASTER_CLEAR   = 10;
    public static final int            DIALOG_EXITING_APP                    = 11;
    public static final int   DIALOG_ASK_SETTING2_MODE               = 12;
    
    private final int                  DIALOG_SHOWERROR                   = 2;

    /**
     * Message codes handled by the handler built in communicate_to_server. ProgressThread also
     * sends MSG_PROGRESSING, but to its own handler.
     */
    private static final int           MSG_READY                          = 0;
    private static final int           MSG_PROGRESSING                    = 1;
    private static final int           MSG_FAILED                         = 2;
    /**
     * Static, so it survives re-creation of the activity. onCreate sets it before starting a
     * fetch, and PrivacyCallBack clears it when the request completes, times out, fails or is
     * canceled. A new instance created in the meantime starts no second fetch.
     */
    private static boolean             hasRequestedPrivacySetting         = false;
    /**
     * Replaced on each communicate_to_server call. It is bound to the looper of the calling
     * thread, which is the main thread for the dialog listeners that call it.
     */
    private Handler                    handler_setPrivacySettingToServer;
    /**
     * Last error to report. The error dialog built in onCreateDialog and the get-progress dismiss
     * listener read it; the callback's onError, the time-out status and the invalid-reply path
     * write it.
     */
    private NBException                exception;
    private ProgressDialog             mProgressDialog_get;
    private ProgressDialog             mProgressDialog_set;
    private ProgressDialog 				dialog_exitingApp;
    private PrivacyDialogDirector      director;
    PrivacySettingDialogBuilder builder;
    AlertDialog                        dialog_privacyOption;
    AlertDialog                        dialog_cautionAsk;
    AlertDialog                        dialog_cautionDeny;

    AlertDialog                        dialog_denySettingScreen1;
    AlertDialog                        dialog_denySettingScreen2;
    AlertDialog                        dialog_askSettingScreen2;
    AlertDialog 				 dialog_privacySettingOnMasterClear;
    private boolean                    isDenyCautionScreen  = false;
    /**
     * The callback reads this: while it is true it shows no fetch progress dialog, and onComplete
     * and onCancel skip dismissing one.
     */
    private boolean 				appStart = false ; //this is only used in checkPrivacySetting=true
    /**
     * Set in onStop and cleared in onResume. A fetch result that arrives while it is set is not
     * processed.
     */
    private boolean 				isStopped = false;
    String                             privacySettingOption = "";
    /**
     * Read by the caution ask dismiss listener, which also clears cautionAskDialogNoButton after
     * acting on it. Apart from that, only the setters change these flags.
     */
    boolean                            cautionAskDialogNoButton = false;
    boolean                            cautionDenyDialogNoButton = false;
    
    /** Indicate if the app exits once the setting is saved. */
    protected boolean                  denySettingsExitApp = false;

    boolean                            cautionAskSettingDialogNoButton = false;
    /**
     * Static references to other screens. When non-null, each is finished by
     * handlePrivacyDialogs_withDenyButton, and they stay referenced after this activity ends.
     */
    static public Activity     				store_AdvancedPreferenceScreen_activity;
    static public Activity      				store_AppPreferences_activity;
    static public Activity      				store_MainViewActivity_activity;
    /**
     * Records KEYCODE_BACK when a dialog's onKey listener handles the back key. The dismiss
     * listeners test it to tell a back-key close from other dismissals, then reset it to
     * KEYCODE_UNKNOWN so the next dismissal is judged afresh.
     */
    private int lastKeyPressed = 0 ;
    /**
     * First value returned by the fetch. handlePrivacyResult and the caution ask dismiss listener
     * search it for "ask" or "deny".
     */
    protected String                   resultFromServer;
    /**
     * Two-slot request handed to the set command: slot 0 holds the request kind as text and slot 1
     * holds the privacy value or null.
     */
    protected String[]                 serverRequest        = new String[2];
    /**
     * Copy of the check_privacy_setting extra. "yes" marks a startup check and is switched to "no"
     * once the listener has been told the outcome, so that outcome is reported only once.
     */
    private String checkPrivacyDuringAppStartup = "";
    /**
     * Static and replaced by each postRequest call. Notified with 1, 2 or 3 by the pass, back and
     * deny paths.
     */
    static PrivacySettingCheckListener listener;
    /**
     * Created with the activity on the main thread, so the status changes that PrivacyCallBack
     * posts run there.
     */
    private Handler handler = new Handler();
    /**
     * Base delay in milliseconds. ProgressThread waits one unit (1000 ms) and the MSG_READY branch
     * waits two (2000 ms).
     */
    static private int sleep_time = 1000;
	private Dialog dlg = null;
    /**
     * The one callback for the fetch. onCreateDialog also takes its progress and time-out dialogs
     * from it.
     */
    private PrivacyCallBack callback =  new PrivacyCallBack();
    /**
     * Registers who receives the startup-check outcome. The registration outlives this activity
     * until the next call replaces it.
     */
    static public void postRequest(PrivacySettingCheckListener requester){
    	listener = requester;
    }
    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);

        // requestWindowFeature has to come before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If an earlier instance's fetch is still outstanding, this instance starts none.
        if (!hasRequestedPrivacySetting) {
        	hasRequestedPrivacySetting = true;
        	communicate_from_server();        	
        }
    }
    
    /**
     * Sends the fetch from a new thread so the main thread is not held. The request carries kind
     * "1" and no value, and status changes come back through callback.
     */
    public void communicate_from_server() {
    	new Thread(){
            public void run(){
            	String[] args = new String[2];
              args[0] = (new Integer(PrivacySettingActivity.GET_PRIVACYSETTING_FROM_SERVER)).toString();
              args[1] = null;
              // 50031: privacy setting command
              UiEngine.getInstance(getApplicationContext()).handleUiCmd(Constant.PrivacyCmd.PRIVACYSTART_UP_APP, new Object[]{args}, callback);
            }
    	}.start();
    	
    }
    /**
     * Android calls this before every showing of a managed dialog, whereas onCreateDialog runs
     * only the first time an id is shown. Keeping the dialog here leaves dlg pointing at the last
     * one prepared, which dismissDemandDialog reads.
     */
    protected void onPrepareDialog(int id, Dialog dialog){
    	 super.onPrepareDialog(id, dialog);
    	 this.dlg = dialog;
    	 return;
    }
    public void setCheckPrivacyDuringAppStartup(String checkPrivacy){
    	checkPrivacyDuringAppStartup = checkPrivacy;
    }
    public String getCheckPrivacyDuringAppStartup(){
    	return checkPrivacyDuringAppStartup;
    }
    /**
     * Send the stored request to the server in the background and show the
     * progress while it runs.
     */
    public void communicate_to_server() {
        handler_setPrivacySettingToServer = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // On success, the sleep holds this thread for 2000 ms so the saving progress
                    // stays up. Then whichever progress dialog is showing is dismissed before the
                    // activity finishes.
                    if (msg.what == MSG_READY) {
                        try {
                            Thread.sleep(sleep_time * 2);
                        }
                        catch (InterruptedException e) {
                            ;
                        }

						if (mProgressDialog_set != null && mProgressDialog_set.isShowing()) {
                            mProgressDialog_set.dismiss();
  						}
  						else if(dialog_exitingApp != null && dialog_exitingApp.isShowing()){
  							dialog_exitingApp.dismiss();
  						}
  						
                        // The flag is cleared before taking the deny path, so a later save through
                        // this instance finishes normally.
                        if (getDenySettingsExitApp() == true) {
                            setDenySettingsExitApp(false);
                            handlePrivacyDialogs_withDenyButton();
                        }
                        else {
                            handlePrivacyResult_check_complete();	
                        }
                    }

                    // Chooses the progress dialog: the exiting one when the save will close the
                    // app, otherwise the saving one.
                    if (msg.what == MSG_PROGRESSING) {
						if (getDenySettingsExitApp() == true) {
							showDialog_ExitingApp();
						}
						else {
                            showDialog(DIALOG_PROGRESS_SET);
						}
					}

                    // Takes down either progress dialog before showing the error for the stored
                    // exception.
                    if (msg.what == MSG_FAILED) {
                        if (dialog_exitingApp != null && dialog_exitingApp.isShowing()) {
                            dialog_exitingApp.dismiss();
                        }
                        if (mProgressDialog_set != null) {
                            mProgressDialog_set.dismiss();
  						}
                        showDialog(DIALOG_SHOWERROR);
                    }

                    super.handleMessage(msg);
                }
        };

        // The command is queued on the handler's thread after the handler exists, so the callback
        // can always send messages to it.
        handler_setPrivacySettingToServer.post(new Runnable() {
                public void run() {
                    // getSetRequest passes the shared array itself, so whatever serverRequest
                    // holds when this Runnable runs is what gets sent.
                    UiEngine.getInstance(getApplicationContext()).handleUiCmd(Constant.PrivacyCmd.PRIVACYSTART_UP_APP, new Object[]{getSetRequest()}, new UiEngine.UiCallBack() {
                        public void onStatusChanged(int cmd, int status, Object[] result) {
                            switch (status) {
                                case STATUS_START: // request started
                                    handler_setPrivacySettingToServer.sendEmptyMessage(MSG_PROGRESSING);
                                    break;
                                case STATUS_GET_RESULT: // result received
                                    // Resets the value while slot 0 stays "2". The privacy option
                                    // dismiss test then sees no pending value.
                                    setSetRequest(0, null);
                                    handler_setPrivacySettingToServer.sendEmptyMessage(MSG_READY);
                                    break;
                                case STATUS_ERROR: // error
                                    exception = ((NimExceptionReply)result[0]).getException();
                                    
            				// runOnUiThread keeps showDialog on the main thread whichever thread
            				// delivers this status.
            				runOnUiThread(new Runnable(){
            					public void run() {
            						showDialog(DIALOG_SHOWERROR);
            					}
            				});
                                    break;
                                case STATUS_TIME_OUT: // time out
                                    // Records the timeout; the handler takes down the saving
                                    // progress and shows the error on the UI thread.
                                    exception = new NBException(2002);
                                    handler_setPrivacySettingToServer.sendEmptyMessage(MSG_FAILED);
                                    break;
                            }
                        }
                    });
                }
            });
    }

    /**
     * retrive the request object, which is a String array
     */
    public String[] getSetRequest() {
        // Returns the array itself, not a copy, so callers and the set command share
        // serverRequest.
        return serverRequest;
    }


    /**
     * Do finish work upon PASS.
     */
    public void handlePrivacyResult_check_complete() {
		// Only a startup check reports here. Switching "yes" to "no" before notifying means the
		// listener gets code 1 just once. The activity finishes in every case.
		if (getCheckPrivacyDuringAppStartup() != null && getCheckPrivacyDuringAppStartup().equalsIgnoreCase("yes")) {
			setCheckPrivacyDuringAppStartup("no");
			if (listener != null) {
				listener.requstStatusChanged(1);
			}
		}
        finish();
    }

    /**
     * Do finish work when BACK key is pressed.
     */
    public void handlePrivacyDialogs_withBackButton() {
		// Mirrors handlePrivacyResult_check_complete, but reports code 2 for a back-key exit.
		if (getCheckPrivacyDuringAppStartup() != null && getCheckPrivacyDuringAppStartup().equalsIgnoreCase("yes")) {
			setCheckPrivacyDuringAppStartup("no");
			if (listener != null) {
				listener.requstStatusChanged(2);
			}
		}
    	
        finish();
    }

    /**
     * Closes the stored screens and this activity. It then tells the listener code 3 or, when
     * there is no listener and the launch was a startup check, sends EXIT_STARTUP. finish() only
     * schedules destruction, so the lines after it still run.
     */
    public void handlePrivacyDialogs_withDenyButton() {
        // finish the stored activities
        if (store_AdvancedPreferenceScreen_activity != null) {
        	store_AdvancedPreferenceScreen_activity.finish();
        }
	
        if (store_AppPreferences_activity != null) {
        	store_AppPreferences_activity.finish();
        }

        if (store_MainViewActivity_activity != null) {
        	store_MainViewActivity_activity.finish();
        }
        if (store_AdvancedPreferenceScreen_activity != null) {
        	store_AdvancedPreferenceScreen_activity.finish();
        }


        finish();

        // notify the listener, or send the stop command on startup check
        String value = getIntent().getStringExtra("check_privacy_setting");
		if(listener != null){
			listener.requstStatusChanged(3);
		}else if(value != null && value.equals("yes")){
			UiEngine.getInstance(this).handleUiCmd(Constant.StartupCmd.EXIT_STARTUP, null, null);
		}
    }


    /**
     * Save the request string to this object to be sent to the server later.
     * The request is always a set request.
     */
    public void setSetRequest(int action, String requestValue) {
        // Example: setSetRequest(SET_PRIVACYSETTING_TO_SERVER, "PRIVACY_VALUE_DENY") gives {"2",
        // "PRIVACY_VALUE_DENY"}, and setSetRequest(0, null) gives {"2", null}.
        serverRequest[0] = (new Integer(SET_PRIVACYSETTING_TO_SERVER)).toString();
        serverRequest[1] = requestValue;
    }

    /**
     * Handle the privacy mode received from server.
     */
    public void handlePrivacyResult() {
        // Needs resultFromServer to be set first, which processResult does. With extra "yes": a
        // missing or blank device option shows the master-clear dialog; otherwise a value
        // containing "ask" (checked before "deny", so a value with both picks ask) or "deny" shows
        // that mode's dialog; anything else reports a pass. A null or empty extra shows the option
        // dialog. Any other extra, such as "no", shows nothing.
        startUp();
        String value = getIntent().getStringExtra("check_privacy_setting");
        setCheckPrivacyDuringAppStartup(value);
        if (value != null && value.length() > 0 && value.equals("yes")) {

           	// A null array, or a first element that is blank after trimming, counts as no option
           	// stored on the device. A non-null array must have at least one element.
           	if (director.get_privacyOptionOnDevice() == null || director.get_privacyOptionOnDevice()[0].trim().length() == 0) {
                showDialog(DIALOG_PRIVACY_SETTING_ON_MASTER_CLEAR);
            }
        	else if (resultFromServer != null && resultFromServer.indexOf("ask") != -1) {
                showDialog(DIALOG_ASK_SETTING_MODE);
            }
            else if (resultFromServer != null && resultFromServer.indexOf("deny") != -1) {
                showDialog(DIALOG_DENY_SETTING_MODE);
            }
            else {
                  
        		// Neither mode matched. With a listener, this is a pass; without one, error 2000
        		// is shown instead of finishing.
        		setCheckPrivacyDuringAppStartup("no");
    			if(listener != null){
    				listener.requstStatusChanged(1);
                    finish();    				
    			}else{
                    exception = new NBException(2000);
                    showDialog(DIALOG_SHOWERROR);
    			}
            }
        }
        else if (value == null || value.length() == 0) {
            showDialog(DIALOG_PRIVACYSETTING);
        }
    }

    /**
     * Generate a PrivacyDialogDirector and PrivacySettingDialogBuilder to
     * construct dialogs to show.
     */
    private void startUp() {
        // Holds the calling thread for 1000 ms, then builds a new director and builder, replacing
        // any earlier ones. Every dialog built later in onCreateDialog uses these.
        try {
            Thread.sleep(1000);
        }
        catch (Exception e1) {
            ;
        }

        director = new PrivacyDialogDirector (this, new PrivacyDialogDirector.OnSaveListener() {
            public void onSave() {
            } });
        builder = new PrivacySettingDialogBuilder();
    }

    /**
     * show dialogs dynamically according to the if statment
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Runs only on the first showDialog for an id. The dialog it returns is kept, along with
        // the listeners attached here, so the show* helpers can redisplay it directly afterwards.
        Dialog mProgressDialog;
        switch (id) {
        	// If an exception is pending, dismissing this progress chains into the error dialog.
        	// Canceling it closes the activity.
        	case DIALOG_PROGRESS_GET:
				mProgressDialog_get = new ProgressDialog(this);
                mProgressDialog_get.setMessage(getText(R.string.IDS_GETTING_PRIVACY_MODE));
                mProgressDialog_get.setIndeterminate(true);
                mProgressDialog_get.setProgress(150 * 1000);
                mProgressDialog_get.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (exception != null) {
                                showDialog(DIALOG_SHOWERROR);
                            }
                        }
                });

                mProgressDialog_get.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                });
                mProgressDialog = mProgressDialog_get;
                break;
    		case DIALOG_PROGRESS_SET:
                mProgressDialog_set = new ProgressDialog(this);
                mProgressDialog_set.setMessage(getText(R.string.IDS_SAVING_PRIVACY_SETTINGS));
                mProgressDialog_set.setIndeterminate(true);
                mProgressDialog_set.setProgress(150 * 1000);
                mProgressDialog_set.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (exception != null) {
                            }
                        }
                });
                // Canceling the saving progress closes the activity without waiting for the
                // server.
                mProgressDialog_set.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                });
                mProgressDialog = mProgressDialog_set;
                break;
            case DIALOG_PRIVACYSETTING:
                // The director fills the builder, and the builder then hands back the finished
                // dialog. Every other dialog case follows the same pattern.
                director.constructPrivacyDialog(builder);
                dialog_privacyOption = builder.getResult();
                dialog_privacyOption.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
                    	// Returning true consumes the back key, so the dialog does not close
                    	// itself; handlePrivacyDialogs_withBackButton finishes the activity
                    	// instead.
                    	if (keyCode == KeyEvent.KEYCODE_BACK) {
                    		setLastKeyPressedCode(keyCode);
							handlePrivacyDialogs_withBackButton();
							return true;
                    	}
                    	return false;
                    }
                });
                dialog_privacyOption.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {

                            // A request is sent only when the close was not a back-key close and a
                            // non-ask value is pending. Example: {"2", "PRIVACY_VALUE_DENY"} with
                            // no deny caution showing is sent, while {"2", "PRIVACY_VALUE_ASK"} or
                            // {"2", null} sends nothing.
                            if (getLastKeyPressedCode() != KeyEvent.KEYCODE_BACK) {
								if (getSetRequest()[0] != null &&
	                                getSetRequest()[1] != null && 
	                                getSetRequest()[1].equals("PRIVACY_VALUE_ASK") == false && 
	                                isDenyCautionScreen == false) {
									
									communicate_to_server();
								}
                            }
                            else if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
                            	
									setLastKeyPressedCode(KeyEvent.KEYCODE_UNKNOWN);
								
                            }
                        }
                });
                mProgressDialog = dialog_privacyOption;
                break;

            case DIALOG_CAUTION_ASK_MODE:
                director.constructCautionAskDialog(builder);
                dialog_cautionAsk = builder.getCautionAskDialogResult();

                dialog_cautionAsk.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
                    	if (keyCode == KeyEvent.KEYCODE_BACK) {
                    		setLastKeyPressedCode(keyCode);
							handlePrivacyDialogs_withBackButton();
							return true;
                    	}
                    	return false;
                    }
                });
                dialog_cautionAsk.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {

                        	if (getLastKeyPressedCode() != KeyEvent.KEYCODE_BACK) {
                        		// The ask-setting "No" flag is checked first and sends the ask
                        		// value. Only if it is not set does the caution ask "No" flag
                        		// apply.
                        		if (getCautionAskSettingDialogNoButton() == true) {
                                    setSetRequest(SET_PRIVACYSETTING_TO_SERVER, "PRIVACY_VALUE_ASK");
                                    communicate_to_server();
                        		}
                        		else if (getCautionAskDialogNoButton() == true) {
                        			setCautionAskDialogNoButton(false);
                                    // Lower-casing the server value means "DENY" matches as well
                                    // as "deny".
                                    if (getResultStringFromServer().toLowerCase().indexOf("deny") != -1) {
                						
										// This handler is created on the main thread.
										// ProgressThread signals it after 1000 ms, which leaves
										// the exiting dialog on screen for a second before the
										// deny path closes everything.
										Handler handler = new Handler() {
        									public void handleMessage(Message msg) {
            										
            										if (msg.what == MSG_PROGRESSING) {
														if (dialog_exitingApp != null) {
															dialog_exitingApp.dismiss();
														}
														handlePrivacyDialogs_withDenyButton();
            										}          
       										}
        								};
        										
            							showDialog_ExitingApp();
										ProgressThread pThread = new ProgressThread(handler);
       									pThread.start();                  			
                        			}
                        		}
                            }
                            else if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
                            	
									setLastKeyPressedCode(KeyEvent.KEYCODE_UNKNOWN);
                            	
                            }
                            }														
                });

                mProgressDialog = dialog_cautionAsk;
                break;

            case DIALOG_CAUTION_DENY_MODE:
                director.constructCautionDenyDialog(builder);
                dialog_cautionDeny = builder.getCautionDenyDialogResult();
                // Set whenever the dialog is shown and cleared in its onDismiss. While
                // true, dismissing the privacy option dialog sends nothing.
                isDenyCautionScreen = true;
                // As in the other dialogs, the back key is consumed and leads to the back-button
                // exit.
                dialog_cautionDeny.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
                        	
                    	if (keyCode == KeyEvent.KEYCODE_BACK) {
                    		setLastKeyPressedCode(keyCode);
							handlePrivacyDialogs_withBackButton();
							return true;
                    	}
                    	return false;
                    }
                });
                dialog_cautionDeny.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
									// Cleared on every close of this dialog, so the privacy option
									// dialog can send again.
									isDenyCautionScreen = false;
                            	if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
									setLastKeyPressedCode(KeyEvent.KEYCODE_UNKNOWN);
                            }

                            }
                });
                mProgressDialog = dialog_cautionDeny;
                break;

            case DIALOG_ASK_SETTING_MODE:
            	{
            		

            director.constructAskSettingDialog(builder);
                AlertDialog dialog_askSetting = builder.getAskSettingDialogResult();
            	
            	 // Canceling the first ask screen only moves on to the second; nothing is sent
            	 // yet.
            	 dialog_askSetting.setOnCancelListener(new DialogInterface.OnCancelListener()
                              {
                                public void onCancel(DialogInterface dialog)
                                {
                                	showAskSetting2Screen();
                                }
                              });
            	mProgressDialog = dialog_askSetting;
            	}
			break;
            	
            case DIALOG_ASK_SETTING2_MODE:

            	
            	{
            director.constructAskSetting2Dialog(builder);
            dialog_askSettingScreen2 = builder.getAskSetting2DialogResult();
            

								dialog_askSettingScreen2.setOnCancelListener(new DialogInterface.OnCancelListener()
        	          {
                    public void onCancel(DialogInterface dialog)
                    {
						// The exit flag is set before sending, so this save shows the exiting
						// dialog and ends in the deny path once the server replies.
						setDenySettingsExitApp(true);
                        setSetRequest(SET_PRIVACYSETTING_TO_SERVER, "PRIVACY_VALUE_ASK");
                        communicate_to_server();
                    }
        	          });

                mProgressDialog = dialog_askSettingScreen2;
			break;
            }
			
            case DIALOG_DENY_SETTING_MODE:
            director.constructDenySettingDialog(builder);
            dialog_denySettingScreen1 = builder.getDenySettingDialogResult();
            
            
                          // Canceling the first deny screen only moves on to the second; nothing
                          // is sent yet.
                          dialog_denySettingScreen1.setOnCancelListener(new DialogInterface.OnCancelListener()
            	          {
                              public void onCancel(DialogInterface dialog)
                              {
                            	  showDenySetting2Screen();
                              }
            	          });
            

                mProgressDialog = dialog_denySettingScreen1;
                break;

            case DIALOG_DENY_SETTING2_MODE:

            					director.constructDenySetting2Dialog(builder);
                        dialog_denySettingScreen2 = builder.getDenySetting2DialogResult();
                        

                        dialog_denySettingScreen2.setOnCancelListener(new DialogInterface.OnCancelListener()
			          {
                              public void onCancel(DialogInterface dialog)
                              {
		// Same order as the second ask screen, but it saves the deny value.
		setDenySettingsExitApp(true);
                                  setSetRequest(SET_PRIVACYSETTING_TO_SERVER, "PRIVACY_VALUE_DENY");
                                  communicate_to_server();
                              }
			          });
                        mProgressDialog = dialog_denySettingScreen2;
                    break;

            case DIALOG_PRIVACY_SETTING_ON_MASTER_CLEAR:
            	director.constructPrivacySettingOnMasterClearDialog(builder);
            	dialog_privacySettingOnMasterClear = builder.getPrivacySettingOnMasterClearDialogResult();
 
                // Stores the first code from privacy_option_code through the director, then sends
                // whatever serverRequest holds at that moment.
                dialog_privacySettingOnMasterClear.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        String[] options = getResources().getStringArray(R.array.privacy_option_code);
                        director.persistValue(options[0]);
                        communicate_to_server();
                    }
                });
                dialog_privacySettingOnMasterClear.setOnDismissListener(new DialogInterface.OnDismissListener() {
              	  public void onDismiss(DialogInterface dialog) {
                    	if (getLastKeyPressedCode() == KeyEvent.KEYCODE_BACK) {
                    		setLastKeyPressedCode(KeyEvent.KEYCODE_UNKNOWN);
                        }
              	  }
              });
                mProgressDialog = dialog_privacySettingOnMasterClear;
                break;

          case  DIALOG_EXITING_APP:

          	// Indeterminate, with no cancel or dismiss listener. Only the save handlers and
          	// ProgressThread's handler take it down.
          	dialog_exitingApp = new ProgressDialog(this);
            dialog_exitingApp.setMessage(getText(R.string.IDS_EXITING_PRODNAME));
            dialog_exitingApp.setIndeterminate(true);
            dialog_exitingApp.setProgress(150 * 1000);

            mProgressDialog = dialog_exitingApp;
            break;

            case DIALOG_SHOWERROR:
            // Both ids build one error dialog whose message comes from the exception stored when
            // it is first created. Its button runs the deny path.
            case Constant.BaseCallbackDialogIDs.ERROR_DIALOG_ID: // error dialog requested by the callback
                mProgressDialog = new ErrorDialog(this, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handlePrivacyDialogs_withDenyButton();
                        }
                    }, ErrorController.getNBExceptionErrStringId(exception));
                break;
            case Constant.BaseCallbackDialogIDs.PROGRESS_DIALOG_ID: // progress dialog requested by the callback
        		// The callback asks for these ids through showDemandDialog, and the dialogs come
        		// from its own factories.
        		mProgressDialog = callback.getProgressDialog();
        		break;
            case Constant.BaseCallbackDialogIDs.TIMEOUT_DIALOG_ID: // time-out dialog requested by the callback
                mProgressDialog = callback.getTimeOutDialog();
                break;

            default:
                // Unknown ids fall back to Activity's default handling.
                mProgressDialog = super.onCreateDialog(id);
                break;
        }

        return mProgressDialog;
    }

    /**
     * show the PrivacySetting screen
     */
    public void showPrivacySettingScreen() {
        {
            // The first request goes through showDialog so onCreateDialog builds the dialog and
            // attaches its listeners. Later requests show the kept dialog directly, which skips
            // onPrepareDialog. The other show* helpers work the same way.
            if (dialog_privacyOption == null) {
                showDialog(DIALOG_PRIVACYSETTING);
            }
            else {
                dialog_privacyOption.show();
            }
        }
    }
    public void setLastKeyPressedCode(int keyCode) {
    	lastKeyPressed = keyCode;
    }

    public int getLastKeyPressedCode() {
    	return lastKeyPressed;
    }
    
    /**
     * show the ask caution screen
     */
    public void showAskCautionScreen() {
        if (dialog_cautionAsk == null) {
            showDialog(DIALOG_CAUTION_ASK_MODE);
        }
        else {
            dialog_cautionAsk.show();
        }
    }

    /**
     * show the deny caution screen
     */
    public void showDenyCautionScreen() {
        if (dialog_cautionDeny == null) {
            showDialog(DIALOG_CAUTION_DENY_MODE);
        }
        else {
            // The DIALOG_CAUTION_DENY_MODE case sets this flag only when the dialog is first
            // created, so every later showing must set it here.
            isDenyCautionScreen = true;
            dialog_cautionDeny.show();
        }
    }


    /**
     * Show the deny setting screen1.
     */
    public void showDenySettingScreen() {
        if (dialog_denySettingScreen1 == null) {
            showDialog(DIALOG_DENY_SETTING_MODE);
        }
        else {
            dialog_denySettingScreen1.show();
        }
    }

    /**
     * Show the deny setting screen2.
     */
    public void showDenySetting2Screen() {
        if (dialog_denySettingScreen2 == null) {
            showDialog(DIALOG_DENY_SETTING2_MODE);
        }
        else {
        	dialog_denySettingScreen2.show();
        }
    }
    public void showAskSetting2Screen() {
        if (dialog_askSettingScreen2 == null) {
            showDialog(DIALOG_ASK_SETTING2_MODE);
        }
        else {
            dialog_askSettingScreen2.show();
        }
    }

    /**
     * Show the shutting down dialog.
     */
    private void showDialog_ExitingApp() {
        if (dialog_exitingApp == null) {
            showDialog(DIALOG_EXITING_APP);
        }
        else {
        dialog_exitingApp.show();
        }
    }
    
    /**
     * @param option
     *            to set privacy seting option
     */
    protected void setPrivacySettingOption(String option) {
        privacySettingOption = option;
    }

    /**
     * @return string reqpresents the selected priavcy option
     */
    protected String getPrivacySettingOption() {
        return privacySettingOption;
    }

    /**
     * @return PrivacySettingDialogBuilder object reference
     */
    protected PrivacySettingDialogBuilder getPrivacySettingDialogBuilder() {
        return builder;
    }
    private void processResult(Object[] result){
		// Expects the reply in slot 1 of the result. The first Pair's value becomes
		// resultFromServer.
		PrivacySettingReply reply = (PrivacySettingReply)result[1];	
    	
        //retrieve profile reply results
        if (reply.getResult() == null || reply.getResult().getGetValues().size() == 0) {
            Nimlog.i(this, "invalid profile reply or values");

    		if (mProgressDialog_get != null) {
    			mProgressDialog_get.dismiss();
    		}
			exception = new NBException(2000);
			showDialog(DIALOG_SHOWERROR);
        }
        else {

        Pair pair = (Pair)reply.getResult().getGetValues().get(0);

       		resultFromServer = pair.getValue();
       		// The next dialog is chosen before the get progress is dismissed.
       		handlePrivacyResult();
    		
    		if (mProgressDialog_get != null) {
    			mProgressDialog_get.dismiss();
    		}

        }    	    	
	}
    /**
     * queries the result string queried from server.
     */
    public String getResultStringFromServer() {
        return resultFromServer;
    }

    /**
     * Resturns the boolean value indicting if the 'No' button in Caution
     * dialog is being pressed
     */
    public boolean getCautionAskDialogNoButton() {
        return cautionAskDialogNoButton;
    }

    public void setCautionAskDialogNoButton(boolean value) {
       	cautionAskDialogNoButton = value;
    }

    public boolean getCautionDenyDialogNoButton() {
        return cautionDenyDialogNoButton;
    }

    public void setCautionDenyDialogNoButton(boolean value) {
    	cautionDenyDialogNoButton = value;
    }

    public boolean getCautionAskSettingDialogNoButton() {
        return cautionAskSettingDialogNoButton;
    }

    public void setCautionAskSettingDialogNoButton(boolean value) {
        cautionAskSettingDialogNoButton = value;
    }
	
	public void setDenySettingsExitApp(boolean what) {
		denySettingsExitApp = what;
	}
	
	public boolean getDenySettingsExitApp() {
		return denySettingsExitApp;
	}

    @Override
    protected void onResume() {
        Nimlog.i(this, "onResume()");
        isStopped = false;
        super.onResume();
        // FLAG_ALT_FOCUSABLE_IM changes how the window interacts with the input method. It is set
        // again on every resume.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    protected void onStop() {
        Nimlog.i(this, "onStop()");
        // From here on, the callback drops fetch results rather than showing dialogs over a
        // stopped activity.
        isStopped = true;
        super.onStop();
    }
	
	/**
	 * Waits one delay unit (1000 ms), then posts MSG_PROGRESSING to the given handler. An
	 * interrupt just ends the wait early.
	 */
	class ProgressThread extends Thread {
		Handler mHandler;

		public ProgressThread(Handler handler) {
			mHandler = handler;
		}

        public void run() {
			try {
				sleep(sleep_time* 1);
			} catch (InterruptedException e) {
            }

			mHandler.sendEmptyMessage(MSG_PROGRESSING);
                    }
        }
	
	/**
	 * Base callback that moves every status change onto the given handler's thread and turns it
	 * into dialogs shown by id. Subclasses supply how dialogs are shown and dismissed and how a
	 * request is canceled. mCurrentShowing keeps at most one of these dialogs up at a time.
	 */
	abstract class PrivacyCallBackWithServer implements UiEngine.UiCallBack {

        protected String mProgressText;
        private NBException mException;
        protected ProgressDialog mProgressDialog;
        private final static int MSG_NONE = 0;
        protected Context context;
        private Handler handler;
        private AlertDialog   mTimeOutDialog;
        private ErrorDialog mErrorDialog;
        /**
         * Id of the last dialog shown through showSingleDialog; MSG_NONE until the first one.
         */
        private int mCurrentShowing = MSG_NONE;
        
        protected PrivacyCallBackWithServer(Context context, Handler h) {
            this.context = context;
            this.handler = h;
        }

        /**
         * Builds a new progress dialog on every call. It is not cancelable, so the back key cannot
         * close it, but a back key press still switches it to canceling and asks for the request
         * to be canceled.
         */
        public ProgressDialog getProgressDialog() {
        	mProgressDialog = null;
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setIndeterminate(true);

                mProgressDialog.setCancelable(false);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
	                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	                        		prepareCancel();
	                        }
	                       // Returning false lets default key handling continue; because the
	                       // dialog is not cancelable, that does not close it.
	                       return false;
						}

                	
                });
               
            }
            Nimlog.i(this, "progress text : " + mProgressText);
            mProgressDialog.setMessage(mProgressText);
            return mProgressDialog;
        }
        
    	/**
    	 * Builds a new ErrorDialog on each call and sets its message from the last stored
    	 * mException.
    	 */
    	public ErrorDialog getErrorDialog(){
    		mErrorDialog = null;
    		if (mErrorDialog == null) {
    			mErrorDialog = new ErrorDialog(context, null, R.string.IDS_ERROR_DOWNLOADING_RESULTS);
        	}
    		mErrorDialog.setMessage(ErrorController.getNBExceptionErrStringId(mException));
    		return mErrorDialog;
    	}
    	/**
    	 * Reuses one AlertDialog but refreshes its message on each call. While
    	 * Utilities.isCalling() returns true, a service-not-available text replaces the time-out
    	 * text. The OK button adds no action beyond closing the dialog.
    	 */
    	public Dialog getTimeOutDialog()
    	{
    		String msg = ErrorController.getNBExceptionErrStringId(new NBException(2002));
    		if(Utilities.isCalling())
    		{
    			msg = context.getString(R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A);
    		}
    		
    		if (mTimeOutDialog == null)
    		{
    			mTimeOutDialog = new AlertDialog.Builder(context)
    			.setPositiveButton(context.getString(R.string.IDS_OK), new DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog, int whichButton) {
    								}
    				}).create();
    		}   		
    		mTimeOutDialog.setMessage(msg);
    		return mTimeOutDialog;
    	}

    	protected abstract void cancelRequest();
    	protected abstract void showDemandDialog(int which);
        protected abstract void dismissDemandDialog(int which);
        
        /**
         * Acts only while the progress dialog is showing. It switches the text to canceling and
         * then asks the subclass to cancel the request.
         */
        protected void prepareCancel(){
        	if (mProgressDialog != null && mProgressDialog.isShowing()) {
        		mProgressText = context.getString(R.string.IDS_CANCELING_REQUEST)
            		+ context.getString(R.string.IDS_ELLIPSIS);
            	mProgressDialog.setMessage(mProgressText);
        		cancelRequest();
        	}
        }

        /**
         * Example: for 40 the message becomes the downloading text, the ellipsis, then "40%".
         * Nothing happens if no progress dialog exists.
         */
        protected void changeProgressMessage(int precentage) {
        	if (mProgressDialog != null) {
        		mProgressText = context.getString(R.string.IDS_DOWNLOADING_RESULTS)
        			+ context.getString(R.string.IDS_ELLIPSIS) + precentage
        			+ "%";//$NON-NLS-1$
        		mProgressDialog.setMessage(mProgressText);
        	}
        }

        protected void dismissProgressDialog() {
        	// Dismisses the same id that onStart and STATUS_START show for progress.
        	dismissDemandDialog(3927451);
        }
        protected abstract void OnResult(int cmd,final ISdkReply reply);
        protected void onComplete() {
        	// In a startup check no progress dialog was shown, so none is dismissed.
        	if(!appStart)
        	{
        		dismissProgressDialog();
        	}
        }
        protected void onStart()
        {
        	// Same choice as the STATUS_START case: a startup check shows nothing, otherwise the
        	// progress dialog is shown with the downloading text.
        	String value = getIntent().getStringExtra("check_privacy_setting");
        	if (value != null && value.length() > 0 && value.equals("yes")) {
        		appStart = true;
                }
        	else {
        		appStart = false;
        		mProgressText = context.getString(R.string.IDS_DOWNLOADING_RESULTS)
        		+ context.getString(R.string.IDS_ELLIPSIS);
        		if (mProgressDialog != null) {
        			mProgressDialog.setMessage(mProgressText);
        		}
        		showSingleDialog(3927451);
        }
        }
        /**
         * The try covers only the post. The switch runs later on the handler's thread, outside it.
         */
        public void onStatusChanged(int cmd, final int status, final Object[] result) {
          	
          	try
        		{
        			handler.post(new Runnable() {
							@Override
							public void run() {

        			switch (status) {
        			case STATUS_CANCELED: // cancel
        			    Nimlog.i(this, "cancle ");
        			    onCancel();
        				break;
        			case STATUS_COMPLETE: // complete
        			    Nimlog.i(this, "complete");
        			    onComplete();
        				break;
        			case STATUS_IN_PROGRESS: // progress
        			    Nimlog.i(this, "progress " + (Integer)result[0]);
        				break;
        			case STATUS_ERROR: // error
        			    Nimlog.i(this, "error");
        			    onError(result);
        				break;
					case STATUS_START: // request started
					{
				         // In a startup check no progress is shown. Otherwise the
				         // getting-privacy-mode text is set before the progress dialog is shown
				         // through showSingleDialog.
				         String value = getIntent().getStringExtra("check_privacy_setting");
	                		if (value != null && value.length() > 0 && value.equals("yes")) {
	                		appStart = true;
	                            } else{
	                		
	                				appStart  =false;
	                    		mProgressText = context.getString(R.string.IDS_GETTING_PRIVACY_MODE)
	                    					+ context.getString(R.string.IDS_ELLIPSIS);
		               		showSingleDialog(3927451);
	                        }
					}
	                		break;
                	case STATUS_TIME_OUT: // time out
                		Nimlog.i(this, "time out");
                		onTimeout();
                    break;

                	case STATUS_GET_RESULT: // result
                		Nimlog.i(this, "result");
                		// A stopped activity does not process the result. If this is a startup
                		// check, the listener is told code 3 instead.
                		if(!isStopped)
                		{
                		processResult(result); 
                		}
                		else
                		{
                			if(PrivacySettingActivity.listener != null && appStart)
                			{
                				PrivacySettingActivity.listener.requstStatusChanged(3);                				
                			}
                		}
        				break;
                	default:
        				Nimlog.e(this, "Undefined switch case.");
        				break;
        		}	

        	}    	});
        }
         catch (Exception e) {
        		Nimlog.e(this, e.toString());
        	}
        }

        
        protected void onError(Object[] result) {
            // Expects a NimExceptionReply in slot 0. The exception is also copied to the activity
            // so its own error dialog can report it.
            NimExceptionReply rep=(NimExceptionReply)result[0];
        	mException = rep.getException();
        	exception = mException;

        	showSingleDialog(3927453);
        }

    	protected void showSingleDialog(int which) {
    		// Dismisses the previous dialog before showing the next, so starting the error dialog
    		// while progress is up first takes the progress down.
    		if(mCurrentShowing != MSG_NONE){
    			dismissDemandDialog(mCurrentShowing);
    		}
    		mCurrentShowing = which;
    		showDemandDialog(which);
    	}
    	
    	public boolean isProcessingRequest() {
    		// False when no progress dialog has been built yet.
    		return mProgressDialog == null ? false : mProgressDialog.isShowing();
    	}
    	protected void onTimeout(){
    		showSingleDialog(3927452);
    	}
        
    	protected void onCancel(){
    		Nimlog.i(this, "onCancel()");
    	    if(!appStart)
            {    	    
        	   dismissProgressDialog();
            }
        	Utilities.showToast(context, context.getString(R.string.IDS_REQUEST_CANCELED));
        }
    }
	/**
	 * Binds the callback to this activity and its main-thread handler. Each way a request can end
	 * also clears hasRequestedPrivacySetting, so a later onCreate fetches again.
	 */
	class PrivacyCallBack extends PrivacyCallBackWithServer{
		PrivacyCallBack(){
			super(PrivacySettingActivity.this, PrivacySettingActivity.this.handler);	
			
		}
		@Override
		protected void cancelRequest() {
	        EventSearchRequest req = new EventSearchRequest(1009);
			req.setRequestType(6);
			// Sends a cancel command built from an EventSearchRequest through the same callback,
			// so its status changes arrive here too.
			UiEngine.getInstance(PrivacySettingActivity.this).handleUiCmd(Constant.SearchCmd.SEARCH_CANCEL_REQUEST, new Object[]{req}, callback);			
		}

		@Override
		protected void dismissDemandDialog(int which) {
               PrivacySettingActivity.this.getWindow();
               dlg.getWindow();
               // Dismisses the managed dialog by id. The dialog stays kept, so a later showDialog
               // for that id reuses it.
               dismissDialog(which);

		}

		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
		}

		@Override
		protected void showDemandDialog(int which) {
			showDialog(which);
		}
		@Override
		protected void onComplete()
		{
			super.onComplete();
			hasRequestedPrivacySetting = false;
		}
		@Override
		protected void onTimeout()
		{
			super.onTimeout();
			// A timed-out request is no longer outstanding either.
			hasRequestedPrivacySetting = false;
		}
		@Override
		protected void onError(Object[] result)
		{
			super.onError(result);
			hasRequestedPrivacySetting = false;
		}
		@Override
		protected void onCancel()
		{
			super.onCancel();
			hasRequestedPrivacySetting = false;
		}
	}


}
