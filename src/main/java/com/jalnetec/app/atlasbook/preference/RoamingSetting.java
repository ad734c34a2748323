/*
 * Shows the roaming options as a single-choice list, with the stored value checked when the screen
 * opens. Tapping a row saves its value and then starts or stops the device monitor: "0" starts it,
 * and any other value clears the roaming state and stops it. Tapping a row or the cancel button
 * closes the screen. The volume keys are consumed, and resources are loaded after the app locale
 * is applied.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

public class RoamingSetting extends Activity
{

	/**
	 * Parallel arrays: the label at index i pairs with the stored value at the same index.
	 */
	private String[] roamingName;
	private String[] roamingValue;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preference_roaming);
		initListView();
		initCancelButton();
	}

	private void initCancelButton()
	{
		Button btn = (Button) findViewById(R.id.cancel_btn);
		btn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}

		}
		);
	}

	private void initListView()
	{
		ListView myList = (ListView) findViewById(R.id.roaming_list);
	
		// The listener is attached before the arrays are loaded, but it reads them only when a row
		// is clicked.
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
			{
				// Guards against a row beyond the value array; such a click is logged and nothing
				// is saved.
				if (position  < roamingValue.length) {
					String roamingvalue = roamingValue[position];
					PreferenceEngine.getInstance(RoamingSetting.this).saveRoamingSetting(roamingValue[position]);
					// The string "0" starts monitoring. Any other value first forces the roaming
					// state to false, so the language lock on the regional screen turns off.
					if (roamingvalue.equals("0")) {
						UiEngine.getInstance(RoamingSetting.this).getDeviceMonitorEngine().start();
					}
					else {
						UiEngine.getInstance(RoamingSetting.this).getDeviceMonitorEngine().setRoamingState(false);
						UiEngine.getInstance(RoamingSetting.this).getDeviceMonitorEngine().stop();
					}
				} else {
					Nimlog.e(this, "Invalid position of selected item:"+position);
				}
				// The screen closes after any row click, valid or not.
				finish();
			} 


		}
		);

		roamingName = getResources().getStringArray(R.array.entry_roaming_type);
		roamingValue = getResources().getStringArray(R.array.entryvalue_roaming_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			this, R.layout.pref_roaming_items, roamingName );
		myList.setAdapter(adapter);
		myList.setDivider(getResources().getDrawable(R.drawable.mainview_strip));
		myList.setDividerHeight(1);
		myList.setFocusable(true);
		myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);		
		initSelectedItem(myList);
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the volume keys, so they do not change the volume on this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initSelectedItem(ListView myList)
	{
		// Despite its name, this holds the stored roaming setting. If no value matches, no row is
		// checked.
		String currentVolume = PreferenceEngine.getInstance(this).getRoamingSetting();
		int selectedItem = -1;
		for (int i=0; i<roamingValue.length; ++i) {
			if (roamingValue[i].equals(currentVolume)) {
				selectedItem = i;
				break;
			}
		}
		if(selectedItem != -1)
			myList.setItemChecked(selectedItem, true);
	}
	
	public Resources getResources() {
		// The locale is refreshed on every call, so the string arrays loaded in initListView
		// follow the app's language.
		LanguageUtil.updateLocale(getBaseContext());
		return super.getResources();
	}
}
