/*
 * Lets the user choose whether traffic data is shared, from a single-choice list built from two
 * resource arrays of names and values. A click on the value "0" while the acceptance flag in
 * PreferenceEngine is unset first fetches a server message through UiEngine and shows it as an
 * accept/decline dialog. Any other changed choice, or either dialog button, starts a profile log
 * command instead. Both commands report through the UiCallBack fields, which post dialog ids to a
 * Handler that shows them; on the profile log's result the choice is saved, and on completion the
 * activity closes. Fields such as strMessage and currentSelected carry state between these
 * callbacks.
 */
package com.jalnetec.app.atlasbook.preference;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

public class ShareTrafficSetting extends Activity {
     /**
      * Index of the value stored in preferences when the screen opened, or -1 when no array entry
      * matches; a click on this same index just closes the screen.
      */
     private int                    initSelected;
     /**
      * Index into shareTrafficValue whose value is saved when the profile log reports a result;
      * set by a list click, or by the dialog buttons to ALLOW or DENY.
      */
     private int                    currentSelected;

     /**
      * Parallel to shareTrafficName: entry i holds the stored value for the label at list position
      * i.
      */
     private String[]               shareTrafficValue;
     private String[]               shareTrafficName;

     private ProgressDialog         eulaProgressDialog;
     private ProgressDialog         logProgressDialog;

     /**
      * Dialog ids, also used as the what codes that handler passes to showDialog.
      */
     private static final int       DIALOG_PROBES_EULA        = 0;
     private static final int       DIALOG_PROGRESS_EULA      = 1;
     private static final int       DIALOG_ERROR              = 2;
     private static final int       DIALOG_PROGRESS_LOG       = 3;

     /**
      * Indexes that the accept and decline buttons assign to currentSelected.
      */
     private static final int       ALLOW                     = 0;
     private static final int       DENY                      = 1;

