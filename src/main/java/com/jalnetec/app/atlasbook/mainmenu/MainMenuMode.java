/*
 * Abstract base for a screen mode that a BaseActivity delegates to. It keeps the host activity and
 * declares hooks for views, options menus, dialogs and lifecycle events, a hook for a finished SMS
 * sync, and hooks to enable or disable all controls.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnetec.app.atlasbook.commonui.BaseActivity;

public abstract class MainMenuMode {

    /**
     * The host activity given to the constructor. It is protected, so subclasses use it directly
     * as their context.
     */
    protected BaseActivity ctx;

    public MainMenuMode(BaseActivity act) {
        this.ctx = act;
    }

    public abstract void initView();
    
    public abstract boolean onPrepareOptionsMenu(Menu menu);

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract Dialog onCreateDialog(int id);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestory();

    public abstract void onConfigurationChanged();

    public abstract void onSMSSynced();

    public abstract void enableAll();

    public abstract void disableAll();

}
