/*
 * A license entry screen where the user types a billing key. The key is checked locally, then sent
 * to UiEngine as command 60001, or command 60002 is sent to skip. Status updates come back through
 * one shared callback, which saves the key, updates features through the feature engine, and
 * finishes, or shows an error. Dialogs are raised by posting their id to a Handler, with the error
 * text kept in a field. Two intent flags change the prefilled text, the back and exit behaviour,
 * and how features are applied after a successful check.
 */
package com.jalnetec.app.atlasbook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;

/**
 * License panel for Atlas Book
 * 
 */
public class LicensePanelActivity extends BaseActivity {

	/**
	 * Read from the FORCE_INPUT_LICENSE extra. When set, the saved key is prefilled, the home item
	 * is hidden, back opens the exit prompt, and a feature-bearing result replaces the downloaded
	 * features instead of merging defaults, unless the screen came from My Account.
	 */
	private boolean forceInputLicense;

	/* Force the license panel to pop up */
	public static final String FORCE_INPUT_LICENSE = "force_input_license";

	/* The panel is opened from My Account */
	public static final String FROM_MY_ACCOUNT = "from_my_account";
	
	private ProgressDialog progressDialog;

	/**
	 * These ids are passed to showDialog and also used as Handler message codes, so
	 * handler.sendEmptyMessage(dialogError) opens the error dialog.
	 */
	private final int	dialogProgress = 1,
						dialogError = 2;
	
	private EditText licenseKeyText;
	
	/**
	 * Set before every dialogError message. onPrepareDialog copies it into the cached dialog,
	 * because onCreateDialog runs only once per id.
	 */
	private String errorInfo;
	
