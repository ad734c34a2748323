/*
 * Collects a place search made of optional free text, a category picked on a category board and a
 * location picked in a drop-down, then runs it off the UI thread and opens a business or gas list
 * for the cached reply. Two triggers start a search: the find icon at the right edge of the text
 * field and the image button. Both submit a "LOCSRCH" feature command whose callback records the
 * text in history and saved searches and then calls handleSearch. handleSearch builds a
 * SearchCondition and passes it to UiEngine together with the shared SearchCallBack, whose
 * OnResult stores the result key and picks the result screen. The category board is created only
 * in onResume and rebuilt on every resume, so code that reads it assumes the activity has resumed
 * once.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.SearchAutoCompleteTextView;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.SearchHistoryMgr;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SpellingSuggestion;

import java.util.Arrays;

/**
 * Find business view.
 */
public class FindBusinessView extends BaseActivity {
    /**
     * Cache key of the latest search result, written by SearchCallBack.OnResult; -999 means no
     * result is pending, and onResume resets it to that value.
     */
    private int mResultKey = -999;

    private SearchAutoCompleteTextView mName;
    private ArrayAdapter<String> adapter;
    /**
     * History strings for category 0 that back the autocomplete adapter; addToHistory swaps in a
     * sorted copy one element longer.
     */
    private String[] strSearchResult;
    /**
     * Location picker; its location type decides how handleSearch fills the condition's where and
     * coordinates, and whether a GPS check runs before searchPOIs.
     */
    private LocWizardDropDownBtn mDropDownBtn;
    private CategoryBoard mCateBoard;
    private Handler handler = new Handler();
    /**
     * Last chosen category, kept in the field so the board rebuilt in onResume can preselect it;
     * the search callbacks overwrite it with the board's selection.
     */
    private Category category;
    /**
     * Set when a press lands on the find icon, so that the long click which may follow is consumed
     * once instead of reaching the text field.
     */
    private boolean findTouch=false;
    /**
     * One callback object is shared by every search and cancel request; handleSearch sets its
     * bingEnabled flag just before sending a local search.
     */
    private SearchCallBack callback = new SearchCallBack();
    private String categoryCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_base_view);

        ((TextView) findViewById(R.id.fb_name)).setText(R.string.IDS_PLACES);
        mName = (SearchAutoCompleteTextView) findViewById(R.id.fb_text);
        mName.setHintRes(R.string.IDS_PLACE_NAME_OPTIONAL);
        // Text passed in the "search_what" intent extra prefills the query field.
        if (getIntent().getStringExtra("search_what") != null)
        {
        	mName.setText(getIntent().getStringExtra("search_what"));
        }
        final SearchHistoryMgr manager = UiEngine.getInstance(this)
                .getDBEngine().getSearchHistoryMgr();
        strSearchResult = manager.fetchByCategory(0);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, strSearchResult);
        mName.setAdapter(adapter);
        // Hit test for the find icon: the zone is the icon's intrinsic width plus 10 pixels at the
        // right edge. For a 300-pixel field and a 40-pixel icon, 300 - (40 + 10) = 250, so x from
        // 251 to 299 counts as the icon.
        mName.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			Drawable Dfind=getApplicationContext().getResources().getDrawable(R.drawable.bing_find); 
                int ww=Dfind.getIntrinsicWidth(); 
                int x=(int) event.getX();
                TextView t=(TextView)v;
                // Touch inside the find icon at the right edge of the text field
                if (x>(v.getWidth() - (ww+10)) && x<v.getWidth())
                {
                	// On press the icon shows its pressed image and the event is not consumed, so
                	// the text view still handles it and can detect a long press.
                	if (event.getAction() == MotionEvent.ACTION_DOWN) {
                		Drawable Dfindon=getApplicationContext().getResources().getDrawable(R.drawable.bing_find_on);
                		t.setCompoundDrawablesWithIntrinsicBounds(null,null,Dfindon,null);
                		findTouch=true;
                		return false;
                		}
                	else if (event.getAction() == MotionEvent.ACTION_UP)
                	{
                		t.setCompoundDrawablesWithIntrinsicBounds(null,null,Dfind,null);
                		// On release the country of the selected place is read whatever the
                		// location type; an empty string is passed when there is no place or it
                		// has no location.
                		Place selectedPlace = mDropDownBtn.getAndUseSelectedPlace();
                		String locsrchErrCode="";
                        if(selectedPlace!=null && selectedPlace.getLocation()!=null )
                        {
                            locsrchErrCode=selectedPlace.getLocation().getCountry();
                        }
                        ClientStoredInfo.setFeatureCheckInfo("LOCSRCH", locsrchErrCode);
                        // The search runs only inside the feature callback. Because it reads the
                        // board's selected category and calls getCode on it, a category must be
                        // selected when the callback fires. The up event is consumed here.
                        FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand("LOCSRCH", 
                                                new FeatureCallBack()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        addToHistory();
                                                        addToMySearch();
                                                        category = mCateBoard.getSelectedCate();
                                                        handleSearch(category.getCode());
                                                    }
                                        	    }, locsrchErrCode);

                		return true;
                	}
                	else
                    {
                        return false;
                    }
                }
                else 
                	if (event.getAction() == MotionEvent.ACTION_UP)
                	{
                		t.setCompoundDrawablesWithIntrinsicBounds(null,null,Dfind,null);
                	}
                	return false;
    		}
        });
        
        mName.setOnLongClickListener(new View.OnLongClickListener(){
    		public boolean onLongClick(View v) {
    			// Consumes exactly one long click after an icon press and clears the flag; other
    			// long clicks pass through.
    			if (findTouch)
    			{
	    			findTouch=false;
	    			return true;
    			}
    			else return false;
    		}
        });
        
        mName.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
        
        ImageButton findBtn = (ImageButton) findViewById(R.id.fb_text_more);
        findBtn.setBackgroundDrawable(null);
        findBtn.setImageResource(R.drawable.white_bing);
        findBtn.setPadding(0, 0, 0, 0);
        findBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View src) {
                // Location type 1 asks performAction to check GPS before searchPOIs runs.
                boolean needCheckGPS = mDropDownBtn.getLocationType() == 1;
                FindBusinessView.this.performAction(needCheckGPS, new Runnable() {
                    public void run() {
                        searchPOIs();
                    }
                });
            }
        });

        LinearLayout spnrParent = (LinearLayout) findViewById(R.id.fb_spinner_container);
        mDropDownBtn = new LocWizardDropDownBtn(this);
        mDropDownBtn.setType((byte) 1);
        mDropDownBtn
                .setOnContentChangedListener(new LocWizardDropDownBtn.OnContentChangedListener() {
                    // Any location change marks the picker as changed, which checkChanged uses to
                    // warn before leaving.
                    public void OnChange(Location formerly, Location now) {
                        mDropDownBtn.setChangeFlag(true);
                    }
                });
        spnrParent.addView(mDropDownBtn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Empty text is skipped. When Utilities.addToHistory returns anything other than -1, the text
     * is appended, the array is re-sorted and a new adapter is set, because an adapter over a
     * fixed array cannot grow. Example: ["cafe","pizza"] plus "bank" gives
     * ["bank","cafe","pizza"]. Failures are only logged.
     */
    private void addToHistory() {
        try {
            String str = mName.getText().toString();
        	if(str != null && str.length()>0 ){
	            if (Utilities.addToHistory(this, 0, str)!=-1){
	            	String[] extendedResults = new String[strSearchResult.length + 1];
		            System.arraycopy(strSearchResult, 0, extendedResults, 0, strSearchResult.length);
		            extendedResults[extendedResults.length - 1] = str;
		            Arrays.sort(extendedResults);
		            strSearchResult = extendedResults;
		            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
		                    strSearchResult);
		            mName.setAdapter(adapter);
	            }
        	}
        } catch (NimAppException e) {
            Nimlog.e(this,e.toString());
        }
    }

    /**
     * Saves non-empty text under the board's current category code; failures are only logged, and
     * the board must already exist.
     */
    private void addToMySearch() {
        try {
            String str = mName.getText().toString();
        	if (str != null && str.length() > 0) {
                Utilities.addToMySearch(this, mCateBoard.getCurrentSelectedCateCode(), str);
        	}
        } catch (NimAppException e) {
           Nimlog.e(this, e.toString());
        }
    }

    /**
     * For location type 2 the condition gets where 2 and the coordinates of the selected place
     * when it has a location. Any other type is copied into where unchanged, with no coordinates
     * set here.
     */
    protected void handleSearch(final String categoryCode) {
        final SearchCondition sc = new SearchCondition();
        if(mDropDownBtn.getLocationType() == 2){
            sc.setWhere(2);

            Place selected = mDropDownBtn.getAndUseSelectedPlace();
            Location loc = selected.getLocation();
            if (loc != null) {
                sc.setLatitude(loc.getLatitude());
                sc.setLongitude(loc.getLongitude());
            }

        }else{
            sc.setWhere(mDropDownBtn.getLocationType());
        }

        sc.setCateCode(categoryCode);
        sc.setSearchText(mName.getText().toString());

        // The request is sent from a new thread; the reply reaches the activity through callback,
        // which was built with the activity's handler.
        new Thread("FIND_BUS") {
            public void run() {
            	// Category "ACC" goes to fuel search with cache type 1 and leaves bingEnabled
            	// untouched. The next code compared turns the flag off and uses local search.
            	// Every other code uses local search and turns the flag on unless where is 4.
            	if (categoryCode.equals("ACC")){
	            	sc.setCacheType((byte)1);
	                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(
	                		Constant.SearchCmd.SEARCH_FUELSEARCH, new Object[] { sc },
	                        callback);
            	}else if (categoryCode.equals("vzw-store")){
            		callback.bingEnabled = false;
            		sc.setCacheType((byte)0);
    	                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(
    	                		Constant.SearchCmd.SEARCH_LOCALSEARCH, new Object[] { sc },
    	                        callback);
            	}else{
            		if(sc.getWhere()==4){
            			callback.bingEnabled = false;
            		}else{
            			callback.bingEnabled = true;            			
            		}
            		sc.setCacheType((byte)0);
	                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(
	                		Constant.SearchCmd.SEARCH_LOCALSEARCH, new Object[] { sc },
	                        callback);            		
            	}
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
	        if (callback.isProcessingRequest()) {
	            callback.cancelRequest();
	        } else {
	            if (mCateBoard.isShowingChildren()) {
	                mCateBoard.backToPrev();
	                mCateBoard.reset();
	            } else {
	                if(checkChanged()){
	                    UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
		                        R.string.IDS_YES, R.string.IDS_NO);
	                }else{
	                    return super.onKeyDown(keyCode, event);
	                }
	            }
	        }
    	}
    	return false;
    }

    /**
     * Input counts as changed when the query text is non-empty or the picker's change flag was set
     * by a location change.
     */
    private boolean checkChanged() {
        return mName.getText().length() > 0 || mDropDownBtn.isChangeFlag();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3927453) {
            return callback.getErrorDialog();
        } else if (id == 3927451) {
           return callback.getProgressDialog();
        } else if(id == 3927452){
                return callback.getTimeOutDialog();
        } else if(id == 3927450){
            return UiUtilities.getExitConfirmDialog(this);
        }else {
            return null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 3927453) {
            dialog = callback.getErrorDialog();
        } else if (id == 3927452) {
                dialog = callback.getTimeOutDialog();
        } 
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflator = getMenuInflater();
        inflator.inflate(R.menu.option_menu_with_clear, menu);
        // The clear-all item is inflated with this menu but hidden, so the clearAll case below is
        // not offered by this menu as built here.
        menu.findItem(R.id.menu_clear_all).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_home:
                // Going home with unsaved input first asks for confirmation and only navigates
                // when the positive button is pressed.
                if (checkChanged()) {
                    UiUtilities.showAlertDialog(this,
                            R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES,
                            R.string.IDS_NO, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    MenuHelper.homeMenuPressed(FindBusinessView.this);
                                }
                            }, null);
                } else {
                    MenuHelper.homeMenuPressed(this);
                }
                handled = true;
                break;
            case R.id.menu_exit:
                showDialog(Constant.EXIT_CONFIRM_DIALOG);
                handled = true;
                break;
            case R.id.menu_clear_all:
                clearAll();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Resets the query text, the location picker to its defaults and the board's selection.
     */
    private void clearAll() {
        mName.setText("");
        mDropDownBtn.restoreDefaultValues();
        mDropDownBtn.OnLocSelectCompleted();
        mDropDownBtn.refreshState();

        mCateBoard.reset();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mResultKey != -999){// There is a search result pending for displaying.
            CacheManager.ResultCacheInfo cachedInfo = UiEngine.getInstance(this).getCacheManager()
                                            .readCache(mResultKey);
            if (cachedInfo != null && cachedInfo.getResultData().size() == 0) {            
            }
        }

        // Clearing the key on every resume means a pending result is looked at no more than once.
        mResultKey = -999;

        // The board is rebuilt on each resume, with the old one removed first so only one sits in
        // the layout; it preselects the category kept in the field.
        LinearLayout listParent = (LinearLayout) findViewById(R.id.fb_list_parent);
        if (mCateBoard != null) {
            listParent.removeView(mCateBoard);
        }
        mCateBoard = new CategoryBoard(this);
        mCateBoard.chooseOneCategoryAsDefault(category);
        listParent.addView(mCateBoard, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // A category code from the intent is applied once. Afterwards the extra is overwritten
        // with the literal "searchCatCode", which this test treats as already used, so later
        // resumes keep the user's own choice.
        if(getIntent().getStringExtra("searchCatCode") != null
        		&& !(getIntent().getStringExtra("searchCatCode").equalsIgnoreCase("searchCatCode")))
        {
	      category = UiEngine.getInstance().getResourceEngine().getCategoryByCode(getIntent().getStringExtra("searchCatCode"));
      	  mCateBoard.chooseOneCategoryAsDefault(category);
      	  getIntent().putExtra("searchCatCode","searchCatCode");
        }
        // Keeps the activity's category in step with the user's taps on the board.
        mCateBoard.setOnCategorySelectedListener(new CategoryBoard.OnCategorySelectedListener() {
            public void onCategorySelected(View selectedItem, Category category) {
                FindBusinessView.this.category = category;
            }
        });
    }

    /**
     * Same search flow as the icon path, except that the selected place's country is read only for
     * location type 2. Other types send an empty country to the feature check.
     */
    private void searchPOIs()
    {
        String locsrchErrCode="";
        if(mDropDownBtn.getLocationType() == 2)
        {
            Place selected = mDropDownBtn.getAndUseSelectedPlace();
            Location loc = selected.getLocation();
            if(loc==null)
            {
                locsrchErrCode="";
            }
            else
            {
                locsrchErrCode=loc.getCountry();
            }
        }
        ClientStoredInfo.setFeatureCheckInfo("LOCSRCH", locsrchErrCode);
        FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand("LOCSRCH", 
                                                                            new FeatureCallBack()
                                                                            {
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    addToHistory();
                                                                                    addToMySearch();
                                                                                    category = mCateBoard.getSelectedCate();
                                                                                    handleSearch(category.getCode());
                                                                                }
                                                                            }, locsrchErrCode);
    }

    /**
     * Receives search replies on the activity's handler; bingEnabled decides what extra data the
     * business list gets.
     */
    class SearchCallBack extends BaseCallback {
    	public boolean bingEnabled = false;
        SearchCallBack() {
            super(FindBusinessView.this, FindBusinessView.this.handler);
        }

        /**
         * A key of -999 shows a no-results alert. Otherwise the cached SearchInformation decides
         * the screen: fuel replies open the gas list with just the key, and other replies open the
         * business list. The category name falls back to IDS_ALL when no category is selected.
         */
        protected void OnResult(int cmd, ISdkReply reply) {
            // Get the result key to retrieve result
            mResultKey = ((ISdkReply.KeyReply) reply).getKey();
            if(mResultKey == -999){
                UiUtilities.showAlertDialog(FindBusinessView.this, R.string.IDS_NO_RESULTS_FOUND,
                        0, R.string.IDS_OK);
                return;
            }else{
	            SearchInformation si = UiEngine.getInstance().getCacheManager()
	                                    .readCache(mResultKey).getSearchResult();
	            
	            if(Utilities.isFuelSearchReply(si)){            
	                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(
	                    Constant.SearchCmd.OPEN_GAS_LIST, new Object[] { mResultKey }, null);
	            }else{
		            Category category = mCateBoard.getSelectedCate();
		            String cn = getString(R.string.IDS_ALL);
		            if (category != null) {
		                cn = category.getName();
		            }

		            //handle the bing search result
		            Object[] data;
		            // With the flag on, the list receives {key, TRUE, spelling suggestion,
		            // category name}; with it off, {key, null, null, category name}. The flag is
		            // then reset to false, so every later local search must set it again.
		            if(bingEnabled){
		            	SpellingSuggestion suggestion = si.getSpellingSuggesion();
		            	data = new Object[]{
		            			mResultKey, Boolean.valueOf(true),suggestion,cn
		            		};
		            }else{
		            	data = new Object[]{
		            			mResultKey, null,null,cn
		            		};
		            }
		            UiEngine.getInstance(FindBusinessView.this).handleUiCmd(Constant.SearchCmd.OPEN_BUSINESS_LIST,
		                    data, null);
		            bingEnabled = false;
	            }
            }
        }

        protected void cancelRequest() {
            // The cancel command follows the board's current category: "ACC", compared ignoring
            // case, sends a fuel-search cancel and anything else a local-search cancel.
            if(mCateBoard.getCurrentSelectedCateCode().equalsIgnoreCase("ACC")){
                FuelSearchRequest req = new FuelSearchRequest();
                req.setRequestType(6);
                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(Constant.SearchCmd.SEARCH_FUELSEARCH_CANCEL,
                    new Object[] { req }, callback);
            }else{
                LocalSearchRequest req = new LocalSearchRequest();
                req.setRequestType(6);
                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(Constant.SearchCmd.SEARCH_LOCALSEARCH_CANCEL,
                    new Object[] { req }, callback);            	
            }

        }
        /**
         * Lets the shared callback show dialogs through the activity, which builds them in
         * onCreateDialog.
         */
        protected void showDemandDialog(int dialog)
        {
            FindBusinessView.this.showDialog(dialog);
        }
        protected void dismissDemandDialog(int dialog)
        {
            // Uses removeDialog rather than dismiss, so the next showDialog for this id calls
            // onCreateDialog again and gets the callback's current dialog.
            FindBusinessView.this.removeDialog(dialog);
        }
    }
}
