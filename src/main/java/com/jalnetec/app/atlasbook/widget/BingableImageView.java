/*
 * An ImageView that makes itself visible at the end of each of its three constructors. It does
 * this through the overridable setVisibility() helper, so a subclass override runs during
 * construction, before that subclass's own fields are initialized.
 */
package com.jalnetec.app.atlasbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that can be binged.
 */

public class BingableImageView extends ImageView
{

    /**
     * make the view visible.
     */
    protected void setVisibility()
    {
        setVisibility(View.VISIBLE);
    }

    public BingableImageView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        // Runs after super, so a visibility value the superclass read from the XML attributes is
        // replaced by VISIBLE.
        setVisibility();
    }

    public BingableImageView(Context context, AttributeSet attr)
    {
        super(context, attr);
        setVisibility();
    }

    public BingableImageView(Context context)
    {
        super(context);
        setVisibility();
    }

}
