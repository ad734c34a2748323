/*
 * A ListView that limits how far one scroll step may move to a fraction of the view's current
 * height, instead of the framework default.
 */
package com.jalnetec.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Extension of ListView
 * Override getMaxScrollAmount so It can avoid over-scroll
 */
public class ExtListView extends ListView
{
    /**
     * Static and changeable through the setter, so a new value applies to every ExtListView in the
     * process the next time it is asked for its limit.
     */
    private static float MAX_SCROLL_FACTOR = 0.4f;

    public ExtListView(Context context)
    {
        super(context);
    }

    public ExtListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public int getMaxScrollAmount()
    {
        // Example: a view 500 pixels tall with the factor 0.4 gives (int)(0.4 * 500) = 200; the
        // cast truncates toward zero.
        return (int) (ExtListView.MAX_SCROLL_FACTOR * (this.getBottom() - this
                .getTop()));
    }

    // //////////////////////////////////////////////////
    // some setter/getter
    // //////////////////////////////////////////////////
    public static float getMAX_SCROLL_FACTOR()
    {
        return MAX_SCROLL_FACTOR;
    }

    public static void setMAX_SCROLL_FACTOR(float max_scroll_factor)
    {
        MAX_SCROLL_FACTOR = max_scroll_factor;
    }

}
