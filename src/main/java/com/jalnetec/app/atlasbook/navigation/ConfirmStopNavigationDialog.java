/*
 * Shows a small untitled activity that asks whether to stop navigation. Yes trims the activity
 * stack, relaunches NavigationMainActivity with the action "finish", and closes itself. No sets
 * RESULT_CANCELED and closes.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;

public class ConfirmStopNavigationDialog extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nav_confirm_stop_dialog);
		TextView msg = (TextView)findViewById(R.id.nav_confirm_stop_message);
		Button btn1= (Button)findViewById(R.id.nav_confirm_stop_button1);
		Button btn2 = (Button)findViewById(R.id.nav_confirm_stop_button2);;
		findViewById(R.id.topPanel).setVisibility(View.GONE);
		msg.setText(R.string.IDS_STOP_NAVIGATION);
		btn1.setText(R.string.IDS_YES);
		btn2.setText(R.string.IDS_NO);
		
		btn1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The stack is trimmed before the new intent is started, so the relaunched
				// activity arrives on the reduced stack.
				actStack.finishSectionExcept(ConfirmStopNavigationDialog.class, MainViewActivity.class, ConfirmStopNavigationDialog.class);

				Intent intent = new Intent(ConfirmStopNavigationDialog.this,
						NavigationMainActivity.class);
				// The launch is marked only by its action string; no extras are added.
				intent.setAction("finish");
				startActivity(intent);
				finish();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
	}
	/**
	 * If the user leaves and comes back, the dialog closes instead of asking again.
	 */
	protected void onRestart() {
		finish();
		super.onRestart();
	}
}
