/*
 * Shows location results from the cache one page at a time, with previous and next arrows and a
 * header showing the range on screen. Tapping a row does one of two things. In find-address mode
 * it records a recent search and opens the detail view through UiEngine. Otherwise it stores the
 * location in LocWizardResultHelper and returns RESULT_OK. Fetching more results sends a command
 * through UiEngine with a SearchCallBack. Its reply goes to the base class's handleKeyReply, which
 * refills the page through fillViewsWithCache, and the callback shows and removes the request's
 * dialogs by id.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Hashtable;

public class AddressResultList extends AbsCacheReaderActivity {

    private boolean MODE_FIND_ADDRESS = false;
    private Handler handler = new Handler();
    /**
     * Results keyed by 0-based index; the page from first to last (1-based) uses keys first - 1 to
     * last - 1.
     */
    private Hashtable<Integer, Object> mDataSet;
    /**
     * Read from the extras and passed to LocWizardResultHelper.getInstance. It stays 0 when there
     * are no extras.
     */
    private byte mType;
    private SearchCallBack callback = new SearchCallBack();
    private ListView mList;
    private ImageView mNext, mPrev;
    private TextView resultInfo;
    /**
     * The absolute index of the last tapped row. It is returned by getHighlightPosition and saved
     * by the base class on pause.
     */
    private int highlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.res_list_with_header);
        TextView title = (TextView) findViewById(R.id.l_r_title_info);
        title.setText(R.string.IDS_ADDRESS_MY_PLACES);
        resultInfo = (TextView) findViewById(R.id.l_r_header_info);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            MODE_FIND_ADDRESS = bundle.getBoolean("SEARCH_ADDRESS_PLACE_MODE");
            mType = bundle.getByte("LOC_WIZARD_TYPE");
        } else {
            MODE_FIND_ADDRESS = false;
        }
        mPrev = (ImageView) findViewById(R.id.nb_left);
        mNext = (ImageView) findViewById(R.id.nb_right);
        mNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showNext();
            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showPrev();
            }
        });

        mList = (ListView) findViewById(R.id.res_wh_list);
        mList.setCacheColorHint(android.R.color.transparent);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position is 0-based within the page and first is 1-based, so first = 11 with row
                // 2 selects key 11 + 2 - 1 = 12.
                handleListSelected(first + position - 1);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already refreshed listHighLight and the list by the time this line
        // runs.
        mList.setSelection(listHighLight);
    }

    protected void handleListSelected(int position) {
        highlight = position;
        // Every entry in the data set is expected to be a Location.
        Location l = (Location) mDataSet.get(position);
        if (MODE_FIND_ADDRESS) {

            // A failure to record the recent search is only logged, and the detail view still
            // opens.
            try {
                Utilities.addToRecentSearch(this, new Place("", l));
            } catch (NimAppException e) {
                Nimlog.e(this, "handleResult", e);

            }

            // When launched from a contact, the contact id and address type are added to the
            // command arguments. Each defaults to -1 if its extra is missing.
            if (getIntent().getBooleanExtra("location_from_contact", false)) {

                UiEngine.getInstance(this).handleUiCmd(
                        Constant.SearchCmd.OPEN_DETAIL_VIEW,
                        new Object[] { 5, mCacheKey,
                                getIntent().getIntExtra("contact_person_id", -1),
                                getIntent().getIntExtra("contact_address_type", -1) }
                        , null);
            } else {
                UiEngine.getInstance(this).handleUiCmd(
                       Constant.SearchCmd.OPEN_DETAIL_VIEW,
                       new Object[] { 5, mCacheKey }
                        , null);
            }
        } else {
            String resultText;
            // An empty airport code means an ordinary location, shown as its formatted address,
            // with the contact name in front if one was passed. Otherwise the text is the airport
            // code, a dash and the area name.
            if (l.getAirport().equals("")) {
                resultText = Utilities.formatLocation(l);
                String contactName = getIntent().getStringExtra("contact_person_name");
                if (contactName != null) {
                    resultText = contactName + " " + resultText;
                }
            } else {
                String code = l.getAirport();
                String name = l.getAreaName();
                resultText = code + " - " + name;
            }
            Place place = new Place();
            place.setLocation(l);
            // The chained calls record the selection, icon, label, coordinates and Place, which
            // the calling screen reads after RESULT_OK.
            LocWizardResultHelper.getInstance(this, mType).storeSelectedPos(1)
                    .storeLayout(R.drawable.address_icon, resultText).storeLocation(
                            l.getLatitude(), l.getLongitude()).storePlace(place);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id maps to one of the callback's error, progress or timeout dialogs, or to the exit
        // confirmation. Any other id yields null.
        return id == 3927453 ? callback.getErrorDialog()
                : id == 3927451 ? callback.getProgressDialog()
                        : id == 3927452 ? callback.getTimeOutDialog()
                                : id == 3927450 ? UiUtilities
                                        .getExitConfirmDialog(this) : null;
    }

    /**
     * Previous is enabled only when first > 1. Next is enabled when cached rows exist past last,
     * or when last equals the data size and hasMore is set. If last exceeds the size, the next
     * arrow keeps its earlier state.
     */
    protected void changeHeaderView() {
        if (first > 1) {
            mPrev.setClickable(true);
            mPrev.setEnabled(true);
        } else {
            mPrev.setEnabled(false);
            mPrev.setClickable(false);
        }
        if (last < mDataSet.size()) {
            mNext.setEnabled(true);
            mNext.setClickable(true);
        } else {
            if (last == mDataSet.size()) {
                if (hasMore) {
                    mNext.setEnabled(true);
                    mNext.setClickable(true);
                } else {
                    mNext.setEnabled(false);
                    mNext.setClickable(false);
                }
            }
        }

        // For a page from 11 to 20 this reads the results label followed by " 11 - 20".
        String infoText = getString(R.string.IDS_RESULTS) + " " + first + " - " + last;

        resultInfo.setText(infoText);
    }

    private void populateList() {
        // first = 11 and last = 20 give 10 rows. Key i = 10 goes to strs[10 - 11 + 1] = strs[0].
        String[] strs = new String[last - first + 1];
        for (int i = first - 1; i < last; i++) {
            Location l = (Location) mDataSet.get(i);
            String resultText;
            // type 3 is an airport
            if (l.getType() != 3) {
                resultText = Utilities.formatLocation(l, true);
            } else {
                resultText = l.getAirport() + " - " + l.getAreaName();
            }
            strs[i - first + 1] = resultText;
        }
        // A new adapter is built for every fill, replacing the previous page.
        mList.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item, strs));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case R.id.menu_home:
                MenuHelper.homeMenuPressed(this);
                break;
            case R.id.menu_exit:
                showDialog(Constant.EXIT_CONFIRM_DIALOG);
                break;
            default:
                b = false;
                break;
        }
        return b;
    }

    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // mDataSet and hasMore must be set before the two calls below, because both read them.
        mDataSet = cache.getResultData();
        hasMore = cache.hasMore();
        changeHeaderView();
        populateList();
    }

    @Override
    protected int getHighlightPosition() {
        return highlight;
    }
    
    @Override
    protected void requestForMore() {
        // The command is posted to the handler and not run inline, so it runs on a later pass of
        // the handler's loop.
        handler.post(new Runnable() {
            public void run() {
                UiEngine.getInstance(AddressResultList.this).handleUiCmd(Constant.SearchCmd.ADDRESS_SEARCH_NEXT,
                        null, callback);
            }
        });
    }
    
    @Override
    public Resources getResources() {
        LanguageUtil.updateLocale(this.getBaseContext());
        return super.getResources();
    }    

    class SearchCallBack extends BaseCallback {
        SearchCallBack() {
            // The activity and its handler are given to BaseCallback, which uses them for dialogs
            // and results.
            super(AddressResultList.this, AddressResultList.this.handler);
        }

        protected void OnResult(int cmd, ISdkReply reply) {
            // Each reply to this callback is cast to a KeyReply. handleKeyReply then reads the
            // cache under the reply's key.
            AddressResultList.this.handleKeyReply((ISdkReply.KeyReply) reply);
        }

        protected void cancelRequest() {
            GeocodeRequest req = new GeocodeRequest();
            req.setRequestType(6);
            UiEngine.getInstance(AddressResultList.this).handleUiCmd(Constant.SearchCmd.SEARCH_GEOCODE_CANCEL,
                    new Object[] { req }, this);
        }

        protected void showDemandDialog(int which) {
            // Shows the dialog by id, which onCreateDialog resolves to one of this callback's
            // dialogs.
            AddressResultList.this.showDialog(which);
        }

        protected void dismissDemandDialog(int which) {
            // removeDialog discards the dialog rather than just hiding it, so the next showDialog
            // with that id builds it again through onCreateDialog.
            AddressResultList.this.removeDialog(which);
        }
    }

}
