/*
 * Shows a dialog-themed list of phone numbers passed in by the starting intent and returns the
 * tapped one as PHONE_NUMBER on that same intent with RESULT_OK, then closes.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class PhoneNumberList extends ListActivity {
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // The list is read from an extra whose key is the encoded path of the contacts people URI,
        // so the caller must use that same key.
        ArrayList<String> phoneList = intent.getStringArrayListExtra(Contacts.People.CONTENT_URI.getEncodedPath());
        ArrayAdapter<String> la = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, phoneList);
                
        setTheme(android.R.style.Theme_Dialog);
        setListAdapter(la);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String number = l.getAdapter().getItem(position).toString();
		getIntent().putExtra("PHONE_NUMBER", number);
		setResult(RESULT_OK, getIntent());
		this.finish();
	}

}
