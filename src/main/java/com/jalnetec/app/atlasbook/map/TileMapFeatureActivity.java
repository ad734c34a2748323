/*
 * Hosts the tile map screen and forwards lifecycle, menu and dialog calls to a MapMode built in
 * onCreate with the tile map layout. The mode gets the first chance at dialogs and menu items.
 * Only what it leaves unhandled falls back here, where a location-services prompt, home and exit
 * items, and the base activity apply. openGPSSettingScreen is overridden to show that prompt.
 */
package com.jalnetec.app.atlasbook.map;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.mainmenu.MapMode;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.log.Nimlog;

/**
 * Activity hosting the tile map, delegating to a {@link MapMode}.
 */
public class TileMapFeatureActivity extends BaseActivity {

    /**
     * Set in onCreate. Every other callback here uses it, so they rely on onCreate having run
     * first.
     */
    MapMode mode;

    /**
     * Because the mode is asked first, this id must not be one that MapMode handles, or this
     * prompt would never be built.
     */
    private static final int DIALOG_LOCATION_SERVICE = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = new MapMode(this,R.layout.tilemap_activity);
        mode.initView();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = mode.onCreateDialog(id);
        // A null from the mode means it does not own this id.
        if (dlg == null) {
            switch (id) {
            case DIALOG_LOCATION_SERVICE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String mess = getString(R.string.IDS_TO_OBTAIN_YOUR_CURRENT_POSITION);
                builder.setMessage(mess).setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Yes opens the system location settings, and the outcome returns with the
                        // GPS_SETTING request code.
                        TileMapFeatureActivity.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                Constant.REQUESTCODE.GPS_SETTING);
                    }
                }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // No and cancel both clear the action field inherited from BaseActivity.
                        TileMapFeatureActivity.this.action = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        TileMapFeatureActivity.this.action = null;
                    }
                });
                dlg = builder.create();
                break;
            default:
                dlg = super.onCreateDialog(id);
            }
        }
        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The mode's items are added before the basic option menu is inflated.
        mode.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mode.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // If the mode consumes the item, the base class is skipped. Otherwise home and exit are
        // handled here, and the base class still runs for every such item.
        if (mode.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (item.getItemId()) {
                case R.id.menu_home: {
                    MenuHelper.homeMenuPressed(this);
                    break;
                }
                case R.id.menu_exit: {
                    // exit confirmation dialog
                    this.showDialog(Constant.EXIT_CONFIRM_DIALOG);
                    break;
                }
                default:
                    //Do Nothing
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mode.onResume();
    }

    @Override
    protected void onDestroy() {
        // The mode is torn down before the base class destroys the activity.
        mode.onDestory();
        Nimlog.v("tilemap", "tile map activity destory");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        mode.onStop();
        super.onStop();
    }

    @Override
    protected void openGPSSettingScreen() {
        // The user is asked first instead of being taken straight to the location settings screen.
        this.showDialog(DIALOG_LOCATION_SERVICE);
    }
}
