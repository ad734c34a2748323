/*
 * Shows the bundle-model account screen from data the caller already stored. onCreate copies the
 * subscribed and purchasable bundles from ClientStoredInfo into two vectors and binds each to a
 * BundleAdapter with its own row layout. It also decides once whether Unsubscribe is visible.
 * Picking a purchasable bundle hands its name and this activity to UiEngine command 70002.
 * Confirming Unsubscribe sends 70005 with unsubscribeListener, whose statuses drive the progress
 * and error dialogs on the UI thread. The screen closes after a finished unsubscribe or a purchase
 * result.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.ab.auth.PurchaseOption;
import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.feature.AppFeature;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.UiUtilities;

import java.util.Vector;

/**
 * My Account (bundle model): the subscribed bundles of the last auth reply with their end dates,
 * the bundles that can still be bought (a pick opens the price choice, 70002) and, when a
 * subscribed bundle can be cancelled, Unsubscribe (70005). The auth reply is fetched by the
 * caller (70004) before this screen opens.
 */
public class MyAccountActivityForGBB extends BaseActivity {

	/**
	 * Dialog ids for showDialog; they must differ from each other and from the exit dialog id
	 * handled in onCreateDialog.
	 */
	private final static int DIALOG_CONFIRM_UNSUBSCRIBE = 1;
	private final static int DIALOG_PROGRESS = 2;
	private final static int DIALOG_ERROR = 3;

