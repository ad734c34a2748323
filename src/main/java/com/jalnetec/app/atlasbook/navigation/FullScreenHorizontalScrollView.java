/*
 * Pages horizontally through full-width child views held in one inner horizontal LinearLayout,
 * snapping each scroll to a page boundary. onMeasure sizes the inner layout to the view width
 * times the page count and each page to the view width, then jumps to mCurrentPage times that
 * width. Key presses, flings and touch releases choose a target page, store its offset in
 * mAimScrollX and start a smooth scroll through doScroll, which sets isScrolling. computeScroll
 * clears the flag once getScrollX reaches the target and reports the page to the ScrollListener.
 * While isScrolling is set, further paging requests are ignored and new touch-downs are swallowed.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class FullScreenHorizontalScrollView extends HorizontalScrollView
{

    /**
     * Move-type tags passed to doScroll: FIRST when moving to a later page, LAST when moving to an
     * earlier one, and NONE when snapping back to the same page. FIRST also serves as the lowest
     * page index in getPrevPage.
     */
    private static final int          FIRST          = 0;

    private static final int          LAST           = 2;

    private static final int          NONE           = -1;

    /**
     * Index of the page being shown or targeted. The paging helpers update it before the scroll
     * starts, so it holds the destination while the animation runs.
     */
    private int                       mCurrentPage   = 0;

    private LinearLayout              mRealParent;

    /**
     * Scroll offset in pixels of the target page, set as a page index times the view width.
     * computeScroll treats a scroll as finished only when getScrollX equals it exactly.
     */
    private int                       mAimScrollX;

    /**
     * View width from the last onSizeChanged, used as the page stride by the paging methods and
     * the touch snap.
     */
    private int                       width;

    private LinearLayout.LayoutParams mFullScreen;

    /**
     * Set by doScroll and cleared in computeScroll. While it is set, pageUp and pageDown do
     * nothing, and a touch release only re-issues the current target.
     */
    private boolean                   isScrolling    = false;

    /**
     * Set after onMeasure jumps to the target, so computeScroll keeps re-aiming smoothScrollTo
     * until the offset settles; it is then cleared.
     */
    private boolean                   isMeasureScroll = false;

    /**
     * When false, left and right D-pad keys are consumed without paging.
     */
    private boolean                   isKeyControlable = true;

    private ScrollListener            mListener;

    public FullScreenHorizontalScrollView(Context context)
    {
        super(context);
        init(context);
    }

    public FullScreenHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FullScreenHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setScollListener(ScrollListener list)
    {
        mListener = list;
    }

    public int getCurrentPage()
    {
        return mCurrentPage;
    }

    /**
     * Add a new page into this scrollview
     * 
     * @param pager
     *            the view should be added
     */
    public void addPage(View pager)
    {
        // Every page gets the shared match-parent params; onMeasure then forces its width to the
        // view width.
        mRealParent.addView(pager, mFullScreen);
    }

    public void removeFirstPage()
    {
        if (mRealParent.getChildCount() > 0)
        {
            mRealParent.removeViewAt(0);
            // Keeps mCurrentPage on the same page after the children shift left by one; at zero it
            // stays zero. The scroll offset is realigned from mCurrentPage on the next measure
            // pass.
            if (mCurrentPage > 0)
            {
                mCurrentPage--;
            }
        }
    }

    public View getFirstPage()
    {
        return (mRealParent.getChildCount() > 0 ? mRealParent.getChildAt(0) : null);

    }

    @Override
    public void removeAllViews()
    {
        // Clears only the pages and leaves mRealParent inside the scroll view, so addPage keeps
        // working; mCurrentPage is not reset.
        mRealParent.removeAllViews();
    }

    public View getPageByIndex(int index)
    {
        return (mRealParent.getChildCount() > index) ? mRealParent.getChildAt(index) : null;
    }

    public void setEnableKeyControl(boolean isEnable)
    {
        isKeyControlable = isEnable;
    }

    private void init(Context context)
    {
        mRealParent = new LinearLayout(context);
        mRealParent.setOrientation(LinearLayout.HORIZONTAL);
        mFullScreen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A HorizontalScrollView hosts a single direct child, so all pages go into this inner
        // layout.
        addView(mRealParent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setSmoothScrollingEnabled(true);
        mAimScrollX = getScrollX();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        width = w;
    }

    private int getPrevPage()
    {
        // Decrements mCurrentPage as a side effect and returns the new value, clamped at page 0.
        return (mCurrentPage == FIRST) ? FIRST : --mCurrentPage;
    }

    private int getNextPage()
    {
        // Increments mCurrentPage unless it is already at or past the last page. For example, with
        // 4 pages and mCurrentPage 3 it stays 3, so repeated forward requests re-target the same
        // page.
        final int last_page = getPageCount() - 1;
        return (mCurrentPage >= last_page) ? last_page : ++mCurrentPage;
    }

    private int getPageCount()
    {
        return mRealParent.getChildCount();
    }
    
    public void initPage(int page_num)
    {
        // Only sets the index; the matching scroll offset is applied on the next measure pass.
        mCurrentPage = page_num;
    }

    public void pageDown()
    {
        if (!isScrolling)
        {
            // Targets the previous page: with width 480 and mCurrentPage 2, the target becomes
            // 480.
            mAimScrollX = getPrevPage() * width;
            doScroll(LAST); // notify slide to prev page
        }
    }

    public void pageUp()
    {
        if (!isScrolling)
        {
            // Targets the next page, clamped to the last one.
            mAimScrollX = getNextPage() * width;
            doScroll(FIRST); // notify slide to next page.
        }
    }

    public void gotoPage(int num)
    {
        // Out-of-range numbers are ignored. Unlike doScroll, this jumps without animation and
        // leaves isScrolling unset. The listener still hears onPrepareScroll first, and
        // computeScroll reports completion once the offset matches.
        if (num >= 0 && num < getPageCount())
        {
            mCurrentPage = num;
            if (mListener != null)
                mListener.onPrepareScroll(num);
            mAimScrollX = mCurrentPage * width;
            scrollTo(mAimScrollX, 0);
        }
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            // With key control off, the event is still reported as handled, so the base class does
            // not scroll either.
            if(!isKeyControlable){
                return true;
            }
            
            pageDown();
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            if(!isKeyControlable){
                return true;
            }
            pageUp();
            return true;
        }
        return super.executeKeyEvent(event);
    }

    @Override
    public void fling(int velocityX)
    {
        // Replaces free flinging with a single page step: positive velocity goes to the next page,
        // and zero or negative velocity to the previous one.
        if (velocityX > 0)
        {
            pageUp();
        }
        else
        {
            pageDown();
        }
    }

    private void doScroll(int moveType)
    {
        // The listener sees the destination index before the animation begins, because the paging
        // helpers already updated mCurrentPage.
        if (mListener != null)
            mListener.onPrepareScroll(mCurrentPage);
        isScrolling = true;
        smoothScrollTo(mAimScrollX, 0);
        postInvalidate();
    }

    private boolean isFinishScroll()
    {
        // Uses exact equality: an offset that never lands on the target keeps isScrolling set.
        return (getScrollX() == mAimScrollX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            // During an animation, a release only re-issues the scroll to the existing target
            // instead of picking a new page.
            if (!isScrolling)
            {
                // Snaps to the nearest page. With width 480 and scroll 1250, currX / width gives
                // page 2 with remainder 290; that is at least 240, so the target becomes page 3 at
                // 1440. With scroll 1100 the remainder is 140, so it returns to 960.
                int currX = getScrollX();
                mCurrentPage = currX / width;
                int remain = currX % width;
                if (remain >= width / 2)
                {
                    mAimScrollX = getNextPage() * width;
                    doScroll(FIRST);
                }
                else
                {
                    mAimScrollX = mCurrentPage * width;
                    doScroll(NONE);
                }
            }
            else
                smoothScrollTo(mAimScrollX, 0);
            ret = true;
        }
        else if (ev.getAction() == MotionEvent.ACTION_DOWN && isScrolling)
        {
            // A touch-down during an animation is consumed so the base class cannot start a drag
            // that interrupts it.
            ret = true;
        }
        else
            ret = super.onTouchEvent(ev);
        return ret;
    }

    @Override
    public void computeScroll()
    {
        // Runs on each draw pass. While the offset sits at the target, it reports completion to
        // the listener every time it runs, not just once per scroll.
        if (isFinishScroll())
        {
            isScrolling = false;
            if (isMeasureScroll)
                isMeasureScroll = false;

            if (mListener != null)
                mListener.onCompleteScroll(mCurrentPage);
        }
        else
        {
            // Only the measure-triggered jump is re-aimed here; ordinary scrolls rely on the base
            // class animation.
            if (isMeasureScroll)
                smoothScrollTo(mAimScrollX, 0);
        }
        super.computeScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This local width shadows the field and comes straight from the measure spec, so paging
        // offsets are correct here even before onSizeChanged has run.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = mRealParent.getChildCount();
        // The inner layout gets exactly width times page count; for example, 3 pages at 480 make
        // it 1440 wide.
        mRealParent.measure(MeasureSpec.makeMeasureSpec(width * count, MeasureSpec.EXACTLY),
                heightMeasureSpec);
        for (int i = 0; i < count; i++)
        {
            View view = mRealParent.getChildAt(i);
            // Each page is measured with the scroll view's own width spec, making it one screen
            // wide.
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Realigns the offset to mCurrentPage after every measure, which also covers page removal
        // and size changes.
        mAimScrollX =  mCurrentPage * width;
        isMeasureScroll = true;
        scrollTo(mAimScrollX, 0);
    }

    public static abstract class PageAdapter
    {
        public abstract View getPage(int pos, View previous);

        public abstract int getCount();
    }

    /**
     * onPrepareScroll receives the target index before a move starts, from doScroll and gotoPage.
     * onCompleteScroll receives mCurrentPage whenever computeScroll finds the offset at the
     * target.
     */
    public interface ScrollListener
    {
        public void onPrepareScroll(int index);

        public void onCompleteScroll(int index);
    }

}
