/*
 * Single-line text view that, when its text is wider than the view, scrolls the text back and
 * forth with a linear Scroller. Size and text changes call determinChange, which measures the text
 * and, on the first overflow, posts a start after 2 seconds. Each forward round runs through
 * startScroll and resumeScroll; computeScroll, called while drawing, starts the backward pass when
 * the forward one ends and posts the next round 800 ms after the backward one ends. Rounds stop
 * once roundTime exceeds a non-negative period, and when the text fits, any scroll is cancelled
 * and the text may be centred.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;

public class TextViewWithScroll extends TextView{
	
	/**
	 * True while the forward pass runs, so the next finished scroll turns back.
	 */
	boolean backForward= false;
	private Scroller mScroller;
	/**
	 * Scroll x saved by pauseScroll; resumeScroll continues from it.
	 */
	private int mXPaused = 0;
	private boolean mPaused = false;
	private int mRndDuration;
	private int period;  // number of scroll rounds before pausing; -1 means no limit
	/**
	 * Forward rounds started so far, compared with period.
	 */
	private int roundTime;
	private int overflow;
	/**
	 * True until a delayed start is posted for the current overflow; reset when the text fits
	 * again.
	 */
	private boolean first = true;
	private boolean centerIfNotFillHorizontal = false;
	private boolean isNeedScroll = true;
	private int scrollingLen;
			
	public TextViewWithScroll(Context context) {
		this(context, null);
	}
	
	public TextViewWithScroll(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}
	
	public TextViewWithScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Single line without ellipsis so the full text is laid out for scrolling.
		setSingleLine();
		setEllipsize(null);
		// Defaults are 1000 ms duration, period -1, overflow 0 and no centring; needToScroll later
		// replaces the duration with a measured one.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoTextView);
		mRndDuration = ta.getInt(1, 1000);
		period = ta.getInt(2, -1);
		overflow = ta.getInt(3, 0);
		centerIfNotFillHorizontal = ta.getBoolean(4, false);
		ta.recycle();
	}

	private Runnable forwardRunnable = new Runnable(){
		@Override
		public void run() {
			startScroll();
		}};
	
	private void startScroll(){
		mXPaused = 0;
		if (!mPaused){
			// mPaused is set only to pass resumeScroll's guard, which clears it again; if
			// pauseScroll already paused the view, this round does nothing.
			mPaused = true;	
			roundTime ++;
			resumeScroll();
		}
	}

	protected void onTextChanged (CharSequence text, int start, int before, int after){
		super.onTextChanged(text, start, before, after);
		int w = getWidth();
		// Width 0 means the view is not laid out yet; onSizeChanged measures once a size is known.
		if (w!=0){
		determinChange(w);

		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		determinChange(w);
	}

	private void determinChange(int w){
		if (needToScroll(w)) {
			if (first){
				setGravity(Gravity.CENTER_VERTICAL);
				setHorizontalFadingEdgeEnabled(true);
				setFadingEdgeLength(20);
				postDelayed(forwardRunnable, 2000);
				first = false;
			}
		} else {
			if (mScroller != null){
				mScroller.abortAnimation();
				mScroller.forceFinished(true);
			}
			setFadingEdgeLength(0);
			// Drops a pending start so fitting text never begins scrolling.
			removeCallbacks(forwardRunnable);
			setScroller(null);
			first = true;
			
			if(centerIfNotFillHorizontal){
				setGravity(Gravity.CENTER);	
			}

		}

	}
	
	private boolean needToScroll(int w) {
		TextPaint tp = getPaint();
        Rect rect = new Rect();  
        String strTxt = getText().toString();
        tp.getTextBounds(strTxt, 0, strTxt.length(), rect);// measure the text width
        // Example: text 300 px wide in a 200 px view gives scrollingLen 510 and a duration of 100
        // × 50 = 5000 ms.
        scrollingLen = (rect.width() + w+10);
        mRndDuration = Math.abs(rect.width()-w)*50;
        isNeedScroll = (rect.width() > w) ? true : false;
		return isNeedScroll;
	}

	public void resumeScroll() {
		if (! mPaused)
			return;
		setHorizontallyScrolling(true);
		if (mScroller == null) {
			mScroller = new Scroller(this.getContext(), new LinearInterpolator());
		}
		setScroller(mScroller);
        // With those numbers and no pause, distance is 310 and the scroll moves from 0 by 110,
        // ending 10 px plus overflow past where the text end meets the right edge; after a pause
        // it starts at mXPaused and ends at the same point.
        int distance = (scrollingLen - (getWidth()+mXPaused));
        mScroller.startScroll(mXPaused, 0, (distance-getWidth()+overflow), 0, mRndDuration);
		mPaused = false;
		backForward = true;
		justPost = false;
	}

	private void backWardScroll(){
    	mXPaused = 0;
    	int distance = (scrollingLen - (getWidth()+ mXPaused));
    	// Runs from the forward end point back to x 0 over the same duration.
    	mScroller.startScroll((distance-getWidth()+overflow), 0, -(distance)+getWidth()-overflow, 0, mRndDuration);
    	backForward = false;
    	justPost = false;
	}
	
	public void pauseScroll() {
		if (mScroller == null) {
			mPaused = true;
			return;
		}
		// Saves the current x and stops the animation; repeated calls change nothing.
		if (!mPaused) {
			mPaused = true;
			mXPaused = mScroller.getCurrX();
			setFadingEdgeLength(0);
			mScroller.abortAnimation();
		}
	}

	boolean justPost = false;
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller !=null){
			// Once more rounds than period have started, every frame pauses scrolling.
			if((roundTime > period) && (period != -1)){
				pauseScroll();	
			}else{
				if (!isNeedScroll){
					mScroller.abortAnimation();
					mScroller.setFinalX(0);
				}else{
					if (mScroller.isFinished() && !mPaused && backForward){
						backWardScroll();						
					}else if(mScroller.isFinished() && !mPaused && !backForward && !justPost){
						postDelayed(forwardRunnable, 800);
						justPost = true;
					}
				}
			}		
		}
	}
}
