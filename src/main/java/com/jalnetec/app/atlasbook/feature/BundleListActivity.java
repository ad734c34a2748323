package com.jalnetec.app.atlasbook.feature;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.ab.auth.PurchaseOption;
import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.UiUtilities;

import java.util.Vector;

/**
 * Purchase screen: lists the bundles of the client store message
 * (ClientStoredInfo.getPurchasingBundles()). With the extra "filter_featureId" only the bundles
 * holding that feature are listed. A pick opens the price choice of the bundle (70002); Back is
 * handed to the purchase controller (70009), which closes the list or, on the first run, asks
 * whether to exit (dialog 1).
 */
public class BundleListActivity extends BaseActivity {

	/** Exit prompt shown by GBBPurchaseController when Back is pressed on the first run. */
	public final static int DIALOG_EXIT = 1;

	private Vector<PurchaseOption.Bundle> bundles = new Vector<PurchaseOption.Bundle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_view);

		// the subscribed list and the unsubscribe button belong to My Account
		findViewById(R.id.subscriberList).setVisibility(View.GONE);
		findViewById(R.id.Button01).setVisibility(View.GONE);

		TextView desc = (TextView) findViewById(R.id.view_desc);
		ServerMessage csm = ClientStoredInfo.getClientStoreMessage();
		if (csm != null) {
			desc.setText(Html.fromHtml(getMessageText(csm)));
		}

		String featureId = getIntent().getStringExtra("filter_featureId");
		Vector<PurchaseOption.Bundle> all = ClientStoredInfo.getPurchasingBundles();
		if (all != null) {
			for (int i = 0; i < all.size(); i++) {
				PurchaseOption.Bundle bd = all.elementAt(i);
				if (featureId == null || holdsFeature(bd, featureId)) {
					bundles.addElement(bd);
				}
			}
		}

		ListView list = (ListView) findViewById(R.id.bundle_chose_list);
		list.setAdapter(new BundleAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PurchaseOption.Bundle bd = bundles.elementAt(position);
				UiEngine.getInstance(BundleListActivity.this).handleUiCmd(70002,
						new Object[] { bd.getName(), BundleListActivity.this }, null);
			}
		});
	}

	/**
	 * The price choice always answers RESULT_OK once it has handled a purchase (or its error);
	 * the list then closes too. A declined price choice leaves the list open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UiEngine.getInstance(this).handleUiCmd(70009, new Object[] { this }, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_EXIT || id == 3927450) {
			return UiUtilities.getExitConfirmDialog(this);
		}
		return super.onCreateDialog(id);
	}

	private static boolean holdsFeature(PurchaseOption.Bundle bd, String featureId) {
		String[] codes = bd.getFeatureCodes();
		if (codes != null) {
			for (int i = 0; i < codes.length; i++) {
				if (featureId.equals(codes[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * The message text blocks joined with "&lt;br&gt;", as the other server message screens show
	 * them.
	 */
	static String getMessageText(ServerMessage msg) {
		StringBuilder sb = new StringBuilder();
		if (msg.getFormattedTextBlock() != null) {
			int count = msg.getFormattedTextBlock().getFormattedTextCount();
			for (int i = 0; i < count; i++) {
				String t = msg.getFormattedTextBlock().getFormattedText(i).getText();
				if (t != null) {
					if (sb.length() > 0)
						sb.append("<br>");
					sb.append(t);
				}
			}
		}
		if (sb.length() == 0 && msg.getTitle() != null)
			sb.append(msg.getTitle());
		return sb.toString();
	}

	private class BundleAdapter extends BaseAdapter {

		public int getCount() {
			return bundles.size();
		}

		public Object getItem(int position) {
			return bundles.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.bundle_item_view, parent, false);
			}
			PurchaseOption.Bundle bd = bundles.elementAt(position);
			((TextView) v.findViewById(R.id.bundleTitle)).setText(bd.getTitle());
			((TextView) v.findViewById(R.id.bundleDescription)).setText(bd.getDescription());
			return v;
		}
	}
}
