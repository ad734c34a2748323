/*
 * Builds a bar of up to five image buttons from an inflated layout. Slot i gets the icon
 * buts.get(i) and an optional focus toast toasts[i]. A click reports the slot index to whichever
 * ButtonBarEventListener is set at click time, so the listener may be registered after
 * construction.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;

import java.util.Hashtable;

public class ButtonBar extends LinearLayout

{

    /**
     * Static, so every ButtonBar shares it; each constructor sets its gravity to BOTTOM before
     * adding the inflated bar.
     */
    private static LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

    private ButtonBarEventListener listener;

    // Number of button slots in the bar
    private static int total = 5;

    /**
     * Slot i is bound to buttonIds[i], so the layout must contain the id of each slot that gets
     * configured.
     */
    private static int[] buttonIds = { R.id.btnGoto, R.id.btnMap, R.id.btnShare, R.id.btnSearchNearBy, R.id.btnAddToFavorite };

    public ButtonBar(final Context context, Hashtable<Integer, Integer> buts, String[] toasts, int layoutId)

    {
        super(context);
        LinearLayout bb;
        // A layoutId of 0 selects the default button_bar layout.
        if (layoutId == 0)
        {
            bb = (LinearLayout) View.inflate(context, R.layout.button_bar, null);
        }
        else
        {
            bb = (LinearLayout) View.inflate(context, layoutId, null);
        }
        if (buts != null)
        {
            final int size = buts.size();
            // Only slots below both total and buts.size() are set up, so 3 entries configure slots
            // 0 to 2. Extra entries are ignored, and unconfigured buttons keep their layout state.
            for (int i = 0; i < total; i++)
            {
                if (i < size)
                {
                    // Keys must run from 0 to size-1, because a missing key yields null and fails
                    // on unboxing.
                    int res = buts.get(i);
                    ImageButton b = (ImageButton) bb.findViewById(buttonIds[i]);
                    b.setImageResource(res);
                    // The tag carries the slot index that the click handler reports.
                    b.setTag(i);
                    b.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            if (listener != null)
                            {
                                int which = (Integer) b.getTag();
                                listener.OnButtonClick(which);
                            }
                        }
                    });
                    // toasts needs an entry for every configured slot; a null entry shows no toast
                    // on focus.
                    final String toast = toasts[i];
                    b.setOnFocusChangeListener(new View.OnFocusChangeListener()
                    {

                        public void onFocusChange(View v, boolean hasFocus)
                        {
                            if (toast != null && hasFocus)
                            {
                                Utilities.showToast(context, toast);
                            }

                        }

                    });
                }
            }
        }
        lp.gravity = Gravity.BOTTOM;
        addView(bb, lp);
    }

    public void setButtonBarEventListener(ButtonBarEventListener listener)
    {
        this.listener = listener;
    }

    public interface ButtonBarEventListener
    { // 定义一个接口用来传递事件
        void OnButtonClick(int index);
    }
}
