/*
 * Presents a category tree as three sliding pages of a ViewFlipper: page 0 lists first-level
 * categories, page 1 the children of the clicked first-level one, and page 2 the children of the
 * clicked second-level one. Clicking a row that has subcategories fills the next page's
 * position-keyed Hashtable, gives it a new adapter and slides forward. Clicking a leaf clears the
 * previous check mark, records the category as the selection and notifies the listener. D-pad
 * right on a row with children acts as a click, and D-pad left steps back a page.
 * chooseOneCategoryAsDefault replays these clicks down a category's parent chain.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.ExtListView;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Implement CategoryBoard view. It shows local business category tree.
 * 
 */
public class CategoryBoard extends ViewFlipper
{
    // Group mark
    private static final int GROUP_1 = 0;
    /**
     * The group values tell which list holds the current check mark, matching page indexes 0 to 2.
     */
    private static final int GROUP_2 = 1;
    private static final int GROUP_3 = 2;

    // Listener
    private OnCategorySelectedListener mListener;

    // Animations
    private Animation slideInLeft, slideOutRight;
    /**
     * The Left pair is used when moving deeper into the tree, the Right pair when stepping back.
     */
    private Animation slideInRight, slideOutLeft;

    // Listviews
    private ListView mLeftList, mRightList, mSubRightList;

    // Adapters
    private CateBoardAdapter mLeftAdapter, mRightAdapter;

    // Category - the first expended category
    private Category mPrev1stLvExpended;

    /**
     * The last second-level category expanded into page 2; clicking it again reuses the sub list
     * instead of rebuilding it.
     */
    private Category mPrev2ndLvExpended;

    // Data holders
    private Hashtable<Integer, Category> m1stLvCates = new Hashtable<Integer, Category>();

    /**
     * Each level's table maps list position 0..n-1 to a category. The adapters read these same
     * table objects, so clearing and refilling one changes what its list shows.
     */
    private Hashtable<Integer, Category> m2ndLvCates;

    private Hashtable<Integer, Category> m3rdLvCates;
    private CateBoardAdapter mSubRightAdapter;

    // Current selected category code
    private String categoryCode;
    /**
     * Records which group's list holds the current check mark, so the next highlight clears only
     * that list.
     */
    private int groupCache;
    /**
     * The selected category; reset sets it to the first first-level category, and highlightView
     * replaces it.
     */
    private Category mCategory;
    private Context context;


    /**
     * Initialize Category Board view with context
     * 
     * @param context
     */
    public CategoryBoard(final Context context)
    {
        super(context);
        this.context = context;
        mLeftList = new ExtListView(context);
        mRightList = new ExtListView(context);
        mSubRightList = new ExtListView(context);

        mLeftList.setCacheColorHint(android.R.color.transparent);
        mRightList.setCacheColorHint(android.R.color.transparent);
        mSubRightList.setCacheColorHint(android.R.color.transparent);

        mLeftList.setVerticalScrollBarEnabled(false);
        mRightList.setVerticalScrollBarEnabled(false);
        mSubRightList.setVerticalScrollBarEnabled(false);

        // Insertion order fixes the page indexes that setDisplayedChild relies on: left list 0,
        // right list 1, sub list 2.
        addView(mLeftList, p);
        addView(mRightList, p);
        addView(mSubRightList, p);

        slideInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        slideInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);

        // Copies the resource engine's first-level table into the board's own table. reset reads
        // key 0 from it, so the table must contain position 0.
        m1stLvCates.putAll(UiEngine.getInstance(context).getResourceEngine().get1stLvCategoryTable());

        m2ndLvCates = new Hashtable<Integer, Category>();
        m3rdLvCates = new Hashtable<Integer, Category>();

