/*
 * Offers a two-row list, Navigate and Share, for a location taken from the launching intent's data
 * URI. When a row is tapped, it builds an app-to-app command string, broadcasts it and finishes.
 * The scheme picks how the location is read. The custom app2app scheme supplies the text after the
 * scheme. A "geo" URI supplies either a q= query or a latitude,longitude pair. Any other URI is
 * queried as content. Every resource lookup and configuration change reapplies the app's locale.
 */
package com.jalnetec.app.atlasbook;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

public class PostalAddressHandleActivity extends ListActivity {
	/**
	 * These are list positions shared by the adapter and the click handler, so row order must
	 * match these values.
	 */
	static final int KEY_GO       = 0;
    static final int KEY_SHARE    = 1;
    
    /**
     * Set once in onCreate from the URI scheme, and at most one is true. When both are false, the
     * click handler falls back to a content query.
     */
    private boolean startByUri = false;
    private boolean startByCalendar = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		if(getIntent().getData().getScheme().startsWith("nim_atlasbooknavigator_app2app"))
		{
			startByUri = true;
		}
		else if(getIntent().getData().getScheme().startsWith("geo"))
		{
			startByCalendar = true;
		}
		setListAdapter(new CommandAdapter(this));
		// A transparent cache color hint keeps the list background visible while scrolling.
		getListView().setCacheColorHint(0);		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		String strAddress = "";
		String strLat = "";
		String strLon = "";
		if(startByUri)
			strAddress = getIntent().getData().toString().substring(new String("nim_atlasbooknavigator_app2app").length()+1);
		else if(startByCalendar)
		{
			// substring(4) skips "geo:". "geo:12.5,-7.25?z=3" gives lat "12.5" and lon "-7.25".
			// "geo:0,0?q=Main St" takes everything after "q=" as the address instead.
			String strData = getIntent().getData().toString();
			if(strData.indexOf("q=") != -1)
				strAddress = strData.substring(strData.indexOf("q=")+2);
			else if(strData.indexOf("?") != -1 && strData.indexOf(",") != -1)
			{
				strLat = strData.substring(4, strData.indexOf(","));
				strLon = strData.substring(strData.indexOf(",") + 1, strData.indexOf("?"));
			}
			else if(strData.indexOf(",") != -1)
			{
				strLat = strData.substring(4, strData.indexOf(","));
				strLon = strData.substring(strData.indexOf(",") + 1);
			}
		
			Nimlog.i(this, "address: " + strAddress);			
			Nimlog.i(this, "lat: " + strLat);
			Nimlog.i(this, "lon: " + strLon);
		}
		else
			strAddress = getRelatedAddress();
		
		// Finishes without sending anything when there is no address and either coordinate is
		// missing.
		if(strAddress == null || strLat == null || strLon == null 
				|| (strAddress.length() == 0 && (strLat.length() == 0 || strLon.length() == 0)))
		{
			Nimlog.e(this, "no address found");
			finish();
			return;
		}
		
		// "&" separates parameters in the command string, so it is replaced in each value to keep
		// values from splitting into extra parameters.
		strAddress = strAddress.replace("&", "[@]");
		strLat = strLat.replace("&", "[@]");
		strLon = strLon.replace("&", "[@]");
		String extra = null;

		// The two base strings differ only in their commands and immediate parameters.
		switch (position) {
		case KEY_GO:	
			extra = "atlasbooknavigator:app2app?version=1.0&credential=1234567890123456789012345678901234567890&commands=N&immediate=T";
			break;
		case KEY_SHARE:
			extra = "atlasbooknavigator:app2app?version=1.0&credential=1234567890123456789012345678901234567890&commands=PM&immediate=F";
			break;
		}        
    	// An address takes priority; coordinates are appended only when the address is empty and
    	// both coordinates exist.
    	if(strAddress.length() != 0)
    	{    		
    		extra += "&where1=" + strAddress;
    	}
    	else if(strLat.length() != 0 && strLon.length() != 0)
    	{
    		extra += "&lat=" + strLat + "&lon=" + strLon;
    	}
    	
    	Nimlog.i(this, "extra: " + extra);
    	sendApp2AppIntent(extra);
    	
        finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	/**
	 * Queries the intent's URI and reads the first row's "data" column, or "data1" if that column
	 * is absent. It returns null when there are no rows or neither column exists, which the caller
	 * treats as no address. managedQuery ties the cursor's lifecycle to this activity.
	 */
	private String getRelatedAddress()
	{	
		String strAddress = null;
        Uri uriFile = Uri.parse(getIntent().getDataString());
        
    	Cursor cursor = managedQuery(uriFile, null, null, null, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            if(cursor.getColumnIndex("data") >= 0)
            	strAddress = cursor.getString(cursor.getColumnIndex("data")); 
            else if(cursor.getColumnIndex("data1") >= 0)
             	strAddress = cursor.getString(cursor.getColumnIndex("data1"));           	
        }
        
        return strAddress;
    }
	
	/**
	 * Delivers the command string as the "context" extra of a broadcast rather than starting an
	 * activity directly.
	 */
	private void sendApp2AppIntent(String value) {
		Intent i = new Intent("com.nim.AlveDor.app2app");
		i.putExtra("context", value);
		sendBroadcast(i);
	}
	
	private static class CommandAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}

		public CommandAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A fixed count of two rows, matching KEY_GO and KEY_SHARE.
			return 2;
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;			
			// Inflates and looks up child views only for a new row; recycled rows reuse the holder
			// stored in the view's tag.
			if (arg1 == null) {
				arg1 = mInflater.inflate(R.layout.list_item_icon_text, null);
				holder = new ViewHolder();			

				holder.text = (TextView) arg1.findViewById(R.id.text);
				holder.icon = (ImageView) arg1.findViewById(R.id.icon);

				arg1.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) arg1.getTag();
			}
			
			switch (arg0) {
			case KEY_GO:
				holder.text.setText(R.string.IDS_NAVIGATE);
				holder.icon.setImageResource(R.drawable.mainview_go_button);
				break;
			case KEY_SHARE:
				holder.text.setText(R.string.IDS_SHARE);
				holder.icon.setImageResource(R.drawable.mainview_share_button);
				break;
			}
			
			return arg1;
		}

	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    LanguageUtil.updateLocaleInfo(this); 
	}
	
	/**
	 * Reapplies the locale before every resource lookup, so strings follow the app's language
	 * setting rather than the system's.
	 */
	public Resources getResources() {			
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}	
}
