/*
 * Lets the user pick a location, either by typing an address that is geocoded or by choosing from
 * a fixed list (GPS position, recent, favorite, contact, airport, along route, at destination, and
 * None for type 5). Entries that need no more input are written into the LocWizardResultHelper and
 * the activity finishes. Other entries open LocWizardChooseListActivity or AddressResultList, and
 * the activity finishes when they return a result. Geocoding runs on a background thread through
 * UiEngine.handleUiCmd and comes back through SearchCallBack, which looks at the cached result
 * count. finish notifies the static select listener once.
 */
package com.jalnetec.app.atlasbook.commonui;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.search.AddressResultList;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * LocWizard activity, contains a list of common locations, from which user can choose.
 *
 */
@SuppressWarnings("unchecked")
public class LocWizardActivity extends BaseActivity {
    /**
     * Request code for AddressResultList, distinct from the chooser codes 1 to 4.
     */
    private static final int LOCATION_LIST = 5;
    private LocWizardResultHelper mHelper;
    private String mCountryCode;
    private LocWizardListView mLocWizardList;
    private Handler mHandler = new Handler();
    /**
     * Field initializers run in declaration order, so mHandler is already set when the
     * SearchCallBack constructor passes it to its base class.
     */
    private SearchCallBack callback = new SearchCallBack();
    /**
     * Wizard type from the intent; stays 0 when the intent has no extras.
     */
    private byte mType;
    private boolean fromFavoriteDetailActivity;
    private AutoCompleteTextView mEditor;
    /**
     * Initial editor text from the intent; checkChanged compares against it.
     */
    private CharSequence text;

    private String[] strSearchResult;
    private ArrayAdapter<String> adapter;
    /**
     * Icons shared with LocWizardDropDownBtn; index 0 is used for both the GPS entry and geocoded
     * results.
     */
    private int[] mWhereIcons = LocWizardDropDownBtn.mWhereIcons;
    /**
     * Static so that startLocWizardActivity can hand the listener to the new instance; a second
     * start before finish replaces it.
     */
    static OnWizardSelectListener mSelectListener = null;

    public interface OnWizardSelectListener {
        public void OnLocSelectCompleted();
    }

    public static void startLocWizardActivity (Context context, byte wizardType, boolean isFromFavoriteDetailActivity,
                                               OnWizardSelectListener listener, CharSequence text) {

        mSelectListener = listener;
        Intent intent = new Intent(context, LocWizardActivity.class);
        intent.putExtra("LOC_WIZARD_TYPE", wizardType);
        intent.putExtra("from_favorite_detail_activity", isFromFavoriteDetailActivity);
        intent.putExtra("LOC_WIZARD_TEXT", text);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.loc_wizard_activity);
        mCountryCode = UiEngine.getInstance().getConfigEngine().getDefaultCountryCode();

        mEditor = (AutoCompleteTextView) findViewById(R.id.loc_wizard_text);

