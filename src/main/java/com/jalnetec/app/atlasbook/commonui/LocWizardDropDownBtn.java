/*
 * Shows one location-wizard slot as a tappable line of text and opens LocWizardActivity when it is
 * tapped. setType chooses the slot type, binds the LocWizardResultHelper for that type and renders
 * the stored text. The selection itself lives in four static LocWizardResult fields shared by
 * every instance and by the helper, so two buttons of the same type show the same choice. When the
 * window loses focus without this button having launched the wizard, types other than 3 and 4
 * clone their result, and the clone is copied back when focus returns. setType must run before any
 * method that reads mHelper.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

public class LocWizardDropDownBtn extends LinearLayout implements LocWizardActivity.OnWizardSelectListener {

    private LocWizardResultHelper mHelper;

    private TextView mText;

    /**
     * True from the click that launches the wizard until OnLocSelectCompleted; while true, focus
     * changes neither take nor restore a backup.
     */
    private boolean mStartingLocalwizard = false;

    /**
     * One result per slot, shared across all instances: created lazily by
     * LocWizardResultHelper.fetchDemandObject, read by obtainResult, and surviving the view that
     * set them.
     */
    static LocWizardResult mSearchResult;
    static LocWizardResult mMessageResult;
    static LocWizardResult mNavStartResult;
    static LocWizardResult mNavDestinationResult;

    private Context context;

    private byte mType;

    static int alongRouteImg = R.drawable.car_icon;

    static int aroundMeImg = R.drawable.me_icon;

    static int atMyDestinationImg = R.drawable.dt;

    private String mLayoutText;

    private int mLayoutImg;

    private static final int enterStreetImg = android.R.drawable.ic_menu_edit;

    /**
     * Clone taken on focus loss when the wizard was not started here; copied back into the shared
     * result when focus returns, then cleared by a click or OnLocSelectCompleted.
     */
    private LocWizardResult mBackupResult;

    private boolean hasPrefix = true;

    private boolean fromFavoriteDetailActivity = false;

    /**
     * Indexed by list position; only index POS_MY_GPS (0) is read here, as the default icon.
     */
    public static int[] mWhereIcons = {
            R.drawable.events_icon,
            R.drawable.events_icon, R.drawable.events_icon, R.drawable.events_icon, R.drawable.events_icon,
            R.drawable.home_icon, R.drawable.movies_icon, R.drawable.address_icon, R.drawable.events_icon

    };

    /**
     * Read by LocWizardListView.populate: any nonzero value adds the along-route and destination
     * rows to a type 1 list.
     */
    static byte CURRENT_NAV_STATUS = 0;

    private boolean changeFlag = false;

    /**
     * Set by updateDisplayText when the selection is neither enter-street nor my-GPS; a click then
     * passes the displayed text to the wizard.
     */
    private boolean inputFlag = false;
    
    public LocWizardDropDownBtn(Context context) {
        super(context);
        this.init(context);
        // The host activity's class decides this flag, which is passed to the wizard on each
        // click.
        if (context instanceof FavoriteDetailActivity)
        {
            fromFavoriteDetailActivity = true;    
        }
    }

    public LocWizardDropDownBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
        if (context instanceof FavoriteDetailActivity)
        {
            fromFavoriteDetailActivity = true;    
        }
    }

    /**
     * getInstance builds a new helper whenever the type differs from the last one requested;
     * updateState then creates the shared result if needed and shows its text.
     */
    public void setType(byte componentType) {
        mType = componentType;
        mHelper = LocWizardResultHelper.getInstance(context, componentType);
        updateState();
    }


    /**
     * Registers on the shared static result, replacing any earlier listener; obtainResult returns
     * null until that result exists, so call this after setType.
     */
    public void setOnContentChangedListener(final OnContentChangedListener listener) {
        this.obtainResult(mType).setOnLocationChangeListener(new LocWizardResult.OnLocationChangedListener() {

            @Override
            public void onLocationChanged(Location src, Location dest) {
                // Should not callback when source Location is the same with
                // destinationLocation.
                if (src.getLatitude() != dest.getLatitude() || src.getLongitude() != dest.getLongitude()) {
                    listener.OnChange(src, dest);
                }
            }
        });
    }

    public boolean hasSelected() {
        // Example: restoreDefaultValues stores POS_ENTER_STREET (-1) for type 4, so a fresh
        // destination button reports false until a choice is made.
        return this.mHelper.getSelection(LocWizardListView.POS_ENTER_STREET) != LocWizardListView.POS_ENTER_STREET;
    }

    public Place getButNotUseSelectedPlace() {
        return mHelper.getResultPlace();
    }
    
    /**
     * Adds the place to the recent list only when its formatted location is non-blank after
     * trimming; the place, or null, is returned either way.
     */
    public Place getAndUseSelectedPlace() {
        Place p = this.mHelper.getResultPlace();
            if (p != null)
            {
                String location = Utilities.formatLocation(p.getLocation()).trim();
                if (location.length() > 0)
                {
                    MenuHelper.savePlaceToRecent(context, p);
                }
            }
          return p;    
    }
    
    public int getSelection() {
        return this.mHelper.getSelection(LocWizardListView.POS_ENTER_STREET);
    }

    public int getLocationType() {
        // Maps the stored position to a code: POS_MY_GPS (0) gives 1, POS_ALONG_ROUTE (5) gives 4,
        // POS_AROUND_ME (-3) gives 5, POS_AT_MY_DESTINATION (6) gives 7, POS_NONE (-7) gives 8,
        // and anything else, such as POS_RECENT (1) or POS_ENTER_STREET (-1), gives 2.
        return this.mHelper.getSelection(LocWizardListView.POS_MY_GPS) == LocWizardListView.POS_MY_GPS ? 1
                : this.mHelper.getSelection(LocWizardListView.POS_MY_GPS) == LocWizardListView.POS_ALONG_ROUTE ? 4
                        : this.mHelper.getSelection(LocWizardListView.POS_MY_GPS) == LocWizardListView.POS_AROUND_ME ? 5
                                : this.mHelper.getSelection(LocWizardListView.POS_MY_GPS) == LocWizardListView.POS_AT_MY_DESTINATION ? 7
                                        : this.mHelper.getSelection(LocWizardListView.POS_MY_GPS) == LocWizardListView.POS_NONE ? 8
                                                : 2;
    }

	/**
	 * Returns the shared result for a type without creating it: null when it does not exist yet or
	 * the type is not 1 to 5. Types 2 and 5 share one result.
	 */
	public static LocWizardResult obtainResult(byte type) {
		LocWizardResult mSearchResult = null;
		switch (type) {
		case 3:
			mSearchResult = LocWizardDropDownBtn.mNavStartResult;
			break;
		case 4:
			mSearchResult = LocWizardDropDownBtn.mNavDestinationResult;
			break;
		case 2:
		case 5:
			mSearchResult = LocWizardDropDownBtn.mMessageResult;
			break;
		case 1:
			mSearchResult = LocWizardDropDownBtn.mSearchResult;
			break;
		default:
			mSearchResult = null;
		}
		return mSearchResult;
	}

    private void init(final Context context) {
        this.context = context;

        this.mText = (TextView) View.inflate(context, R.layout.drop_down_btn, null);
        this.addView(this.mText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        
        this.mText.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                CharSequence text = null;
                if (inputFlag)
                {
                    text = mText.getText();
                }
                LocWizardActivity.startLocWizardActivity(context, mType, fromFavoriteDetailActivity, LocWizardDropDownBtn.this, text);
                // Set right after launching so the focus loss caused by the wizard does not take a
                // backup; the backup is dropped so returning focus cannot overwrite the wizard's
                // choice.
                mStartingLocalwizard = true;
                mBackupResult = null;
            }
        });
    }

    /**
     * Type 4 resets to the enter-address prompt with the edit icon; every other type resets to
     * position 0 with the first loc_wizard_items entry. Storing location (0,0) goes through
     * setLocationResult, so a registered location listener is told about the reset.
     */
    public void restoreDefaultValues() {

        if (this.mType == 4) {// my destination;
            String enterStreetStr = this.context.getString(R.string.IDS_ENTER_ADDRESS);
            this.mHelper.storeSelectedPos(LocWizardListView.POS_ENTER_STREET);
            this.mLayoutText = enterStreetStr;
            this.mLayoutImg = enterStreetImg;

            this.mHelper.storeLayout(this.mLayoutImg, this.mLayoutText);
        } else {
            this.mHelper.storeSelectedPos(LocWizardListView.POS_MY_GPS);
            this.mLayoutText = this.context.getResources().getStringArray(R.array.loc_wizard_items)[LocWizardListView.POS_MY_GPS];
            this.mLayoutImg = mWhereIcons[LocWizardListView.POS_MY_GPS];

            this.mHelper.storeLayout(this.mLayoutImg, this.mLayoutText);
        }
        this.mHelper.storeLocation(0, 0);
        this.setChangeFlag(false);
    }

    private void updateDisplayText() {
        if (this.mHelper.getSelection(LocWizardListView.POS_MY_GPS) == LocWizardListView.POS_ENTER_STREET) {
            String enterStreetStr = this.context.getString(R.string.IDS_ENTER_ADDRESS);
            this.mLayoutText = enterStreetStr;
            inputFlag = false;
        } else if (this.mHelper.getSelection(LocWizardListView.POS_MY_GPS) == LocWizardListView.POS_MY_GPS) {
            this.mLayoutText = this.context.getResources().getStringArray(R.array.loc_wizard_items)[LocWizardListView.POS_MY_GPS];
            inputFlag = false;
        } else {
            inputFlag = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Undoes changes made to the shared result while this window was unfocused, unless
            // this button launched the wizard itself.
            if (!mStartingLocalwizard)// loc wizard was not started from here, restore the backup
            {
                if (mBackupResult != null) {
                    this.mHelper.getResult().Copy(mBackupResult);
                }
            }
            updateState();

            // Type 3 does not take focus back when the window regains focus.
            if (this.mType != 3) {
                this.requestFocus();
            }

        } else if (!mStartingLocalwizard) {
            // Navigation start and destination are never backed up, so changes made elsewhere to
            // them persist.
            if (this.mType != 3 && this.mType != 4) {
                this.mBackupResult = this.mHelper.getResult().Clone();
            }

        }
    }

    private void updateState() {
        this.mLayoutText = this.mHelper.getLayoutString();
        // A null or empty stored text means the slot was never set or was reset, so defaults are
        // written before display.
        if (this.mLayoutText == null || (this.mLayoutText != null && this.mLayoutText.length() == 0)) {
            this.restoreDefaultValues();
        } else {
        this.mLayoutImg = this.mHelper.getLayoutIcon(mWhereIcons[LocWizardListView.POS_MY_GPS]);
        updateDisplayText();
        }

        CharSequence text;
        // With the prefix the text becomes a gray "Place:" label for types 2 and 5, or "Where:"
        // for the others, followed by the stored text in bold; Html.fromHtml turns the markup into
        // styled text.
        if (hasPrefix) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<font color=\"gray\">");
            if(mType == 5 || mType == 2){
            	buffer.append(getContext().getString(R.string.IDS_PLACE));
            } else {
            	buffer.append(getContext().getString(R.string.IDS_WHERE));
            }
            buffer.append(": </font><b>");

            buffer.append("<b>");
            buffer.append(this.mLayoutText);
            buffer.append("</b>");

            text = Html.fromHtml(buffer.toString());
        } else {
            text = this.mLayoutText;
        }
        this.mText.setText(text);
    }

    public void refreshState() {
        this.updateState();
    }

    /**
     * Swaps the objects themselves; each keeps its own mType and registered listener.
     */
    public static void swapNavResult() {
        LocWizardResult temp = mNavStartResult;
        mNavStartResult = mNavDestinationResult;
        mNavDestinationResult = temp;
    }

    public static void setNavigationStatus(byte navStatus) {
        CURRENT_NAV_STATUS = navStatus;
    }

    public void OnLocSelectCompleted() {
        this.mStartingLocalwizard = false;
        mBackupResult = null;
    }

    public void setHasPrefix(boolean hasPrefix) {
        this.hasPrefix = hasPrefix;
    }
    
    /**
     * Search and message results are always dropped; the navigation start is dropped only at
     * my-GPS and the destination only at enter-street. The next helper access recreates an empty
     * result.
     */
    public static void resetAllResult()
    {
        mSearchResult = null;
        mMessageResult = null;
        if (mNavStartResult != null && mNavStartResult.getPosition() == LocWizardListView.POS_MY_GPS)
        {
            mNavStartResult = null;
        }
        if (mNavDestinationResult != null && mNavDestinationResult.getPosition() == LocWizardListView.POS_ENTER_STREET)
        {
            mNavDestinationResult = null;
        }

    }
    
    public void setChangeFlag(boolean changeFlag) {
        this.changeFlag = changeFlag;
    }

    public boolean isChangeFlag() {
        return changeFlag;
    }
        
    public static interface OnContentChangedListener {

        public void OnChange(Location andThen, Location previous);
}

    
}
