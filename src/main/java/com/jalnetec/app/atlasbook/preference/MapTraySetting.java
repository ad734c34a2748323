/*
 * Lets the user pick up to SPINNER_COUNT categories for the map tray, one spinner per row, and
 * stores the chosen codes as one composed string. onResume rebuilds the whole screen each time:
 * layout, title, spinners built by SpinnerGroupFactory from the stored preference, numbered rows,
 * and the Done button. Subclasses can change the spinner count, spinner class, title, getPrefs and
 * savePrefs to reuse the screen. Done always saves; Back saves only if the user answers yes in a
 * dialog, and that dialog appears only when the selection differs from what is stored.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.ArrayUtil;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.Utilities;

public class MapTraySetting extends Activity {

    final private static int DIALOG_EXIT_WITHOUT_SAVE = 1000;

    /**
     * These are protected and not final, so subclasses can change them; getPrefs and
     * initSpinnerGroup read them.
     */
    protected int SPINNER_COUNT = 6;

    protected String SPINNER_CLASS_NAME = "com.jalnetec.app.atlasbook.preference.PlaceTraySpinner";

    protected CategorySpinner[] spinners = null;

    protected int constructTitleTxt(){
        return R.string.IDS_MAP_TRAY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The content is set here rather than in onCreate, so the spinners are rebuilt from the stored
     * preference on every resume and any unsaved selection is lost.
     */
    @Override
    protected void onResume () {
        setContentView(R.layout.map_tray_setting);
        initTitle(R.id.MAP_TRAY_TITLE);
        initSpinnerGroup();
        initView();
        initButton();
        super.onResume();
    }

    /**
     * Returns at most SPINNER_COUNT stored codes. With nothing stored it returns SPINNER_COUNT
     * nulls. With 8 stored codes and a count of 6 it returns the first 6; with 3 stored codes it
     * returns an array of length 3.
     */
    protected String [] getPrefs() {
        String[] prefs = new String[SPINNER_COUNT];
        for (int i = 0; i < SPINNER_COUNT; i++) {
            prefs[i] = null;
        }
        if (PreferenceEngine.getInstance(this).getCategoryInMap() != null) {
            String[] tmp = PreferenceEngine.getInstance(this).getCategoryInMap();
            prefs = tmp.length < SPINNER_COUNT ? new String[tmp.length] : new String[SPINNER_COUNT];
            for (int i = 0; i < prefs.length; i++) {
                prefs[i] = tmp[i];
            }
        }
        return prefs;
    }

    protected void initSpinnerGroup(){
        // The length of the returned array, not SPINNER_COUNT, decides how many rows initView adds
        // and how many codes getSelectedCodes reads.
        CategorySpinner[] spinners = SpinnerGroupFactory.getInstance().construct(SPINNER_CLASS_NAME, this, getPrefs());
        this.spinners = spinners;
    }

    protected void initView(){
        LinearLayout container = (LinearLayout)findViewById(R.id.SPINER_CONTAINER);
        for (int i=0; i<spinners.length; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.map_tray_setting_item, null);
            TextView tv = (TextView) v.findViewById(R.id.SEQUENCE_NUM);
            // Rows are numbered from 1, so the first reads "1.".
            tv.setText((i+1)+".");
            LinearLayout layout =(LinearLayout)v.findViewById(R.id.MAP_TRAY_ITEM);
            layout.addView(spinners[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        container.invalidate();
    }

    protected void savePrefs(String postData){
        PreferenceEngine.getInstance(this).saveCategoryInMap(postData);
    }

    protected void initButton(){
        Button done = (Button)findViewById(R.id.BTN_DONE);
        done.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View arg0) {
                    savePrefs(getSelectedCodes());
                    finish();
                }
            }
        );
        done.invalidate();
    }

    /**
     * Items whose code is empty are dropped before composing, so spinners left on an empty choice
     * leave no gaps in the saved string.
     */
    protected String getSelectedCodes(){
        String[] codes = new String[spinners.length];
        for(int i=0; i<spinners.length; i++){
            CategorySpinner.Item item = (CategorySpinner.Item) spinners[i].getSelectedItem();
            codes[i] = item.getCode();
        }
        String[] filteredCodes = new ArrayUtil<String>().filterValue(codes, "", new String [] {});
        return Utilities.composeString(filteredCodes);
    }

    protected void initTitle(int id){
        TextView title = (TextView)findViewById(id);
        title.setText(constructTitleTxt());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String newCodes = getSelectedCodes();
            String[] codes = getPrefs();
            // The stored codes are filtered of nulls and empties, matching the filtering in
            // getSelectedCodes, so equal selections compose to the same string; the comparison
            // also ignores case.
            String[] nonNullCodes = new ArrayUtil<String>().filterNullValue(codes, new String [] {});
            String[] nonEmptyCodes = new ArrayUtil<String>().filterValue(nonNullCodes, "", new String [] {});
            String oldCodes = Utilities.composeString(nonEmptyCodes);
            if (newCodes != null && !newCodes.equalsIgnoreCase(oldCodes)) {
                showDialog(DIALOG_EXIT_WITHOUT_SAVE);
                // Returning true consumes the key, so the activity stays open until the dialog is
                // answered; an unchanged selection falls through to the default back handling
                // without saving.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_EXIT_WITHOUT_SAVE:
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.IDS_DO_YOU_WANT_TO_SAVE_CHANGES);
            dialogBuilder.setPositiveButton(R.string.IDS_YES,
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton) {
                            savePrefs(getSelectedCodes());
                            finish();
                        }
                    });
            dialogBuilder.setNegativeButton(R.string.IDS_NO,
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });
            // Cancelling the dialog only closes it, leaving the user on the screen with the
            // selection unsaved.
            dialogBuilder.setCancelable(true);
            dialog = dialogBuilder.create();
            break;
         default:
             dialog = super.onCreateDialog(id);
             break;
        }
        return dialog;
    }
    
    @Override
    public Resources getResources()
    {
        // The base context's locale is updated before resources are returned, so strings follow
        // the saved language.
        LanguageUtil.updateLocale(getBaseContext());
        return super.getResources();
    }

}
