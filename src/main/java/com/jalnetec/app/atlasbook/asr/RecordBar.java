/*
 * Push-to-talk recording control for one speech input field: holding the button or the call key
 * captures audio into memory, and releasing stops it. While capturing, a once-per-second timer
 * posted to the given Handler advances a progress bar whose maximum is the field's limit in
 * seconds, and stops capture when the limit is reached. A kept capture becomes
 * SpeechRecognitionData in amr format, or typed text can take its place; a listener hears start,
 * stop and error. A voice-call listener is registered for each capture so an incoming call ends
 * it.
 */
package com.jalnetec.app.atlasbook.asr;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnetec.ab.asr.SpeechRecognitionData;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.DeviceMonitorEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.pal.android.audio.MediaPlayerImpl;
import com.jalnetec.pal.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class RecordBar {
	
	/**
	 * idle before first use, recording during capture, record after a kept capture, record_fail
	 * after a rejected one; recognitionSuccess and recognitionFailure only act in record.
	 */
	enum Status { recording, record, idle, record_fail };//after record success,call recorded()
	/**
	 * Captures shorter than this many milliseconds are rejected in stopCaptrue.
	 */
	private static final long MIN_RECORD_TIME = 500;
	/**
	 * Per-field limits in seconds, picked by getMaxRecordTime; the chosen one is also the progress
	 * bar maximum.
	 */
	private final int RECORD_TIMEOUT_ZIP_CODE = 4;
	private final int RECORD_TIMEOUT_STATE = 4;
	private final int RECORD_TIMEOUT_CITY = 4;
	private final int RECORD_TIMEOUT_STREET = 6;
	private final int RECORD_TIMEOUT_PLACE = 7;
	private final int RECORD_TIMEOUT_AIRPORT = 5;
	private final int RECORD_TIMEOUT_ADDRESS = 12;
	
	private static final String TAG_LEFT_TEXT = "left_text";
	private static final String TAG_RIGHT_IMG = "right_img";
	private static final String TAG_LEFT_PROGRESS = "left_progress";
	private TextView mLeftTextView;
	private ImageButton mSayButton;
	private ProgressBar mProgress;
	private String mLeftText;
	private String mFieldName;
	private Timer mProgressTimer;
	private long startTime;
	private int mTimeout;
	private OnRecordListener pressListener;
	private Handler mHandler;
	protected SpeechRecognitionData mSpeechRecognitionData = null;
	private volatile Status mCurrentStatus = Status.idle;
	private ByteArrayOutputStream mBos;
	private MediaPlayer mRecorder = null;
	private InComingCallListener mInComingCallReceiver;
	private File temp;
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
	    	if(event.getKeyCode() == KeyEvent.KEYCODE_CALL){
	        	if(event.getAction()== KeyEvent.ACTION_DOWN){
	        		// A held key repeats ACTION_DOWN; the status check keeps a repeat from
	        		// restarting the ongoing capture.
	        		if(mCurrentStatus != Status.recording)
	        			startCapture();
	        		return true;
	        	} else if (event.getAction() == KeyEvent.ACTION_UP){
	        		stopCaptrue();
	        		return true;
	        	}
	    	}
	    	return false;
	    }  
	};
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean result = false;
	    	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Same guard as the key listener; returning true for down keeps the later up or
				// cancel events coming here.
				if (mCurrentStatus != Status.recording) {
					startCapture();
				}
				result = true;
				break;
			case MotionEvent.ACTION_UP:
			// Cancel is handled like release, so an interrupted gesture still ends the capture.
			case MotionEvent.ACTION_CANCEL:
				stopCaptrue();
				result = true;
				break;
			default:
				break;
			}
	        return result;
	    }
	};
	
	

    public RecordBar(View layoutView, String fieldStr, Handler handler) {
		mSayButton = (ImageButton)layoutView.findViewWithTag(TAG_RIGHT_IMG);
		mLeftTextView = (TextView)layoutView.findViewWithTag(TAG_LEFT_TEXT);
		mProgress = (ProgressBar)layoutView.findViewWithTag(TAG_LEFT_PROGRESS);
		// For a field with no known limit this is 0, so the first timer tick stops capture at
		// once.
		mTimeout = getMaxRecordTime(fieldStr);
		mProgress.setMax(mTimeout);
		mFieldName = fieldStr;
		//save the origin text
		mLeftText = new String(mLeftTextView.getText().toString());
		
		this.mSayButton.setOnTouchListener(mTouchListener);
		this.mSayButton.setOnKeyListener(mKeyListener);
		mHandler = handler;
	}
    
    public void setOnRecordListener(OnRecordListener listener) {
    	pressListener = listener;
    }
    
    
    private void startCapture() {
    	// Status is set first so further down events are ignored while this runs; any earlier data
    	// is dropped.
    	mCurrentStatus = Status.recording;
    	mSpeechRecognitionData = null;
    	
    	mInComingCallReceiver = new InComingCallListener();
    	UiEngine.getInstance().getDeviceMonitorEngine().setVoiceCallListner(mInComingCallReceiver);

    	if (mRecorder != null && mRecorder.isCapturing()) {
    		mRecorder.stopCapture();
    	}
		playBeep();
		// pressListener is called without a null check, so setOnRecordListener must be called
		// before the first press.
		pressListener.onStart(this);
		mRecorder = new MediaPlayerImpl(UiEngine.getInstance().getAppContenxt());
		mBos = new ByteArrayOutputStream();
		// Audio goes into the in-memory stream mBos; startTime is taken only once capture has
		// begun, for the minimum-length check.
		if (mRecorder.startCapture(mBos)) {
			startTime = System.currentTimeMillis();
			showProgress();
			startRecordTimer();
		} else {
			// On a failed start the view, data and call listener are undone and onError gets null
			// instead of a message.
			reset();
			UiEngine.getInstance().getDeviceMonitorEngine().removeVoiceCallListener(mInComingCallReceiver);
			pressListener.onError(null);
			mCurrentStatus = Status.record_fail;
		}
	}
    
    private void startRecordTimer() {
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			
			// Fires at once, then every second. For airport (limit 5), ticks at 0 to 4 s raise
			// progress to 5, and the tick at 5 s sees it equal the limit and stops capture.
			private int progress = 0;
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progress == mTimeout) {
							stopCaptrue();
						} else {
							progress++;
							mProgress.setProgress(progress);
						}
					}
				});
			}
		}, 0, 1000);
	}
    
    private void cancelRecordTimer() {
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}	    	
    }
    
    private void stopCaptrue() {
    	// Only acts while recording, so repeated up events or an up after a failed start do
    	// nothing.
    	if (Status.recording == mCurrentStatus) {
    		cancelRecordTimer();
			// If capture was already stopped, as by an incoming call, the length check is skipped
			// and the audio so far is kept.
			if (mRecorder.isCapturing()) {
				mRecorder.stopCapture();
				// A release after 300 ms is under the 500 ms minimum: the view is reset and the
				// listener gets the too-soon message.
				if (System.currentTimeMillis() - startTime < MIN_RECORD_TIME) {
					reset();
					UiEngine.getInstance().getDeviceMonitorEngine().removeVoiceCallListener(mInComingCallReceiver);
					pressListener.onError(UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_STARTED_TOO_SOON_PLEASE_TRY_AGAIN));
					mCurrentStatus = Status.record_fail;
					return;					
				}
			}
			recorded();
			// The whole buffer becomes the field's data, tagged amr, before onStop is called so
			// the listener can read it.
			mSpeechRecognitionData = new SpeechRecognitionData(mFieldName, mBos.toByteArray(), "amr");
			pressListener.onStop(this);
			if (mInComingCallReceiver != null) {
				UiEngine.getInstance().getDeviceMonitorEngine().removeVoiceCallListener(mInComingCallReceiver);
			}
			playBeep();
		}
    }
    
	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
		mLeftTextView.setText(UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_RECORDING) + UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_ELLIPSIS));
		mLeftTextView.setBackgroundDrawable(null);
	}
	
	public void recognitionFailure() {
		if (mCurrentStatus == Status.record) {
			mProgress.setVisibility(View.GONE);
			mProgress.setProgress(0);
			mLeftTextView.setText(mLeftText);
			mLeftTextView.setBackgroundResource(R.drawable.asr_record_fail);
		}
	}
	
	public void recorded() {
		mCurrentStatus = Status.record;
		// Fills the bar to its maximum to mark a finished capture and restores the original label.
		mProgress.setProgress(mTimeout);
		mLeftTextView.setText(mLeftText);
	}
	
	public String getFieldName(){		
		return mFieldName;
	}
	
	public void setFieldName(String fieldName){
		this.mFieldName = fieldName;
	}
			
	public void reset(){
		this.mProgress.setVisibility(View.GONE);
		this.mProgress.setProgress(0);
		this.mLeftTextView.setVisibility(View.VISIBLE);
		this.mLeftTextView.setText(mLeftText);
		this.mLeftTextView.setBackgroundResource(R.drawable.asr_recordview_left);
		// Also drops any captured or typed data, so getSpeechRecognitionData returns null
		// afterwards.
		mSpeechRecognitionData=null;
	}
		
	public void setRecognitionText(String name){
		this.mLeftTextView.setText(name);
		// An existing data object is kept but its type is switched to text, so typed text replaces
		// the audio label.
		if(this.mSpeechRecognitionData==null){
			this.mSpeechRecognitionData = new SpeechRecognitionData(this.mFieldName);
		}
		mSpeechRecognitionData.setText(name);
		mSpeechRecognitionData.setDataType("text");
	}
	
	public SpeechRecognitionData getSpeechRecognitionData(){
		return mSpeechRecognitionData;
	}
	
	public void setFocus(boolean focus){
		mSayButton.setFocusable(true);
		mSayButton.requestFocusFromTouch();
		mSayButton.requestFocus();
	}
	
	private int getMaxRecordTime(String fieldStr){
		// Any string not listed here, such as "foo", gives 0.
		return fieldStr.equals("local-search-poi") ? RECORD_TIMEOUT_PLACE : 
			(fieldStr.equals("airport") ? RECORD_TIMEOUT_AIRPORT :
				(fieldStr.equals("address-full") ? RECORD_TIMEOUT_ADDRESS : 
					(fieldStr.equals("address-state") ? RECORD_TIMEOUT_STATE: 
						(fieldStr.equals("address-city") ? RECORD_TIMEOUT_CITY : 
							(fieldStr.equals("address-street") ? RECORD_TIMEOUT_STREET : 
								(fieldStr.equals("address-postalcode") ? RECORD_TIMEOUT_ZIP_CODE : 0))))));
	}
	
	private void playBeep() {
		android.media.MediaPlayer mMediaPlayer;
		
		try {
			// A new player per beep, released when playback completes; a failure is only logged
			// and does not stop the capture flow.
			mMediaPlayer = android.media.MediaPlayer.create(UiEngine.getInstance().getAppContenxt(), R.raw.beep);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(android.media.MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.start();
		} catch (Exception e) {
			Nimlog.e("beep", "error: " + e.getMessage(), e);
		}
	}
	
	public void play() {
		try {
			// Only one temp file is kept: the previous one is deleted, the buffer is written to a
			// new one in the app's files directory, and only its name goes to the recorder.
			if (temp != null && temp.exists()) {
				temp.delete();
				temp = null;
			}
			temp = File.createTempFile("temp", ".amr",
					UiEngine.getInstance().getAppContenxt().getFilesDir());
			FileOutputStream out = new FileOutputStream(temp);
			try {
				mBos.writeTo(out);
				mBos.close();
			} finally {
				out.close();
			}
		    Nimlog.i(this, "path" + temp.getName());
			mRecorder.play(temp.getName(),
			4);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private class InComingCallListener implements DeviceMonitorEngine.VoiceCallListener {
		@Override
		public void onCallEnd() {
			Nimlog.e(this, "Call end.");
		}
		
		@Override
		public void onCallStart() {
			// Stops the timer and capture but leaves the status as recording, so the next release
			// runs stopCaptrue and keeps the audio without the length check.
			if (mRecorder.isCapturing()) {
				mProgressTimer.cancel();
				mRecorder.stopCapture();
			}
		}
	}

	public final void recognitionSuccess() {
		if (mCurrentStatus == Status.record) {
			mLeftTextView.setText(mLeftText);
		}
	}
	
	/**
	 * onStart before capture begins, onStop after the data is built, onError with a message or
	 * null.
	 */
	interface OnRecordListener {
		void onStart(RecordBar bar);
		void onStop(RecordBar bar);
		void onError(String message);
	}
}
