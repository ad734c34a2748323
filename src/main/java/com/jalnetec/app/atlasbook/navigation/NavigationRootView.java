/*
 * Root frame for the navigation screen that feeds every touch to a GestureDetector while
 * interception is allowed, then lets children handle it normally. The listener only logs down and
 * tap events; onDown returns true so the detector keeps tracking each gesture.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jalnetec.app.util.log.Nimlog;

public class NavigationRootView extends FrameLayout {
    private Context context;

    public NavigationRootView(Context context) {
        super(context);
        this.context = context;
        this.activity = ((NavigationMainActivity) context);
        gestureDetector = new GestureDetector(context, listener);
    }

    private NavigationMainActivity activity;
    GestureDetector gestureDetector;

    GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

        public boolean onDown(MotionEvent e) {
            Nimlog.i("ACTION", "Down");
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            Nimlog.i("ACTION", "SingleTapUp");
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            Nimlog.i("ACTION", "SingleTapConfirmed ");
            return false;
        }
    };
    private boolean mAllowIntercept = true;

    void setAllowIntercept(boolean allowIntercept) {
        mAllowIntercept = allowIntercept;
    }

    /**
     * Always reports the event as handled, whatever the children return; setAllowIntercept(false)
     * only stops the gesture detector from seeing events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (mAllowIntercept) {
            gestureDetector.onTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

}
