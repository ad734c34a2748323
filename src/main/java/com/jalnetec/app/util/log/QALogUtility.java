/*
 * Starts and stops the QA logger once through a static flag, appends its buffered contents to a
 * file on the sdcard, and uploads them through a QA log handler built from a client config and the
 * app's network context. Both upload methods return false without sending when the logger is
 * empty. Otherwise they start the request and return true, and results arrive later through an
 * upload listener. The default listener is created once and shared, and it shows its result
 * dialogs using the context stored by the latest upload call.
 */
package com.jalnetec.app.util.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.debug.QALogHandler;
import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.client.IClientConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QALogUtility {
	/**
	 * Cleared by StopQALog before it closes the logger, so a close that throws still counts as
	 * stopped.
	 */
	static boolean isStarted = false;

	static int KQALOGRECORDINTERVAL = 60000;

	private static QALogUploadListener uploadListener;

	private static DialogInterface.OnClickListener doneOklistener;

	/**
	 * Written by each upload call and read later by the default listener's dialogs, so it always
	 * holds the most recent upload's context.
	 */
	static Context appContext;

	public static boolean IsQALogStart() {
		return isStarted;
	}

	public static void QALogStart() {
		if (!IsQALogStart()) {
			try {
				com.jalnetec.debug.QALogger
						.init(
								"vnav_android",
								"6.1.5.129",
								123456L,
								UiEngine.getInstance().getConfigEngine()
										.getMdn(), false);

				// Set only after init returns; if init throws, the flag stays false and a later
				// call tries again.
				isStarted = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean SaveQALog() {
		boolean qasaved = false;

		// An empty logger is logged as an error and returns false without touching the file.
		if (QALogger.getSize() > 0) {
			qasaved = Save();
		} else {
			Log.e("QALogUtility", "No QA log exist");
		}

		return qasaved;
	}

	public static boolean uploadQALog(Context context) {
		boolean qauploaded = true;
		appContext = context;

		if (QALogger.getSize() == 0) {
			qauploaded = false;
		} else {
			IClientConfig clientCfg = new ClientQAConfig(context);
			NBContext nbcontext = UiEngine.getInstance(context)
					.getNBContext();
			QALogHandler qahandler = QALogHandler.getQALogHandler(
					clientCfg, getUploadListener(), nbcontext);
			// The progress dialog opened next is the one the default listener updates with percent
			// and closes on error, timeout or completion.
			DialogActivityHelper.dismissDialog();
			DialogActivityHelper
					.showProgressBarDialog("Uploading QA log",
							new DialogActivityHelper.IDialogAction() {

								@Override
								public void onCancel() {
								}

								@Override
								public void onNoClick() {
								}

								@Override
								public void onYesClick() {
								}

							});
			try {
				qahandler.startRequest();
			} catch (IllegalStateException e) {
				// A rejected start triggers no listener callback, so the progress dialog is closed
				// here and the message is shown directly.
				DialogActivityHelper.dismissDialog();
				new AlertDialog.Builder(context).setTitle("QA Upload Error")
						.setMessage(e.getMessage()).setPositiveButton("OK",
								getDoneOkClickListener()).create().show();
			}
		}

		return qauploaded;
	}
	
	public static boolean uploadQALog(Context context,QALogUploadListener uploadlistener) {
		boolean qauploaded = true;
		appContext = context;

		if (QALogger.getSize() == 0) {
			qauploaded = false;
		} else {
			IClientConfig clientCfg = new ClientQAConfig(context);
			NBContext nbcontext = UiEngine.getInstance(context)
					.getNBContext();
			if (uploadlistener==null)
				uploadlistener =getUploadListener();
			
			QALogHandler qahandler = QALogHandler.getQALogHandler(
					clientCfg, uploadlistener, nbcontext);
			
			try {
				qahandler.startRequest();
			} catch (IllegalStateException e) {
				
				// A rejected start is passed to the listener as an internal error, so the caller
				// handles every failure through its callbacks.
				uploadlistener.onRequestError(NBException.InternalError,null);
			}
		}

		return qauploaded;
	}

	public static void StopQALog() {
	    Log.i("QALogUtility","close");
		if (IsQALogStart()) {
			isStarted = false;
			try {
				QALogger.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false if the sdcard directory is missing, the file cannot be created, or any read or
	 * write throws; otherwise true.
	 */
	private static boolean Save() {
		File sdcardfile = new File("/sdcard");
		if (!sdcardfile.exists()) {
			// no sd card present
			return false;
		}

		File file = new File("/sdcard/nimqalog.qa");
		FileOutputStream fout = null;
		InputStream in = null;
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		try {
			// Append mode, so each save adds to earlier saves rather than replacing them.
			fout = new FileOutputStream(file, true);
			in = QALogger
					.getInputStream();
			// Copies in 512-byte chunks until read returns -1; the last read may fill less than
			// the buffer, so only n bytes are written each time.
			byte[] data = new byte[512];
			int n;
			while ((n = in.read(data, 0, data.length)) != -1) {
				fout.write(data, 0, n);
			}
			fout.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		return true;
	}
	
	private static QALogUploadListener getUploadListener() {
		if (uploadListener == null) {
			uploadListener = new QALogUploadListener() {
				// Created with the listener, so it binds to the looper of the thread that first
				// calls getUploadListener, and posted dialogs are built on that thread whichever
				// thread delivers the callback.
				Handler h = new Handler();

				public void onRequestComplete(NBHandler handler) {
					Nimlog.d("QAlog", "upload complete");

				}

				public void onRequestProgress(int percent, NBHandler handler) {
					Nimlog.d("QAlog", "upload progress" + percent);
					DialogActivityHelper.setProgress(percent);

				}

				public void onRequestCancelled(NBHandler handler) {
					Nimlog.d("QAlog", "upload req cancelled");
				}

				public void onRequestError(NBException nbe, NBHandler handler) {
					DialogActivityHelper.dismissDialog();
					showUploadCompletedDialog("QA Upload Error", nbe
							.getMessage());

				}

				public void onRequestStart(NBHandler handler) {
					Nimlog.d("QAlog", "upload req start");

				}

				public void onRequestTimedOut(NBHandler handler) {
					DialogActivityHelper.dismissDialog();
					showUploadCompletedDialog("QA Upload Error",
							"QA log upload time out");

				}

				public void uploadComplete(String qalogid, int qalength,
						QALogHandler qahandler) {
					// For id abc and 2048 bytes this gives "QA Log ID: abc" and, on the next line,
					// "Total Length: 2048bytes".
					StringBuffer infoBuf = new StringBuffer();
					infoBuf.append("QA Log ID: ").append(qalogid).append(
							"\nTotal Length: ").append(qalength).append(
							"bytes");
					Nimlog.d("QAlog", infoBuf.toString());
					DialogActivityHelper.dismissDialog();
					showUploadCompletedDialog("QA Upload Completed", infoBuf);

				}

				private void showUploadCompletedDialog(final CharSequence title,
						final CharSequence msg) {
					h.post(new Runnable() {

						public void run() {
							new AlertDialog.Builder(appContext).setTitle(title)
									.setMessage(msg).setPositiveButton("OK",
											getDoneOkClickListener()).create()
									.show();

						}

					});

				}

			};
		}
		return uploadListener;
	}

	/**
	 * The shared OK handler does nothing, so pressing OK only closes the dialog.
	 */
	private static DialogInterface.OnClickListener getDoneOkClickListener() {
		if (doneOklistener == null) {
			doneOklistener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}

			};
		}
		return doneOklistener;
	}
	
	public static void writeLog(String logString) {		
		// Messages reach the logger only while the QA log preference is enabled, checked on every
		// call.
		if(PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).isQALogEnabled()){
			QALogger.logMessage(logString);
		}
	}
}
