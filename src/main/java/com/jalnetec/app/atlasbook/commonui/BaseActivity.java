/*
 * Base class for the app's activities that keeps the shared, static actStack in step with their
 * lifecycle and prunes it as new screens open. onCreate shuts the process down if neither
 * ClientStoredInfo message is set, pushes the activity, trims stack sections according to its
 * type, then tells every registered IStackChangeListener. finish() removes the activity from
 * actStack, which ActivityStack's finishing methods rely on. performAction, openGPSSettingScreen,
 * onActivityResult and onGPSSettingBack together hold a Runnable in action until location services
 * are turned on.
 */
package com.jalnetec.app.atlasbook.commonui;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.StartupScreen;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.map.TileMapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.search.AddressResultList;
import com.jalnetec.app.atlasbook.search.BusinessResultList;
import com.jalnetec.app.atlasbook.search.DetailViewActivity;
import com.jalnetec.app.atlasbook.search.EventSummaryResultList;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.search.GasResultList;
import com.jalnetec.app.atlasbook.search.TheaterResultList;
import com.jalnetec.app.atlasbook.share.MsgBoxActivity;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {


    /**
     * Static, so listeners registered from any activity are notified on every BaseActivity
     * creation and stay until unregistered.
     */
    private static List<IStackChangeListener> listeners = new ArrayList<IStackChangeListener>();
    public static ActivityStack<BaseActivity> actStack = new ActivityStack<BaseActivity>();
    /**
     * Work waiting for GPS to be enabled; run at most once by onGPSSettingBack, then cleared.
     */
    protected Runnable action;

    /**
     * Per-instance flag; for result lists handlePruning overwrites it from the intent.
     */
    private boolean MODE_FIND_ADDRESS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needShutDown();
        // Android requires window features to be requested before content is set, so subclasses
        // must call this onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Pruning runs before listeners are told, so they see the stack with this activity already
        // pushed and trimmed.
        handlePruning();
        Nimlog.i(this, "mActHistory stack:" + actStack);
        for (IStackChangeListener callBack : listeners) {
            callBack.onStackChange();
        }
    }

    protected void needShutDown() {
        // Only StartupScreen may run while both ClientStoredInfo messages are null; any other
        // activity finishes all tracked activities and kills the process.
        if (!(this instanceof StartupScreen)) {

            if (ClientStoredInfo.getClientStoreMessage() == null
                    && ClientStoredInfo.getSubscribedMessage() == null) {
                Nimlog.e(this, "Exit Application because the CSM and SM are null!");
                actStack.removeAllElements();
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs after onCreate, so this removes the entry pushed there and pushes it again. An
        // activity recreated from saved state stays tracked in actStack.
        actStack.remove(this);
        actStack.push(this);

        Nimlog.i(getClass().getName(), "mActHistory stack:" + actStack);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void finish() {
        // Removing before super.finish() keeps actStack free of finishing activities;
        // ActivityStack.removeAllElements depends on this removal to end its loop.
        actStack.remove(this);

        Nimlog.i(getClass().getName(), "mActHistory stack:" + actStack);

        super.finish();
    }

    /**
     * Returns false instead of propagating BadTokenException when the window cannot show the
     * dialog.
     */
    protected boolean showSafeDialog(int dialog) {
        boolean flag = true;
        try {
            showDialog(dialog);
        } catch (WindowManager.BadTokenException ex) {
            Nimlog.w(getClass().getName(), "BadTokenException happened");
            flag = false;
        }

        return flag;
    }

    @SuppressWarnings("unchecked")
    protected void handlePruning() {
        // The bitwise test already covers the equality test, so any intent carrying
        // FLAG_ACTIVITY_CLEAR_TOP clears the stack.
        if (this instanceof StartupScreen || this instanceof MainViewActivity
                || Intent.FLAG_ACTIVITY_CLEAR_TOP == getIntent().getFlags()
                || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Root activities or MainViewActivity clear the activity stack
            actStack.removeAllElements();
            Nimlog.i(this, "mActHistory stack clear");
        }


        // Pushed after the clear, so the new activity survives it and becomes the top entry.
        actStack.push(this);


        Nimlog.i(getClass().getName(), "mActHistory add :" + this);


        if (this instanceof TileMapFeatureActivity) {
            // Since this activity was just pushed, topIndexOf(getClass()) is the top, e.g. [Main,
            // Find, Detail, Nav, Map] finishes Find and Detail and keeps Nav.
            actStack.finishSectionExcept(getClass(), MainViewActivity.class,
                    NavigationMainActivity.class);
        } else if (this instanceof EventSummaryResultList || this instanceof BusinessResultList
                || this instanceof GasResultList || this instanceof AddressResultList
                || this instanceof TheaterResultList) {
            Bundle bundle = getIntent().getExtras();
            // A missing bundle means not in address-place mode; a bundle without the key also
            // gives false.
            if (bundle != null)
                MODE_FIND_ADDRESS = bundle.getBoolean("SEARCH_ADDRESS_PLACE_MODE");
            else
                MODE_FIND_ADDRESS = false;
            if (MODE_FIND_ADDRESS) {
                // A map screen with no find screen trims up to the newest map screen; a find
                // screen trims up to the newest find screen, keeping this list above it.
                if (actStack.occursTimes(FindMainView.class) <= 0
                        && actStack.occursTimes(TileMapFeatureActivity.class) > 0) {
                    actStack.finishSectionExcept(TileMapFeatureActivity.class,
                            MainViewActivity.class, NavigationMainActivity.class);
                } else if (actStack.occursTimes(FindMainView.class) > 0) {
                    actStack.finishSectionExcept(FindMainView.class, MainViewActivity.class,
                            NavigationMainActivity.class);
                } else {

                    // Null excepts nothing, so everything between MainViewActivity and this list
                    // is finished.
                    actStack.finishSectionExcept(getClass(), MainViewActivity.class, null);
                }
            } else {
                // Returning here also skips the MsgBoxActivity and PlaceMsgShareActivity checks
                // below.
                return;
            }
        } else if (this instanceof LocWizardChooseListActivity) {
            if (getIntent().getBooleanExtra("SEARCH_ADDRESS_PLACE_MODE", false)) {
                actStack.finishSectionExcept(FindMainView.class, MainViewActivity.class,
                        NavigationMainActivity.class);
            }
        }

        else if (this instanceof DetailViewActivity) {
            // Without a MainViewActivity below, every finishSection call here finds idx2 = -1 and
            // changes nothing.
            if (actStack.occursTimes(FindMainView.class) > 0) {
                actStack.finishSectionExcept(FindMainView.class, MainViewActivity.class,
                        NavigationMainActivity.class);
            }
        }

        if (this instanceof MsgBoxActivity) {
            actStack.finishSectionExcept(PlaceMsgShareActivity.class, MainViewActivity.class,
                    NavigationMainActivity.class);
        }

        // With a second share screen, everything between MainViewActivity and this newest one is
        // finished except navigation and map screens, so older share screens in that range go.
        if (this instanceof PlaceMsgShareActivity
                && actStack.occursTimes(PlaceMsgShareActivity.class) > 1) {
            Class<? extends BaseActivity>[] classes = (Class<? extends BaseActivity>[]) new Class[] {
                    NavigationMainActivity.class, TileMapFeatureActivity.class
            };

            actStack.finishSectionsExcept(getClass(), MainViewActivity.class, classes);
        }
    }

    protected void onGPSSettingBack() {
        // Runs the pending work only if the user actually enabled GPS; it is cleared either way so
        // it cannot run twice.
        if (action != null && isGPSEnabled()) {
            action.run();
        }
        action = null;
    }/* end onGPSSettingBack() */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.REQUESTCODE.GPS_SETTING) {
            onGPSSettingBack();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs r at once when no GPS check is needed or GPS is on; otherwise keeps r and prompts. A
     * null r with GPS off still prompts and leaves any earlier action in place.
     */
    public void performAction(boolean needCheckGPS, Runnable r) {
        if (needCheckGPS && !isGPSEnabled()) {

            if (r != null) {
                action = r;
            }
            openGPSSettingScreen();
        } else if (r != null) {
            r.run();
        }

    }/* end performAction() */

    protected boolean isGPSEnabled() {
        return UiEngine.getInstance().getGPSEngine().isGPSEnabled();
    }/* end isGPSEnabled() */

    /**
     * Yes opens location settings for a result handled in onActivityResult; No or cancel drops the
     * pending action.
     */
    protected void openGPSSettingScreen() {
        String msg = this.getString(R.string.IDS_TO_OBTAIN_YOUR_CURRENT_POSITION);
        DialogActivityHelper.showAlertDialog(msg, R.string.IDS_YES, R.string.IDS_NO,
                new DialogActivityHelper.IDialogAction() {

                    @Override
                    public void onCancel() {
                        action = null;
                    }

                    @Override
                    public void onNoClick() {
                        action = null;
                    }

                    @Override
                    public void onYesClick() {
                        startActivityForResult(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                Constant.REQUESTCODE.GPS_SETTING);
                    }
                });
    }

    @Override
    public String toString() {
        // Class name only; this is what the actStack log lines and ActivityStack.toArray show.
        return getClass().getName();
    }


    @Override
    public Resources getResources() {
        // Applies the app's chosen locale to the base context on every call before resources are
        // returned.
        LanguageUtil.updateLocale(getBaseContext());
        return super.getResources();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        PreferenceEngine pEngine = PreferenceEngine.getInstance(this);
        String theme = pEngine.getMainMenuTheme();
        // Checks for null because not every menu contains menu_home.
        if (theme.equals("map") && menu.findItem(R.id.menu_home) != null) {
            menu.findItem(R.id.menu_home).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void registerStackChange(IStackChangeListener callBack) {

        // The contains check keeps a listener from being registered, and notified, twice.
        if (!listeners.contains(callBack)) {
            Nimlog.v(getClass().getName(), "registerStackChange");
            listeners.add(callBack);
        }
    }

    public void unregisterStackChange(IStackChangeListener callBack) {

        if (listeners.contains(callBack)) {
            Nimlog.v(getClass().getName(), "unregisterStackChange");
            listeners.remove(callBack);
        }

    }


    @Override
    protected void onResume() {

        super.onResume();

    }

    public interface IStackChangeListener {
        public void onStackChange();
    }
}
