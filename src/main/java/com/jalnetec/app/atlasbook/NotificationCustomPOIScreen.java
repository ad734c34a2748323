/*
 * Shows a dialog-style screen asking the user to accept adding or removing the custom
 * point-of-interest category named in the launching intent. Decline only closes the screen.
 * Accepting an add stores the name in preferences and starts a fileset download behind a progress
 * dialog. Accepting a removal drops the name from preferences and deletes the category's fileset.
 * Both paths end by resetting the resource engine's category data, and the download callbacks
 * dismiss the progress dialog on every outcome.
 */
package com.jalnetec.app.atlasbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.FilesetDownloader;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

public class NotificationCustomPOIScreen extends Activity{
	
	/**
	 * Selects the add branch (true) or the remove branch (false) in onCreate; the default holds
	 * when the intent lacks "custompoi_insert".
	 */
	private boolean isInsert = true;
	private String cateName = "";
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.notification_msg);
        
        isInsert = getIntent().getBooleanExtra("custompoi_insert", true);
        cateName = getIntent().getStringExtra("custompoi_name");
        
        TextView title = (TextView)this.findViewById(R.id.alertTitle);
        title.setText(R.string.IDS_PRODNAME);
        
        TextView msg_hint = (TextView) findViewById(R.id.msg_sms_hint);
        msg_hint.setVisibility(View.VISIBLE);
        msg_hint.setTextAppearance(this.getApplicationContext(), android.R.style.TextAppearance_Medium);
        msg_hint.setText(R.string.IDS_CUSTOM_CATEGORY_MESSAGE);
        
        TextView message_text = (TextView) findViewById(R.id.message_text);
        if (isInsert) {
			message_text
					.setText(Utilities.formatString(this.getApplicationContext(), R.string.IDS_ADD_S_LOCATIONS_TO_CATEGORY, 
							new Object[] {cateName}));
			Button noBtn = (Button) findViewById(R.id.no_btn);
			noBtn.setText(R.string.IDS_DECLINE);
			noBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NotificationCustomPOIScreen.this.finish();
				}
			});
			Button yesBtn = (Button) findViewById(R.id.yes_btn);
			yesBtn.setText(R.string.IDS_ACCEPT);
			yesBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The name is saved before the download begins, and no download callback
					// removes it again, so it stays recorded even after an error, timeout or
					// cancel.
					PreferenceEngine.getInstance(NotificationCustomPOIScreen.this.getApplicationContext())
						.saveCustomPOICates(cateName);
					downloadCustomPOI(cateName);
					// The activity finishes while the download is still running; the listener only
					// reaches Android through the application context, which outlives this screen.
					NotificationCustomPOIScreen.this.finish();
				}
			});
		} else {
			message_text
					.setText(Utilities.formatString(this.getApplicationContext(), R.string.IDS_DELETE_CUSTOM_CATEGORY,
							new Object[] { cateName }));
			Button noBtn = (Button) findViewById(R.id.no_btn);
			noBtn.setText(R.string.IDS_DECLINE);
			noBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NotificationCustomPOIScreen.this.finish();
				}
			});
			Button yesBtn = (Button) findViewById(R.id.yes_btn);
			yesBtn.setText(R.string.IDS_ACCEPT);
			yesBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deleteCustomPOI(cateName);
					NotificationCustomPOIScreen.this.finish();
				}
			});
		}
		// Plays the notification sound once per creation, in both the add and the remove mode.
		UiUtilities.makeSound(this);
	}
	
	/**
	 * Removes the preference entry first, then deletes the fileset. A FilesetException is logged
	 * without restoring the preference. The finally block resets the category data whether or not
	 * the delete succeeded.
	 */
	private void deleteCustomPOI(String categoryName) {
		PreferenceEngine.getInstance(this.getApplicationContext()).removeCustomPOICates(categoryName);
		try {
			UiEngine.getInstance().getFilesetController()
					.getFilesetHandler().getFileset(
							new FilesetProperty(Utilities
									.generateCustomPOIPath(categoryName)))
					.delete();
		} catch (FilesetException e) {
			Nimlog.e(this, "remove custorm category fail");
			e.printStackTrace();
		} finally {
			UiEngine.getInstance().getResourceEngine().resetCategory();
		}
	}

	/**
	 * Builds a one-element fileset array for the category path. It opens the progress dialog
	 * before starting the download, so progress callbacks always have a dialog to update. The
	 * dialog's cancel action stops the controller's downloads and cleans up its downloader.
	 */
	private void downloadCustomPOI(String categoryName) {
		FilesetProperty[] customPOI = new FilesetProperty[] { new FilesetProperty(
				Utilities.generateCustomPOIPath(categoryName)) };
		DialogActivityHelper.showProgressBarDialog("download " + categoryName + " category", new DialogActivityHelper.IDialogAction() {
		
			public void onCancel() {
				Log.v("marlow", "download cancel");
				UiEngine.getInstance().getFilesetController().cancelDownloadFilesets();
				UiEngine.getInstance().getFilesetController().cleanFilesetDownloader();				
			}
		
			public void onYesClick() {}
		
			public void onNoClick() {}
		});
		UiEngine.getInstance().getFilesetController().downloadFilesets(
				customPOI, new FilesetDownloader.DownloadListener() {

					// Reloads categories so the new fileset is used. If the app is not running, it
					// relaunches StartupScreen marked with "cpoi_start_startupscreen".
					// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
					// application context rather than an activity.
					public void FilesetsDownloadEnd() {
						UiEngine.getInstance().getResourceEngine().resetCategory();
						DialogActivityHelper.dismissDialog();
						if (!UiUtilities.isAppRunning(NotificationCustomPOIScreen.this.getApplicationContext())) {
							Intent intent = new Intent(NotificationCustomPOIScreen.this.getApplicationContext(), StartupScreen.class);
							intent.putExtra("cpoi_start_startupscreen", true);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
					        intent.setAction(Intent.ACTION_MAIN);
					        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					        NotificationCustomPOIScreen.this.getApplicationContext().startActivity(intent);
						}
					}

					public void onFilesetRequestError(NBException arg0) {
						Nimlog.v(this, "download CustomPOI error=" + arg0.getErrorCode());
						DialogActivityHelper.dismissDialog();
						// Shows the generic error dialog with message id 0; all three of its
						// actions do nothing.
						DialogActivityHelper.showErrorDialog(0, new DialogActivityHelper.IDialogAction() {
							public void onYesClick() {}
							public void onCancel() {}
							public void onNoClick() {}
						});
					}

					// Unlike the error and cancel callbacks, a timeout only closes the progress
					// dialog and shows the user no message.
					public void onFilesetRequestTimeout() {
						Nimlog.v(this, "onCustomPOIRequestTimeout");
						DialogActivityHelper.dismissDialog();
					}

					public void onRequestCancel() {
						Nimlog.v(this, "onCustomPOIRequestCancel");
						DialogActivityHelper.dismissDialog();
						DialogActivityHelper.showErrorDialog(R.string.IDS_REQUEST_CANCELED, null);
					}

					// Passes the first argument straight to the progress dialog; the boolean is
					// ignored.
					public void onRequestProgress(int arg0, boolean arg1) {
						DialogActivityHelper.setProgress(arg0);
					}

				});
	}
}
