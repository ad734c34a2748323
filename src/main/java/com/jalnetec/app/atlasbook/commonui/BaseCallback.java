/*
 * Abstract base for request callbacks that turns engine status notifications into progress, error
 * and timeout dialogs and hands results to subclasses. Both onStatusChanged and onStatusChange
 * post their work to the handler, then dispatch on the status to onStart, changeProgressMessage,
 * onComplete, onError, onTimeOut, onFinishCancel or OnResult. showSingleDialog tracks the dialog
 * it last showed in mCurrentShowing and dismisses that one before showing the next. Subclasses do
 * the real showing and dismissing through showDemandDialog and dismissDemandDialog, and can build
 * the dialogs with the getters here. The progress dialog moves from not started, to started when
 * shown, to canceling after a first back press; a second back press forces it closed.
 */
package com.jalnetec.app.atlasbook.commonui;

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
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.ProgressReply;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

/**
 * Base class for command callback.
 * This class provide default UI behaviors for UiEngine.UiCallBack implementations.<br/>
 * The methods in this class is NOT safe to be called in non-UI thread.
 */
public abstract class BaseCallback implements UiEngine.UiCallBack {

    /**
     * IDs passed to showDemandDialog and dismissDemandDialog and kept in mCurrentShowing, where 0
     * stands for no dialog, so none of these may be 0.
     */
    public static final int PROGRESS_DIALOG_ID = 3927451;
    public static final int ERROR_DIALOG_ID = 3927453;
    public static final int TIMEOUT_DIALOG_ID = 3927452;

    /**
     * NOT_START until showSingleDialog shows the progress dialog, START while it shows, CANCELING
     * after a back press for which prepareCancel returned true.
     */
    private static final byte PROGRESS_STATE_NOT_START = -1;
    private static final byte PROGRESS_STATE_START = 0;
    private static final byte PROGRESS_STATE_CANCELING = 1;

    protected Context context;
    private Handler handler;
    protected String mProgressText;

    protected NBException mException;

    protected ProgressDialog mProgressDialog;
    private ErrorDialog mErrorDialog;
    private AlertDialog mTimeOutDialog;

    /**
     * Set only by showSingleDialog and never reset to 0, so after dismissProgressDialog it still
     * holds the progress ID until another dialog is shown.
     */
    private int mCurrentShowing = 0;

    /**
     * Used only as a prefix in log messages.
     */
    private String mName = "";

    private byte mProgressState = PROGRESS_STATE_NOT_START;

    public ProgressDialog getProgressDialog() {
        return getProgressDialog(context);
    }

