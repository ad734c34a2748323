/*
 * Shared integer IDs for the navigation screens: option-menu items, dialogs, kinds of pending
 * request and which view NavigationMainActivity is showing. The values are used as plain keys, so
 * within each group they must stay distinct.
 */
package com.jalnetec.app.atlasbook.navigation;

public final class NavigationConstants {
    private NavigationConstants() {

    }
    
    /**
     * Menu ID for Navigation Menu Options
     */
    static final int MENU_TRIP_SUMMARY = 1;
    /**
     * Menu IDs are not contiguous, but no two items share a value.
     */
    static final int MENU_REVERSE_TRIP = 2;
    static final int MENU_DETOUR = 7;
    static final int MENU_SHARE = 8;
    static final int MENU_INCIDENT_DETAIL = 10;
    static final int MENU_DIRECTIONS = 11;
    static final int MENU_TOGGLE_2D3D = 12;
    static final int MENU_NAVIGATION = 21;
    static final int MENU_MANEUVER_DETAIL = 30;
    static final int MENU_FIND = 14;
    static final int MENU_RECALCULATE = 19;
    static final int MENU_FIND_INSIDE_MANUEVER = 18;
	static final int MENU_DASHBOARD = 20;
	static final int MENU_GO = 22;
	static final int MENU_SHOW_HIDE_TRAFFIC = 23;
	static final int MENU_SHOW_3D = 24;
	static final int MENU_SHOW_2D = 25;
	static final int MENU_TRIP_SUMMARY_INCIDENTS = 26;
	static final int MENU_DETOUR_SHOW_HIDE_TRAFFIC = 27;
	static final int MENU_DETOUR_INCIDENTS = 29;
	static final int MENU_PED_MAP = 28;
    
    /**
     * Dialog IDs run from 100 to 112 and must stay unique, since each one selects a different
     * dialog.
     */
    static final int DIALOG_CONFIRM_STOP_NAVIGATION_ID = 100;
    static final int DIALOG_DETOUR_CHOOICE_LIST_ID = 101;
    static final int DIALOG_ABANDON_TRIP_ID = 103;
    static final int DIALOG_REQUEST_ERROR_ID = 104;
    static final int DIALOG_CONFIRM_ABORT_PLANTRIP_ID = 105;
    static final int DIALOG_CONFIRM_RECALCULATE = 106;
    static final int DIALOG_SET_VOLUME = 107;
    static final int DIALOG_RETRY_INFORMATION = 108;
    static final int DIALOG_FIND_SUBMENU = 109;
    static final int DIALOG_SHARE_SUBMENU = 110;
    static final int DIALOG_LOCATION_SERVICE = 111;
    static final int DIALOG_ROUTE_INCOMPLETE = 112;
    /**
     * Request kinds from -1 to 2; REQUEST_STOP_CONFIRM also equals 2 but belongs to a different
     * set of codes.
     */
    static final byte NONE = -1;
    static final byte REQUESTING_NAVIGATION = 0;
    static final byte REQUESTING_DIRECTION = 1;
    static final byte REQUESTING_SUMMARY = 2;
    static final int REQUEST_STOP_CONFIRM = 2;
    static final int REQUEST_TRAFFIC_INCIDENT_CODE = 0;

    /**
     * NavigationMainActivity : current view showing on the screen
     */
    static final short CURRENT_SHOWING_MAIN = 0; // default
    /**
     * View codes from 0 to 5; main (0) is the default.
     */
    static final short CURRENT_SHOWING_SUMMARY = 1;
    static final short CURRENT_SHOWING_NAVIGATOR = 2;
    static final short CURRENT_SHOWING_DIRECTION = 3;
    static final short CURRENT_SHOWING_MANEUVER = 4;
    static final short CURRENT_SHOWING_UNCERTAIN_GPS = 5;
    
}
