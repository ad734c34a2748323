/*
 * Presents a three-row settings list for an event search (start date, event type and rating) and
 * turns the chosen values into EventSearchParameters. Each row opens a dialog; choices are held as
 * indices plus a calendar, while the text shown on each row lives in the WizardListAdapter,
 * changed with setValue and re-attached with setAdapter. The type and rating dialogs write a pick
 * straight into the current index and keep a previous index so Cancel or back can roll it back.
 * createEventSearchFilter, checkChanged and reset read or restore this shared state.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.CustomerDatePickDialog;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Hashtable;

public class EventWizardList extends ListView {
    /**
     * Row labels and their initial value strings from resources; mResults is copied into the
     * adapter, so row edits leave it unchanged.
     */
    private String[] mStrs;
    private String[] mResults;
    /**
     * Choices for the start-date dialog: index 0 means today, any other opens the date picker.
     */
    private String[] mTime;
    private String[] mRatings;
    private String[] mEventTypes;
    /**
     * Maps a position in mEventTypes to its subcategory, so a dialog index can look up the
     * category code.
     */
    private Hashtable<Integer, Category> mCateTable = new Hashtable<Integer, Category>();
    /**
     * Current indices change as soon as a dialog item is picked; previous indices are updated only
     * on OK and copied back on Cancel or back, so only confirmed choices survive.
     */
    private int mCurrentRating = 0;
    private int mPreviousRating = 0;
    private int mCurrentType = 0;
    private int mPreviousType = 0;
    /**
     * Date the search starts from; replaced by now on "today" or reset, otherwise only its year,
     * month and day change.
     */
    private Calendar mCalendar;
    private Dialog mEventType;
    private Dialog mRating;
    private Dialog mStartTime;
    private Context context;

    /**
     * Row positions: 0 opens the start-date dialog, 1 the event type dialog and 2 the rating
     * dialog.
     */
    public static final int NOW_PLAY_ITEM_POS = 0;
    public static final int GENRE_ITEM_POS = 1;
    public static final int SORT_ITEM_POS = 2;

    private WizardListAdapter adapter;

    public EventWizardList(Context context) {
        super(context);
        this.context = context;
        mStrs = context.getResources().getStringArray(R.array.event_wizard_init_strings);
        mResults = context.getResources().getStringArray(R.array.event_wizard_init_results);
        mTime = context.getResources().getStringArray(R.array.event_wizard_dates);
        mRatings = context.getResources().getStringArray(R.array.event_wizard_ratings);
        // Only the direct subcategories are listed; changeEventTypeResult then reads
        // mEventTypes[0], so there must be at least one.
        Category eventCate = UiEngine.getInstance(context).getResourceEngine().getEventCategories();
        // ->ALL
        int count = eventCate.getSubcategoryCount();
        mEventTypes = new String[count];
        for(int i=0; i<count; i++){
            Category sub = eventCate.getSubcategory(i);
            mCateTable.put(i, sub);
            mEventTypes[i] = sub.getName();
        }
        populateList();
        changeEventTypeResult();

        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == NOW_PLAY_ITEM_POS) {
                    getShowtimeDialog().show();
                } else if (position == GENRE_ITEM_POS) {
                    getByGenreDialog().show();
                } else if (position == SORT_ITEM_POS) {
                    getSortDialog().show();
                }
            }
        });

        mCalendar = Calendar.getInstance();
    }

    public Calendar getDate() {
        return mCalendar;
    }

    /**
     * Code of the chosen subcategory as stored, without the fallback that createEventSearchFilter
     * applies to an empty code.
     */
    public String getEventTypeCode() {
        return mCateTable.get(mCurrentType).getCode();
    }

    /**
     * For the start time the local offset is added before conversion; in UTC+2, for example, the
     * calendar millis grow by 7,200,000, so the converted value carries the local wall-clock time.
     */
    public EventSearchParameters createEventSearchFilter() {
        final EventSearchParameters sf;

        GPSPoint templetePoint = new GPSPoint(0, 0);
        sf = new EventSearchParameters(templetePoint);

        long currentTime = mCalendar.getTimeInMillis();
        sf.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime(
                currentTime + Calendar.getInstance().getTimeZone().getOffset(currentTime)));

        // Only index 0 means "All"; any higher rating index maps to "KidFriendly".
        if (mCurrentRating == 0) {
            sf.setEventRating("All");
        } else {
            sf.setEventRating("KidFriendly");
        }

        // Type index 0 is sent as "All"; others use the subcategory code or, when it is null or
        // empty, the code of that subcategory's first own subcategory.
        if (mCurrentType == 0) {
            sf.addEventType("All");
        } else {
            String code =  mCateTable.get(mCurrentType).getCode();
            if(code == null || code.equals("")){
                code = mCateTable.get(mCurrentType).getSubcategory(0).getCode();
            }
            sf.addEventType(code);
        }
        return sf;
    }

    /**
     * Works on a copy, so mResults keeps its initial strings; mResults[0] is reused later as the
     * "today" text.
     */
    private void populateList() {
        String values[] = new String[mResults.length];
        System.arraycopy(mResults, 0, values, 0, mResults.length);
        adapter = new WizardListAdapter(context, mStrs, values);
        setAdapter(adapter);
    }

    /**
     * True when any of the three shown values differs from its initial resource string.
     */
    public boolean checkChanged() {
        String[] originalData = context.getResources().getStringArray(R.array.event_wizard_init_results);
        String date = adapter.getValue(0);
        String type = adapter.getValue(1);
        String rating = adapter.getValue(2);
        return !date.equals(originalData[0]) || !type.equals(originalData[1])
            || !rating.equals(originalData[2]);
    }

    /**
     * Built once and reused; its plain item list has no checked item to refresh.
     */
    private Dialog getShowtimeDialog() {
        if (mStartTime == null) {
            mStartTime = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.IDS_STARTING)).setItems(mTime,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Today resets the calendar to now and shows mResults[0], since which
                            // is 0 here, with no confirm step.
                            if (which == 0) // Today
                            {
                                mCalendar = Calendar.getInstance();
                                updateStartTimeResult(mResults[which]);
                            } else {
                                // choose date
                                getDatePickDialog().show();
                            }

                        }
                    }).create();
        }

        return mStartTime;
    }

    /**
     * Rebuilt on each show so the checked item matches mCurrentType.
     */
    private Dialog getByGenreDialog() {
        mEventType = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.IDS_EVENT_TYPE)).setSingleChoiceItems(mEventTypes,
                mCurrentType,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Picking an item changes the index at once; the row text changes only on
                        // OK.
                        mCurrentType = whichButton;
                    }
                }).setPositiveButton(
                context.getString(R.string.IDS_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPreviousType = mCurrentType;
                        changeEventTypeResult();
                    }
                }).setNegativeButton(context.getString(R.string.IDS_CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCurrentType = mPreviousType;
                    }
                }).create();
        // Back or a tap outside counts as a cancel and restores the previous index.
        mEventType.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mCurrentType = mPreviousType;
            }
        });
        return mEventType;
    }

    /**
     * Same pick, confirm and roll-back pattern as the event type dialog, applied to the rating
     * row.
     */
    private Dialog getSortDialog() {
        mRating = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.IDS_EVENT_RATING)).setSingleChoiceItems(mRatings,
                mCurrentRating,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCurrentRating = whichButton;
                    }
                }).setPositiveButton(
                context.getString(R.string.IDS_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPreviousRating = mCurrentRating;
                        changeRatingResult();
                    }
                }).setNegativeButton(context.getString(R.string.IDS_CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mCurrentRating = mPreviousRating;
                    }
                }).create();
        mRating.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mCurrentRating = mPreviousRating;
            }
        });
        return mRating;
    }

    /**
     * Opens at the calendar's current date; Calendar.MONTH is 0-based, as is the month a
     * DatePicker reports.
     */
    private Dialog getDatePickDialog() {
        return new CustomerDatePickDialog(context, mDateSetListener, mCalendar.get(Calendar.YEAR),
                (mCalendar.get(Calendar.MONTH)),
                mCalendar.get(Calendar.DATE));
    }

    final private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // A date rejected by checkDate shows an alert and leaves the calendar and the row
            // unchanged.
            boolean rightDate = Utilities.checkDate(year, monthOfYear, dayOfMonth);

            if (!rightDate) {
                DialogActivityHelper.showAlertDialog(R.string.IDS_SPECIFY_TODAY_OR_FUTURE_DATE);
                return;
            }

            // set(year, month, day) keeps the calendar's existing time-of-day fields.
            mCalendar.set(year, monthOfYear, dayOfMonth);
            updateDate();
        }
    };

    protected void updateDate() {
        String date = Utilities.getDateByCalendar(mCalendar);

        updateStartTimeResult(date);
    }

    /**
     * Re-attaching the adapter after setValue makes the list rebuild its rows, so the new text
     * shows.
     */
    private void updateStartTimeResult(String date) {
        adapter.setValue(0, date);
        setAdapter(adapter);
    }

    /**
     * Shown text of row 0: the initial string, the "today" string or a formatted date.
     */
    public String getTimeResult() {
        return adapter.getValue(0);
    }

    protected void changeEventTypeResult() {
        adapter.setValue(1, mEventTypes[mCurrentType]);
        setAdapter(adapter);
    }

    protected void changeRatingResult() {
        adapter.setValue(2, mRatings[mCurrentRating]);
        setAdapter(adapter);
    }

    /**
     * Does nothing before the adapter exists. It restores the initial strings, then overrides row
     * 1 with the first event type name as the constructor shows it, and returns every index and
     * the calendar to their starting values.
     */
    public void reset() {
        if (adapter != null) {
            String[] initValues = context.getResources().getStringArray(
                    R.array.event_wizard_init_results);
            for (int i = 0; i < initValues.length; i++) {
                adapter.setValue(i, initValues[i]);
            }
            adapter.setValue(1, mEventTypes[0]);
            mCurrentType = 0;
            mPreviousType = 0;
            mCalendar = Calendar.getInstance();
            mCurrentRating = 0;
            mPreviousRating = 0;
            setAdapter(adapter);
        }
    }
}
