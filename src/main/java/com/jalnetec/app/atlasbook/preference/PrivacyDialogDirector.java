/*
 * Drives a PrivacySettingDialogBuilder through a set of privacy dialogs and decides what each
 * button does. On construction it reads parallel text and code string arrays into unselected
 * Options. It then marks the one matching a preferred code taken from the stored privacy
 * preference or from the server result. Each construct method calls the builder's dialog, items
 * and buttons steps in that order, passing the shared option list and this director. Button
 * listeners move the hosting PrivacySettingActivity between screens or call persistValue, which
 * saves one code, records it as request 2 and notifies the OnSaveListener. The context is cast to
 * PrivacySettingActivity throughout, so it must be one.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.preference.OptionListDialogBuilder.Option;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDialogDirector {
    private final int DIALOG_PROGRESS = 1;
    private final int DIALOG_SHOWERROR = 2;

    private Context mContext;
    /**
     * Package-visible list handed to every builder call; setOptionList swaps the field, which
     * affects only dialogs constructed afterwards, because earlier builder calls received the
     * previous list object.
     */
    List<Option> mOptionList = new ArrayList<Option>();
    private OnSaveListener mListener;

    private ProgressDialog mProgressDialog;

    public PrivacyDialogDirector(Context context, OnSaveListener listener) {
        mContext = context;
        mListener = listener;
        initValues();
    }

    private void initValues() {
        // Options must exist before setPrefer can mark one, so they are appended first.
        appendOptions();
        setPrefer();
    }

    private void appendOptions() {
        String[] text = mContext.getResources().getStringArray(R.array.privacy_option_text);
        String[] code = mContext.getResources().getStringArray(R.array.privacy_option_code);

        // The text and code arrays are read in parallel: entry i of each forms one Option, so the
        // code array needs at least as many entries as the text array.
        for (int i = 0; i < text.length; i++) {
            Option opt = new Option(text[i].trim(), code[i].trim(), Option.UNSELECTED);
            mOptionList.add(opt);
        }
    }

    /**
     * Full code used to mark the initial option and to seed the activity's current option in
     * constructPrivacyDialog.
     */
    private String preferredCode;

    private void setPrefer() {
        String[] prefers = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
                .getPrivacyPreference();
        // A stored preference whose first entry is blank counts as nothing saved and selects the
        // allow code. Otherwise the code is built from the server result, so a result of "ask"
        // becomes "PRIVACY_VALUE_ASK".
        if (prefers != null && prefers[0].trim().length() == 0) {
            preferredCode = "PRIVACY_VALUE_ALLOW";
        } else {
            preferredCode = "PRIVACY_VALUE_"
                    + (((PrivacySettingActivity) mContext).getResultStringFromServer())
                            .toUpperCase();
        }

        // Keeps the raw stored array for get_privacyOptionOnDevice.
        set_privacyOptionOnDevice(prefers);

        // An option is marked, in both its current and backup state, only when its code equals
        // preferredCode. The inner loop does not read s, and break stops it after the first mark; with
        // an empty prefers array nothing is marked.
        for (Option opt : mOptionList) {
            for (String s : prefers) {
                if (preferredCode.trim().equals(opt.getEntryValue().trim())) {
                    opt.setSelected(Option.SELECTED);
                    opt.setBackup(Option.SELECTED);
                    break;
                }
            }
        }
    }

    /**
     * Builds the main privacy dialog with the option list, OK routing by the activity's current
     * option, Cancel routing by the server result, and the privacy title; no cancel listener is
     * passed.
     */
    public void constructPrivacyDialog(PrivacySettingDialogBuilder builder) {
        builder.buildDialog(mContext);
        builder.buildItems(mOptionList, mContext, this);
        // The activity's option is seeded with preferredCode only when it is null or empty, so a choice
        // already made in this session is kept.
        if ((((PrivacySettingActivity) mContext).getPrivacySettingOption() == null)
                || (((PrivacySettingActivity) mContext).getPrivacySettingOption().length() == 0)) {
            ((PrivacySettingActivity) mContext).setPrivacySettingOption(preferredCode);
        }
        // Compares the current option case-insensitively against codes 1, 0 and 2 in that order.
        // Code 1 opens the ask caution screen, code 0 is saved at once, code 2 opens the deny
        // caution screen, and anything else just completes the privacy check. Elsewhere in this
        // class index 1 is paired with PRIVACY_VALUE_ASK and index 2 with PRIVACY_VALUE_DENY.
        builder.buildButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String[] options = mContext.getResources().getStringArray(
                        R.array.privacy_option_code);

                if (((PrivacySettingActivity) mContext).getPrivacySettingOption()
                        .equalsIgnoreCase(options[1])) {
                    ((PrivacySettingActivity) mContext).showAskCautionScreen();
                } else if (((PrivacySettingActivity) mContext).getPrivacySettingOption()
                        .equalsIgnoreCase(options[0])) {
                    persistValue(options[0]);
                } else if (((PrivacySettingActivity) mContext).getPrivacySettingOption()
                        .equalsIgnoreCase(options[2])) {
                    ((PrivacySettingActivity) mContext).showDenyCautionScreen();

                } else {
                    ((PrivacySettingActivity) mContext).handlePrivacyResult_check_complete();
                }
            }
        }, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] options = null;
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {

                        // A server result containing "deny" in any case goes to the deny setting
                        // screen without saving. Otherwise code 0 is saved only when no preference
                        // is stored yet, and the check completes either way.
                        if (((PrivacySettingActivity) mContext).getResultStringFromServer()
                                .toLowerCase().indexOf("deny") != -1) {
                            ((PrivacySettingActivity) mContext).showDenySettingScreen();
                        } else {
                            String[] prefers = PreferenceEngine.getInstance(
                                    UiEngine.getInstance().getAppContenxt()).getPrivacyPreference();
                            options = mContext.getResources().getStringArray(
                                    R.array.privacy_option_code);
                            if (prefers != null && prefers[0].trim().length() == 0) {
                                persistValue(options[0]);
                            }

                            ((PrivacySettingActivity) mContext)
                                    .handlePrivacyResult_check_complete();
                        }
                    }
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }
            }

        }, null);

        builder.buildTitle(getTitle());

    }

    /**
     * Builds the caution dialog shown before switching to code 1, titled with the caution string.
     */
    public void constructCautionAskDialog(PrivacySettingDialogBuilder builder) {
        builder.buildCautionAskDialog(mContext);
        builder.buildCautionAskDialogItems(mOptionList, mContext, this);
        /** need to handle the 2 buttons */
        builder.buildCautionAskDialogButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String[] options = mContext.getResources().getStringArray(
                        R.array.privacy_option_code);
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).setCautionAskSettingDialogNoButton(true);
                        // At app startup with a server result of "ask", OK saves code 1 only when
                        // nothing is stored yet and otherwise just sets the activity's no-button
                        // flag. In every other case the builder processes code 1 first and the
                        // value is saved after that.
                        if (((PrivacySettingActivity) mContext).getCheckPrivacyDuringAppStartup() != null
                                && ((PrivacySettingActivity) mContext)
                                        .getCheckPrivacyDuringAppStartup().equalsIgnoreCase("yes")
                                && ((PrivacySettingActivity) mContext).getResultStringFromServer() != null
                                && ((PrivacySettingActivity) mContext)
                                        .getResultStringFromServer()
                                        .equalsIgnoreCase("ask")) {
                            String[] prefers = PreferenceEngine.getInstance(
                                    UiEngine.getInstance().getAppContenxt())
                                    .getPrivacyPreference();
                            if (prefers != null && prefers[0].trim().length() == 0) {
                                persistValue(options[1]);
                            } else {
                                ((PrivacySettingActivity) mContext)
                                        .setCautionAskDialogNoButton(true);
                            }
                        } else {
                            ((PrivacySettingActivity) mContext).getPrivacySettingDialogBuilder()
                                    .process(options[1]);

                            persistValue(options[1]);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        // DO NOT process() HERE !!!!
                        break;
                    default:
                        break;
                }

            }

        }, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel clears the flag that OK sets and returns to the main privacy
                        // screen without saving anything.
                        String[] prefers = PreferenceEngine.getInstance(
                                UiEngine.getInstance().getAppContenxt()).getPrivacyPreference();
                        String[] options = mContext.getResources().getStringArray(
                                R.array.privacy_option_code);
                        ((PrivacySettingActivity) mContext).setCautionAskSettingDialogNoButton(false);
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, null);
        builder.buildCautionAskTitle(getCautionAskTitle());
    }

    /**
     * Builds the caution dialog shown before switching to code 2, titled with the privacy string.
     */
    public void constructCautionDenyDialog(PrivacySettingDialogBuilder builder) {
        builder.buildCautionDenyDialog(mContext);
        builder.buildCautionDenyDialogItems(mOptionList, mContext, this);
        builder.buildCautionDenyDialogButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String[] options = mContext.getResources().getStringArray(
                        R.array.privacy_option_code);
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).setDenySettingsExitApp(true);
                        ((PrivacySettingActivity) mContext).setSetRequest(2, "PRIVACY_VALUE_DENY");
                        // persistValue calls setSetRequest again with options[2], after the
                        // literal request set just above, and the save finishes before
                        // communicate_to_server is called.
                        persistValue(options[2]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel returns to the main privacy screen when the server result
                        // contains "deny"; otherwise it completes the privacy check.
                        if (((PrivacySettingActivity) mContext).getResultStringFromServer()
                                .toLowerCase().indexOf("deny") != -1) {
                            ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        } else {
                            ((PrivacySettingActivity) mContext)
                                    .handlePrivacyResult_check_complete();
                        }
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, null);
        builder.buildTitle(getTitle());
    }

    /**
     * Builds the ask setting dialog: OK reopens the main privacy screen, and Cancel saves code 1
     * and then shows the ask caution screen.
     */
    public void constructAskSettingDialog(PrivacySettingDialogBuilder builder) {
        builder.buildAskSettingDialog(mContext);
        builder.buildAskSettingDialogItems(mOptionList, mContext, this);
        /** need to handle the 2 buttons */
        builder.buildAskSettingDialogButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String[] options = mContext.getResources().getStringArray(
                        R.array.privacy_option_code);
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // The save, including the onSave callback, happens before the caution
                        // screen is requested.
                        persistValue(options[1]);
                        ((PrivacySettingActivity) mContext).showAskCautionScreen();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, null);

    }

    /**
     * Builds the deny setting dialog; only Cancel moves forward, to the second deny setting
     * screen.
     */
    public void constructDenySettingDialog(PrivacySettingDialogBuilder builder) {
        builder.buildDenySettingDialog(mContext);
        builder.buildDenySettingDialogItems(mOptionList, mContext, this);
        builder.buildDenySettingDialogButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        /*
                         * considered as whatever it's selected, but the selection should not be changed as
                         * Setting ==> Deny ==> Setting ==> Manual Deny, Allow
                         */
                        break;
                    default:
                        break;
                }

            }

        }, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        ((PrivacySettingActivity) mContext).showDenySetting2Screen();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    default:
                        break;
                }

            }

        }, null);
    }

    /**
     * Builds the second deny setting dialog; its Cancel completes a switch to code 2 the same way
     * the deny caution dialog's OK does.
     */
    public void constructDenySetting2Dialog(PrivacySettingDialogBuilder builder) {
        builder.buildDenySetting2Dialog(mContext);
        builder.buildDenySetting2DialogItems(mOptionList, mContext, this);
        builder.buildDenySetting2DialogButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, new OnClickListener() {
            // Read once when this listener object is created, not on each click.
            String[] options = mContext.getResources().getStringArray(
                    R.array.privacy_option_code);

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        ((PrivacySettingActivity) mContext).setDenySettingsExitApp(true);
                        ((PrivacySettingActivity) mContext).setSetRequest(2, "PRIVACY_VALUE_DENY");
                        persistValue(options[2]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, null);
    }

    /**
     * Builds the second ask setting dialog; Cancel flags app exit, requests PRIVACY_VALUE_ASK,
     * saves code 1 and then contacts the server.
     */
    public void constructAskSetting2Dialog(PrivacySettingDialogBuilder builder) {
        builder.buildAskSetting2Dialog(mContext);
        builder.buildAskSetting2DialogItems(mOptionList, mContext, this);
        builder.buildAskSetting2DialogButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, new OnClickListener() {
            // Read once when the listener is created, as in the second deny setting dialog.
            String[] options = mContext.getResources().getStringArray(
                    R.array.privacy_option_code);

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        ((PrivacySettingActivity) mContext).setDenySettingsExitApp(true);
                        ((PrivacySettingActivity) mContext).setSetRequest(2, "PRIVACY_VALUE_ASK");
                        // persistValue then sets request 2 again, this time to options[1].
                        persistValue(options[1]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, null);
    }

    /**
     * Builds the dialog used after a master clear; Cancel saves code 0 and contacts the server,
     * without setting the exit flag.
     */
    public void constructPrivacySettingOnMasterClearDialog(PrivacySettingDialogBuilder builder) {
        builder.buildPrivacySettingOnMasterClearDialog(mContext);
        builder.buildPrivacySettingOnMasterClearDialogItems(mOptionList, mContext, this);
        builder.buildPrivacySettingOnMasterClearDialogButtons(new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((PrivacySettingActivity) mContext).showPrivacySettingScreen();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        /*
                         * considered as whatever it's selected, but the selection should not be changed as
                         * Setting ==> Deny ==> Setting ==> Manual Deny, Allow
                         */
                        break;
                    default:
                        break;
                }

            }

        }, new OnClickListener() {
            // Read once when the listener is created.
            String[] options = mContext.getResources().getStringArray(
                    R.array.privacy_option_code);

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        persistValue(options[0]);
                        ((PrivacySettingActivity) mContext).communicate_to_server();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // do nothing
                        break;
                    default:
                        break;
                }

            }

        }, null);
    }

    // Get methods

    private String getTitle() {
        return mContext.getString(R.string.IDS_PRIVACY);
    }

    private String getCautionAskTitle() {
        return mContext.getString(R.string.IDS_CAUTION);
    }

    public void setOptionList(List l_optionList) {
        // Swaps only the field; setPrefer does not run again, so any marks on the new list come
        // from whoever built it.
        mOptionList = l_optionList;
    }

    protected void persistValue(String privacySelected) {
        // Wraps the single code in a one-element array for the preference store, then records it
        // as request 2 on the activity. onSave is called last, so the listener runs after both the
        // save and the request update.
        List<String> prefers = new ArrayList<String>();
        prefers.add(privacySelected);
        // save it
        PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
                .savePrivacySettingPreference(prefers.toArray(new String[0]));

        ((PrivacySettingActivity) mContext).setSetRequest(2, privacySelected);
        mListener.onSave();
    }

    private Handler handler;
    private static final int MSG_READY = 0;
    private static final int MSG_PROGRESSING = 1;
    private static final int MSG_FAILED = 2;
    private String[] privacyOptionOnDevice;

    /**
     * Callback run by persistValue at the end of each save.
     */
    public interface OnSaveListener {
        public void onSave();
    }

    public void set_privacyOptionOnDevice(String[] prefers) {
        // Set by setPrefer with the array read from the preference store.
        privacyOptionOnDevice = prefers;
    }

    public String[] get_privacyOptionOnDevice() {
        return privacyOptionOnDevice;
    }

}
