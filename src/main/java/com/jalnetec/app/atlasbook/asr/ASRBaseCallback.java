/*
 * Base for speech-request callbacks that turns status reports from the UI engine into dialog and
 * toast changes. onStatusChanged posts each report to the supplied Handler, then routes it by
 * status to onStart, changeProgressMessage, onComplete, onCancel, resultError, onTimeout or the
 * subclass's onResult. Subclasses own the on-screen dialogs through the abstract id and
 * show/dismiss hooks, while the get...Dialog methods build the dialog objects from the stored
 * texts. mCurrentShowing records the one dialog id on screen, so showing a new one first dismisses
 * the old one.
 */
package com.jalnetec.app.atlasbook.asr;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

public abstract class ASRBaseCallback implements UiEngine.UiCallBack{
	
	protected Context mContx;
	
	protected AlertDialog mTimeOutDialog;
	
	protected ProgressDialog mProgressDialog;
	protected ErrorDialog mErrorDialog;
	protected String mProgressText;
	protected String mErrorText;
	
	/**
	 * Id of the dialog last shown through showSingleDialog; 0 means none, so a subclass dialog id
	 * of 0 would never be dismissed by showSingleDialog.
	 */
	protected int mCurrentShowing = 0;
	
	private Handler mHandler;
	
	protected ASRBaseCallback(Context context, Handler handler){
		mContx = context;
		mHandler = handler;
	}
	