	private boolean fromMyAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_panel);
		
		forceInputLicense = getIntent().getBooleanExtra(FORCE_INPUT_LICENSE, false);
		
		fromMyAccount = getIntent().getBooleanExtra(FROM_MY_ACCOUNT, false);
		
		
		licenseKeyText = (EditText) findViewById(R.id.license_key);
		
		// A forced panel with a non-empty saved key shows that key. Otherwise the field starts at
		// the prefix "ABNV5-", which checkChanged treats as unchanged.
		if (forceInputLicense && !PreferenceEngine.getInstance(this).getLicenseKey().equals("")) {
			licenseKeyText.setText(PreferenceEngine.getInstance(this).getLicenseKey());
		} else {
			licenseKeyText.setText(AppBuildConfig.BILLING_LICENSE_PREFIX);
		}

		Button submit = (Button) findViewById(R.id.license_panel_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Must be set before the command, because the result branch of the listener reads
				// clickSkip to decide whether the reply is for a skip.
				clickSkip = false;
				// A key that fails the local check is never sent to the engine; the invalid-key
				// dialog is shown instead.
				if(validateLicenseKey(licenseKeyText.getText().toString())) {
					UiEngine engine = UiEngine.getInstance();
					// validate the license key
					engine.handleUiCmd(
						60001,
						new Object[] { licenseKeyText.getText().toString() }, listener);

				} else {
					errorInfo = getString(R.string.IDS_YOU_HAVE_ENTERED_AN_INVALID);
					handler.sendEmptyMessage(dialogError);
				}
			}

		});

		Button skip = (Button) findViewById(R.id.license_panel_skip);
		skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    clickSkip = true;
				UiEngine engine = UiEngine.getInstance();
	                // skip the license
	                engine.handleUiCmd(60002, new Object[] {},
	                        listener);
			}

		});

		if (forceInputLicense) {
		}
		// BILLING_SKIP_BUTTON is false, so the skip button is always hidden.
		if(!AppBuildConfig.BILLING_SKIP_BUTTON) {
			skip.setVisibility(View.GONE);
		}
		
		LinearLayout purchaseInfo = (LinearLayout) findViewById(R.id.license_purchase_info);
		if (PreferenceEngine.getInstance(this).getLicenseStoreMessagePreference() != null) {
		    String[] message = PreferenceEngine.getInstance(this).getLicenseStoreMessagePreference();
		    TextView text;
		    // messages are stored as pairs of display text and link url
		    for (int i = 0; i < PreferenceEngine.getInstance(this).getLicenseStoreMessageLength(); i++) {
		        text = (TextView)View.inflate(this, R.layout.purchase_info, null);
		        text.setText(message[2 * i]);
		        if (!"".equals(message[2 * i + 1])) {
		            final String url = message[2 * i + 1];
		            
		            // BufferType.SPANNABLE lets getText be cast to Spannable. The click span then
		            // covers the whole label, from 0 to its length.
		            text.setText(message[2 * i], TextView.BufferType.SPANNABLE);
		            text.setMovementMethod(LinkMovementMethod.getInstance());
		            Spannable spans = (Spannable) text.getText();
		            ClickableSpan clickSpan = new ClickableSpan() {
		                @Override
		                public void onClick(View widget) {
		                    Uri uri = Uri.parse(url);
		                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                    startActivity(intent);
		                }

		                @Override
		                public void updateDrawState(TextPaint ds) {
		                    super.updateDrawState(ds);
		                }

		            };
		            spans.setSpan(clickSpan, 0, text.getText().length(),
		                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
		        purchaseInfo.addView(text);
		    }
		}

	}

	/**
	 * Needs at least the prefix length plus four characters: "ABNV5-" is 6, so 10. The prefix
	 * check ignores case. "abnv5-1234" passes; "ABNV5-12" fails on length. The characters after
	 * the prefix are not checked.
	 */
	private boolean validateLicenseKey(String licenseKey) {
		if(licenseKey.length() < AppBuildConfig.BILLING_LICENSE_LEAST_LENGTH){
			return false;
		}
		return licenseKey.toLowerCase().startsWith(AppBuildConfig.BILLING_LICENSE_PREFIX.toLowerCase());
	}

	private UiEngine.UiCallBack listener = new UiEngine.UiCallBack() {

		// Status 4 shows the progress dialog and 0 or 1 removes it. Status 6 carries
		// AuthInformation in result[1]. Statuses 3 and 5 carry a NimExceptionReply in result[1].
		public void onStatusChanged(int command, int statusCode, Object[] result) {

			switch (statusCode) {
			case 4:
				handler.sendEmptyMessage(dialogProgress);
				break;
			case 0:
			case 1:
				removeDialog(dialogProgress);
				break;
			case 6:
				AuthInformation authInformation = (AuthInformation) result[1];
		
				// remove the progress dialog.
				removeDialog(dialogProgress);

				// A skip reply finishes with RESULT_OK without looking at the auth status.
				if(clickSkip) {
				    setResult(RESULT_OK);
				    finish();
				} else if (authInformation.getStatusCode() == 10) {
					// Auth status 10 means accepted. The key is saved before the features are
					// checked, so it is kept even when no features come back.
					PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).saveLicenseKeyPreference(licenseKeyText.getText().toString());
					// With features, a forced panel opened from My Account merges default
					// features, while a forced panel from anywhere else replaces the downloaded
					// features and returns RESULT_OK. A panel that isn't forced merges defaults.
					// Every path finishes, and the break leaves the switch.
					if(authInformation.getFeatures() != null && authInformation.getFeatures().size() > 0) {
							if (forceInputLicense) {
								if(fromMyAccount){
									UiEngine.getInstance().getFeatureEngine().updateDownloadAndMergeDefaultFeatures(authInformation.getFeatures());
								}else{
									UiEngine.getInstance().getFeatureEngine().updateDownloadFeatures(authInformation.getFeatures());
									setResult(RESULT_OK);
								}
							}else{
								UiEngine.getInstance().getFeatureEngine().updateDownloadAndMergeDefaultFeatures(authInformation.getFeatures());
							}
							
							finish();
							break;
					}
					// Check whether an existing LVC exists
					if (!(PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLicenseKey().equals(""))) {
						// Reached when the key was accepted but no features came back and the
						// stored key isn't empty. From My Account, the features are cleared and
						// reset to the app defaults before the expired message is shown.
						if(fromMyAccount){
							UiEngine.getInstance().getFeatureEngine().clearFeatures();
							UiEngine.getInstance().getFeatureEngine().mergeDefaultAppFeatureList();
						}
						/** The expired LVC */
					    errorInfo = getString(R.string.IDS_YOUR_SUBSCRIPTION_HAS_EXPIRED); 
					    handler.sendEmptyMessage(dialogError);
					}
				} else {
					/** The bad LVC */
					errorInfo = getString(R.string.IDS_YOU_HAVE_ENTERED_AN_INVALID);
					handler.sendEmptyMessage(dialogError);
				}
				break;
			case 3:
			case 5:

				removeDialog(dialogProgress);
				// The exception inside the reply is mapped to a display string by ErrorController.
				NimExceptionReply nbe = (NimExceptionReply) result[1];
				errorInfo = ErrorController.getNBExceptionErrStringId(nbe
						.getException());
				handler.sendEmptyMessage(dialogError);
				break;

			}
		}
	};

	private boolean clickSkip;
	
	/**
	 * Engine callbacks post here, so showDialog runs on the thread that built the activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message message){
			showDialog(message.what);
		}
	};

	@Override
	protected final Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
			case dialogProgress: {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.IDS_VALIDATING_LICENSE) + getString(R.string.IDS_ELLIPSIS));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back on the progress dialog sends the cancel command 60003. Returning
						// false lets the dialog handle the key as usual.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							// cancel the license validation
							UiEngine.getInstance().handleUiCmd(
									60003,
									null, null);
						}
						return false;
					}
				});
				dialog =  progressDialog;
	        }break;

			case dialogError: {

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder
						.setCancelable(false)
						.setMessage(errorInfo)
						.setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {

													public void onClick(DialogInterface dialogInterface,
															int which) {
													}
										});
				dialog = alertBuilder.create();
			}break;

			// Exit confirmation, opened from the exit menu item and from back on a forced panel. A
			// forced panel not opened from My Account gets its own prompt, whose Yes finishes with
			// RESULT_CANCELED. Every other case uses the shared exit dialog.
			case 3927450:
				if(forceInputLicense && !fromMyAccount) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String mess = getString(R.string.IDS_EXIT_PRODNAME);
					builder.setMessage(mess).setPositiveButton(R.string.IDS_YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									setResult(RESULT_CANCELED);
									finish();
								}
							}).setNegativeButton(R.string.IDS_NO,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					dialog = builder.create();
				} else {
					dialog = UiUtilities.getExitConfirmDialog(this);
				}
				break;
		}

		return dialog;
	}

	@Override
	protected final void onPrepareDialog(int id, Dialog dialog){
		super.onPrepareDialog(id, dialog);
		switch (id) {
			// A cached error dialog would otherwise keep the message from its first showing.
			case dialogError:
				AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.setMessage(errorInfo);	
				break;	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.basic_option_menu,menu);
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A forced panel hides home, so the only ways out are validating, skipping or exiting.
        if(forceInputLicense)
            menu.findItem(R.id.menu_home).setVisible(false);
            
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		switch(item.getItemId()) {
			case R.id.menu_home:
				// Edited text prompts before leaving, and the home action runs only on Yes.
				if(checkChanged()) {
					UiUtilities.showAlertDialog(this,
											R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
											R.string.IDS_YES, R.string.IDS_NO,
		    										new DialogInterface.OnClickListener() {
		    											public void onClick(DialogInterface dialogInterface, int which) {
		    												MenuHelper.homeMenuPressed(LicensePanelActivity.this);
		    											}
		    										}, 
		    										null);
				} else {
					MenuHelper.homeMenuPressed(this);
					
				}
				break;
			case R.id.menu_exit:
				showDialog(3927450);
				break;
	
			default:

				handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}
	
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // A forced panel shows the exit prompt and then falls through to return false.
            if (forceInputLicense) {
                    showDialog(3927450);
            }else {
					// An edited key shows a warning and consumes back. An unedited key lets the
					// base class handle it.
					if(checkChanged()) {
						UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES, R.string.IDS_NO);
                		return true;
					} else {
						return super.onKeyDown(keyCode, event);
					}
			}
        }
        
        return false;
    }


    /**
     * Compares the trimmed text with the exact prefix, case-sensitively, so "abnv5-" counts as a
     * change.
     */
    private boolean checkChanged(){
		return !(licenseKeyText.getText().toString().trim().equals(AppBuildConfig.BILLING_LICENSE_PREFIX));
	}
}
