/*
 * Shows the price options of one purchasable bundle, named by the "name_of_bundle" intent extra,
 * as radio buttons, and drives its purchase through UiEngine. onCreate fills the list from
 * ClientStoredInfo. The accept button opens a confirmation dialog whose positive button sends
 * command 70003 with the chosen bundle name and price type. The status callback then shows or
 * dismisses the wait dialog and the error dialogs built in onCreateDialog, using mReauestType and
 * mException, which it sets before calling showDialog. Declining clears the continue callback held
 * by FeatureCommandFactory, while upgradeSuccess runs it before finishing.
 */
package com.jalnetec.app.atlasbook.feature;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnetec.ab.auth.PurchaseOption;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

import java.util.Vector;

public class BundlePriceListActivity extends BaseActivity {
	
	/**
	 * Ids for showDialog and onCreateDialog; 3927450 is handled there as a further id for the exit
	 * confirmation.
	 */
	public final static int PROGRESS_CONNECT_WAIT = 10;
	public final static int DIALOG_ERROR          = 11;
	public final static int DIALOG_UPGRADE_COMPLETE = 12;
	public final static int DIALOG_LICENSE_ERROR    = 13;
	
	
	private RadioGroup pricegroup;
	/**
	 * Copied from result[0] of each status callback; 0 selects the license wording and 1 the
	 * subscription wording of the wait dialog.
	 */
	private int mReauestType;
	/**
	 * Read when DIALOG_ERROR is built, so it must be set before showDialog(DIALOG_ERROR).
	 */
	private NBException mException;
	private String mBundleName;
	private Vector<PurchaseOption.Price> priceOptions;
	private String selectedBundle;
	private String selectedBundlePrice;
	private String selectedBundleTitle;
	private String selectedBundlePriceData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.price_list_view);
		
		TextView txtD =(TextView)findViewById(R.id.fb_name);
		txtD.setText(R.string.IDS_PURCHASE);
		pricegroup= (RadioGroup)findViewById(R.id.RadioGroup01);
		mBundleName = (String)getIntent().getExtras().getString("name_of_bundle");
		Button nextBtn = (Button) findViewById(R.id.Button02);
		// Button labels come from the stored server message, so ClientStoredInfo must hold one
		// before this activity starts.
		nextBtn.setText(ClientStoredInfo.getClientStoreMessage().getAcceptText());
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showAlertDialog(BundlePriceListActivity.this, R.string.IDS_PLEASE_CONFIRM_PURCHASE,R.string.IDS_CONFIRM,R.string.IDS_CANCEL);
				
			}
		});
		Button cancelBtn =(Button) findViewById(R.id.Button01);
		cancelBtn.setText(ClientStoredInfo.getClientStoreMessage().getDeclineText());
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clearing the continue callback here means a later upgradeSuccess will not run
				// it.
				FeatureCommandFactory.getInstance().clearContinueCallback();
				BundlePriceListActivity.this.finish();
				
			}
		});
		polulateBundlePriceList(mBundleName);
	}
	
	/**
	 * Uses the first stored bundle whose name matches; if none matches, title, description and
	 * radio group stay empty and every selection field stays null.
	 */
	private void polulateBundlePriceList(String mBundleName){
		TextView txt = (TextView)findViewById(R.id.bundleTitle);
		TextView desc = (TextView)findViewById(R.id.bundleDescription);
		
		for(int i = 0 ;i < ClientStoredInfo.getPurchasingBundles().size();i++){
			PurchaseOption.Bundle bd = ClientStoredInfo.getPurchasingBundles().get(i);
			if(!bd.getName().equals(mBundleName)){
				continue;
			}
			selectedBundle= bd.getName();
			selectedBundleTitle = bd.getTitle();
			txt.setText(selectedBundleTitle);
			desc.setText(bd.getDescription());
			priceOptions = bd.getPriceOptions();
			for(int j = 0; j < priceOptions.size();j++){
				PurchaseOption.Price p = priceOptions.get(j);
				RadioGroup.LayoutParams rblp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
				RadioButton rb = new RadioButton(this);
				// The id is the index into priceOptions, so the listener maps back to it; the
				// third option gets id 2 and priceOptions.get(2).
				rb.setId(j);
				rb.setText(p.getData());
				pricegroup.addView(rb,j,rblp);
				// Each recommended option is checked in turn, so the last recommended one stays
				// checked; with none recommended nothing is checked and selectedBundlePrice is
				// null until the user picks.
				if(p.isRecommended()){
					pricegroup.check(j);
					selectedBundlePrice = p.getType();
					selectedBundlePriceData = p.getData();
				}
	
			}
			break;
		}
		// Attached after the loop, so the check calls above do not reach it, which is why the loop
		// sets the selection fields directly.
		pricegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio button ids are the indexes into priceOptions
				BundlePriceListActivity.this.selectedBundlePrice = priceOptions.get(checkedId).getType();
				BundlePriceListActivity.this.selectedBundlePriceData = priceOptions.get(checkedId).getData();
				
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		// Managed dialogs are built once per id until removeDialog, so the message reflects
		// mException at the first showing.
		case DIALOG_ERROR:
			ErrorDialog errDialog = new ErrorDialog(this,
					new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
					dismissDialog(DIALOG_ERROR);
					UiEngine.getInstance(BundlePriceListActivity.this).handleUiCmd(30033, null,
							null);
					finshPurchaseScreen();
				} }, ErrorController
					.getNBExceptionErrStringId(mException));
			errDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					finshPurchaseScreen();
				}
			});
			dialog = errDialog;
			break;

		case PROGRESS_CONNECT_WAIT:
			ProgressDialog waitProgress = new ProgressDialog(this);
			// For any other request type no message is set; case 4 removes the cached dialog for
			// type 1 so this runs again with the subscription text.
			if (mReauestType == 1){
				waitProgress.setMessage(getString(R.string.IDS_VALIDATING_SUBSCRIPTION)
						+ getString(R.string.IDS_ELLIPSIS));
			} else if (mReauestType == 0){
				waitProgress.setMessage(getString(R.string.IDS_VALIDATING_LICENSE)
						+ getString(R.string.IDS_ELLIPSIS));
			}
			waitProgress.setCancelable(false);
			dialog = waitProgress;
			break;

		case DIALOG_LICENSE_ERROR:
			AlertDialog license = new AlertDialog.Builder(this)
			.setMessage(R.string.IDS_PURCHASE_REQUEST_IS_NOT_AUTHORIZED)
			.setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismissDialog(DIALOG_LICENSE_ERROR);
					UiEngine.getInstance(BundlePriceListActivity.this).handleUiCmd(30033, null,
							null);
					finshPurchaseScreen();
				}
			}).create();
			license.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					finshPurchaseScreen();
				}
			});
			dialog = license;
			break;

		case DIALOG_UPGRADE_COMPLETE:
			// Completing the upgrade runs the continue callback and finishes instead of building a
			// dialog.
			upgradeSuccess();
			dialog = null;
			break;
			
		case 3927450:
			dialog = UiUtilities.getExitConfirmDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private void showAlertDialog(Activity activity, int strResId, int firstBtn,
			int secondBtn){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(strResId);
		// Shows the bundle title and, on the next line, the chosen price label.
		dialogBuilder.setMessage(selectedBundleTitle +" " + "\n" + selectedBundlePriceData);
		// First
		if (firstBtn != 0)
			dialogBuilder.setPositiveButton(firstBtn,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					// Sends the bundle name and price type; the callback below reacts to each
					// status, posting UI work with runOnUiThread.
					UiEngine.getInstance(BundlePriceListActivity.this).handleUiCmd(70003, new Object[]{selectedBundle,selectedBundlePrice}, new UiEngine.UiCallBack(){

						
						public void onStatusChanged(int cmd, int status,
								Object[] result) {
							switch (status) {
							case 1:
								// Status 1 with type 0 shows the license dialog built from
								// result[1]; any other type drops the wait dialog and hands this
								// activity to command 30034.
								mReauestType = ((Integer)result[0]).intValue();
								final Object dialogInfo = result[1];
								final Activity act = BundlePriceListActivity.this;
								runOnUiThread(new Runnable(){
									public void run(){
										if(mReauestType==0){
											dismissDialog(PROGRESS_CONNECT_WAIT);
											Utilities.showLicenseDialog(act, dialogInfo);
										}else{
											removeDialog(PROGRESS_CONNECT_WAIT);
											UiEngine.getInstance().handleUiCmd(30034, new Object[]{BundlePriceListActivity.this}, null);
										}
									}
								});
								
								break;

							case 3:
								mReauestType = ((Integer)result[0]).intValue();
								runOnUiThread(new Runnable(){

									public void run() {
										dismissDialog(PROGRESS_CONNECT_WAIT);
										mException = ((NimExceptionReply)result[1]).getException();
										// A license request that failed without an exception gets
										// the not-authorized dialog; every other failure gets the
										// generic error dialog.
										if( mReauestType == 0 &&
												mException == null){
											showDialog(DIALOG_LICENSE_ERROR);
										}else{
											showDialog(DIALOG_ERROR);
										}

									}

								});
								break;
							case 4:
								// Status 4 shows the wait dialog, rebuilding it first for type 1
								// so its message matches.
								mReauestType = ((Integer)result[0]).intValue();
								runOnUiThread(new Runnable(){
									public void run(){
										if(mReauestType == 1){
											removeDialog(PROGRESS_CONNECT_WAIT);
											showDialog(PROGRESS_CONNECT_WAIT);
										}else{
											showDialog(PROGRESS_CONNECT_WAIT);
										}
									}
								});

								break;

							case 6:
								runOnUiThread(new Runnable(){

									public void run() {
										dismissDialog(PROGRESS_CONNECT_WAIT);

									}

								});

								break;

							// Statuses 0 and 2 need no UI change.
							case 0:
							case 2:
								break;

							case 5:
								// Set before posting so the error dialog built on the UI thread
								// finds an exception with code 2002.
								mException = new NBException(2002);

								runOnUiThread(new Runnable(){

									public void run() {
										dismissDialog(PROGRESS_CONNECT_WAIT);
										showDialog(DIALOG_ERROR);

									}

								});

								break;

							default:
								Nimlog.e(this, "Not handled status " + status);
								break;
							}

						}

					});


				}
			});

		// Second
		if (secondBtn != 0)
			dialogBuilder.setNegativeButton(secondBtn,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					// Only the confirmation dialog closes; the price list stays open.
					FeatureCommandFactory.getInstance().clearContinueCallback();
					dialog.dismiss();
				}
			});

		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Every exit path, including the error dialogs, reports RESULT_OK.
	 */
	public void finshPurchaseScreen(){
		setResult(RESULT_OK);
		finish();
	}
	
	public void upgradeSuccess(){
			// Runs the callback that FeatureCommand.onFeatureUpgradable stored, clears it so it
			// runs once, then closes the screen.
			FeatureCallBack conCB = FeatureCommandFactory.getInstance().getContinueCallback();
			if(conCB != null){
				conCB.run();
				FeatureCommandFactory.getInstance().clearContinueCallback();
			}
			finshPurchaseScreen();
	}
	
}