	public ProgressDialog getProgressDialog() {
		// Always build a fresh dialog
		mProgressDialog = null;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContx);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			// A back press on key down asks to cancel. Returning false lets the event go on, and
			// because the dialog is not cancelable the back key alone does not close it.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
						prepareCancel();
					}
					return false;
				}
			});
		}

		Nimlog.i(this, "progress text : " + mProgressText);
		mProgressDialog.setMessage(mProgressText);
		return mProgressDialog;
	}
	
	public ErrorDialog getErrorDialog() {
		// Always build a fresh dialog
		mErrorDialog = null;
		if (mErrorDialog == null) {
			mErrorDialog = new ErrorDialog(mContx, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onClickDialogButton(dialog, which);
				}
			}, mErrorText);
		}
		mErrorDialog.setMessage(mErrorText);
		return mErrorDialog;
	}
	
	public Dialog getTimeOutDialog() {
		String msg;
		// The default message comes from the error controller for a fixed exception code; during a
		// phone call it is replaced by the unavailable-during-call text.
		msg = ErrorController.getNBExceptionErrStringId(new NBException(2002));
		if (Utilities.isCalling()) {
			msg = mContx.getString(R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A);
		}
		// Unlike the progress and error dialogs, this one is built once and reused, with only its
		// message refreshed on each call; the OK button does nothing beyond the default dismiss.
		if (mTimeOutDialog == null) {
			mTimeOutDialog = new AlertDialog.Builder(mContx).setPositiveButton(
					mContx.getString(R.string.IDS_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}
		mTimeOutDialog.setMessage(msg);
		return mTimeOutDialog;
	}

	protected void prepareCancel() {
		// Only acts while the progress dialog is on screen, so a back press after it closes sends
		// no cancel; the text is also kept in mProgressText so a rebuilt dialog shows it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressText = mContx.getString(R.string.IDS_CANCELING_REQUEST)
					+ mContx.getString(R.string.IDS_ELLIPSIS);
			mProgressDialog.setMessage(mProgressText);
			cancelRequest();
		}
	}
	
	protected void changeProgressMessage(int percentage) {
		if (mProgressDialog != null) {
			mProgressText = getProgressMessage(percentage);
			mProgressDialog.setMessage(mProgressText);
		}
	}
	
	protected String getProgressMessage(int percentage) {
		String msg;
		// Zero or negative percentages give the plain downloading text; for example 40 appends
		// "40%" after the ellipsis.
		if (percentage <= 0) {
			msg = mContx.getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ mContx.getString(R.string.IDS_ELLIPSIS);
		} else {
			msg = mContx.getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ mContx.getString(R.string.IDS_ELLIPSIS) + percentage + "%";
		}
		return msg;
	}
	
	protected void dismissProgressDialog(){
		dismissDemandDialog(getProgressDialogId());
	}
	
	protected void onComplete(){
		dismissProgressDialog();
	}
	
	protected void onStart(){
		// Resets the text to the no-percentage form, so a dialog built later from mProgressText
		// starts without an old percentage.
		mProgressText = getProgressMessage(0);
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(mProgressText);
		}
		showSingleDialog(getProgressDialogId());
	}
	
	@Override
	public void onStatusChanged(int cmd, int status, Object[] result) {
		try{
			// All handling runs on the Handler's thread; the catch covers only the posting, since
			// the Runnable runs later outside it.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					switch (status) {
					case STATUS_CANCELED:
						Nimlog.i(this, "cancle ");
						onCancel();
						// Cancel, complete, error and timeout end the request, and each then asks
						// the UI engine to show a pending message; start, progress and result do
						// not.
						UiEngine.getInstance(mContx).handleUiCmd(Constant.SMSCmd.SHOW_PEDING_PLACEMESSAGE, null, null);
						break;
						
					case STATUS_COMPLETE:
						Nimlog.i(this, "complete");
						onComplete();
						UiEngine.getInstance(mContx).handleUiCmd(Constant.SMSCmd.SHOW_PEDING_PLACEMESSAGE, null, null);
						break;

					case STATUS_IN_PROGRESS:
						// For progress reports result[0] must be an Integer percentage.
						Nimlog.i(this, "progress " + (Integer)result[0]);
						changeProgressMessage((Integer)result[0]);
						break;

					case STATUS_ERROR:
						Nimlog.i(this, "error");
						resultError(cmd, result);
						UiEngine.getInstance(mContx).handleUiCmd(Constant.SMSCmd.SHOW_PEDING_PLACEMESSAGE, null, null);
						break;

					case STATUS_START:
						Nimlog.i(this, "start");
						onStart();
						break;

					case STATUS_TIME_OUT:
						Nimlog.i(this, "time out");
						onTimeout();
						UiEngine.getInstance(mContx).handleUiCmd(Constant.SMSCmd.SHOW_PEDING_PLACEMESSAGE, null, null);
						break;
						
					case STATUS_GET_RESULT:
						Nimlog.i(this, "result");
						onResult(cmd, result);
						break;
						
					default:
						Nimlog.e(this, "Undefined switch case.");
						break;
					}
				}
				
			});
		}catch(Exception e){
			Nimlog.e(this, e.toString());
		}
	}
	
	protected void showSingleDialog(int which) {
		// Dismisses the recorded dialog first, so at most one demanded dialog shows at a time.
		if (mCurrentShowing != 0) {
			dismissDemandDialog(mCurrentShowing);
		}
		mCurrentShowing = which;
		showDemandDialog(which);
	}
	
	protected abstract void cancelRequest();
	protected abstract int getProgressDialogId();
	protected abstract int getTimeoutDialogId();
	protected abstract int getErrorDialogId();
	protected abstract void showDemandDialog(int id);
	protected abstract void dismissDemandDialog(int id);
	protected abstract void onResult(int cmd, Object[] result);


	public boolean isProcessingRequest() {
		// A request counts as in progress only while the progress dialog is visible.
		return mProgressDialog == null ? false : mProgressDialog.isShowing();
	}
	protected void onCancel() {
		dismissProgressDialog();
		Utilities.showToast(mContx, mContx.getString(R.string.IDS_REQUEST_CANCELED));
	}
	
	protected void resultError(int cmd, Object[] result) {
		// result[0] is either a numeric error code, mapped to text by the error controller, or the
		// message itself as a String.
		if (result[0] instanceof Integer) {
			mErrorText = ErrorController.getNBExceptionErrStringId(new NBException(((Integer) result[0]).intValue()));
		} else {
			mErrorText = (String)result[0];
		}
		// With no text, no error dialog is shown and the current dialog is just dismissed.
		if (mErrorText == null) {
			dismissDemandDialog(mCurrentShowing);
		} else {
			showSingleDialog(getErrorDialogId());
		}
	}
	
	protected void onTimeout() {
		showSingleDialog(getTimeoutDialogId());
	}
	
	protected void onClickDialogButton(DialogInterface dialog, int which){
		
	}
}
