/*
 * Shows the account screen for the licence key model. onCreate wires Update to the licence panel
 * and builds the purchase info lines once from the stored store message. onResume rereads the key
 * and the subscribed features each time the screen returns, so changes made in the licence panel
 * show without rebuilding the screen. The feature list adapter reads the features field, which
 * onResume replaces before it sets a new adapter.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.LicensePanelActivity;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.util.UiUtilities;

import java.util.ArrayList;

/**
 * My Account (licence key model): the saved licence key, the subscribed features with their end
 * dates (or the expiry notice when there are none), the store's purchase info lines, and Update,
 * which opens the licence panel to enter a new key.
 */
public class MyAccountActivity extends BaseActivity {

	private ArrayList<AppFeature> features;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);

		Button update = (Button) findViewById(R.id.my_account_need_update);
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MyAccountActivity.this, LicensePanelActivity.class);
				i.putExtra(LicensePanelActivity.FORCE_INPUT_LICENSE, true);
				i.putExtra(LicensePanelActivity.FROM_MY_ACCOUNT, true);
				startActivity(i);
			}
		});

		PreferenceEngine pref = PreferenceEngine.getInstance(this);
		LinearLayout purchaseInfo = (LinearLayout) findViewById(R.id.my_account_purchase_info);
		String[] message = pref.getLicenseStoreMessagePreference();
		if (message != null) {
			// pairs of display text and link url
			for (int i = 0; i < pref.getLicenseStoreMessageLength(); i++) {
				TextView text = (TextView) View.inflate(this, R.layout.purchase_info, null);
				text.setText(message[2 * i]);
				final String url = message[2 * i + 1];
				// A null or empty url leaves the line as plain text with no click action.
				if (url != null && !"".equals(url)) {
					text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				}
				purchaseInfo.addView(text);
			}
		}
	}

	/**
	 * Refreshed on every resume, as the licence panel may have changed key and features.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.my_account_license_key))
				.setText(PreferenceEngine.getInstance(this).getLicenseKey());
		// When this list is empty the expiry notice is shown, and the adapter below has no rows.
		features = UiEngine.getInstance(this).getFeatureEngine().getSubscribedFeatures();
		findViewById(R.id.my_account_expired_info).setVisibility(
				features.size() == 0 ? View.VISIBLE : View.GONE);
		((ListView) findViewById(R.id.feature_list)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return features.size();
			}

			public Object getItem(int position) {
				return features.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					// A row is inflated only when the list has no view to reuse. A feature with no
					// end date shows empty text instead of null.
					v = getLayoutInflater().inflate(R.layout.feature_list, parent, false);
				}
				AppFeature f = features.get(position);
				((TextView) v.findViewById(R.id.feature_name)).setText(f.getName());
				((TextView) v.findViewById(R.id.feature_expiration)).setText(
						f.getEnddate() == null ? "" : f.getEnddate());
				return v;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only this id is built here; any other id goes to the base activity.
		if (id == 3927450)
			return UiUtilities.getExitConfirmDialog(this);
		return super.onCreateDialog(id);
	}
}