	private Vector<PurchaseOption.Bundle> subscribed = new Vector<PurchaseOption.Bundle>();
	private Vector<PurchaseOption.Bundle> purchasing = new Vector<PurchaseOption.Bundle>();
	/**
	 * Set by unsubscribeListener just before the error dialog is shown, and read when that dialog
	 * is built.
	 */
	private String errorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_view);
		// Filled before the adapters are made, because each adapter keeps the vector it was given
		// and reads it for every row.
		fillLists();

		ServerMessage sm = ClientStoredInfo.getSubscribedMessage();
		TextView desc = (TextView) findViewById(R.id.view_desc);
		// The description is HTML from the server message; without a title the plain My Account
		// string is used.
		if (sm != null && sm.getTitle() != null) {
			desc.setText(Html.fromHtml(sm.getTitle()));
		} else {
			desc.setText(R.string.IDS_MY_ACCOUNT);
		}

		ListView subList = (ListView) findViewById(R.id.subscriberList);
		subList.setAdapter(new BundleAdapter(subscribed, R.layout.myaccount_item_view));

		ListView buyList = (ListView) findViewById(R.id.bundle_chose_list);
		buyList.setAdapter(new BundleAdapter(purchasing, R.layout.bundle_item_view));
		buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UiEngine.getInstance(MyAccountActivityForGBB.this).handleUiCmd(70002,
						new Object[] { purchasing.elementAt(position).getName(),
								MyAccountActivityForGBB.this }, null);
			}
		});

		Button unsubscribe = (Button) findViewById(R.id.Button01);
		unsubscribe.setText(R.string.IDS_UNSUBSCRIBE);
		// Visibility is set only here; the lists are not reloaded while the screen is open.
		unsubscribe.setVisibility(hasCancelable() ? View.VISIBLE : View.GONE);
		unsubscribe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_CONFIRM_UNSUBSCRIBE);
			}
		});
	}

	/**
	 * A purchase from the price choice ends with RESULT_OK; the account shown is then stale, so
	 * the screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled; any other result leaves the screen open.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	private void fillLists() {
		Vector<PurchaseOption.Bundle> subs = ClientStoredInfo.getSubscribedBundles();
		if (subs != null)
			subscribed.addAll(subs);
		Vector<PurchaseOption.Bundle> buys = ClientStoredInfo.getPurchasingBundles();
		if (buys != null)
			purchasing.addAll(buys);
	}

	/**
	 * True as soon as any subscribed bundle's feature codes count as cancelable; with no
	 * subscribed bundles it is false.
	 */
	private boolean hasCancelable() {
		for (int i = 0; i < subscribed.size(); i++) {
			if (AppFeature.isCancelable(subscribed.elementAt(i).getFeatureCodes()))
				return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CONFIRM_UNSUBSCRIBE:
			return new AlertDialog.Builder(this)
				.setMessage(R.string.IDS_UNSUBSCRIBE_ALLOWS_YOU_TO_CANCEL)
				.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UiEngine.getInstance(MyAccountActivityForGBB.this).handleUiCmd(70005, null, unsubscribeListener);
					}
				})
				.setNegativeButton(R.string.IDS_NO, null).create();
		case DIALOG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.IDS_VALIDATING_SUBSCRIPTION) + getString(R.string.IDS_ELLIPSIS));
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog sends command 70008 with no arguments and no
					// listener.
					UiEngine.getInstance().handleUiCmd(70008, null, null);
				}
			});
			return progress;
		case DIALOG_ERROR:
			return new ErrorDialog(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// removeDialog is used instead of dismiss, so the next showDialog builds the
					// dialog again with the current errorText. A cached dialog would keep the old
					// text.
					removeDialog(DIALOG_ERROR);
				}
			}, errorText);
		case 3927450:
			return UiUtilities.getExitConfirmDialog(this);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Unsubscribe answers: 4 start, 1 done (the account has changed: the screen closes), 3/5
	 * error or timeout.
	 */
	private UiEngine.UiCallBack unsubscribeListener = new UiEngine.UiCallBack() {
		// Each status is handled on the UI thread, because it shows or removes dialogs and may
		// finish the activity.
		public void onStatusChanged(int cmd, final int status, final Object[] result) {
			runOnUiThread(new Runnable() {
				public void run() {
					switch (status) {
					case 4:
						showDialog(DIALOG_PROGRESS);
						break;
					case 1:
						removeDialog(DIALOG_PROGRESS);
						finish();
						break;
					case 3:
					case 5:
						removeDialog(DIALOG_PROGRESS);
						// The reply is taken only from result[1], and only when it is a
						// NimExceptionReply. When result is null, too short or holds another type,
						// null is passed to the error lookup.
						NimExceptionReply reply = (result != null && result.length > 1
								&& result[1] instanceof NimExceptionReply) ? (NimExceptionReply) result[1] : null;
						// a licence request refused by the server carries no exception
						errorText = (reply != null && reply.getException() == null)
								? getString(R.string.IDS_PURCHASE_REQUEST_IS_NOT_AUTHORIZED)
								: ErrorController.getNBExceptionErrStringId(reply == null ? null : reply.getException());
						showDialog(DIALOG_ERROR);
						break;
					// Status 0 only removes the progress dialog, with no message.
					case 0:
						removeDialog(DIALOG_PROGRESS);
						break;
					default:
						break;
					}
				}
			});
		}
	};

	/**
	 * Serves both lists; the row layout given decides which views a row has.
	 */
	private class BundleAdapter extends BaseAdapter {

		private Vector<PurchaseOption.Bundle> items;
		private int layout;

		BundleAdapter(Vector<PurchaseOption.Bundle> items, int layout) {
			this.items = items;
			this.layout = layout;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(layout, parent, false);
			}
			PurchaseOption.Bundle bd = items.elementAt(position);
			((TextView) v.findViewById(R.id.bundleTitle)).setText(bd.getTitle());
			((TextView) v.findViewById(R.id.bundleDescription)).setText(bd.getDescription());
			TextView expiry = (TextView) v.findViewById(R.id.expiryDate);
			// Only layouts with an expiryDate view show a date. The date is the end date of the
			// first price option, so a bundle with no price options shows empty text.
			if (expiry != null) {
				Vector prices = bd.getPriceOptions();
				String end = (prices != null && prices.size() > 0)
						? ((PurchaseOption.Price) prices.elementAt(0)).getEndDate() : null;
				expiry.setText(end == null ? "" : end);
			}
			return v;
		}
	}
}