     /**
      * Texts of the server message, filled in on its result before the accept/decline dialog is
      * built from them; strMessage is also reused for error text.
      */
     private String                 strTitle;
     private String                 strMessage;
     private String                 strAccept;
     private String                 strDecline;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Must run before setContentView, because window features cannot be requested once
          // content is set.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.preference_share_traffic);
          initListView();
          initCancelButton();
     }

     private void initCancelButton() {
          Button btn = (Button) findViewById(R.id.cancel_btn);
          btn.setOnClickListener(new Button.OnClickListener() {
               public void onClick(View v) {
                    ShareTrafficSetting.this.finish();
               }
          });
     }

     private void initListView() {
          ListView myList = (ListView) findViewById(R.id.share_traffic_list);
          myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Positions past the end of the value array are logged and ignored.
                    if (position < shareTrafficValue.length) {
                         // selected items is valid
                         if (shareTrafficValue[position].equals("0")
                                   && !PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getShareTrafficHasAcepted()) {
                              // The choice is not recorded here; the EULA dialog's buttons set
                              // currentSelected later.
                              showProbesEULA();
                         } else {
                              currentSelected = position;
                              if (initSelected != currentSelected) {

                                   // A clicked value of "0" sends "allow" to the command, and any
                                   // other value sends "deny".
                                   String s = shareTrafficValue[currentSelected].equals("0") ? "allow" : "deny";
                                   UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.START_PROFILE_LOG, new Object[] { s },
                                             profileLogListener);

                              } else {
                                   // the same item selected, just close
                                   ShareTrafficSetting.this.finish();
                              }
                         }
                    } else
                         // invalid
                         Nimlog.e(this, "Invalid position of selected item:" + position);
               }
          });
          // Names feed the adapter and values become the stored setting; both come from resources,
          // so their positions line up.
          shareTrafficName = ShareTrafficSetting.this.getResources().getStringArray(R.array.entry_share_traffic_type);
          shareTrafficValue = ShareTrafficSetting.this.getResources().getStringArray(R.array.entryvalue_share_traffic_type);
          myList.setAdapter(new ArrayAdapter(this, R.layout.pref_share_traffic_items, shareTrafficName));
          myList.setDivider(ShareTrafficSetting.this.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
          myList.setFocusable(true);
          // Single-choice mode lets initSelectedItem mark exactly one row with setItemChecked.
          myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

          // restore the initial check image from preferences
          initSelectedItem(myList);
     }

     public boolean onKeyDown(int keyCode, KeyEvent event) {
          // Volume keys are reported as handled, so the default handling in super is skipped for
          // them.
          if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
               return true;
          }
          return super.onKeyDown(keyCode, event);
     }

     /**
      * Finds the first array index whose value equals the stored setting and checks that row. With
      * no match, nothing is checked and initSelected stays -1, so any later click counts as a
      * change.
      */
     private void initSelectedItem(ListView myList) {

          String initVolume = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getShareTrafficSetting();
          initSelected = -1; // reset to invalid before initializing

          for (int i = 0; i < shareTrafficValue.length; i++) {
               if (shareTrafficValue[i].equals(initVolume)) {
                    initSelected = i;
                    break;
               }
          }

          if (initSelected != -1) {
               myList.setItemChecked(initSelected, true);
          }
     }

     private void showProbesEULA() {
          ServerMessageRequest request_eula = new ServerMessageRequest();
          // The request is sent with its timestamp set to 0; all progress and the reply arrive in
          // serverMsgListener.
          request_eula.setTimeStampe(0);

          UiEngine.getInstance().handleUiCmd(Constant.MessageCmd.GET_SERVER_MESSAGE, new Object[] { request_eula }, serverMsgListener);

     }

     @Override
     protected Dialog onCreateDialog(int id) {
          Dialog dialog = null;
          switch (id) {
          case DIALOG_PROBES_EULA:
               // Each button dismisses the dialog, pins currentSelected to a fixed index, and
               // starts the profile log with the matching argument.
               dialog = new AlertDialog.Builder(this).setTitle(strTitle).setIcon(0).setPositiveButton(strAccept,
                         new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                   currentSelected = ALLOW;
                                   UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.START_PROFILE_LOG, new Object[] { "allow" }, profileLogListener);
                              }
                         }).setNegativeButton(strDecline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                         currentSelected = DENY;
                         UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.START_PROFILE_LOG, new Object[] { "deny" }, profileLogListener);
                    }
               }).setMessage(Html.fromHtml(strMessage)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                         ShareTrafficSetting.this.removeDialog(DIALOG_PROBES_EULA);
                         ShareTrafficSetting.this.finish();
                    }
               }).create();
               break;

          case DIALOG_PROGRESS_EULA:
               eulaProgressDialog = null;
               if (eulaProgressDialog == null) {
                    eulaProgressDialog = new ProgressDialog(this);
                    eulaProgressDialog.setMessage(getString(R.string.IDS_DOWNLOADING_MESSAGES)+getString(R.string.IDS_ELLIPSIS));
                    eulaProgressDialog.setIndeterminate(true);
                    // A back key press asks UiEngine to cancel the message fetch. Returning false
                    // lets the dialog's own back handling run as well, and the CANCELED status
                    // then closes the screen.
                    eulaProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                              if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                   UiEngine.getInstance().handleUiCmd(Constant.MessageCmd.GET_SERVER_MESSAGE_CANCEL, null, serverMsgListener);
                              }
                              return false;
                         }
                    });

               }
               dialog = eulaProgressDialog;
               break;

          case DIALOG_ERROR:
               // Not cancelable, so OK is the only way out, and it closes the screen.
               dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(strMessage)
                         .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                   ShareTrafficSetting.this.finish();
                              }
                         }).create();
               break;
          case DIALOG_PROGRESS_LOG:
               logProgressDialog = null;
               if (logProgressDialog == null) {
                    logProgressDialog = new ProgressDialog(this);
                    logProgressDialog.setMessage(getString(R.string.IDS_CONFIRM)+getString(R.string.IDS_ELLIPSIS));
                    logProgressDialog.setIndeterminate(true);
                    // A back key press cancels the profile log command. Its CANCELED status
                    // removes this dialog and finishes; returning false keeps the default back
                    // handling.
                    logProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                              if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                   UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.START_PROFILE_CANCEL, null, profileLogListener);
                              }
                              return false;
                         }
                    });

               }
               dialog = logProgressDialog;
               break;
          }
          return dialog;
     }

     /*
      * Callback of the profile log request
      */
     private UiEngine.UiCallBack profileLogListener = new UiEngine.UiCallBack() {
          // START shows the progress dialog through handler, and GET_RESULT saves the choice.
          // COMPLETE closes everything, while CANCELED, ERROR and TIME_OUT drop the progress
          // dialog.
          @Override
          public void onStatusChanged(int cmd, int status, Object[] result) {
               switch (status) {
               case STATUS_START:
                    Nimlog.i(this, "profile STATUS START");
                    handler.sendEmptyMessage(DIALOG_PROGRESS_LOG);
                    break;
               case STATUS_CANCELED:
                    Nimlog.i(this, "profile CANCEL");
                    ShareTrafficSetting.this.removeDialog(DIALOG_PROGRESS_LOG);
                    finish();
                    break;
               case STATUS_ERROR:
               case STATUS_TIME_OUT:
                    Nimlog.e(this, "profile STATUS ERROR");
                    // This removal is posted to the UI thread, while the error dialog goes through
                    // handler.
                    runOnUiThread(new Runnable() {
                         public void run() {
                              ShareTrafficSetting.this.removeDialog(DIALOG_PROGRESS_LOG);
                         }
                    });

                    // The exception in result[0] is turned into the text that DIALOG_ERROR shows.
                    strMessage = ErrorController.getNBExceptionErrStringId((NBException) result[0]);
                    handler.sendEmptyMessage(DIALOG_ERROR);
                    break;
               case STATUS_GET_RESULT:
                    Nimlog.i(this, "profile GET RESULT");

                    // The acceptance flag is set only when ALLOW was chosen and the flag was still
                    // unset, so a later click on value "0" skips the EULA.
                    if (currentSelected == ALLOW
                              && !PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getShareTrafficHasAcepted()) {
                         PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveShareTrafficHasAccepted(true);
                    }
                    // The saved value is the array entry at currentSelected; initSelectedItem
                    // matches against it on the next opening.
                    PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveShareTrafficSetting(
                              shareTrafficValue[currentSelected]);
                    break;
               case STATUS_COMPLETE:
                    Nimlog.i(this, "profile COMPLETE");
                    // Both ids are removed, because this path is reached either from a plain list
                    // click or from the EULA buttons.
                    ShareTrafficSetting.this.removeDialog(DIALOG_PROGRESS_LOG);
                    ShareTrafficSetting.this.removeDialog(DIALOG_PROBES_EULA);
                    finish();
                    break;
               }
          }
     };

     /**
      * Handles the server message fetch started by showProbesEULA. START shows the download
      * progress, and GET_RESULT fills the EULA texts and shows that dialog. CANCELED, ERROR and
      * TIME_OUT remove the progress dialog before finishing or showing the error dialog.
      */
     private UiEngine.UiCallBack serverMsgListener = new UiEngine.UiCallBack() {
          public void onStatusChanged(int cmd, int status, Object[] result) {
               switch (status) {
               case STATUS_IN_PROGRESS:
                    Nimlog.i(this, "server msg STATUS IN PROGRESS");
                    break;
               case STATUS_START:
                    Nimlog.i(this, "server msg STATUS START");
                    handler.sendEmptyMessage(DIALOG_PROGRESS_EULA);
                    break;
               case STATUS_CANCELED:
                    Nimlog.i(this, "server msg STATUS CANCEL");
                    ShareTrafficSetting.this.removeDialog(DIALOG_PROGRESS_EULA);
                    finish();
                    break;
               case STATUS_ERROR:
                    Nimlog.e(this, "server msg STATUS ERROR");
                    ShareTrafficSetting.this.removeDialog(DIALOG_PROGRESS_EULA);
                    // Here the failure arrives in result[1], wrapped in a NimExceptionReply,
                    // unlike in the profile log error path.
                    NimExceptionReply nimReplyEx = (NimExceptionReply) result[1];
                    strMessage = ErrorController.getNBExceptionErrStringId(nimReplyEx.getException());
                    handler.sendEmptyMessage(DIALOG_ERROR);
                    break;
               case STATUS_TIME_OUT:
                    Nimlog.e(this, "server msg STATUS TIME OUT");
                    ShareTrafficSetting.this.removeDialog(DIALOG_PROGRESS_EULA);
                    // A timeout carries no exception of its own, so a fixed NBException code
                    // supplies the error text.
                    strMessage = ErrorController.getNBExceptionErrStringId(new NBException(2002));
                    handler.sendEmptyMessage(DIALOG_ERROR);
                    break;
               case STATUS_GET_RESULT:
                    Nimlog.i(this, "server msg GET RESULT");

                    ServerMessageReply serverMsgReply = (ServerMessageReply) result[1];
                    // Only the first message of the filtered result is used for the dialog.
                    ServerMessageInformation serverMsgInfo = serverMsgReply.getResult().filter(6);
                    ServerMessage serverMsg = serverMsgInfo.getMessage(0);
                    strTitle = serverMsg.getTitle();
                    strAccept = serverMsg.getAcceptText();
                    strDecline = serverMsg.getDeclineText();

                    // Each non-null text block is followed by <br>. For blocks "A", null, "B" the
                    // message becomes "A<br>B<br>", which Html.fromHtml shows as two lines.
                    StringBuilder strMessageBuilder = new StringBuilder("");
                    for (int i = 0; i < serverMsg.getFormattedTextBlock().getFormattedTextCount(); i++) {
                         if (null != serverMsg.getFormattedTextBlock().getFormattedText(i).getText()) {
                              strMessageBuilder.append(serverMsg.getFormattedTextBlock().getFormattedText(i).getText() + "<br>");
                         }
                    }

                    strMessage = strMessageBuilder.toString();
                    // All the texts are set before this message is sent, so the dialog built on
                    // first show sees them.
                    handler.sendEmptyMessage(DIALOG_PROBES_EULA);
                    break;
               }
          }
     };

     /**
      * Turns each message's what into a showDialog call, so callbacks can request dialogs by id. A
      * no-argument Handler binds to the looper of the thread that constructs the activity.
      */
     private Handler handler = new Handler() {
          public void handleMessage(Message msg) {
               showDialog(msg.what);
          }
     };

}
