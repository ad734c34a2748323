/*
 * ScrollView that lets a mostly horizontal move go unconsumed but scrolls as usual for other
 * moves. It keeps the last touch point between events and compares each move with it.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import android.view.ScaleGestureDetector;

/**
 * Custom ScrollView
 */

public class CustomScrollView extends ScrollView {

    private float mLastX;
    private float mLastY;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;

        // The detector is fed each event, but its result is not used.
        try {
            // A new detector with a no-op listener is made for each event.
            ScaleGestureDetector scaleGestureDetector
                = new ScaleGestureDetector (this.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener());
            scaleGestureDetector.onTouchEvent(ev);

            float x = ev.getX();
            float y = ev.getY();

            // Mostly horizontal moves are not consumed so they can reach other handlers
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mLastX != (float) 0.0 && mLastY != (float) 0.0) {
                float absX = Math.abs(x - mLastX);
                float absY = Math.abs(y - mLastY);

                if (absX > absY) {
                    ret = false;
                } else {
                    ret = super.onTouchEvent(ev);
                }
            } else {
                ret = super.onTouchEvent(ev);
            }
            mLastX = x;
            mLastY = y;
        } catch (ArrayIndexOutOfBoundsException e) {
            ret = true;
        }

        return ret;
    }
}