        // History category 3, the same category addToHistory writes to.
        strSearchResult = UiEngine.getInstance(this).getDBEngine().getSearchHistoryMgr().fetchByCategory(3);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                strSearchResult);
        mEditor.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mType = bundle.getByte("LOC_WIZARD_TYPE");
            fromFavoriteDetailActivity = bundle.getBoolean("from_favorite_detail_activity");
            text = bundle.getCharSequence("LOC_WIZARD_TEXT");
        }

        if (text != null) {
            mEditor.setText(text);
        }

        // Store into which every selection in this activity is written.
        mHelper = LocWizardResultHelper.getInstance(this, mType);
        LinearLayout listParent = (LinearLayout) findViewById(R.id.loc_wizard_list_parent);
        mLocWizardList = new LocWizardListView(this,
                new LocWizardListView.OnLocWizardSelectListener() {
                    public void onSelected(int position) {
                        handleListSelecte(position);
                    }
                }, showMyGPSPosition(), false, fromFavoriteDetailActivity, mType);

        listParent.addView(mLocWizardList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button okBtn = (Button) findViewById(R.id.loc_wizard_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String addr = mEditor.getText().toString().trim();
                // Emptiness is judged on the trimmed text, but the untrimmed text is what gets
                // geocoded.
                if (addr.length() == 0) {
                    Utilities.showToast(LocWizardActivity.this, R.string.IDS_PLEASE_ENTER_AN_ADDRESS);
                } else {
                    addToHistory();
                    doGeocode(mEditor.getText().toString());
                }
            }
        });

    }

    /**
     * The listener is cleared after it is called, so a repeated finish does not notify twice.
     */
    public void finish() {
        if (mSelectListener != null) {
            mSelectListener.OnLocSelectCompleted();
            mSelectListener = null;
        }
        super.finish();
    }

    /**
     * @return boolean If show the "my GPS position" item
     */
    private boolean showMyGPSPosition() {
        return true;
    }

    /**
     * Adds the entered text to the search history and refreshes the auto-complete list.
     *
     */
    protected void addToHistory() {
        try {
            String str = mEditor.getText().toString();
            if (str != null && str.length() > 0) {
                // A -1 return leaves the list unchanged. Otherwise the text is appended and the
                // list re-sorted; for example, adding Denver to Austin, Boston gives Austin,
                // Boston, Denver. A new adapter then replaces the old one.
                if (Utilities.addToHistory(LocWizardActivity.this,
                        3, str) != -1) {
                    String[] extendedResults = new String[strSearchResult.length + 1];
                    System.arraycopy(strSearchResult, 0, extendedResults, 0, strSearchResult.length);
                    extendedResults[extendedResults.length - 1] = str;
                    Arrays.sort(extendedResults);
                    strSearchResult = extendedResults;
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,  strSearchResult);
                    mEditor.setAdapter(adapter);
                }
            }
        } catch (NimAppException nae) {
            // Failures are only logged and the editor keeps its old suggestions.
            Log.i("AUTO_COMPLETE", nae.toString());
        }
    }

    /**
     * The address goes in as freeform text with the default country code, and the command runs off
     * the UI thread; the reply arrives through callback.
     */
    protected void doGeocode(String address) {
        final Location l = new Location();
        l.setFreeform(address);
        l.setCountry(mCountryCode);
        new Thread("GEO_CODE") {
            public void run() {
                UiEngine.getInstance(LocWizardActivity.this)
                        .handleUiCmd(Constant.SearchCmd.SEARCH_GEOCODE, new Object[]{l}, callback);
            }
        }.start();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Changed text opens a confirm prompt, and the key never reaches super, so the activity
        // stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && checkChanged(mEditor.getText())) {
            UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
                    R.string.IDS_YES, R.string.IDS_NO);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean checkChanged(CharSequence text) {
        // With an initial text, any difference counts as a change; without one, any non-empty text
        // does. Example: no initial text and "a" typed gives true.
        return (this.text != null) ? !this.text.toString().equals(text.toString()) :
                text.length() > 0;
    }

    /**
     * Handle select of a list item
     *
     */
    protected void handleListSelecte(int position) {
        // For type 4, the position is shifted by one when the GPS item is hidden, so the cases
        // below keep their meaning.
        if (mType == 4) {
            if (!showMyGPSPosition())
                position += 1;
        } else if (mType == 5) {
            // first item is "None" for this wizard type
            if (--position == -1) {
                handleNone();
                return;
            }

        }
        // Positions outside 0 to 6 do nothing.
        switch (position) {
            case 0:// my GPS position
                handleMyGpsSelected();
                break;
            case 1:
                handleRecentSelected();
                break;
            case 2:
                handleFavoriteSelected();
                break;
            case 3:
                handleContactSelected();
                break;
            case 4:
                handleAirportSelected();
                break;
            case 5:
                handleAlongMyRouteSelected();
                break;
            case 6:
                handleAtMyDestinationSelected();
                break;
        }
    }

    /**
     * my destination, just store the pos, result helper will handle it
     */
    private void handleAtMyDestinationSelected() {
        // Stores position 6, icon, label and zero coordinates; the helper resolves the real place.
        mHelper
                .storeSelectedPos(6)
                .storeLayout(LocWizardDropDownBtn.atMyDestinationImg,
                        getString(R.string.IDS_MY_DESTINATION)).storeLocation(0, 0);
        finish();

    }

    /**
     * Along my route, just store the pos, result helper will handle it
     */
    private void handleAlongMyRouteSelected() {
        mHelper
                .storeSelectedPos(5)
                .storeLayout(LocWizardDropDownBtn.alongRouteImg,
                        getString(R.string.IDS_ALONG_MY_ROUTE)).storeLocation(0, 0);
        finish();

    }

    /**
     * Airport is selected, and start the LocWizardChooseListActivity to complete the query
     */
    private void handleAirportSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        // The position doubles as the request code, which onActivityResult uses to recognise the
        // contact chooser.
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION",
                4);
        intent.putExtra("LOC_WIZARD_TYPE", mType);
        intent.putExtra("country_code", mCountryCode);
        startActivityForResult(intent,
                4);

    }

    /**
     * Favorite is selected, and start the LocWizardChooseListActivity to complete the query
     */
    private void handleFavoriteSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION",
                2);
        intent.putExtra("LOC_WIZARD_TYPE", mType);
        intent.putExtra("from_favorite_detail_activity", fromFavoriteDetailActivity);
        startActivityForResult(intent,
                2);

    }

    /**
     * Contact is selected, and start the LocWizardChooseListActivity to complete the query
     */
    private void handleContactSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION",
                3);
        intent.putExtra("LOC_WIZARD_TYPE", mType);
        intent.putExtra("country_code", mCountryCode);
        startActivityForResult(intent,
                3);

    }

    /**
     * Recent is selected, and start the LocWizardChooseListActivity to complete the query
     */
    private void handleRecentSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION",
                1);
        intent.putExtra("LOC_WIZARD_TYPE", mType);
        startActivityForResult(intent,
                1);
    }

    /**
     * MyGPS is selected, just store the pos, result helper will handle it
     */
    private void handleMyGpsSelected() {
        mHelper
                .storeSelectedPos(0)
                .storeLayout(mWhereIcons[0],
                        getResources().getStringArray(R.array.loc_wizard_items)[0])
                .storeLocation(0, 0);
        finish();
    }

    private void handleNone() {
        mHelper
                .storeSelectedPos(-7).storeLayout(0, getString(R.string.IDS_NONE));
        finish();
    }

    /**
     * When a chooser returns a result, finish this activity so the dropdown button
     * can retrieve the selection from the result helper; a contact address is put
     * into the editor instead.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser leaves the wizard open for another choice.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 3) {
                // A contact result without data finishes; with data, its address fills and locks
                // the editor so OK geocodes it.
                if (data == null) {
                    finish();
                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String str = bundle.getString("CONTACT_ADDRESS");
                        mEditor.setText(str);
                        mEditor.setEnabled(false);
                    }
                }
            } else if (requestCode == LOCATION_LIST) {
                Nimlog.i(this, "Back from list");
                finish();
            } else {
                finish();
            }
        }
    }


    /**
     * 3927451 is the id onStart shows; each id maps to a dialog built by callback, and unknown ids
     * return null.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == 3927453) {
            return callback.getErrorDialog();
        } else if (id == 3927451) {
            return callback.getProgressDialog();
        } else if (id == 3927452) {
            return callback.getTimeOutDialog();
        }
        return null;
    }

    private void handleKeyReply(ISdkReply.KeyReply keyReply) {
        int resultKey = keyReply.getKey();
        // Key -999 means the reply carries no cached results.
        int result_Location = -999;
        if (resultKey == result_Location) {
            UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
        } else {
            CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this).getCacheManager().readCache(keyReply.getKey());
            Hashtable dataSet = cache.getResultData();
            int count = dataSet.size();

            if (count <= 0) {
                UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
            } else if (count == 1) {

                // A single result sits under key 0. Without an airport code its formatted address
                // is shown; otherwise "code - area name", e.g. "XYZ - Area".
                Location l = (Location) dataSet.get(new Integer(0));
                String resultText;

                if (l.getAirport().equals("")) resultText = Utilities.formatLocation(l);
                else {
                    String code = l.getAirport();
                    String name = l.getAreaName();
                    resultText = code + " - " + name;
                }


                Place place = new Place();
                place.setLocation(l);
                // Stored as position 1 with the icon at index 0, the same slot as the recent
                // entry.
                mHelper
                        .storeSelectedPos(1)
                        .storeLayout(mWhereIcons[0], resultText)
                        .storeLocation(l.getLatitude(), l.getLongitude()).storePlace(place);
                finish();
            } else {
                // Several results go to AddressResultList with the cache key, and its return under
                // LOCATION_LIST finishes the wizard.
                Intent intent = new Intent(this, AddressResultList.class);
                intent.putExtra("KEY_OF_CACHE", resultKey);
                intent.putExtra("LOC_WIZARD_TYPE", mType);
                intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", false);
                startActivityForResult(intent, LOCATION_LIST);
            }
        }

    }

    /**
     * Callback for the geocode request of <code>LocWizardActivity</code>.
     */
    class SearchCallBack extends BaseCallback {

        SearchCallBack() {
            super(LocWizardActivity.this, mHandler);
        }

        /**
         * Every reply is cast to KeyReply.
         */
        protected void OnResult(int code, ISdkReply data) {
            handleKeyReply((ISdkReply.KeyReply) data);
        }

        protected void cancelRequest() {
            // The cancel is sent through the same UiEngine path as a GeocodeRequest of type 6.
            GeocodeRequest req = new GeocodeRequest();
            req.setRequestType(6);
            UiEngine.getInstance(LocWizardActivity.this)
                    .handleUiCmd(Constant.SearchCmd.SEARCH_GEOCODE_CANCEL, new Object[]{req}, callback);
        }

        protected void onStart(int state) {
            // The message is prepared before showing, so a dialog created later by onCreateDialog
            // can use it, and an existing one is updated.
            mProgressText = context.getString(R.string.IDS_FINDING_ADDRESS) +
                    context.getString(R.string.IDS_ELLIPSIS);
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(mProgressText);
            }
            showSingleDialog(3927451);
        }

        protected void changeProgressMessage(int percentage) {
            if (mProgressDialog != null) {
                mProgressText = context.getString(R.string.IDS_FINDING_ADDRESS) +
                        context.getString(R.string.IDS_ELLIPSIS) + percentage + "%";
                mProgressDialog.setMessage(mProgressText);
            }
        }

        protected void showDemandDialog(int demandDialog) {
            LocWizardActivity.this.showDialog(demandDialog);
        }

        protected void dismissDemandDialog(int demandDialog) {
            // removeDialog discards the dialog, so the next show rebuilds it through
            // onCreateDialog.
            LocWizardActivity.this.removeDialog(demandDialog);
        }
    }
}
