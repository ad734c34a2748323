/*
 * Builds the navigation screen's dialogs: a single-choice volume picker and two list submenus, one
 * for find actions and one for share actions. In the volume dialog, every tap, volume-key step,
 * cancel or back press saves the chosen value through PreferenceEngine and sends
 * CHANGE_NAVIGATION_VOLUME to UiEngine, so the stored preference and the running navigation stay
 * in step. Cancel and back restore tempVolume instead of the current choice. The submenus map a
 * tapped row index to a NavigationMenuHelper call on the given activity, and the menu key closes
 * them.
 */
package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;

/**
 * Dialog helper for Navigation UI
 */

public final class NavigationDialogHelper {

    /**
     * Volume value that the cancel button and the back key write back and apply. These handlers
     * only read it and never assign it, so it has to hold one of the volume values before either
     * of them runs.
     */
    static String tempVolume;

    /**
     * Constuctor of NavigationDialogHelper
     */
    private NavigationDialogHelper() {
    }

    /**
     * Creates the volume Dialog
     * 
     * @param context
     * @return dialog
     */
    public static Dialog createVolumeDialog(final Context context) {
        // The current volume is compared with equalsIgnoreCase, so it must not be null.
        final String currentVolume = PreferenceEngine.getInstance(context).getVolume();
        // Stored values come from entryvalue_navvol_type, while the labels shown come from
        // entry_navvol_type. Both arrays have to list the same levels in the same order, because a
        // row index picks the value.
        final String[] volumeList =context.getResources().getStringArray(R.array.entryvalue_navvol_type);
        
        // Stays -1 when no value matches. setSingleChoiceItems then starts with no row checked.
        int selectedItem = -1;
        for (int i = 0; i < volumeList.length; i++) {
            if (currentVolume.equalsIgnoreCase(volumeList[i])) {
                selectedItem = i;
                break;
            }
        }

        final Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.IDS_NAVIGATION_VOLUME).setNegativeButton(
                R.string.IDS_CANCEL, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Looks up the row of tempVolume so that the list shows the restored
                        // choice before the dialog closes.
                        int selectedItem = -1;
                        for (int i = 0; i < volumeList.length; i++) {
                            if (tempVolume.equalsIgnoreCase(volumeList[i])) {
                                selectedItem = i;
                                break;
                            }
                        }
                        ((AlertDialog) dialog).getListView().setSelection(selectedItem);
                        ((AlertDialog) dialog).getListView().setItemChecked(selectedItem, true);
                        // getChildAt indexes the rows that currently exist, so a row scrolled out
                        // of view gives null and focus is skipped.
                        View v = ((AlertDialog) dialog).getListView().getChildAt(selectedItem);
                        if (v != null) {
                            v.requestFocus();
                        }

                        // The restored value is saved and also pushed to the engine, which undoes
                        // any level applied while the dialog was open.
                        PreferenceEngine.getInstance(context).saveVolume(tempVolume);
                        UiEngine.getInstance(context).handleUiCmd(Constant.NavigationCmd.CHANGE_NAVIGATION_VOLUME, new Object[] { tempVolume },
                                null);
                        dialog.cancel();
                    }
                }).setSingleChoiceItems(R.array.entry_navvol_type, selectedItem,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A tap takes effect at once, with no confirm button: the value is
                                // saved, applied and the dialog closes.
                                PreferenceEngine.getInstance(context).saveVolume(volumeList[which]);
                                ((AlertDialog) dialog).getListView().setSelection(which);
                                ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                                View v = ((AlertDialog) dialog).getListView().getChildAt(which);
                                if (v != null) {
                                    v.requestFocus();
                                }

                                UiEngine.getInstance(context).handleUiCmd(Constant.NavigationCmd.CHANGE_NAVIGATION_VOLUME,
                                        new Object[] { volumeList[which] }, null);
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Starts from the row that is checked now, which is -1 if none is checked.
                        int selectedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        boolean isConsume = false;
                        // Only the press of a volume key is handled, and it moves the checked row
                        // instead of changing the system volume. The dialog stays open, and each
                        // press saves and applies the new level.
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // up
                            // clear focus from the cancel button
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).clearFocus();

                            // Clamps so that the step below never goes under 0. Checked row 2
                            // gives 1, row 0 stays 0, and no row (-1) gives 0.
                            if (selectedItem <= 0) {
                                selectedItem = 1;
                            }

                            // Volume up moves toward index 0, the first entry of the list.
                            selectedItem -= 1;

                            ((AlertDialog) dialog).getListView().setSelection(selectedItem);
                            ((AlertDialog) dialog).getListView().setItemChecked(selectedItem, true);
                            View v = ((AlertDialog) dialog).getListView().getChildAt(selectedItem);
                            if (v != null) {
                                v.requestFocus();
                            }
                            isConsume = true;

                            PreferenceEngine.getInstance(context).saveVolume(volumeList[selectedItem]);

                            UiEngine.getInstance(context).handleUiCmd(Constant.NavigationCmd.CHANGE_NAVIGATION_VOLUME,
                                    new Object[] { volumeList[selectedItem] }, null);
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // down
                            // clear focus from the cancel button
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).clearFocus();

                            // Clamps at the last row. With 4 entries, checked row 3 stays 3, row 1
                            // gives 2, and no row (-1) gives 0.
                            if (selectedItem >= volumeList.length - 1) {
                                selectedItem = volumeList.length - 2;
                            }

                            // Volume down moves toward the end of the list.
                            selectedItem += 1;

                            ((AlertDialog) dialog).getListView().setSelection(selectedItem);
                            ((AlertDialog) dialog).getListView().setItemChecked(selectedItem, true);
                            View v = ((AlertDialog) dialog).getListView().getChildAt(selectedItem);
                            if (v != null) {
                                v.requestFocus();
                            }
                            isConsume = true;

                            PreferenceEngine.getInstance(context).saveVolume(volumeList[selectedItem]);

                            UiEngine.getInstance(context).handleUiCmd(Constant.NavigationCmd.CHANGE_NAVIGATION_VOLUME,
                                    new Object[] { volumeList[selectedItem] }, null);
                        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Back does the same as the cancel button: it finds, shows and applies
                            // tempVolume.
                            int tempIndex = -1;
                            for (int i = 0; i < volumeList.length; i++) {
                                if (tempVolume.equalsIgnoreCase(volumeList[i])) {
                                    tempIndex = i;
                                    break;
                                }
                            }
                            
                            ((AlertDialog) dialog).getListView().setSelection(tempIndex);
                            ((AlertDialog) dialog).getListView().setItemChecked(tempIndex, true);
                            View v = ((AlertDialog) dialog).getListView().getChildAt(tempIndex);
                            if (v != null) {
                                v.requestFocus();
                            }

                            PreferenceEngine.getInstance(context).saveVolume(tempVolume);

                            UiEngine.getInstance(context).handleUiCmd(Constant.NavigationCmd.CHANGE_NAVIGATION_VOLUME,
                                    new Object[] { tempVolume }, null);
                            // isConsume stays false here, so the back event also goes on to the
                            // dialog's default key handling.
                            dialog.cancel();
                        }

                        // The release of a volume key is not consumed and goes on to default
                        // handling.
                        return isConsume;
                    }
                }).create();

        return dialog;
    }

    /**
     * Creates the find submenu dialog
     * 
     * @param navigationMainActivity
     *            stores the navigation view
     * @return dialog
     */
    public static Dialog createFindSubMenuDialog(final NavigationMainActivity navigationMainActivity) {
        final Dialog dialog = new AlertDialog.Builder(navigationMainActivity).setTitle(R.string.IDS_FIND).setItems(
                R.array.navigation_find_submenu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row order of navigation_find_submenu must match these cases: near
                        // step, along route, at destination.
                        switch (which) {
                        case 0:
                            NavigationMenuHelper.findNearStep(navigationMainActivity);
                            break;
                        case 1:
                            NavigationMenuHelper.findAlongRoute(navigationMainActivity);
                            break;
                        case 2:
                            // Searching at the destination also needs the activity's current trip.
                            NavigationMenuHelper.findAtDestination(navigationMainActivity, navigationMainActivity
                                    .getTrip());
                            break;
                        default:
                            // Here this is the anonymous listener, which is passed to the logger
                            // as its tag object.
                            Nimlog.e(this, "Wrong Case ." + which);
                            break;
                        }

                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                // Any menu key event closes the submenu and is consumed, whether it is a press or
                // a release.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dialog.dismiss();
                    isConsume = true;
                }
                return isConsume;
            }
        }).create();
        return dialog;
    }

    /**
     * Creates the share submenu dialog
     * 
     * @param navActivity
     * @return dialog
     */
    public static Dialog createShareSubMenuDialog(final NavigationMainActivity navActivity) {
        final Dialog dialog = new AlertDialog.Builder(navActivity).setTitle(R.string.IDS_SHARE).setItems(
                R.array.navigation_share_submenu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row order of navigation_share_submenu must match these cases:
                        // current location, then destination.
                        switch (which) {
                        case 0:
                            // Both share actions take the activity's current trip along with the
                            // activity.
                            NavigationMenuHelper.shareCurrentLocaiton(navActivity, navActivity.getTrip());
                            break;
                        case 1:
                            NavigationMenuHelper.shareDestination(navActivity, navActivity.getTrip());
                            break;
                        default:
                            Nimlog.e(this, "Wrong Case ." + which);
                            break;
                        }
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                // As in the find submenu, the menu key closes the dialog and the event is
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dialog.dismiss();
                    isConsume = true;
                }
                return isConsume;
            }
        }).create();
        return dialog;
    }
}
