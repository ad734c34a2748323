/*
 * Decides the country for the app when it first starts. It reads the supported-country table into
 * parallel code and name arrays. With exactly one country it sets that code on the invocation
 * controller and finishes; otherwise it shows a single-choice dialog. Picking a country sets its
 * code, saves it as the default too when the checkbox is ticked, and finishes; cancelling sets an
 * empty code and finishes.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Dialog Activity for first time select country.
 */
public class CountrySelectActivity extends BaseActivity {

    private Map<String, String> mCountries;
    private String[] countryNames;
    private String[] countryCodes;

    private boolean isAlwaysCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCountries = UiEngine.getInstance(this).getConfigEngine().getSupportedCountryTable();

        // Parallel arrays: index i of countryCodes is the code for the name at index i of
        // countryNames, in the map's key iteration order.
        countryNames = new String[mCountries.size()];
        countryCodes = new String[mCountries.size()];

        int index = 0;
        Set<String> s = mCountries.keySet();
        Iterator<String> it = s.iterator();

        while (it.hasNext()) {
            countryCodes[index] = it.next();
            countryNames[index] = mCountries.get(countryCodes[index]);
            index++;
        }

        // Any other size, zero included, goes to the dialog.
        if(mCountries.size() == 1){
            //it need not to pop up the dialog
            UiEngine.getInstance().getAppInvocationController().setCountryCode(countryCodes[0]);
            finish();
        }else{
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // ID 0 is the country chooser; other IDs go to the base class.
        if (id == 0) {
            LinearLayout linear = new LinearLayout(this);
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setGravity(Gravity.CENTER_HORIZONTAL);

            // The checkbox only records its state in isAlwaysCheck, which the item click reads at
            // click time.
            CheckBox cb = new CheckBox(this);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        isAlwaysCheck = true;
                    } else {
                        isAlwaysCheck = false;
                    }
                }
            });

            linear.addView(cb, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tv = new TextView(this);
            tv.setText(getString(R.string.IDS_DONT_SHOW_AGAIN));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(18);
            linear.addView(tv, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Item 0 starts checked; the clicked position indexes both arrays, so which 2 stores
            // countryCodes[2].
            dialog = new AlertDialog.Builder(this).setSingleChoiceItems(countryNames, 0,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (isAlwaysCheck) {
                                PreferenceEngine.getInstance(CountrySelectActivity.this)
                                        .saveApp2AppDefaultCountry(countryCodes[which]);
                            }
                            UiEngine.getInstance().getAppInvocationController()
                                    .setCountryCode(countryCodes[which]);
                            CountrySelectActivity.this.finish();
                        }
                    }).setTitle(R.string.IDS_COUNTRY).setOnCancelListener(
                    new DialogInterface.OnCancelListener() {

                        // A cancel stores an empty country code before the activity finishes.
                        public void onCancel(DialogInterface dialog) {
                            UiEngine.getInstance().getAppInvocationController().setCountryCode("");
                            CountrySelectActivity.this.finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    UiEngine.getInstance().getAppInvocationController().setCountryCode("");
                    CountrySelectActivity.this.finish();
                }
            }).setView(linear).create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

}
