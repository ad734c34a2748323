/*
 * Assembles an AlertDialog whose body is a ListView of checkable Option rows, and keeps the
 * caller's list in step with taps. Calls must run in order: buildDialog creates the
 * AlertDialog.Builder, then buildItems, buildButtons and buildTitle configure it, and getResult
 * creates the dialog into mAlert. Each row is a map holding one Option under OPT_KEY.
 * OptionViewBinder draws that Option as a CheckedTextView, and the click listener flips both the
 * view and the matching Option in mList. After each flip, isBeyondMaxChosen compares the selected
 * count with mMaxChosen and the positive button is enabled or disabled to match.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class OptionListDialogBuilder {

    /**
     * Same list object that was passed to buildItems, so selection changes made by clicks are
     * visible to the caller; it becomes an empty list when null is passed.
     */
    private List<Option> mList = null;
    /**
     * Upper bound on selected options; going above it disables the positive button.
     */
    private int mMaxChosen = 0;
    private Context mContext = null; // dialog context
    /**
     * Last dialog built by getResult. The click listener reads its positive button, so getResult
     * must have run before any row is tapped.
     */
    private AlertDialog mAlert = null;
    private AlertDialog.Builder mDialogBuilder = null;
    /**
     * Key linking each adapter row to its Option: it is the key put in every row map and the only
     * "from" entry of the adapter.
     */
    private static final String OPT_KEY = "optionKey";

    /**
     * A named, coded choice with a current selection and a separate backup flag; the backup
     * changes only through setBackup or saveChange, never through setSelected.
     */
    public static class Option {
        private String mEntryName = null;
        private String mEntryValue = null;
        private boolean mSelected = false;
        private boolean mBackup;

        public static final boolean UNSELECTED = false;
        public static final boolean SELECTED = true;

        /**
         * the backup state starts out equal to the given selection
         * 
         * @param optionName
         * @param optionValue
         * @param selected
         */
        public Option(String optionName, String optionValue, boolean selected) {
            mEntryName = optionName;
            mEntryValue = optionValue;
            mSelected = selected;
            mBackup = selected;
        }

        public String getEntryName() {
            return mEntryName;
        }

        public void setEntryName(String entryName) {
            mEntryName = entryName;
        }

        public String getEntryValue() {
            return mEntryValue;
        }

        public void setEntryValue(String entryValue) {
            mEntryValue = entryValue;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }

        public boolean getBackup() {
            return mBackup;
        }

        public void setBackup(boolean backup) {
            mBackup = backup;
        }

        /**
         * to guarantee the latest state of Option can be queried from anywhere
         */
        public void saveChange() {
            mBackup = mSelected;
        }
    }

    public static class OptionViewBinder implements SimpleAdapter.ViewBinder {

        Context mContext = null;

        public OptionViewBinder() {

        }

        public OptionViewBinder(Context optionContext) {
            this.mContext = optionContext;
        }

        /**
         * Binds only when the data is an Option and the target is a CheckedTextView, taking text
         * and check mark from the Option; returning false in any other case leaves the view to
         * SimpleAdapter's default binding. The row whose trimmed name equals the trimmed
         * local-weather string is disabled and every other row is explicitly enabled, since a
         * reused row view may still carry either state.
         */
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            boolean bound = false;
            if (Option.class.isAssignableFrom(data.getClass()) && view instanceof CheckedTextView) {
                CheckedTextView c = (CheckedTextView) view;
                Option opt = (Option) data;
                String weather = mContext.getString(R.string.IDS_LOCAL_WEATHER);
                c.setText(opt.getEntryName());
                c.setChecked(opt.isSelected());
                if (weather.trim().equals(opt.getEntryName().trim())) {
                    c.setEnabled(false);
                } else {
                    c.setEnabled(true);
                }
                bound = true;
            }
            return bound;
        }
    }

    /**
     * be sure to recall this method when dialog changes any,
     * 
     * @return AlertDialog newly created from the builder
     */
    public AlertDialog getResult() {
        // Each call creates a new dialog and overwrites mAlert, so the item click listener always
        // reaches the buttons of the most recently created dialog.
        mAlert = mDialogBuilder.create();
        return mAlert;
    }

    /**
     * must be called first
     */
    public void buildDialog(Context optionContext) {
        // buildItems, buildButtons and buildTitle all dereference the builder created here, and
        // the stored context is used later for the list view, adapter and binder.
        mContext = optionContext;
        mDialogBuilder = new AlertDialog.Builder(optionContext);
    }

    /**
     * must be called after buildDialog has been called
     * 
     * @param optionList check list to be shown
     */
    public void buildItems(List<Option> optionList, int maxChosen, Context optionContext) {
        // Stored before the list view is built, because the click listener compares against it.
        mMaxChosen = maxChosen;
        mList = optionList;
        if (mList == null)
            mList = new ArrayList<Option>();

        // The adapter rows are built once from the current mList, so Options added to or removed
        // from the list afterwards are not shown unless buildItems runs again.
        mDialogBuilder.setView(getListView());
    }

    private View getListView() {
        ListView carouselList = new ListView(mContext);
        carouselList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        // Rows are created in mList order, so a row's position is also the index of its Option in
        // mList, which the click listener relies on.
        SimpleAdapter adapter = create1stItemUncheckableListAdapter();
        adapter.setViewBinder(new OptionViewBinder(mContext));

        carouselList.setAdapter(adapter);

        // Must add set selected listener
        carouselList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                    int position, long id) {
                // OK I have the position, get item view from current view
                CheckedTextView t = (CheckedTextView) view
                        .findViewById(R.id.pref_checkable_text1);
                // do not update selected item if it's local weather.
                String weather = mContext.getString(R.string.IDS_LOCAL_WEATHER);
                // The local-weather row is matched by its displayed text and left untouched, so
                // neither its check mark nor its Option changes here.
                if (!weather.trim().equals(t.getText().toString().trim())) {
                    t.setChecked(!t.isChecked());

                    // update list as well
                    mList.get(position).setSelected(t.isChecked());
                    // The Option was just updated, so the count includes this tap: with mMaxChosen
                    // 2, checking a third option makes the count 3, which disables OK, and
                    // unchecking any one of them enables it again.
                    Button button = mAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (isBeyondMaxChosen()) {
                        button.setEnabled(false);
                    } else {
                        button.setEnabled(true);
                    }
                }
            }
        });
        return carouselList;
    }

    private SimpleAdapter create1stItemUncheckableListAdapter() {
        List<Hashtable<String, Option>> set = new ArrayList<Hashtable<String, Option>>();
        Option opt;
        Hashtable<String, Option> hshTbl;
        // Wraps each Option in its own single-entry map so SimpleAdapter hands the Option object
        // itself to the view binder for R.id.pref_checkable_text1.
        for (Iterator i = mList.iterator(); i.hasNext();) {
            opt = (Option) i.next();
            hshTbl = new Hashtable<String, Option>();
            hshTbl.put(OPT_KEY, opt);
            set.add(hshTbl);
        }
        SimpleAdapter adapter = new SimpleAdapter(mContext, set, R.layout.pref_unchechable_item,
                new String[] {
                    OPT_KEY
                }, new int[] {
                    R.id.pref_checkable_text1
                });

        return adapter;
    }

    /**
     * Counts selected options across the whole list, including the local-weather one, and is true
     * only when the count is strictly greater than mMaxChosen; an empty list counts 0.
     */
    protected boolean isBeyondMaxChosen() {
        int counter = 0;
        for (Iterator i = mList.iterator(); i.hasNext();) {
            Option option = (Option) i.next();
            if (option.isSelected())
                counter++;
        }
        if (counter > mMaxChosen)
            return true;
        else
            return false;
    }

    public void buildButtons(DialogInterface.OnClickListener positiveButtonListener,
            DialogInterface.OnClickListener negativeButtonListener,
            DialogInterface.OnCancelListener cancelListener) {
        // Registers OK and Cancel on the builder, so they appear only in dialogs created by later
        // getResult calls.
        mDialogBuilder
                .setPositiveButton(R.string.IDS_OK, positiveButtonListener);
        mDialogBuilder
                .setNegativeButton(R.string.IDS_CANCEL, negativeButtonListener);
        mDialogBuilder.setOnCancelListener(cancelListener);
    }

    public void buildTitle(String title) {
        mDialogBuilder.setTitle(title);
    }

}
