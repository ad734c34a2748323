/*
 * Lists the sources the location wizard can pick from, built once in the constructor from a string
 * array plus, when navigation is active on a type 1 list, two route rows appended at the end. A
 * tap is reported to OnLocWizardSelectListener as the raw adapter position. The POS_* constants
 * give positions their meaning elsewhere; the negative ones can never be row positions and mark
 * choices that have no row here.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class LocWizardListView extends ListView {

    private OnLocWizardSelectListener mListener;

    static final String KEY_WHERE_NAME = "key_where_name";

    static final String KEY_WHERE_ICOM = "key_where_icon";

    static final String KEY_WHERE_MORE = "key_where_more";

    private Context mContext;

    public static final int POS_MY_GPS = 0;

    public static final int POS_RECENT = 1;

    public static final int POS_FAVORATE = 2;

    public static final int POS_CONTACTS = 3;

    public static final int POS_AIRPORTS = 4;

    public static final int POS_ALONG_ROUTE = 5;

    /**
     * Negative, like POS_ENTER_STREET, POS_NONE and the chosen-coordinate values, so it cannot
     * collide with a row position.
     */
    public static final int POS_AROUND_ME = -3;

    public static final int POS_AT_MY_DESTINATION = 6;
    
    public static final int POS_ENTER_STREET = -1;
    
    public static final int POS_NONE = -7;
    
    public static final int POS_CHOSEN_COORDINATE = -5;
    
    public static final int POS_CHOSEN_LOCATION = -6;

    static int[] mWhereIcons = {
            R.drawable.events_icon,
            R.drawable.events_icon, R.drawable.events_icon, R.drawable.events_icon, R.drawable.events_icon,
            R.drawable.home_icon, R.drawable.movies_icon, R.drawable.address_icon, R.drawable.events_icon

    };

    private boolean mAirportFlag = true; 
    
    /**
     * The listener is wired after populate; with a null listener, taps are ignored.
     */
    public LocWizardListView(Context context, OnLocWizardSelectListener listener,boolean hasGpsLocation, boolean isFindAddress,boolean isFromFavorite, int type, boolean airportFlag) {
        super(context);
        this.mAirportFlag = airportFlag;
        this.mContext = context;
        this.mListener = listener;
        if (!isFindAddress)
        {
          this.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
        }
        // A cache color hint of 0 is transparent.
        this.setCacheColorHint(0);
        this.populate(hasGpsLocation, isFindAddress,isFromFavorite,type);

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (LocWizardListView.this.mListener != null) {
                    LocWizardListView.this.mListener.onSelected(position);
                }

            }
        });

    }
    
    /**
     * Keeps the airport row by passing airportFlag true.
     */
    public LocWizardListView(Context context, OnLocWizardSelectListener listener,boolean hasGpsLocation, boolean isFindAddress,boolean isFromFavorite, int type){
        this(context, listener, hasGpsLocation, isFindAddress, isFromFavorite,type , true);
        
    }

    private void populate(boolean hasGpsLocation, boolean isFindAddress,boolean isFromFavorite, int type) {
        ArrayList<Hashtable<String, Object>> dataSet = new ArrayList<Hashtable<String, Object>>();
        // Without a GPS fix the array's first entry is skipped, so adapter position 0 is then the
        // POS_RECENT entry.
        int i = hasGpsLocation ? POS_MY_GPS : POS_RECENT;
        String[] mWhereNames = null;
        if (type == 5)
        {
         mWhereNames = getResources().getStringArray(R.array.fb_loc_wizard_items);
        } 
        else 
        {
         mWhereNames = getResources().getStringArray(R.array.loc_wizard_items);   
        }
        int length = mWhereNames.length;
        // Drops the array's last entry. Example: 8 names, no GPS and no airport rows give i from 1
        // to 6, so 6 rows and a findAddressItemList of length 7 - 1 = 6.
        if(!mAirportFlag) {
        	--length;
        }
        String[] findAddressItemList = new String[length - i];
        int i2 = 0;
        for (; i < length; i++, i2++) {
            Hashtable<String, Object> item = new Hashtable<String, Object>();
            item.put(LocWizardListView.KEY_WHERE_NAME, mWhereNames[i]);
            item.put(LocWizardListView.KEY_WHERE_MORE, R.drawable.blank);

            dataSet.add(item);
            findAddressItemList[i2] = mWhereNames[i];
        }

        // The two extra rows are never added in find-address mode, so findAddressItemList never
        // needs room for them.
        if (LocWizardDropDownBtn.CURRENT_NAV_STATUS != 0 && !isFindAddress && !isFromFavorite && type == 1) {

            Hashtable<String, Object> item1 = new Hashtable<String, Object>();
            item1.put(LocWizardListView.KEY_WHERE_NAME, this.mContext.getString(R.string.IDS_ALONG_MY_ROUTE));
            item1.put(LocWizardListView.KEY_WHERE_ICOM, R.drawable.blank);
            item1.put(LocWizardListView.KEY_WHERE_MORE, R.drawable.blank);

            dataSet.add(item1);

            Hashtable<String, Object> item2 = new Hashtable<String, Object>();
            item2.put(LocWizardListView.KEY_WHERE_NAME, this.mContext.getString(R.string.IDS_MY_DESTINATION));
            item2.put(LocWizardListView.KEY_WHERE_ICOM, R.drawable.blank);
            item2.put(LocWizardListView.KEY_WHERE_MORE, R.drawable.blank);

            dataSet.add(item2);
        }

        ListAdapter adpter;
        // Find-address mode shows plain strings; otherwise SimpleAdapter binds the name to
        // spinner_item_text and the KEY_WHERE_MORE drawable to spinner_item_more, leaving
        // KEY_WHERE_ICOM unbound.
        if (isFindAddress)
        {
          adpter = new ArrayAdapter<String>(this.mContext, R.layout.simple_list_item, findAddressItemList);
        }
        else
        {
          adpter = new SimpleAdapter(this.mContext, dataSet, R.layout.spinner_item, new String[] {
            LocWizardListView.KEY_WHERE_NAME, LocWizardListView.KEY_WHERE_MORE }, new int[] {
            R.id.spinner_item_text, R.id.spinner_item_more });
        }
        
        
        this.setAdapter(adpter);
    }

    // 处理选择结果
    public static interface OnLocWizardSelectListener {
        public void onSelected(int position);
    }
}
