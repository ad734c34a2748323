package com.jalnetec.app.atlasbook.mainmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * The carousel's page flipper: touches go to the gesture detector that the carousel sets, so a fling
 * turns the page.
 */
public class CustomViewFlipper extends ViewFlipper {

	private GestureDetector gestureDetector;

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
