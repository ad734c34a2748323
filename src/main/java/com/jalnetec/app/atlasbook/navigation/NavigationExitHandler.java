package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.log.Nimlog;

/**
 * This is a Exit handler for Navigation page.
 */
public final class NavigationExitHandler {

    public static final byte EXIT_TO_NONE = -1;

    public static final byte EXIT_TO_NAV_MAINVIEW = 0;

    public static final byte EXIT_TO_MAINVIEW = 1;

    public static final byte EXIT_APP = 2;

    /**
     * Set by setQuitStrategy and used once, because handleExit resets it.
     */
    private static byte mExitTo = EXIT_TO_NONE;

    /**
     * Constructor of NavigationExitHandler.
     * 
     */
    private NavigationExitHandler() {
    }

    /**
     * Set the exit strategy
     * 
     * @param exitStrategy
     *            stores the exitStrategy
     */
    public static void setQuitStrategy(byte exitStrategy) {
        mExitTo = exitStrategy;
    }

    /**
     * Handle the exit of app
     * 
     * @param activity
     */
    public static void handleExit(NavigationMainActivity activity) {
        switch (mExitTo) {
        case EXIT_TO_MAINVIEW:
            MenuHelper.backToHome(activity);
            break;

        case EXIT_APP:
            MenuHelper.exitApp(activity);
            break;

        // With no strategy set, exit falls back to the navigation main view and releases views and
        // data.
        case EXIT_TO_NONE:
        case EXIT_TO_NAV_MAINVIEW:
            activity.showMainView();
            activity.releaseViewsAndData();
            break;

        default:
            Nimlog.e("NavigationExitStrategy", "Wrong Case .");
            break;
        }
        // Reset after every exit, even for an unknown value, so the next exit uses the default
        // unless a strategy is set again.
        mExitTo = EXIT_TO_NONE;
    }

    /**
     * Gets the exit strategy value
     * 
     * @return the exit strategy
     */
    public static byte getQuitStrategy() {
        return mExitTo;
    }
}