        if (m1stLvCates == null)
        {
            throw new RuntimeException("Resource engine not inited , use Category Board view after it started!");
        }
        // Shows page 0, selects the first first-level category and sets the left adapter before
        // any listener can fire.
        reset();

        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position is the table key, since the tables are filled by position.
                Category c = m1stLvCates.get(position);
                handleLeftListClick(view, c, position);
            }
        });

        mLeftList.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // On key-down of D-pad right, a selected row with subcategories is clicked to
                // expand it. Returning false lets the list still handle the key.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    int position = mLeftList.getSelectedItemPosition();
                    if (position >= 0)
                    {
                        // Auto jump to subcategory
                        Category cat = m1stLvCates.get(position);
                        if (cat.getSubcategoryCount() > 0)
                        {
                            mLeftList.performItemClick(v, position, 0);
                        }
                    }

                }
                return false;
            }
        });

        mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Category c = m2ndLvCates.get(position);
                handleRightListClick(view, c, position);
            }
        });
        mRightList.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // D-pad left steps back to the first-level page; D-pad right expands a selected
                // second-level row that has children.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    backToPrev();
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    int position = mRightList.getSelectedItemPosition();
                    if (position >= 0)
                    {
                        Category cat = m2ndLvCates.get(position);
                        if (cat.getSubcategoryCount() > 0)
                        {
                            mRightList.performItemClick(v, position, 0);
                        }
                    }
                }
                return false;
            }
        });

        mSubRightList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Third-level rows are always treated as leaves: they are highlighted and reported
                // without further expansion.
                Category c = m3rdLvCates.get(position);
                highlightView(view, c, GROUP_3, position);

                if (mListener != null)
                {
                    mListener.onCategorySelected(view, c);
                }

            }

        });

        mSubRightList.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    backToPrev();
                }
                return false;

            }

        });

    }


    /**
     * Field initializers run before the constructor body, so p is ready when the constructor adds
     * the three lists.
     */
    private FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);


    public boolean isShowingChildren()
    {
        // True on page 1 or 2.
        return this.getDisplayedChild() > 0;
    }

    /**
     * Moves back one level in the category tree.
     */
    public void backToPrev()
    {

        // On page 0 moveTo is -1 and nothing changes; otherwise the flipper slides back one page
        // with the right-moving animations.
        final int moveTo = this.getDisplayedChild() - 1;
        if (moveTo >= 0)
        {
            setOutAnimation(slideOutRight);
            setInAnimation(slideInRight);
            setDisplayedChild(moveTo);
        }

    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener)
    {
        this.mListener = listener;
    }

    /*
     * Get current selected category code It's good to replace by getSelectedCate()
     */
    @Deprecated
    public String getCurrentSelectedCateCode()
    {
        return this.categoryCode;
    }

    /**
     * get current selected category
     * 
     * @return
     */
    public Category getSelectedCate()
    {
        return mCategory;
    }

    /**
     * Auto expand parents and highlight the object given.
     * 
     * @param c
     *            with parent chain
     */
    public void chooseOneCategoryAsDefault(Category c)
    {
        // Depth is read from the parent chain, in which first-level categories have a parent but
        // no grandparent. A null category, or one without a parent, falls back to clicking the
        // first left row.
        if (c == null || c.getParent() == null)
        {
            // if no default add item selected
            mLeftList.performItemClick(mLeftList.getAdapter().getView(0, null, null), 0, 0);
        }
        else if (c.getParent().getParent() == null)
        {
            // For a first-level target, the category is matched by code ignoring case, then
            // clicked and scrolled to. The first match in the table's iteration order wins, and no
            // match leaves the board unchanged.
            Iterator<Integer> m1stIt = m1stLvCates.keySet().iterator();
            while (m1stIt.hasNext())
            {
                Integer m1stCounter = m1stIt.next();
                Category m1stCate = m1stLvCates.get(m1stCounter);
                if (m1stCate.getCode().equalsIgnoreCase(c.getCode()))
                {
                    mLeftList.performItemClick(mLeftList.getAdapter().getView(m1stCounter, null, mLeftList), m1stCounter.intValue(), m1stCounter.intValue());
                    mLeftList.setSelection(m1stCounter);
                    break;

                }

            }

        }
        else if (c.getParent().getParent().getParent() == null)
        {
            // For a second-level target, its parent is found by trimmed, case-insensitive name and
            // clicked. That click refills m2ndLvCates, so it must run before the search below.
            Iterator<Integer> m1stIt = m1stLvCates.keySet().iterator();
            while (m1stIt.hasNext())
            {
                Integer m1stCounter = m1stIt.next();
                Category m1stCate = m1stLvCates.get(m1stCounter);
                if (c.getParent().getName().trim().equalsIgnoreCase(m1stCate.getName().trim()))
                {
                    mLeftList.performItemClick(mLeftList.getAdapter().getView(m1stCounter, null, mLeftList), m1stCounter.intValue(), m1stCounter.intValue());
                    break;
                }
            }

            Iterator<Integer> m2ndIt = m2ndLvCates.keySet().iterator();
            while (m2ndIt.hasNext())
            {
                Integer m2ndCounter = m2ndIt.next();
                Category m2ndCate = m2ndLvCates.get(m2ndCounter);
                // The target itself is matched by code, not by name.
                if (m2ndCate.getCode().equalsIgnoreCase(c.getCode()))
                {
                    mRightList.performItemClick(mRightList.getAdapter().getView(m2ndCounter, null, mRightList), m2ndCounter.intValue(), m2ndCounter.intValue());
                    mRightList.setSelection(m2ndCounter);
                    break;

                }
            }
        }
        else if (c.getParent().getParent().getParent().getParent() == null)
        {
            // For a third-level target, the grandparent is clicked in the left list, then the
            // parent in the right list to refill m3rdLvCates, then the category itself, matched by
            // code.
            Iterator<Integer> m1stIt = m1stLvCates.keySet().iterator();
            while (m1stIt.hasNext())
            {
                Integer m1stCounter = m1stIt.next();
                Category m1stCate = m1stLvCates.get(m1stCounter);
                if (c.getParent().getParent().getName().trim().equalsIgnoreCase(m1stCate.getName().trim()))
                {
                    mLeftList.performItemClick(mLeftList.getAdapter().getView(m1stCounter, null, mLeftList), m1stCounter.intValue(), m1stCounter.intValue());
                    break;
                }
            }
            Iterator<Integer> m2ndIt = m2ndLvCates.keySet().iterator();
            while (m2ndIt.hasNext())
            {
                Integer m2ndCounter = m2ndIt.next();
                Category m2ndCate = m2ndLvCates.get(m2ndCounter);
                if (c.getParent().getName().trim().equalsIgnoreCase(m2ndCate.getName().trim()))
                {
                    mRightList.performItemClick(mRightList.getAdapter().getView(m2ndCounter, null, mRightList), m2ndCounter.intValue(), m2ndCounter.intValue());
                    break;
                }
            }
            Iterator<Integer> m3rdIt = m3rdLvCates.keySet().iterator();
            while (m3rdIt.hasNext())
            {
                Integer m3rdCounter = m3rdIt.next();
                Category m3rdCate = m3rdLvCates.get(m3rdCounter);
                if (m3rdCate.getCode().equalsIgnoreCase(c.getCode()))
                {
                    mSubRightList.performItemClick(mSubRightList.getAdapter().getView(m3rdCounter, null, mSubRightList), m3rdCounter, m3rdCounter);
                    mSubRightList.setSelection(m3rdCounter);
                    break;
                }
            }
        }
    }


    /**
     * Handles a click on a right list item.
     */
    protected void handleRightListClick(View view, Category c, int position)
    {
        // Rows with children expand to page 2; leaves are highlighted and reported.
        if (c.getSubcategoryCount() > 0)
        {
            // Compared by identity; clicking the same category again only slides to page 2 and
            // keeps the sub list's adapter and selection.
            if (mPrev2ndLvExpended != c)
            {
                populateSubRightData(c);
                mPrev2ndLvExpended = c;
            }
            setInAnimation(slideInLeft);
            setOutAnimation(slideOutLeft);
            setDisplayedChild(2);
        }
        else
        {
            highlightView(view, c, GROUP_2, position);
            if (mListener != null)
            {
                mListener.onCategorySelected(view, c);
            }
        }
    }

    private void populateSubRightData(Category c)
    {
        int subCount = c.getSubcategoryCount();

        // Clears the table in place before refilling positions 0..subCount-1.
        m3rdLvCates.clear();

        for (int i = 0; i < subCount; i++)
        {
            Category sub = c.getSubcategory(i);
            m3rdLvCates.put(i, sub);
        }

        mSubRightAdapter = new CateBoardAdapter(m3rdLvCates);
        mSubRightList.setAdapter(mSubRightAdapter);
        mSubRightList.requestFocus();
        // Selects the first row when the new adapter leaves no selection, so D-pad keys have a row
        // to act on.
        if (mSubRightList.getSelectedItemPosition() == -1)
        {
            mSubRightList.setSelection(0);
        }
    }


    /**
     * Handles a click on a left list item.
     */
    protected void handleLeftListClick(View view, Category c, int position)
    {
        // Focus returns to the left list first; populateRightData then moves it to the right list.
        mLeftList.requestFocus();
        if (c.getSubcategoryCount() > 0)
        {
            // Always rebuilds the right list, and populateRightData auto-clicks its first row. If
            // that row has children, the sub list is filled and page 2 shown, but
            // setDisplayedChild(1) below runs afterwards, so the board ends on page 1. If that row
            // is a leaf, it becomes the selection and the listener fires.
            populateRightData(c);
            setInAnimation(slideInLeft);
            setOutAnimation(slideOutLeft);
            setDisplayedChild(1);
        }
        else
        {
            highlightView(view, c, GROUP_1, position);
            if (mListener != null)
            {
                mListener.onCategorySelected(view, c);
            }
        }
    }


    private void highlightView(View view, Category category, int group, int position)
    {
        // Runs before the fields below change, so it clears the list named by the previous
        // groupCache.
        makeAllUnchecked();

        ImageView mChecked = (ImageView) view.findViewById(R.id.fc_check);
        if (mChecked != null)
        {
            mChecked.setVisibility(View.VISIBLE);
        }
        // getSelectedCate, getCurrentSelectedCateCode and the adapters' check icons all read these
        // three fields.
        categoryCode = category.getCode();
        mCategory = category;
        groupCache = group;
        view.requestFocus();
    }


    /**
     * Other lists are left alone, since only one list holds a check mark at a time.
     */
    private void makeAllUnchecked()
    {
        if (groupCache == GROUP_1)
        {
            makeOneUnchecked(mLeftList);
        }
        else if (groupCache == GROUP_2)
        {
            makeOneUnchecked(mRightList);
        }
        else if (groupCache == GROUP_3)
        {
            makeOneUnchecked(mSubRightList);
        }

    }


    /**
     * Make the category board show from root.
     */
    public void backToRoot()
    {
        // Each backToPrev lowers the displayed child by one, so the loop runs at most twice.
        while (isShowingChildren())
        {
            this.backToPrev();
        }
    }

    /**
     * Reset category board with default values
     */
    public void reset()
    {
        // Hide check icon
        makeOneUnchecked(mSubRightList);
        // Hide check icon
        makeOneUnchecked(mRightList);

        // Only rows currently on screen are cleared here; the adapters redraw the rest from
        // categoryCode.
        makeOneUnchecked(mLeftList);

        // Back to root
        setDisplayedChild(0);

        // Requires key 0 in the first-level table; an empty table throws here.
        categoryCode = m1stLvCates.get(0).getCode();
        mCategory = m1stLvCates.get(0);
        groupCache = GROUP_1;

        populateLeftData();

    }

    private void makeOneUnchecked(ListView listView)
    {
        // getChildCount counts only the row views on screen, not every adapter item.
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = listView.getChildAt(i);
            ImageView mChecked = (ImageView) view.findViewById(R.id.fc_check);
            if (mChecked != null)
            {
                mChecked.setVisibility(View.INVISIBLE);
                mChecked.invalidate();
            }
        }

    }


    private void populateRightData(Category c)
    {
        int subCount = c.getSubcategoryCount();

        m2ndLvCates.clear();

        for (int i = 0; i < subCount; i++)
        {
            Category sub = c.getSubcategory(i);
            m2ndLvCates.put(i, sub);
        }
        mRightAdapter = new CateBoardAdapter(m2ndLvCates);
        mRightList.setAdapter(mRightAdapter);
        mRightList.requestFocus();
        if (mRightList.getSelectedItemPosition() == -1)
        {
            mRightList.setSelection(0);
        }
        // With at least one child, the first row is clicked at once, which may expand it or select
        // it.
        if (m2ndLvCates.size() > 0)
        {
            mRightList.performItemClick(mRightList.getAdapter().getView(0, null, mRightList), 0, 0);
        }
    }


    private void populateLeftData()
    {
        // Always rebuilt from m1stLvCates, with no expansion or auto-click.
        mLeftAdapter = new CateBoardAdapter(m1stLvCates);
        mLeftList.setAdapter(mLeftAdapter);
        if (mLeftList.getSelectedItemPosition() == -1)
        {
            mLeftList.setSelection(0);
        }
    }

    class CateBoardAdapter extends BaseAdapter
    {
        private Hashtable<Integer, Category> mListData;


        public CateBoardAdapter(Hashtable<Integer, Category> listData)
        {
            mListData = listData;
        }

        public int getCount()
        {
            return mListData.size();
        }

        public Object getItem(int position)
        {
            // Returns the position, not the category; the click handlers look categories up in the
            // tables instead.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled row views are reused as they are; only a null convertView inflates a new
            // row.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.find_cate_item, null);
            }

            ImageView more = (ImageView) convertView.findViewById(R.id.fc_more);
            ImageView check = (ImageView) convertView.findViewById(R.id.fc_check);
            ImageView type = (ImageView) convertView.findViewById(R.id.fc_icon);
            TextView text = (TextView) convertView.findViewById(R.id.fc_text);
            Category category = mListData.get(position);
            String str = category.getName();
            text.setText(str);
            // The arrow marks rows that expand on click; leaves get a blank image.
            more.setImageResource(category.getSubcategoryCount() > 0 ? R.drawable.map_bubble_arrow : R.drawable.blank);

            type.setImageBitmap(category.getIcon());

            // The check icon is set on every bind because recycled rows may still carry the
            // previous row's state.
            if (categoryCode == category.getCode())
            {
                check.setVisibility(View.VISIBLE);
            }
            else
            {
                check.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }


    public interface OnCategorySelectedListener
    {
        public void onCategorySelected(View view, Category cate);
    }

}
