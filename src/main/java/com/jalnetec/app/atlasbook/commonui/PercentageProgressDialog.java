/*
 * A ProgressDialog that, on each start, replaces the framework's private mProgressNumber TextView
 * with a new invisible view that is not in the layout, so the progress count the dialog updates no
 * longer appears on screen.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalnetec.app.util.log.Nimlog;

import java.lang.reflect.Field;

public class PercentageProgressDialog extends ProgressDialog {

	public PercentageProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public PercentageProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void onStart() {
		super.onStart();
		Class<ProgressDialog> c = ProgressDialog.class;
		// Runs after super.onStart, when the dialog's own views already exist; any reflection
		// failure is only logged and the dialog keeps its normal views.
		try {
			Field feild = c.getDeclaredField("mProgressNumber");
			feild.setAccessible(true);
			TextView tv = new TextView(getContext());
			tv.setVisibility(View.INVISIBLE);
			feild.set(this, tv);
			feild.setAccessible(false);
		} catch (Exception e) {
			Nimlog.e(e, "access mProgressNumber error!");
		}
	}
}
