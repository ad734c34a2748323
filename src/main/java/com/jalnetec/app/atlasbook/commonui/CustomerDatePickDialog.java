/*
 * A platform date picker dialog with no behaviour of its own; every argument goes unchanged to
 * DatePickerDialog.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker of the search wizards.
 */
public class CustomerDatePickDialog extends DatePickerDialog {

	/**
	 * monthOfYear is 0-based, as in DatePickerDialog, so January is 0.
	 */
	public CustomerDatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
