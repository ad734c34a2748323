/*
 * Lists the user's custom POI category names and deletes the one tapped after a Yes/No
 * confirmation. A click stores the name in selectedItem and shows dialog 0. On Yes,
 * deleteCustomPOI removes the name from preferences, deletes the matching fileset, then reloads
 * the list or closes the activity once none remain. The category cache is reset after every
 * deletion attempt. onResume rebuilds the list and click handler each time the screen returns.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

/**
 * A list for the user to delete custom POI categories in Preference
 * Setting
 * 
 */
public class CustomCategoryPreference extends ListActivity {

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private int SHOWDIALOG = 0;
    private String[] customPoi;
    /**
     * Set by the click handler just before the dialog is shown, and read by the Yes button.
     */
    private String selectedItem;

    private FakeTitleMaker titleMaker = new FakeTitleMaker(this, R.layout.pref_fake_title_with_separator);

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleMaker.customizeTitle();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == SHOWDIALOG) {
            dialog = new AlertDialog.Builder(CustomCategoryPreference.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.IDS_DELETE_CUSTOM_CATEGORY)).setMessage(
                            getString(R.string.IDS_DO_YOU_WANT_TO_DELETE_SELECTED)).setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteCustomPOI(selectedItem);
                    dialog.dismiss();
                    // Removing the managed dialog after dismissing it forces onCreateDialog to
                    // build a new one the next time it is shown.
                    removeDialog(SHOWDIALOG);
                }
            }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    removeDialog(SHOWDIALOG);
                }
            }).create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void deleteCustomPOI(String categoryName) {
        // The preference entry is removed before the fileset is deleted. If deletion throws
        // FilesetException, that entry stays removed while the list on screen is not refreshed.
        PreferenceEngine.getInstance(getApplicationContext()).removeCustomPOICates(categoryName);
        try {
            UiEngine
                    .getInstance()
                    .getFilesetController()
                    .getFilesetHandler()
                    .getFileset(new FilesetProperty(Utilities.generateCustomPOIPath(categoryName)))
                    .delete();
            customPoi = PreferenceEngine.getInstance(getApplicationContext()).getCustomPOICateNamesExistInClient();
            // Closing the screen when the last category is gone avoids leaving an empty list.
            if (customPoi.length == 0) {
                this.finish();
            } else {
                setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, customPoi));
            }
        } catch (FilesetException e) {
            Nimlog.e(this, "remove custorm category fail");
            e.printStackTrace();
        } finally {
            // Runs whether or not the fileset deletion succeeded, so cached categories are rebuilt
            // either way.
            UiEngine.getInstance().getResourceEngine().resetCategory();
        }
    }

    @Override
    protected void onResume() {
        customPoi = PreferenceEngine.getInstance(getApplicationContext()).getCustomPOICateNamesExistInClient();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, customPoi));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = customPoi[position];
                showDialog(SHOWDIALOG);
            }
        });
        titleMaker.initFakeTitle(getResources().getString(R.string.IDS_CUSTOM_CATEGORY));
        super.onResume();
    }

}
