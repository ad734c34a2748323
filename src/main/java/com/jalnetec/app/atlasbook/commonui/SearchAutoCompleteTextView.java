/*
 * A search text field whose hint is set only once its width is known. Unless ellipsizing is
 * configured, the hint is shortened with a trailing "..." so it fits beside a search icon.
 * Measuring clears the hint first, so the hint never affects the measured size. Each layout pass
 * then reloads the hint from its string resource and sets it again.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.jalnetec.app.atlasbook.R;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {
    private final int VIEW_MARGEN = 10;         
    
    /**
     * String resource id for the hint. The attribute-based constructors leave it at 0 until
     * setHintRes is called, and 0 means no hint is set at layout.
     */
    private int hintRes;

    public SearchAutoCompleteTextView(Context context, int hintRes) {
        super(context);
        this.hintRes = hintRes;
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setHint("");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        setHintText();
        super.onLayout(changed, left, top, right, bottom);
    }

    private void setHintText() {
        if(hintRes != 0) {
            String hint = (String)getContext().getResources().getText(hintRes);
            if(getEllipsize() == null) {
                super.setHint(truncateTxt(hint));
            } else {
                super.setHint(hint);
            }
        }
    }

    /**
     * The space for the hint is the view width minus both paddings, the 10-pixel margin and the
     * icon width; a width of 400 with paddings of 20 and a 50-pixel icon leaves 300. A hint that
     * fits is returned whole, and so is any hint when the space is zero or less, as before the
     * first layout. Otherwise characters are appended while the prefix plus "..." measures under
     * that space.
     */
    private CharSequence truncateTxt(String hint) {
        TextPaint tp = this.getPaint();
        
        // The bitmap is decoded only to read its width and is recycled at once.
        Bitmap bing = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bing_find);
        int bingWidth = bing.getWidth();
        bing.recycle();
        
        int viewWith = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - VIEW_MARGEN - bingWidth;    
        
        int hintWith = (int)tp.measureText(hint);
        
        if(hintWith <= viewWith || viewWith <= 0) {
            return hint;
        } else {
            StringBuffer hintBuf = new StringBuffer();
            String dots = "...";
            for(int i = 0; i < hint.length() && tp.measureText(hintBuf.toString() + dots) < viewWith; i++) {
                hintBuf.append(hint.charAt(i));
            }
            hintBuf.append(dots);
            return hintBuf.toString();
        }
    }

    public void setHintRes(int hintRes) {
        this.hintRes = hintRes;
    }

}