    /**
     * The field is cleared first, so each call builds a new dialog and replaces mProgressDialog,
     * which prepareCancel, changeProgressMessage and isProcessingRequest then act on.
     */
    public ProgressDialog getProgressDialog(Context ctx) {
        mProgressDialog = null;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(ctx);

            mProgressDialog.setIndeterminate(true);
            // Not cancelable, so back does not close it; the key listener below turns back presses
            // into the two-step cancel instead.
            mProgressDialog.setCancelable(false);

            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is counted, so one press moves the state one step: START to
                    // CANCELING through prepareCancel, then CANCELING to forceCancel on the next
                    // press. Returning false leaves the key unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mProgressState == PROGRESS_STATE_START) {
                            if (prepareCancel()) {
                                mProgressState = PROGRESS_STATE_CANCELING;
                            }
                        } else if (mProgressState == PROGRESS_STATE_CANCELING) {
                            forceCancel();
                        }
                    }
                    return false;
                }
            });

        }

        Nimlog.i(this, "progress text : " + mProgressText);

        // Shows whatever text onStart, changeProgressMessage or prepareCancel stored last.
        mProgressDialog.setMessage(mProgressText);

        return mProgressDialog;
    }

    /**
     * A new ErrorDialog is built on each call; its message comes from mException, so
     * showErrorDialog has to store the exception before this is called.
     */
    public ErrorDialog getErrorDialog() {
        mErrorDialog = null;

        if (mErrorDialog == null) {
            mErrorDialog = new ErrorDialog(context, null, R.string.IDS_ERROR_DOWNLOADING_RESULTS);
        }

        mErrorDialog.setMessage(getExceptionMsg());
        return mErrorDialog;
    }

    public String getExceptionMsg() {
        return ErrorController.getNBExceptionErrStringId(mException);
    }

    /**
     * Built once and reused, but its message is worked out again on each call; a
     * service-unavailable text replaces the timeout text when Utilities.isCalling() returns true.
     * The OK listener is empty, so the button only closes the dialog.
     */
    public Dialog getTimeOutDialog() {
        String msg = ErrorController.getNBExceptionErrStringId(new NBException(2002));

        if (Utilities.isCalling()) {
            msg = context.getString(R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A);
        }

        if (mTimeOutDialog == null) {
            mTimeOutDialog = new AlertDialog.Builder(context).setPositiveButton(context.getString(R.string.IDS_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
        }

        mTimeOutDialog.setMessage(msg);
        return mTimeOutDialog;
    }

    /**
     * Always returns true, so the first back press always moves the state to CANCELING. The
     * canceling text and cancelRequest happen only when the current progress dialog exists and is
     * showing.
     */
    protected boolean prepareCancel() {
        boolean ret = true;

        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressText = context.getString(R.string.IDS_CANCELING_REQUEST) + context.getString(R.string.IDS_ELLIPSIS);
                mProgressDialog.setMessage(mProgressText);

                Nimlog.i("BC", "Cancel Request!");
                cancelRequest();
            }
        }

        return ret;
    }

    /**
     * Does nothing, and leaves mProgressText as it is, when no progress dialog has been built yet.
     */
    protected void changeProgressMessage(int processing, int percentage) {
        if (mProgressDialog != null) {
            mProgressText = getProgressMessage(processing, percentage);
            mProgressDialog.setMessage(mProgressText);
        }
    }

    /**
     * Resets the state only if progress was the last single dialog; if an error or timeout dialog
     * replaced it, showSingleDialog has already reset it.
     */
    protected void dismissProgressDialog() {
        dismissDemandDialog(PROGRESS_DIALOG_ID);

        if (mCurrentShowing == PROGRESS_DIALOG_ID) {
            mProgressState = PROGRESS_STATE_NOT_START;
        }
    }

    public BaseCallback(Context context, Handler handler, String name) {
        this(context, handler);
        mName = name;
    }

    public BaseCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * info is the value taken from the status params or reply, or -1 when there is none; the
     * default ignores it.
     */
    protected void onComplete(int info) {
        dismissProgressDialog();
    }

    /**
     * The text is stored before showing, so getProgressDialog picks it up for a new dialog and an
     * existing dialog is updated directly.
     */
    protected void onStart(int info) {
        mProgressText = getProgressMessage(info, 0);

        if (mProgressDialog != null) {
            mProgressDialog.setMessage(mProgressText);
        }

        showSingleDialog(PROGRESS_DIALOG_ID);
    }

    /**
     * processing is not used. Example: percentage 0 or -1 gives the downloading text plus
     * ellipsis; 45 gives the same followed by "45%".
     */
    protected String getProgressMessage(int processing, int percentage) {
        String msg;
        if (percentage <= 0) {
            msg = context.getString(R.string.IDS_DOWNLOADING_RESULTS ) + context.getString(R.string.IDS_ELLIPSIS);
        } else {
            msg = context.getString(R.string.IDS_DOWNLOADING_RESULTS ) + context.getString(R.string.IDS_ELLIPSIS) + percentage + "%";
        }

        return msg;
    }

    protected void onError(NBException exception) {
        showErrorDialog(exception);
    }

    /**
     * A null exception is ignored and shows nothing.
     */
    public void showErrorDialog(NBException e) {
        if (e != null) {
            Nimlog.i("BC", "show Error" + e.getErrorCode());
            mException = e;
            showSingleDialog(ERROR_DIALOG_ID);
        }
    }

    protected void onFinishCancel() {
        Utilities.showToast(context, context.getString(R.string.IDS_REQUEST_CANCELED));
    }

    protected void onTimeOut(int info) {
        Nimlog.i(this, mName + " time out , + processing" + info);
        showSingleDialog(TIMEOUT_DIALOG_ID);
    }

    /**
     * This method has been replaced by same method have ISdkReply parameter
     * Do not use this method anymore.
     */
    @Override
    @Deprecated
    public void onStatusChanged(final int id, final int status, final Object[] params){
    	// All handling runs through the handler, and any exception thrown inside is caught and
    	// logged, so a malformed params array stops only this one notification.
    	handler.post(new Runnable(){
    		public void run() {

    			 try {
               	 	switch (status) {
					case STATUS_CANCELED:
						Nimlog.i(this, mName + " cancle");
						dismissProgressDialog();
						onFinishCancel();
						break;

					case STATUS_COMPLETE: {
							Nimlog.i(this, mName + " complete");
							int info = -1;
							// info is params[0] only when it is a non-null Integer, otherwise -1;
							// the same rule holds for start and timeout.
							if (params != null
									&& params[0] != null
									&& params[0] instanceof Integer) {
								info = (Integer) params[0];
							}
							onComplete(info);
							break;
						}
					case STATUS_IN_PROGRESS:
						// params[0] is the percentage and params[1], when it is an Integer, the
						// processing code; otherwise processing is -1.
						if (params != null) {
							Nimlog.i(this, mName + " progress "
									+ (Integer) params[0]);

							if (params.length > 1) {
								if (params[1] != null
										&& params[1] instanceof Integer) {
									changeProgressMessage((Integer) params[1],
											(Integer) params[0]);
								} else {
									changeProgressMessage(-1,
											(Integer) params[0]);
								}
							} else {
								changeProgressMessage(-1, (Integer) params[0]);
							}
						}
						break;

					case STATUS_ERROR:
						Nimlog.i(this, mName + " error");

						// The error reply is expected at params[1].
						mException = ((NimExceptionReply)params[1]).getException();
						onError(mException);
						break;

					case STATUS_START: {
							Nimlog.i(this, mName + " start");
							int info = -1;
							if (params != null
									&& params[0] != null
									&& params[0] instanceof Integer) {
								info = (Integer) params[0];
							}
							onStart(info);
							break;
						}

					case STATUS_TIME_OUT: {
							int info = -1;
							if (params != null
									&& params[0] != null
									&& params[0] instanceof Integer) {
								info = (Integer) params[0];
							}
                               onTimeOut(info);
							break;
						}

					case STATUS_GET_RESULT:
						Nimlog.i(this, mName + " result");
						// The result reply is expected at params[1], and the id from the caller is
						// passed on.
						ISdkReply reply = (ISdkReply) params[1];
						OnResult(id, reply);
						break;
                    default:
                    	Nimlog.e(this, "Undefined switch case.");
                        break;
					}
				} catch (Exception e) {
					Nimlog.d(this, "Error occur when handle call back. " + e.toString());
					e.printStackTrace();
				}
    		}
    	});
    }
    /**
     * Takes the status as a number from 0 to 6 for cancel, complete, progress, error, start,
     * timeout and result. The reply type is checked before each cast, so a reply of another type
     * gives info -1 or skips the progress or error step. The result is passed on with id 0.
     */
    public void onStatusChange(int status, ISdkReply reply){
    	{
    		handler.post(new Runnable(){
	    		public void run() {
	    			 try {
	               	 	switch (status) {
						case 0:
							Nimlog.i(this, mName + " cancle");
							dismissProgressDialog();
							onFinishCancel();
							break;

						case 1: {
								Nimlog.i(this, mName + " complete");
								int info = -1;
								if (reply != null
										&& reply instanceof ProgressReply) {
									info = ((ProgressReply)reply).getInfo();
								}
								onComplete(info);
								break;
							}
						case 2:
							if (reply != null && reply instanceof ProgressReply) {
								ProgressReply r = (ProgressReply)reply;
								Nimlog.i(this, mName + " progress " + r.getProgress());

								changeProgressMessage(r.getInfo(), r.getProgress());
							}
							break;

						case 3:
							Nimlog.i(this, mName + " error");
							if(reply != null && reply instanceof NimExceptionReply){
								mException = ((NimExceptionReply)reply).getException();
								onError(mException);
							}
							break;

						case 4: {
								Nimlog.i(this, mName + " start");
								int info = -1;
								if (reply != null && reply instanceof ProgressReply) {
									info = ((ProgressReply)reply).getInfo();
								}
								onStart(info);
								break;
							}

						case 5: {
								Nimlog.i(this, mName + " time out");
								int info = -1;
								if (reply != null && reply instanceof ProgressReply) {
									info = ((ProgressReply)reply).getInfo();
								}
	                            onTimeOut(info);
								break;
							}

						case 6:
							Nimlog.i(this, mName + " result");
							OnResult(0, reply);
							break;
	                    default:
	                    	Nimlog.e(this, "Undefined switch case.");
	                        break;
						}
					} catch (Exception e) {
						Nimlog.d(this, "Error occur when handle call back. " + e.toString());
						e.printStackTrace();
					}
	    		}
	    	});

    	}
    }
    protected abstract void OnResult(int id, ISdkReply reply);

    /**
     * Example: with progress showing, showing the error dialog dismisses progress, resets the
     * state to NOT_START, stores the error ID and shows it. START is set only after
     * showDemandDialog returns.
     */
    protected void showSingleDialog(int which) {
        if (mCurrentShowing != 0) {
            dismissDemandDialog(mCurrentShowing);

            if (mCurrentShowing == PROGRESS_DIALOG_ID) {
                mProgressState = PROGRESS_STATE_NOT_START;
            }
        }

        mCurrentShowing = which;

        showDemandDialog(which);

        if (mCurrentShowing == PROGRESS_DIALOG_ID) {
            mProgressState = PROGRESS_STATE_START;
        }
    }

    /**
     * True only while the dialog last built by getProgressDialog is showing.
     */
    public boolean isProcessingRequest() {
        if (mProgressDialog == null) {
            return false;
        } else {
            return mProgressDialog.isShowing();
        }
    }

    /**
     * Only dismisses the dialog; it neither calls cancelRequest again nor calls onFinishCancel.
     */
    protected void forceCancel() {
        dismissProgressDialog();
    }

    /**
     * Called by prepareCancel on the first back press while the progress dialog is showing.
     */
    protected abstract void cancelRequest();

    /**
     * Must show the dialog for the given ID; the getters above can build it.
     */
    protected abstract void showDemandDialog(int which);

    protected abstract void dismissDemandDialog(int which);

}
