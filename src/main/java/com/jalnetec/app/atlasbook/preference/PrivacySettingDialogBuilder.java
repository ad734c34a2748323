/*
 * Builds the AlertDialogs for the privacy settings: a main single-choice dialog plus seven message
 * dialogs (caution ask/deny, ask and deny setting and their second variants, and the master-clear
 * notice). Each dialog follows the same call order: its build…Dialog(context) creates the builder,
 * then the …Items, …Buttons or title methods configure it, and the matching get…Result creates the
 * dialog. Calling any of those before the builder exists throws NullPointerException. In the main
 * dialog, tapping a row passes the row's option code to the hosting activity; for row 0, process
 * also rewrites the flags in the option list and hands the list to the director.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnetec.app.atlasbook.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingDialogBuilder
{
	/**
	 * Reassigned by every build…Dialog call, so the row listener in buildItems uses whichever
	 * context was passed last, not the ctx argument of buildItems.
	 */
	private Context mContext = null;
	/**
	 * Set by buildItems and walked by process; a null argument is replaced by an empty list, so
	 * process then changes nothing.
	 */
	private List<OptionListDialogBuilder.Option> mList = null;
	private AlertDialog.Builder mDialogBuilder = null;
	private AlertDialog  mAlert = null;
	/**
	 * Receives the rewritten option list at the end of process.
	 */
	private PrivacyDialogDirector mDirector = null;
	private AlertDialog.Builder mCautionAskDialogBuilder = null;
	private AlertDialog.Builder mCautionDenyDialogBuilder = null;
	private AlertDialog.Builder mAskSettingDialogBuilder = null;
	private AlertDialog.Builder mDenySettingDialogBuilder = null;
	private AlertDialog.Builder mDenySetting2DialogBuilder = null;
	private AlertDialog.Builder mAskSetting2DialogBuilder = null;
	private AlertDialog.Builder mPrivacySettingOnMasterClearDialogBuilder = null;

	/**
	 * Each call creates a new dialog from the same builder; mAlert keeps only the latest one.
	 */
	public AlertDialog getResult()
	{
		this.mAlert = this.mDialogBuilder.create();
		return this.mAlert;
	}
	
	/**
	 * Like the other get…Result methods, returns a new dialog on every call and needs its
	 * build…Dialog call first.
	 */
	public AlertDialog getCautionAskDialogResult() {
		
		return this.mCautionAskDialogBuilder.create();
	}

	public AlertDialog getCautionDenyDialogResult() {
		
		return this.mCautionDenyDialogBuilder.create();
	}
	
	public AlertDialog getAskSettingDialogResult() {
		
		return this.mAskSettingDialogBuilder.create();
	}

	public AlertDialog getDenySettingDialogResult() {
		
		return this.mDenySettingDialogBuilder.create();
	}
	
	public AlertDialog getDenySetting2DialogResult() {
		
		return this.mDenySetting2DialogBuilder.create();
	}

	public AlertDialog getAskSetting2DialogResult() {
		
		return this.mAskSetting2DialogBuilder.create();
	}
	
	public AlertDialog getPrivacySettingOnMasterClearDialogResult() {
		
		return this.mPrivacySettingOnMasterClearDialogBuilder.create();
	}
	
	/**
	 * Must run before buildItems, buildButtons, buildTitle and getResult, which all use
	 * mDialogBuilder.
	 */
	public void buildDialog(Context context)
	{
		this.mContext = context;
		this.mDialogBuilder = new AlertDialog.Builder(context);
	}
	
	public void buildCautionAskDialog(Context context) {
		
		this.mContext = context;
		this.mCautionAskDialogBuilder = new AlertDialog.Builder(context);
	}
	
	public void buildCautionDenyDialog(Context context) {
		
		this.mContext = context;
		this.mCautionDenyDialogBuilder = new AlertDialog.Builder(context);
	}
	
	public void buildAskSettingDialog(Context context) {
		
		this.mContext = context;
		this.mAskSettingDialogBuilder = new AlertDialog.Builder(context);
	}
	
	public void buildDenySettingDialog(Context context) {
		
		this.mContext = context;
		this.mDenySettingDialogBuilder = new AlertDialog.Builder(context);
	}
	
	public void buildDenySetting2Dialog(Context context) {
		
		this.mContext = context;
		this.mDenySetting2DialogBuilder = new AlertDialog.Builder(context);
	}
	
	public void buildAskSetting2Dialog(Context context) {
		
		this.mContext = context;
		this.mAskSetting2DialogBuilder = new AlertDialog.Builder(context);
	}
	
	public void buildPrivacySettingOnMasterClearDialog(Context context) {
		
		this.mContext = context;
		this.mPrivacySettingOnMasterClearDialogBuilder = new AlertDialog.Builder(context);
	}
	
	/**
	 * ctx is not read here. The checked row is the index of the first option whose selected flag
	 * is set, or 0 if none is. For example, flags [false, true, true] check row 1. That index
	 * comes from mList but is applied to the privacy_option_text array, so the list and the array
	 * must share one order.
	 */
	public void buildItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd)
	{
		this.mDirector = pdd;
		
		this.mList = list;
		if( this.mList == null )
		{
			this.mList = new ArrayList<OptionListDialogBuilder.Option>();
		}

        int element = 0;
        for (int i = 0; i < mList.size(); i++) {
        	OptionListDialogBuilder.Option op = mList.get(i);
        	if (op.isSelected()) {
        		element = i;
        		break;
        	}
        }
        mDialogBuilder.setSingleChoiceItems(R.array.privacy_option_text, element,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        	  // The codes are read when the row is clicked, and rows 0 to 2 index
                        	  // this array directly, so it needs at least three entries.
                        	  final String[] options = mContext.getResources().getStringArray(R.array.privacy_option_code);
                        	  switch (whichButton)
                        	  {
                              	// mContext must be a PrivacySettingActivity, or the cast throws
                              	// ClassCastException. Only row 0 also runs process(), which
                              	// rewrites the selected and backup flags and hands the list to
                              	// mDirector. Rows 1 and 2 only pass their code to the activity.
                              	case 0:
                              		((PrivacySettingActivity)mContext).setPrivacySettingOption(options[0]);
                              		process(options[0]);
                              		break;
                              		
                              	case 1:
                              		((PrivacySettingActivity)mContext).setPrivacySettingOption(options[1]);
                              		break;

                              	case 2:
                              		((PrivacySettingActivity)mContext).setPrivacySettingOption(options[2]);
                              		break;
                              		
                              	// Rows beyond index 2 do nothing.
                              	default:
                              		break;
                              		
                              }
                    }

                });
	}
	
	/**
	 * Only the message is set here; this dialog's title comes from buildCautionAskTitle, and none
	 * of the arguments are read.
	 */
	public void buildCautionAskDialogItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd) {
		
		mCautionAskDialogBuilder.setMessage(R.string.IDS_THIS_PRIVACY_SETTING_WILL_REQUIRE);
	}
	
	public void buildCautionDenyDialogItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd) {
		
		// The caution title is upper-cased with the default locale.
		mCautionDenyDialogBuilder.setTitle(ctx.getString(R.string.IDS_CAUTION).toUpperCase())
			.setMessage(R.string.IDS_THIS_PRIVACY_SETTING_WILL_PREVENT);
	}
	
	public void buildAskSettingDialogItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd) {
		
		// The two strings are joined with no separator, unlike the deny-setting message, which
		// inserts a newline.
		mAskSettingDialogBuilder.setTitle(R.string.IDS_ASK_SETTING)
			.setMessage(ctx.getString(R.string.IDS_THE_CURRENT_PRIVACY_SETTING) +
					ctx.getString(R.string.IDS_SELECT_OK_TO_APPROVE));
	}
	
	public void buildDenySettingDialogItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd) {
		
		mDenySettingDialogBuilder.setTitle(R.string.IDS_DENY_SETTING)
			.setMessage(ctx.getString(R.string.IDS_YOUR_CURRENT_PRIVACY_SETTINGS_DO) +
					"\n" +
					ctx.getString(R.string.IDS_TO_CHANGE_THE_PRIVACY_SETTINGS));
	}
	
	/**
	 * Shares its message with the second ask-setting dialog; only the title differs.
	 */
	public void buildDenySetting2DialogItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd) {
		
		mDenySetting2DialogBuilder.setTitle(R.string.IDS_DENY_SETTING)
			.setMessage(R.string.IDS_YOU_CHOOSE_TO_NOT_AUTHORIZE);
	}
	
	public void buildAskSetting2DialogItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd) {
		
		mAskSetting2DialogBuilder.setTitle(R.string.IDS_ASK_SETTING)
			.setMessage(R.string.IDS_YOU_CHOOSE_TO_NOT_AUTHORIZE);
	}

	public void buildPrivacySettingOnMasterClearDialogItems(List<OptionListDialogBuilder.Option> list, Context ctx, PrivacyDialogDirector pdd) {
		
		mPrivacySettingOnMasterClearDialogBuilder.setTitle(R.string.IDS_PRIVACY_SETTINGS)
			.setMessage(R.string.IDS_YOUR_PRIVACY_SETTINGS_ARE);
	}
	
	
	/**
	 * Only the main and caution dialogs get a cancel listener; the ask, deny and master-clear
	 * button methods ignore their l2.
	 */
	public void buildButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnCancelListener l2)
	{
		mDialogBuilder.setPositiveButton(R.string.IDS_OK, l0);
		mDialogBuilder.setNegativeButton(R.string.IDS_CANCEL, l1);
		mDialogBuilder.setOnCancelListener(l2);
	}
	
	public void buildCautionAskDialogButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnCancelListener l2) {
		
		mCautionAskDialogBuilder.setPositiveButton(R.string.IDS_YES, l0);
		mCautionAskDialogBuilder.setNegativeButton(R.string.IDS_NO, l1);
		mCautionAskDialogBuilder.setOnCancelListener(l2);
	}

	public void buildCautionDenyDialogButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnCancelListener l2) {
		
		mCautionDenyDialogBuilder.setPositiveButton(R.string.IDS_YES, l0);
		mCautionDenyDialogBuilder.setNegativeButton(R.string.IDS_NO, l1);
		mCautionDenyDialogBuilder.setOnCancelListener(l2);
	}
	
	/**
	 * Here the positive button is labelled Modify and the negative OK; l2 is ignored, so no cancel
	 * listener is set.
	 */
	public void buildAskSettingDialogButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		
		mAskSettingDialogBuilder.setPositiveButton(R.string.IDS_MODIFY, l0);
		mAskSettingDialogBuilder.setNegativeButton(R.string.IDS_OK, l1);
	}

	public void buildDenySettingDialogButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		
		mDenySettingDialogBuilder.setPositiveButton(R.string.IDS_MODIFY, l0);
		mDenySettingDialogBuilder.setNegativeButton(R.string.IDS_OK, l1);
	}
	
	public void buildDenySetting2DialogButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		
		mDenySetting2DialogBuilder.setPositiveButton(R.string.IDS_MODIFY, l0);
		mDenySetting2DialogBuilder.setNegativeButton(R.string.IDS_OK, l1);
	}
	
	public void buildAskSetting2DialogButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		
		mAskSetting2DialogBuilder.setPositiveButton(R.string.IDS_MODIFY, l0);
		mAskSetting2DialogBuilder.setNegativeButton(R.string.IDS_OK, l1);
	}
	
	public void buildPrivacySettingOnMasterClearDialogButtons(DialogInterface.OnClickListener l0, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		
		mPrivacySettingOnMasterClearDialogBuilder.setPositiveButton(R.string.IDS_MODIFY, l0);
		mPrivacySettingOnMasterClearDialogBuilder.setNegativeButton(R.string.IDS_OK, l1);
	}
	
	/**
	 * Sets the main dialog's title; the caution-ask dialog takes its own title from
	 * buildCautionAskTitle.
	 */
	public void buildTitle(String title)
	{
		mDialogBuilder.setTitle(title);
	}
	
	public void buildCautionAskTitle(String title) {
		
		mCautionAskDialogBuilder.setTitle(title);
	}
	
	/**
	 * Call this only after buildItems, which sets mList and mDirector. A null whatOption throws. Both
	 * sides are trimmed before comparing, so " 1 " matches "1". Every matching entry, including
	 * duplicates, gets selected and backup set to true; all others are cleared. If nothing
	 * matches, every entry ends up cleared. The updated list is always pushed to mDirector.
	 */
	public void process(String whatOption) {
		for (int i=0; i < this.mList.size(); ++i) {
			OptionListDialogBuilder.Option pref = this.mList.get(i);
			if (whatOption.trim().equals(pref.getEntryValue().trim())) {

				pref.setSelected(true);
				pref.setBackup(true);
			} else {

				pref.setSelected(false);
				pref.setBackup(false);
			}
			
			// Writes the same object back into its slot, so mList must support set.
			this.mList.set(i, pref);
		}
		
		mDirector.setOptionList(mList);
	}
}
