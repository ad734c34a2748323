/*
 * Lets the user pick a location for a wizard from one of four sources chosen by the intent's
 * position: recent searches (1), favorites (2), contacts' postal addresses (3) or airports (4).
 * Each source fills mList. For the place and contact lists, an AutoCompleteAdapterFactory swaps in
 * a filtered adapter as the user types in mEditor and records mOriginalIndexes, which every click
 * handler uses to map a shown row back to its source index. Picking a row either stores the
 * location in LocWizardResultHelper and finishes with RESULT_OK, or, in find-address mode, caches
 * the results and opens a detail view through UiEngine. Contact and airport geocode searches reply
 * through SearchCallBack, which uses the searchAirport flag to choose parseReply or
 * parseAirportReply.
 */
package com.jalnetec.app.atlasbook.commonui;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.AirportRecordMgr;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.search.AddressResultList;
import com.jalnetec.app.atlasbook.search.AirportResultList;
import com.jalnetec.app.atlasbook.search.Contact;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.lang.annotation.Annotation;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class LocWizardChooseListActivity extends BaseActivity {
    /**
     * Search radius passed to getAirportCursorByDistance, both for the initial airport list and
     * for an empty filter constraint.
     */
    private static final int           AIRPORT_DISTANCE                    = 150;
    /**
     * Created by polulateContactsList on every contacts load, but executed only on the
     * ContactsContract path; onKeyDown cancels it when back is pressed.
     */
    protected InitTask _initTask;
    /**
     * KEY_NAME, KEY_ADD and KEY_PHONE are the row-map keys in populatePlaceList, bound in that
     * order to the name, address and phone-icon views.
     */
    private static final String        KEY_NAME                            = "key_name";

    private static final String        KEY_ADD                             = "key_add";
    
    private static final String        KEY_PHONE                           = "key_phone";

    /**
     * Request code for AirportResultList; onActivityResult finishes with RESULT_OK when that child
     * returns RESULT_OK.
     */
    public static final int            REQUEST_CODE_AIRPORT                = 1001;

    /**
     * Reassigned from LocWizardResultHelper.getInstance just before each selection is stored.
     */
    private LocWizardResultHelper      mHelper;

    /**
     * Recents in clientModTime-descending order, kept so the sort menu can rebuild the list
     * without fetching again.
     */
    private ArrayList<Place>           recentList;

    /**
     * Favorites in clientModTime-descending order, kept for the same reason as recentList.
     */
    private ArrayList<FavoritePlace>   favoritePlaceDataList;

    /**
     * Source of the list: 1 recents, 2 favorites, 3 contacts, 4 airports. It also indexes the
     * loc_wizard_items string array and LocWizardDropDownBtn.mWhereIcons, so it must be in range
     * for both.
     */
    private int                        mPosition;

    private SearchAutoCompleteTextView         mEditor;

    private ListView                   mList;

    /**
     * Starts as the configured default country and is replaced by the intent's country_code when
     * that is non-null; used to filter airports and as the country of airport geocode searches.
     */
    private String                     mSelectedCountry;

    /**
     * The raw intent value, which may be null; handleContactSelected prefers it over the
     * preference country only when it is non-empty.
     */
    private String                     countryCode;

    /**
     * Read once in onCreate and may be null, in which case needfilterByCountry returns true and
     * airports are listed by country.
     */
    private Location                   mLatestLoc;
    
    /**
     * The list's empty view; InitTask uses it to show loading text and then the no-matches text.
     */
    TextView textView;

    /**
     * Wizard type from LOC_WIZARD_TYPE, or 0 without extras; passed to
     * LocWizardResultHelper.getInstance and forwarded to the result-list activities.
     */
    private byte                       type;

    /**
     * DELETE_RECENTS, SORTBYRECENT, SORTBYNAME and DELETE_FAVORITES are options-menu item ids,
     * checked against the R.id menu ids in onOptionsItemSelected.
     */
    private static final int           DELETE_RECENTS                      = 3;

    private static final int           SORTBYRECENT                        = 0;

    private static final int           SORTBYNAME                          = 1;

    /**
     * Cache key of the latest airport geocode reply; -999 is the key parseAirportReply treats as
     * no results.
     */
    private int                        mResultKey                          = -999;

    /**
     * Set true by the airport search button and false by a contact selection before each geocode
     * command. SearchCallBack reads it to choose the progress message and the reply parser, so it
     * must be set before handleUiCmd is called.
     */
    private boolean                    searchAirport                       = false;

    private static final int           DELETE_FAVORITES                    = 4;

    /**
     * ITEM_ID_EDIT, ITEM_ID_DELETE_FAVORITE and ITEM_ID_DELETE_RECENT are context-menu ids handled
     * by onContextItemSelected.
     */
    private static final int           ITEM_ID_EDIT                        = 0;

    private static final int           ITEM_ID_DELETE_FAVORITE             = 1;

    private static final int           ITEM_ID_DELETE_RECENT               = 2;

    /**
     * Shares the value 1001 with REQUEST_CODE_AIRPORT; used when AddressResultList is started for
     * multi-result contact geocodes.
     */
    public static final int            REQUEST_CODE_CONTACT                = REQUEST_CODE_AIRPORT;

    /**
     * From SEARCH_ADDRESS_PLACE_MODE; when true, selections open a detail view through UiEngine
     * instead of returning a location to the wizard.
     */
    private boolean          findAddressMode                               = false;

    /**
     * Phone number of the row the list has selected; onKeyDown dials it on the call key, and it is
     * reset to "" when nothing is selected.
     */
    private String                     curNumber                           = "";
    
    /**
     * Formatted or raw address of each contact row, at the same index as the row in the contacts
     * data list; click handlers read it through the mapped index. Nulled in onDestroy and
     * InitTask.onCancelled.
     */
    private ArrayList<String>          contactAddresses                    = new ArrayList<String>();

      
    /**
     * Postal type of each contact row as a string, parallel to contactAddresses; click handlers
     * turn it into addressType with Integer.valueOf.
     */
    private ArrayList<String>          contactTypes                        = new ArrayList<String>();
    
    /**
     * Filled only by importLegacyContacts; findPersonName searches it to prefix a result with the
     * person's name.
     */
    private ArrayList<Contact>        personIds                           = new ArrayList<Contact>();
    
    /**
     * Contact ids from importContacts, parallel to contactAddresses; InitTask's click handler
     * reads personId from here.
     */
    private ArrayList<Integer>        ContactIds                           = new ArrayList<Integer>();
   
    /**
     * contact_name and contact_postal are the row-map keys for the contacts layout's name and
     * address views.
     */
    private String                      contact_name                        = "CONTACT_NAME";
    
    private String                      contact_postal                      = "CONTACT_POSTAL";

    /**
     * Id of the chosen contact, or -1 when none is chosen; parseReply uses it to prefix the name
     * and to choose the detail-view arguments.
     */
    private int                       personId                             =-1;
        
    private int                           addressType                      =-1;
    
    /**
     * Legacy address text to person id. When two rows share an address, the later row's person id
     * replaces the earlier one.
     */
    private HashMap<String,Integer>       addressToPerson                   = new HashMap<String,Integer>();
    
    /**
     * Set by the factory callbacks when a filtered adapter is installed: entry i is the source
     * index of shown row i. Null means shown positions equal source indexes. It is reset when the
     * airport list is refilled or an airport search starts.
     */
    private Integer[] mOriginalIndexes;

    /**
     * The places behind the recents or favorites list now shown, in their shown order.
     */
    private ArrayList<? extends Place> mShownPlaces;
    /**
     * Passed with the activity to BaseCallback's constructor in SearchCallBack.
     */
    private Handler                    handler                              = new Handler();

    /**
     * One callback serves every geocode command and its cancel request; onCreateDialog also takes
     * its progress, error and time-out dialogs.
     */
    private SearchCallBack             callback                             = new SearchCallBack();

    /**
     * Static count of live instances, incremented in onCreate and decremented in onDestroy. The
     * favorites context menu offers its items only when the count is exactly 1.
     */
    private static int theActivityShowTimes                                 = 0    ;

    // Sorts places by their trimmed name using the locale's collation rules
    private static final Comparator<Place> sDisplayNameComparator = new Comparator<Place>() {
        // Collator.getInstance() uses the default locale in effect when the class is initialized.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Place place1, Place place2) {
            return collator.compare(place1.getName().trim(), place2.getName().trim());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loc_wizard_choose_list_activity);

        mSelectedCountry = UiEngine.getInstance().getConfigEngine()
                .getDefaultCountryCode();
        mLatestLoc = UiEngine.getInstance().getFeatureEngine()
                .getLastKnownLocation();

        // Without extras the activity falls back to recents (position 1), wizard mode and type 0;
        // a missing LOC_WIZARD_SELECTED_POSITION key also gives 1.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mPosition = bundle.getInt("LOC_WIZARD_SELECTED_POSITION", 1);
            findAddressMode = bundle.getBoolean("SEARCH_ADDRESS_PLACE_MODE");
            type = bundle.getByte("LOC_WIZARD_TYPE");
            countryCode = bundle.getString("country_code");
            mSelectedCountry = countryCode == null ? mSelectedCountry
                    : countryCode;
        } else {
            mPosition = 1;
            findAddressMode = false;
            type = 0;
        }

        // The header name and icon come from parallel arrays indexed by mPosition.
        String name = getResources()
                .getStringArray(R.array.loc_wizard_items)[mPosition];
        int icon = LocWizardDropDownBtn.mWhereIcons[mPosition];

        TextView headerText = (TextView) this
                .findViewById(R.id.loc_wizard_list_name);
        ImageView headerIcon = (ImageView) this
                .findViewById(R.id.loc_wizard_list_img);

        headerText.setText(name);
        headerIcon.setImageResource(icon);

        mEditor = (SearchAutoCompleteTextView) this
                .findViewById(R.id.loc_wizard_list_text);
        mEditor.setEllipsize(TextUtils.TruncateAt.END);

        mList = (ListView) this.findViewById(R.id.loc_wizard_list);
        mList.setCacheColorHint(android.R.color.transparent);

        textView = (TextView) this.findViewById(R.id.loc_wizard_list_empty_text);

        
        // The empty view appears whenever the adapter has no rows, including while contacts are
        // still loading.
        mList.setEmptyView(textView);
        Nimlog.i(this, "type is " + type);
        // Counted before populating so that context menus built afterwards see this instance.
        theActivityShowTimes ++;
        // Recents and favorites are filled here and again in onResume, so on first start they are
        // built twice.
        populateView();
    }

    /**
     * Shows the airport search button with a fresh listener, or hides it and drops its listener.
     * Does nothing if the layout lacks the button.
     */
    private void setupSearchButton(boolean appear) {
        ImageButton button = (ImageButton) findViewById(R.id.air_port_search);
        if (button != null) {
            if (appear) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new OnAirportSearch());
            } else {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
            }
        }
    }

    /**
     * Starts an airport geocode from the editor text; empty text shows a toast and sends nothing.
     */
    private class OnAirportSearch implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The coming result opens a separate list, so any row mapping from an earlier filter
            // no longer applies.
            mOriginalIndexes = null;
            String tx = mEditor.getText().toString();
            if (tx != null && tx.length() > 0) {
                handleSearch(tx);
            } else {
                Utilities.showToast(LocWizardChooseListActivity.this,
                        R.string.IDS_ENTER_MORE_CHARACTERS);
            }

        }

        /**
         * Marks the search as an airport search before sending, because the shared callback checks
         * searchAirport for both the progress text and the reply handling. The text goes in as an
         * area name of location type 3 within the selected country.
         */
        private void handleSearch(String tx) {
            searchAirport = true;
            Location l = new Location();
            l.setType(3);
            l.setAreaName(tx);
            l.setCountry(mSelectedCountry);
            UiEngine.getInstance(LocWizardChooseListActivity.this)
                    .handleUiCmd(Constant.SearchCmd.SEARCH_GEOCODE, new Object[] { l }, callback);
        }

    }

    /**
     * Re-populating recents and favorites here picks up edits and deletions made in activities
     * started from this one, such as FavoriteDetailActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mPosition == 2 || mPosition == 1) {
            populateView();
        }

        // Only the airport list offers the geocode search button.
        if (mPosition == 4) {
            setupSearchButton(true);
        } else {
            setupSearchButton(false);
        }
    }

    /**
     * Fills mList for the current position; any other position leaves the list empty with its
     * empty view.
     */
    private void populateView() {
        switch (mPosition) {
        case 1:
            polulateRecentList();
            break;
        case 2:
            polulateFavoriteList();
            break;
        case 3:
            polulateContactsList();
            break;
        case 4:
            polulateAirportList();
            break;
        default:
        }
    }

    /**
     * Loads contacts with postal addresses. The old android.provider.Contacts API is used
     * synchronously, and ContactsContract is used through InitTask in the background.
     */
    private void polulateContactsList() {
    	boolean legacyContacts = true;
    	mEditor.setHintRes(R.string.IDS_NAME);
    	// The legacy contacts API is used only while android.provider.Contacts is not deprecated
    	try {
			Class<?> theContacts = Class.forName("android.provider.Contacts");
			Annotation[] notes = theContacts.getAnnotations();
			for (Annotation a : notes) {
				Class<? extends Annotation> type = a.annotationType();
				String name = type.getCanonicalName();
				if (name.equals("java.lang.Deprecated")) {
					legacyContacts = false;
				}
			}
		} catch (ClassNotFoundException e) {
			legacyContacts = false;
		}
    	// Created in both branches so that onKeyDown always has a task to cancel.
    	_initTask = new InitTask();
    	if(legacyContacts){    		
    		// Runs on the UI thread and fills contactTypes, contactAddresses, addressToPerson and
    		// personIds in row order.
    		final ArrayList<Hashtable<String, Object>> dataList = importLegacyContacts();
    		SimpleAdapter adapter = new SimpleAdapter(this,
    				dataList, R.layout.contacts_postal_item, new String[] {
    						contact_name, contact_postal }, new int[] { R.id.contact_text,
    						R.id.contact_address });

            mList.setAdapter(adapter);
            // Maps the tapped row to its source index, then records the address type and person
            // before geocoding that row's address.
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                        long arg3) {
                	int index ;
                	if(mOriginalIndexes != null){
                		index = mOriginalIndexes[arg2];
                	} else {
                		index = arg2;
                	}
                	addressType = Integer.valueOf(contactTypes.get(index));
                	personId = addressToPerson.get((contactAddresses.get(index)));
                	handleContactSelected(contactAddresses,index); 
                				
                } 
            });
            // Filters the same rows on both the name and the postal text as the user types.
            // onAdatperCreated then installs the filtered adapter and its index map.
            AutoCompleteAdapterFactory factory = new AutoCompleteAdapterFactory(this, mEditor, R.layout.contacts_postal_item, new String[] {
                    contact_name, contact_postal }, new int[] { R.id.contact_text,
                    R.id.contact_address }, dataList, new String[]{contact_name,contact_postal} );
            factory.setOnAdapterCreatedListener(new AutoCompleteAdapterFactory.onAdapterCreatedListener() {
				@Override
				public void onAdatperCreated(BaseAdapter adapter,Integer[] originalIndex) {
					mList.setAdapter(adapter);
					mOriginalIndexes = originalIndex;
				}
    		
            });
    	} else {
    		_initTask.execute(this);
    		
    	}
    }
    
    /**
     * Runs on InitTask's worker thread. ContactsContract constants are resolved by reflection,
     * with one Data query per contact for its structured postal rows. Each postal row becomes one
     * display row, and its type, address and contact id are appended to the parallel lists at the
     * same index.
     */
    private ArrayList<Hashtable<String, Object>> importContacts() {
    	ContentResolver cr = getContentResolver();
    	Cursor cur = cr.query((Uri) getReflexiveContactInfo("android.provider.ContactsContract$Contacts","CONTENT_URI"), null, null, null, null);
    	ArrayList<Hashtable<String, Object>> dataList = new ArrayList<Hashtable<String, Object>>();
    	// Held here: back may end the activity, whose onDestroy drops the fields, mid-import.
    	ArrayList<String> types = contactTypes, addresses = contactAddresses;
        // With no contacts the loop is skipped and an empty list is returned.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String strId = cur.getString(cur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$Contacts","_ID")));
                String strName = cur.getString(cur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$Contacts","DISPLAY_NAME")));
                String addrWhere = (String)getReflexiveContactInfo("android.provider.ContactsContract$Data","CONTACT_ID") + " = ? AND " + 
                		(String)getReflexiveContactInfo("android.provider.ContactsContract$Data","MIMETYPE") + " = ?";
                String[] addrWhereParams = new String[] {strId,
                		(String)getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal","CONTENT_ITEM_TYPE")};
                Cursor addrCur = cr.query((Uri) getReflexiveContactInfo("android.provider.ContactsContract$Data","CONTENT_URI"), null, 
                        addrWhere, addrWhereParams, null);
 
                while (addrCur.moveToNext()) {
                	Hashtable<String, Object> table = new Hashtable<String, Object>();
                    String strStreet = addrCur.getString(addrCur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal","STREET")));
                    String strCity = addrCur.getString(addrCur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal","CITY")));
                    String strState = addrCur.getString(addrCur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal","REGION")));
                    String strPostalCode = addrCur.getString(addrCur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal","POSTCODE")));
                    String strCountry = addrCur.getString(addrCur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal","COUNTRY")));
                    String strType = addrCur.getString(addrCur.getColumnIndex((String)getReflexiveContactInfo("android.provider.ContactsContract$CommonDataKinds$StructuredPostal","TYPE")));
                    // The type string is parsed for the label lookup, and the id string for
                    // ContactIds.
                    int intType = Integer.parseInt(strType);
                    int intId = Integer.parseInt(strId);
                    Location loc = new Location();
                    // An empty street is left unset; city, state, postal code and country are set
                    // even when null.
                    if (strStreet != null && strStreet.length() > 0) {
                        loc.setStreet(strStreet);
                    }
                    loc.setCity(strCity);
                    loc.setState(strState);
                    loc.setPostal(strPostalCode);
                    loc.setCountry(strCountry);
                    // The same formatted text is shown in the list and later sent as the freeform
                    // geocode query.
                    String strAddress = Utilities.formatLocation(loc, true);
                    // The name label reads "<display name> - <postal type label>", with the label
                    // from Utilities.getPostalTypeStringId.
                    table.put(contact_name, strName + " - " + this.getString(Utilities.getPostalTypeStringId(intType)));
                    table.put(contact_postal, strAddress);
                    dataList.add(table);
                    types.add(String.valueOf(strType));
                    addresses.add(strAddress);
                    // Appended to the field directly, unlike types and addresses, which go through
                    // the local references.
                    ContactIds.add(intId);
                }
                addrCur.close();
            }
        }
        cur.close();
    	return dataList;
    }
    
    
    /**
     * Reads a public static field by class and field name. Any exception, such as a missing class
     * or field, yields null.
     */
    private Object getReflexiveContactInfo(String theClass, String contactInfo) {
    	Object theObject = null;
    	try {
			Class<?> clazz = Class.forName(theClass);
			theObject = clazz.getField(contactInfo).get(null);
		} catch (Exception e) {
		}
    	return theObject;
    }
    
	/**
	 * Queries ContactMethods rows of the postal kind sorted by name ascending; each row feeds the
	 * display list and all four lookup structures. The cursor is closed in finally even if reading
	 * fails.
	 */
	private ArrayList<Hashtable<String, Object>> importLegacyContacts() {
        Cursor c = null;
        ArrayList<Hashtable<String, Object>> dataList = new ArrayList<Hashtable<String, Object>>();
        try {
            c = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, null, "kind=?",
                    new String[] { String.valueOf(Contacts.KIND_POSTAL) }, "name ASC"); 
            int count = c.getCount();
            if (c.moveToFirst()) {
                int index = 0;
                String[] contactItem = new String[count];
                do {
                	Hashtable<String, Object> table = new Hashtable<String, Object>();
                    String name = c
                            .getString(c.getColumnIndex(Contacts.ContactMethods.NAME));
                    // A null name is shown as the IDS_NA string and also stored that way in the
                    // Contact.
                    if (name == null) {
                        name = getString(R.string.IDS_NA);
                    }

                    String data = c
                            .getString(c.getColumnIndex(Contacts.ContactMethods.DATA));
                    int personId = c.getInt(c
                            .getColumnIndex(Contacts.ContactMethods.PERSON_ID));
                    int type = c.getInt(c.getColumnIndex(Contacts.ContactMethods.TYPE));
                    // Same "<name> - <postal type label>" format as importContacts.
                    table.put(contact_name, name + " " + "-" + " " + this.getString(Utilities.getPostalTypeStringId(type)));
                    table.put(contact_postal, data);
                    dataList.add(table);
                    String item = name + "-"+ data;
                    contactTypes.add(String.valueOf(type));
                    contactAddresses.add(data);
                    addressToPerson.put(data, personId);
                    Contact contact = new Contact(this);
                    contact.setPersonId(personId);
                    contact.setPersonName(name);
                    personIds.add(contact);
                    
                    Nimlog.i("Contacts", "contact " + index + " name: " + name);
                    contactItem[index] = item;
                    index++;

                } while (c.moveToNext());
            
            }
        } finally {
            if (c != null)
                c.close();
        }
		return dataList;
	}


    /**
     * Geocodes the chosen address as freeform text of location type 9. The intent's country is
     * used when non-empty, otherwise the preference country. searchAirport is cleared so the reply
     * goes to parseReply.
     */
    protected void handleContactSelected(ArrayList<String> arrayListLocation,int selectItem) {

		Location location = new Location();
        location.setType(9);
		location.setFreeform(arrayListLocation.get(selectItem));
		if (countryCode != null && countryCode.length() > 0) {
			location.setCountry(countryCode);
		} else {
			location.setCountry(PreferenceEngine.getInstance(this)
					.getPreferenceCountryCode());
		}
		searchAirport = false;
		UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.SEARCH_GEOCODE,
				new Object[] { location }, callback);


	}

	/**
	 * Handles a contact geocode reply by its result count: none shows an alert, one is used
	 * directly, and more than one opens AddressResultList.
	 */
	private void parseReply(ISdkReply.KeyReply reply) {

        // -999 is checked before readCache, which would otherwise be asked for that key.
        if (reply.getKey() == -999) {
            UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0,
                    R.string.IDS_OK);
            return;
        }

        Hashtable<Integer, Object> dataSet = UiEngine.getInstance()
        .getCacheManager().readCache(reply.getKey()).getResultData();
        
        int count = dataSet.size();

        if (count == 0) {
            UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0,
                    R.string.IDS_OK);
        } else if (count == 1) {
        	// result is a single place, go directly to fill the wizard
            if (findAddressMode == false) {
                // With exactly one entry, the first element of the enumeration is the only result.
                Location l = (Location) dataSet.elements().nextElement();
                String tx = Utilities.formatLocation(l, true);
                // findPersonName returns the name with a trailing comma, so a found contact gives
                // "<name>, <formatted address>"; with personId -1 the address alone is used.
                if (personId != -1){
                	tx = findPersonName(personId) +" "+tx;
                }

                Place p = new Place();
                p.setLocation(l);

                mHelper = LocWizardResultHelper.getInstance(this, type);
                // The helper is filled before finish so that the caller can read the chosen
                // position, coordinates, icon, text and place once it gets RESULT_OK.
                mHelper.storeSelectedPos(mPosition)
					.storeLocation(l.getLatitude(), l.getLongitude())
                        .storeLayout(LocWizardDropDownBtn.mWhereIcons[mPosition],
                           tx).storePlace(p);

                setResult(RESULT_OK);

                finish();
            } else {

                // //////////// ADDRESS SEARCH WITH MAP ///////////////////
            	UiEngine.getInstance()
					.getCacheManager().readCache(reply.getKey()).setCurrentHighLight(0);
            	// The person id and address type are passed only when a contact was chosen.
            	if(personId==-1){            	
            		UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
            				new Object[] { 5, reply.getKey() }, null);
            	} else {
            		UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
            				new Object[] { 5, reply.getKey(),personId,addressType}, null);
            	}
            }

        } else {
            //list is showed here
        	
        	Intent i = new Intent(LocWizardChooseListActivity.this,
                    AddressResultList.class);
            // In find-address mode LOC_WIZARD_TYPE stays the int 5; otherwise it is replaced by
            // this activity's byte type, since a later putExtra with the same key overwrites the
            // earlier one.
            i.putExtra("KEY_OF_CACHE", reply.getKey());
            i.putExtra("LOC_WIZARD_TYPE", 5);
            if (findAddressMode == true) {
                // //////////// ADDRESS SEARCH WITH MAP /////////////////////
                i.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
            } else {
                i.putExtra("LOC_WIZARD_TYPE", type);
                i.putExtra("SEARCH_ADDRESS_PLACE_MODE", false);
            }
            i.putExtra("contact_person_id", personId);
            // With personId -1, findPersonName gives "" unless a stored Contact has that id.
            i.putExtra("contact_person_name", findPersonName(personId));
            i.putExtra("contact_address_type", addressType);
            i.putExtra("location_from_contact", true);

            // When this child returns RESULT_OK, onActivityResult finishes this activity with
            // RESULT_OK.
            startActivityForResult(i, REQUEST_CODE_CONTACT);
        }
        
    }

    /**
     * Keeps the reply key in mResultKey, then shows results either through UiEngine's airport list
     * command in find-address mode or through AirportResultList for the wizard.
     */
    private void parseAirportReply(ISdkReply.KeyReply reply) {

        mResultKey = reply.getKey();

        if (mResultKey == -999) {
            UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0,
                    R.string.IDS_OK);
            return;
        }

        // Nothing is awaited here; the wizard path waits for AirportResultList's result in
        // onActivityResult.
        if (findAddressMode) {
        	UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_AIRPORT_LIST,
        			                                      new Object[] { mResultKey  },null);
        	
        } else {   
	        Intent i = new Intent(LocWizardChooseListActivity.this,
	                AirportResultList.class);
	        i.putExtra("LOC_WIZARD_SELECTED_POSITION", mPosition);
	        i.putExtra("SEARCH_ADDRESS_PLACE_MODE", findAddressMode);
	        i.putExtra("LOC_WIZARD_TYPE", type);
	        i.putExtra("KEY_OF_CACHE", mResultKey);
	        startActivityForResult(i, REQUEST_CODE_AIRPORT);
        }
    }
    
    /**
     * Adapts BaseCallback to this activity: it picks the progress UI, sends replies to the right
     * parser and builds cancel requests.
     */
    class SearchCallBack extends BaseCallback {
        SearchCallBack() {
            super(LocWizardChooseListActivity.this, LocWizardChooseListActivity.this.handler);

        }

        @Override
        protected void onStart(int operationTypeCode) {
            // Contact geocodes show the finding-address text in the dialog id that onCreateDialog
            // maps to the progress dialog. Airport searches keep the base class's behaviour.
            if (!LocWizardChooseListActivity.this.searchAirport) {
                mProgressText = context
                        .getString(R.string.IDS_FINDING_ADDRESS)
                        + context.getString(R.string.IDS_ELLIPSIS);
                // The dialog may not exist yet, in which case only mProgressText is kept for when
                // it is created.
                if(mProgressDialog != null) {
                	mProgressDialog.setMessage(mProgressText);
                }
                showSingleDialog(3927451);
            } else {
                super.onStart(operationTypeCode);
            }

        }

        /**
         * Rewrites the progress text with a percentage; for 40 it is the finding-address string,
         * then the ellipsis string, then "40%".
         */
        protected void changeProgressMessage(int progPercent) {
            if(mProgressDialog != null) {
                mProgressText = context.getString(R.string.IDS_FINDING_ADDRESS)
                        + context.getString(R.string.IDS_ELLIPSIS) + progPercent + "%";
                mProgressDialog.setMessage(mProgressText);
            }
        }

        @Override
        public void OnResult(int cmd, ISdkReply reply) {
            // The cast holds for both parsers, which read only getKey().
            if (LocWizardChooseListActivity.this.searchAirport) {
                parseAirportReply((ISdkReply.KeyReply) reply);
            } else {
                parseReply((ISdkReply.KeyReply) reply);
            }
        }

        /**
         * Sends a geocode cancel command with request type 6 through the same callback instance.
         */
        @Override
        public void cancelRequest() {
            GeocodeRequest req = new GeocodeRequest();
            req.setRequestType(6);
            UiEngine.getInstance(LocWizardChooseListActivity.this)
                    .handleUiCmd(Constant.SearchCmd.SEARCH_GEOCODE_CANCEL,
                            new Object[] { req }, LocWizardChooseListActivity.this.callback);

        }

        @Override
        public void showDemandDialog(int dialogType) {
            LocWizardChooseListActivity.this.showDialog(dialogType);
        }

        @Override
        public void dismissDemandDialog(int dialogType) {
            // removeDialog discards the stored dialog, so the next showDialog for that id calls
            // onCreateDialog again.
            LocWizardChooseListActivity.this.removeDialog(dialogType);
        }

    }


    @Override
    protected Dialog onCreateDialog(int dialogType) {
        // Maps four dialog ids to the callback's error, progress and time-out dialogs and to the
        // exit-confirm dialog; any other id yields null.
        return dialogType == 3927453 ? callback
                .getErrorDialog() : dialogType == 3927451 ? callback
                .getProgressDialog() : dialogType == 3927452 ? callback
                .getTimeOutDialog() : dialogType == 3927450 ? UiUtilities
                .getExitConfirmDialog(this)
                : null;
    }

    /**
     * Sets up filtering as the user types and fills the first airport list. The TextWatcher
     * assumes mList's adapter is a CursorAdapter, which fillAirportList installs.
     */
    private void polulateAirportList() {
    	mEditor.setHintRes(R.string.IDS_CODE_OR_NAME_OR_CITY);
        mEditor.addTextChangedListener(new TextWatcher() {

            // onTextChanged runs first, so clearing the text first loads the distance cursor
            // through the query provider; this then replaces it by country or distance, as at
            // start-up.
            public void afterTextChanged(Editable s) {
            	if ("".equals(s.toString())) {
		            if (needfilterByCountry()) {
		                showAirPortsByCountry();
		            } else {
		                showAirPortsByDistance();
		            }	
				}
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            // Calls the adapter's FilterQueryProvider directly for each change; the provider swaps
            // the adapter's cursor itself with changeCursor.
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	if (null != mList) {
                 ((CursorAdapter)mList.getAdapter()).runQueryOnBackgroundThread(s);
	            }
            }
        });

        LinearLayout spinnerLayout = (LinearLayout) findViewById(R.id.loc_wizard_list_spinner_parent);
        
        // Chooses the same initial list that clearing the editor later restores.
        if (needfilterByCountry()) {
            showAirPortsByCountry();
        } else {
            showAirPortsByDistance();
        }
    }

    /**
     * Lists by country unless the last location is known, has a country, and that country equals
     * mSelectedCountry. For example, with no last location, or a last location in one country
     * while another is selected, airports are listed by country.
     */
    private boolean needfilterByCountry() {
        
        if (mLatestLoc == null) {
            return true;
        } else {
            if (mLatestLoc.getCountry() == null
                    || mLatestLoc.getCountry().length() <= 0
                    || !mLatestLoc.getCountry().equals(mSelectedCountry)) {
                    return true;
            }
        }

        return false;
    }

    /**
     * Loads airports within AIRPORT_DISTANCE of the last location; the new cursor's rows are the
     * shown rows, so the index map is cleared.
     */
    private void showAirPortsByDistance() {
        Cursor c = UiEngine.getInstance(this).getDBEngine()
                .getAirportRecordMgr().getAirportCursorByDistance(
            		AIRPORT_DISTANCE, mLatestLoc);
        mOriginalIndexes = null;
        fillAirportList(-1,c);
    }

 

    /**
     * Loads the airports of mSelectedCountry and clears the index map for the same reason as the
     * distance list.
     */
    final protected void showAirPortsByCountry() {
        Cursor c = UiEngine.getInstance(this).getDBEngine()
                .getAirportRecordMgr().getAirportCursorByCountry(
                        mSelectedCountry);
        mOriginalIndexes = null;
        fillAirportList(-1,c);
    }

    /**
     * Installs the click handler and then either creates the cursor adapter on first use or swaps
     * in the new cursor.
     */
    private void fillAirportList(int count, Cursor c) {

        if (count == -1) {
            count = c.getCount();
        }

        int cnt = c.getCount();

        if (count > cnt) {
            count = c.getCount();
        }
        
        // The activity manages the cursor's lifecycle along with its own.
        startManagingCursor(c);


        // The tapped airport is read from whatever cursor the adapter holds at click time, at the
        // mapped index.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            	
            	int index ;
            	if(mOriginalIndexes != null){
            		index = mOriginalIndexes[arg2];
            	} else {
            		index = arg2;
            	}
                Location l = UiEngine
                        .getInstance(LocWizardChooseListActivity.this)
                        .getDBEngine()
                        .getAirportRecordMgr()
                        .getAirportEntity(
                                ((CursorAdapter) mList.getAdapter())
                                        .getCursor(), index);

                // In wizard mode the airport is returned as a place tagged with the airport
                // category, and the activity finishes.
                if (findAddressMode == false) {
                    String tx = Utilities.formatLocation(l, true);

                    Place p = new Place();
                    p.addCategory(new Category("XLB",
                            getString(R.string.IDS_AIRPORTS)));
                    p.setLocation(l);

                    mHelper = LocWizardResultHelper.getInstance(
                            LocWizardChooseListActivity.this, type);
                    mHelper.storeSelectedPos(mPosition).storeLocation(
                            l.getLatitude(), l.getLongitude()).storeLayout(
                            LocWizardDropDownBtn.mWhereIcons[mPosition], tx)
                            .storePlace(p);

                    setResult(RESULT_OK);

                    finish();
                } else {

                    // In find-address mode the airport is first added to recent searches; a
                    // failure there is only logged, and the detail view still opens.
                    try {
                        Utilities.addToRecentSearch(
                                LocWizardChooseListActivity.this, new Place(
                                        "", l));
                    } catch (NimAppException e) {
                        Nimlog.e(this, "handleResult", e);
                    }

                    // Create cache for search result
                    CacheManager cachMgr = UiEngine.getInstance()
                            .getCacheManager();
                    // Caches the ids of every airport in the current cursor, so the detail view
                    // can page through all of them starting at the tapped one.
                    int key = cachMgr.saveCache(
                            (byte) 8,
                            UiEngine
                                    .getInstance(LocWizardChooseListActivity.this)
                                    .getDBEngine()
                                    .getAirportRecordMgr()
                                    .getAirortIDList(
                                            ((CursorAdapter) mList
                                                    .getAdapter()).getCursor()),
                            (short) 1);

                    // Set currently chosen item as highlight to decide center
                    // item
                    cachMgr.readCache(key).setCurrentHighLight(index);

                    UiEngine
                            .getInstance(LocWizardChooseListActivity.this)
                            .handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
                                    new Object[] { 4, key }, null);
                }
            }
        });

        // The adapter and its query provider are created once; later calls only swap the cursor,
        // and changeCursor closes the previous one.
        if (mList.getAdapter() == null) {
            final SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    LocWizardChooseListActivity.this, R.layout.simple_list_item,
                    c, AirportRecordMgr.getColumnNamesForList(), new int[] { R.id.list_empty_text });
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

                public boolean setViewValue(View view, Cursor cursor,
                        int columnIndex) {
                    // Ignores columnIndex and writes columns 1, 2 and 3 of the row as "<col1> -
                    // <col2> , <col3>"; returning true stops the default binding.
                    String tx = cursor.getString(1) + " - "
                            + cursor.getString(2) + " , "
                            + cursor.getString(3);
                    ((TextView) view).setText(tx);
                    return true;
                }
            });

            adapter.setFilterQueryProvider(new FilterQueryProvider() {

                // Non-empty text searches airports by text within the selected country; empty text
                // falls back to the distance list. The provider applies the cursor with
                // changeCursor itself and then returns it.
                public Cursor runQuery(CharSequence constraint) {
                    Cursor c = null;
                    if (constraint != null && constraint.length() > 0) {
                        c = UiEngine
                                .getInstance(LocWizardChooseListActivity.this)
                                .getDBEngine().getAirportRecordMgr()
                                .getAirportCursorByFilterText(constraint,
                                        mSelectedCountry);
                    } else {
                        c = UiEngine
                                .getInstance(LocWizardChooseListActivity.this)
                                .getDBEngine().getAirportRecordMgr()
                                .getAirportCursorByDistance(
                                		AIRPORT_DISTANCE,
                                        mLatestLoc);
                    }
                    adapter.changeCursor(c);

                    return c;
                }

            });

            mList.setAdapter(adapter);
        } else {
            ((CursorAdapter) mList.getAdapter()).changeCursor(c);
        }

    }

    /**
     * Same two outcomes as an airport click, but from a list. In wizard mode the chosen location
     * is returned with the airport category. In find-address mode the whole list is cached under
     * integer keys 0..n-1, with the chosen index highlighted.
     */
    protected void handleLocationSelected(List<Location> arrayListLocation, int selectItem) {

        if (findAddressMode == false) {
            Location l = arrayListLocation.get(selectItem);            
            String tx = Utilities.formatLocation(l, true);

            Place p = new Place();
            p.addCategory(new Category("XLB", getString(R.string.IDS_AIRPORTS)));
            p.setLocation(l);

            mHelper = LocWizardResultHelper.getInstance(this, type);
            mHelper.storeSelectedPos(mPosition).storeLocation(
					l.getLatitude(), l.getLongitude()).storeLayout(
                    LocWizardDropDownBtn.mWhereIcons[mPosition], tx)
                    .storePlace(p);

            setResult(RESULT_OK);

            finish();
        } else {
            Hashtable<Integer, Object> dataObj = new Hashtable<Integer, Object>();
            for (int i = 0; i < arrayListLocation.size(); i++) {
                dataObj.put(i, arrayListLocation.get(i));
            }

            // Create cache for search result
            CacheManager cachMgr = UiEngine.getInstance()
				.getCacheManager();
            int key = cachMgr.saveCache((byte) 8,
                                        dataObj, (short) 1);

            // Set currently chosen item as highlight to decide center item
            cachMgr.readCache(key).setCurrentHighLight(selectItem);

            UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
                    new Object[] { 4, key },
                    null);
        }
    }

    private void polulateFavoriteList() {
    	//most recently modified first
    	favoritePlaceDataList = UiEngine.getInstance(this).getDBEngine()
    	.getFavoritePlaceManager().fetchAllByOrder("clientModTime",false);
    	
        mEditor.setHintRes(R.string.IDS_NAME_OR_ADDRESS);
        //item,true means favorite
        populatePlaceList(favoritePlaceDataList, true);
        
    }

    private void polulateRecentList() {
        //most recently modified first
    	recentList = UiEngine.getInstance(this).getDBEngine()
	      	.getRecentSearchMgr().fetchAllByOrder("clientModTime",false);

        mEditor.setHintRes(R.string.IDS_NAME_OR_ADDRESS);

        //item,false means recent
        populatePlaceList(recentList, false);
    }

	/**
	 * A child's RESULT_OK is passed on by finishing this activity with RESULT_OK; other results
	 * leave it open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == REQUEST_CODE_CONTACT) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }

        if ((requestCode == REQUEST_CODE_AIRPORT) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
              
    }


    /**
     * Builds one row map per place and installs the click, selection and context-menu handlers,
     * then sets up typing filters. dataList is kept in mShownPlaces, so the context menu resolves
     * positions against exactly this order.
     */
    private void populatePlaceList(final ArrayList<? extends Place> dataList,boolean item) {
    	final ArrayList<Hashtable<String, Object>> dataSet = new ArrayList<Hashtable<String, Object>>();
    	mShownPlaces = dataList;
        int phoneIcon = 0;

        // Copy data to data set
        for (Place p : dataList) {
            String name = p.getName();
            // A blank name is replaced by the location's area name, or "" if that is null. The
            // place object itself is renamed, so the sort comparator later sees a non-null name.
            if(name == null || (name.trim().length() == 0))
            {
                Location location = p.getLocation();
                name =location.getAreaName();
                if(name!=null){
                    p.setName(name);
                }
                else {
                    name = "";
                    p.setName(name);
                }
            }
            String address = Utilities.formatLocation(p.getLocation(), true);
            // try to get appropriate phone number
            if(item){
            	FavoritePlace fp = (FavoritePlace)p;
                String phoneNumber = fp.getPhoneNumber();
                if( null==phoneNumber || 0 >= phoneNumber.length() ){
                    phoneIcon = R.drawable.blank;
                }else{
                    phoneIcon = R.drawable.call;
                }

            }else{
            	if(p.getPhoneNumberCount() > 0){
            		phoneIcon = R.drawable.call;
            	}else{
            		phoneIcon = R.drawable.blank;
            	}
            }
            Hashtable<String, Object> row = new Hashtable<String, Object>();
            row.put(KEY_NAME, name);
            row.put(KEY_ADD, address);
            row.put(KEY_PHONE, phoneIcon);
            dataSet.add(row);
        }
        
        
        // Create adapter
        SimpleAdapter adapter = new SimpleAdapter(this,
                dataSet, R.layout.search_result_item_no_info, new String[] {
                        KEY_NAME, KEY_ADD, KEY_PHONE }, new int[] { R.id.search_res_item_text,
                        R.id.search_res_item_add_text,R.id.search_res_phone });

        // Set item listener
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
				int index;
				if (mOriginalIndexes != null) {
					index = mOriginalIndexes[arg2];
				} else {
					index = arg2;
				}
                handlePlaceSelected(dataList, index);
            }
        });
        
        // Keeps curNumber in step with the selected row for the call key. A non-favorite without
        // numbers leaves curNumber at its previous value.
        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
					Place place = dataList.get(toOriginalIndex(position));
					if(place != null){
						//only the favorite's phone number is kept up to date, other places use their first number
						if (place instanceof FavoritePlace)
				    		curNumber = ((FavoritePlace) place).getPhoneNumber();
						else {
							if (place.getPhoneNumberCount() > 0) {
								curNumber = place.getPhoneNumber(0).toString();
							}
						}	
					}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				curNumber = "";
			}
        });
        CustomViewBinder binder = new CustomViewBinder();
        adapter.setViewBinder(binder);
        mList.setAdapter(adapter);
        
        // The filter matches on name and address only; the phone icon is carried along for
        // display.
        AutoCompleteAdapterFactory factory = new AutoCompleteAdapterFactory(this,mEditor, R.layout.search_result_item_no_info, new String[] {
                KEY_NAME, KEY_ADD, KEY_PHONE }, new int[] {	R.id.search_res_item_text,
                R.id.search_res_item_add_text,R.id.search_res_phone }, dataSet,new String[]{KEY_NAME,KEY_ADD});
        
        factory.setOnAdapterCreatedListener(new AutoCompleteAdapterFactory.onAdapterCreatedListener() {
			@Override
			public void onAdatperCreated(BaseAdapter adapter,Integer[] originalIndexes) {
				mList.setAdapter(adapter);
				mOriginalIndexes = originalIndexes;
			}
        });
        
        if(item){
	        mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View arg1,
						ContextMenu.ContextMenuInfo arg2) {
			    
				  // With more than one live instance, the favorites context menu is built empty.
				  if ( theActivityShowTimes == 1 ){
					  menu.add(0, ITEM_ID_EDIT, 0, R.string.IDS_EDIT);
				      menu.add(0, ITEM_ID_DELETE_FAVORITE, 1, R.string.IDS_DELETE);
				  }
				}
			});
        }else{
        	mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
        		@Override
        		public void onCreateContextMenu(ContextMenu menu, View arg1,
        				ContextMenu.ContextMenuInfo arg2) {
        			  menu.add(0, ITEM_ID_DELETE_RECENT, 1, R.string.IDS_DELETE);
        		}
        	});
        }
        // Text already in the editor, for example after a re-sort or a resume, is filtered again
        // so the list matches it.
        if(mEditor!=null)
        	if(mEditor.getText().toString().length()>0)
        		factory.refresh();
        
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	// position is mapped back to the list of places now shown.
    	AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
    			.getMenuInfo();
        int id;
    	switch( item.getItemId() ) {
    	// Stores the favorite in a type-1 helper at position 1 with the nearme icon, then opens
    	// FavoriteDetailActivity in edit mode; onResume reloads the list when the user comes back.
    	case ITEM_ID_EDIT:
    		//show favorite place detail activity
    		FavoritePlace selectItem = (FavoritePlace) mShownPlaces
    		.get(toOriginalIndex(adapterContextMenuInfo.position));
    		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(this, (byte) 1);
    		mHelper.storeSelectedPos(1).storeLayout(R.drawable.nearme_icon,
 					    Utilities.parseFormattedAddress(selectItem))
                     .storeLocation(selectItem.getLocation().getLatitude(), selectItem.getLocation().getLongitude())
                     .storePlace(selectItem);
    		
    		Intent i = new Intent(this, FavoriteDetailActivity.class);
    		i.putExtra("favorite_place_edit", true);
    		i.putExtra("favorite_place_store_id", selectItem.getStoreID() );
            i.putExtra("favorite_place_phonenumber", selectItem.getPhoneNumber());
            startActivity(i);
    		break;
    	case ITEM_ID_DELETE_FAVORITE:   

            // Deletes by store id and rebuilds the list from the database.
            id = ((FavoritePlace) mShownPlaces
            	.get(toOriginalIndex(adapterContextMenuInfo.position))).getStoreID();
            UiEngine.getInstance(this).getDBEngine()
                    .getFavoritePlaceManager().delete(id);
        populateView();
    	break;
    	case ITEM_ID_DELETE_RECENT:
    		// Recents are deleted by their place id, not a store id.
    		id = mShownPlaces.get(toOriginalIndex(adapterContextMenuInfo.position)).getId();
    		UiEngine.getInstance(this).getDBEngine()
    		.getRecentSearchMgr().delete(id);
    		populateView();
    		break;
    	default:
    		Nimlog.e(this, "onContextItemSelected(MenuItem item):Undefined switch case.");
    	}
    	
    	// The return value comes from the superclass, whichever case ran.
    	return super.onContextItemSelected(item);

    }

    /**
     * Maps a shown position to its source index: with mOriginalIndexes {4, 0, 7}, position 2 gives
     * 7; with no map, position 2 gives 2.
     */
    private int toOriginalIndex(int position) {
        return mOriginalIndexes != null ? mOriginalIndexes[position] : position;
    }

    /**
     * Handles a recent or favorite pick. In wizard mode it stores the place and finishes. In
     * find-address mode it caches the whole list and opens the detail view on the chosen item.
     */
    protected void handlePlaceSelected(ArrayList<? extends Place> dataList, int selectItem) {

        if (findAddressMode == false) {
            Place p = dataList.get(selectItem);
            String tx = Utilities.parseFormattedAddressWithPlacename(p);
            // A favorite with an empty formatted text falls back to its name. A null text is
            // passed on as is.
            if( mPosition == 2 && tx != null && tx.length() == 0 && p instanceof FavoritePlace){
            	FavoritePlace f = (FavoritePlace)p;
            	tx = f.getName();
            }
            mHelper = LocWizardResultHelper.getInstance(this, type);
            mHelper.storeSelectedPos(mPosition).storeLocation(p.getLocation().getLatitude(), 
            				p.getLocation().getLongitude()).storeLayout(
                                LocWizardDropDownBtn.mWhereIcons[mPosition],
                                tx).storePlace(p);

            setResult(RESULT_OK);

            finish();
        } else {
            Hashtable<Integer, Object> dataObj = new Hashtable<Integer, Object>();
            for (int i = 0; i < dataList.size(); i++) {
                dataObj.put(i, (Place) dataList.get(i));
            }
            
            // Create cache for search result
            CacheManager cachMgr = UiEngine.getInstance()
				.getCacheManager();
            // Every place is cached under its list index, so the highlight index equals
            // selectItem.
            int key = cachMgr.saveCache((byte) 9,
                                        dataObj, (short) 1);

            // Set currently chosen item as highlight to decide center item
            cachMgr.readCache(key).setCurrentHighLight(selectItem);
            
            // Favorites and recents open the detail view with different first arguments; other
            // positions cache the list but open nothing.
            if (mPosition == 2 ) { 
	        	UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
	        			new Object[] { 9, key },
	        			null);
            } else if ( mPosition == 1 ) {
        		UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
            			new Object[] { 10, key },
            			null);
            }
        }
    }

    @Override
    protected void onDestroy() {

    	if(contactAddresses!=null){
    		contactAddresses = null;
    	}
    	if(contactTypes!=null){
    		contactTypes = null;
    	}	
    	// Paired with the increment in onCreate.
    	theActivityShowTimes --;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;
        // Contacts and airports get only the basic menu. Favorites and recents also get delete-all
        // and the two sort items, whose ids onPrepareOptionsMenu and onOptionsItemSelected rely
        // on.
        switch (mPosition) {
        case 3:
        	inflater = getMenuInflater();
            inflater.inflate(R.menu.basic_option_menu, menu);
        	break;
        case 4:
        	inflater = getMenuInflater();
        	inflater.inflate(R.menu.basic_option_menu, menu);
        	break;
        case 2:
        	menu.add(0, DELETE_FAVORITES, 0, R.string.IDS_DELETE_ALL).setIcon(R.drawable.menu_erase_all);
        	menu.add(0, SORTBYRECENT, 0, R.string.IDS_SORT_BY_RECENT).setIcon(R.drawable.menu_sort_recent);
        	menu.add(0, SORTBYNAME, 0, R.string.IDS_SORT_BY_NAME).setIcon(R.drawable.menu_sort_name);
      	  	inflater = getMenuInflater();
            inflater.inflate(R.menu.basic_option_menu, menu);
            break;
        case 1:
        	menu.add(0, DELETE_RECENTS, 0, R.string.IDS_DELETE_ALL).setIcon(R.drawable.menu_erase_all);
            menu.add(0, SORTBYRECENT, 0, R.string.IDS_SORT_BY_RECENT).setIcon(R.drawable.menu_sort_recent);
            menu.add(0, SORTBYNAME, 0, R.string.IDS_SORT_BY_NAME).setIcon(R.drawable.menu_sort_name);
        	inflater = getMenuInflater();
            inflater.inflate(R.menu.basic_option_menu, menu);
            break;
         default :
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	switch( mPosition ) {
    	case 1: //recents
    		// With an empty list, that source's delete-all and both sort items are disabled.
    		if( null==mList || 0==mList.getCount() ){
    			menu.findItem(DELETE_RECENTS).setEnabled(false);
    			menu.findItem(SORTBYRECENT).setEnabled(false);
    			menu.findItem(SORTBYNAME).setEnabled(false);
    		}
    		break;
    	case 2: //favorites
    		if( null==mList || 0==mList.getCount() ){
    			menu.findItem(DELETE_FAVORITES).setEnabled(false);
    			menu.findItem(SORTBYRECENT).setEnabled(false);
    			menu.findItem(SORTBYNAME).setEnabled(false);
    		}
    		break;
    	}
    	
    	return super.onPrepareOptionsMenu( menu );
    }
    
    @Override    
    public boolean onOptionsItemSelected (MenuItem item)
    {
		boolean result = true;

		switch (item.getItemId()) {
        // Deletes only after the user confirms, then rebuilds the list from the database.
        case DELETE_RECENTS:
        	UiUtilities.showAlertDialog(this, 
        			R.string.IDS_DELETE_ALL_RECENTS, 
        			R.string.IDS_YES, R.string.IDS_NO, 
        			new DialogInterface.OnClickListener() {
        				public void onClick (DialogInterface dialog, int which ) {
        					UiEngine.getInstance(LocWizardChooseListActivity.this).getDBEngine()
        					.getRecentSearchMgr().delete();
        					populateView();
        				}
        			}, 
        			null);
            break;
        // Reuses the stored list, which is still in the fetched clientModTime-descending order.
        case SORTBYRECENT:
        	switch( mPosition ) {
        	case 2: //favorites
        		populatePlaceList(favoritePlaceDataList, true);
        		break;
        	case 1: //recents
        		populatePlaceList(recentList, false);
        		break;
        	}
            break;
        case SORTBYNAME:
        	switch( mPosition ) {
        	case 2: //favorites
        		// Sorts a copy, so the stored list keeps its recent-first order for a later
        		// sort-by-recent.
        		ArrayList<Place> sort = new ArrayList<Place>(favoritePlaceDataList);
            	Collections.sort(sort , sDisplayNameComparator);
            	populatePlaceList(sort, true);
        		break;
        	case 1: //recents
        		ArrayList<Place> sortr = new ArrayList<Place>(recentList);
            	Collections.sort(sortr , sDisplayNameComparator);
            	populatePlaceList(sortr, false);
        		break;
        	}
            break;
        case DELETE_FAVORITES:        	
            UiUtilities.showAlertDialog(this, 
        			R.string.IDS_DELETE_ALL_FAVORITES, 
        			R.string.IDS_YES, R.string.IDS_NO, 
        			new DialogInterface.OnClickListener() {
        				public void onClick (DialogInterface dialog, int which ) {
        					UiEngine.getInstance(LocWizardChooseListActivity.this).getDBEngine()
                            .getFavoritePlaceManager().delete();
        					populateView();
        				}
        			}, 
        			null);
            break;

        case R.id.menu_home:
            MenuHelper.homeMenuPressed(this);
        	break;
        case R.id.menu_exit:
        	showDialog(Constant.EXIT_CONFIRM_DIALOG);
        	break;
        	
        // Unknown ids are logged and reported as not handled.
        default:
			Nimlog.e("LocWizardChooseListActivity", "Invalid menu item id:" + item.getItemId());
			result = false;
            break;
        }
        return result ;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The call key dials the number of the selected row, if any, and returns true without
    	// reaching super.
    	if (keyCode == KeyEvent.KEYCODE_CALL &&  curNumber != null && curNumber.length() > 0 ) {
    		UiUtilities.makeCall(this, curNumber);
    		return true;
        }
    	else if ( keyCode == KeyEvent.KEYCODE_BACK ) { 
    		// Cancelling the contact import on back lets onCancelled drop the lists; the back key
    		// still reaches super afterwards.
    		if (null != _initTask) {
    			_initTask.cancel(true);
			}
    	}

        return super.onKeyDown(keyCode, event);    	
    }

    /**
     * Calls LanguageUtil.updateLocale on the base context before every resource lookup, so strings
     * follow the locale it sets.
     */
    @Override
	public final Resources getResources() {
		LanguageUtil.updateLocale(getBaseContext());
		return super.getResources();
	}
          
    /**
     * Returns the first stored contact with this id and a non-empty name, followed by a comma, or
     * "" otherwise. Only legacy imports fill personIds, so contacts from ContactsContract always
     * give "".
     */
    private String findPersonName(int personId) {
    	String personName = "";
    	for (Contact contact : personIds){
    		if (contact.getPersonId() == personId && contact.getPersonName() != null
    				&& contact.getPersonName().length()> 0){
    			personName = contact.getPersonName()+",";
    			break;
    		}
    	}
    	return personName;
    	
    }
    
    /**
     * Loads contacts from ContactsContract off the UI thread and builds the contacts list when
     * done. The Context parameters are not read.
     */
    protected class InitTask extends AsyncTask<Context, Integer, ArrayList<Hashtable<String, Object>>> {

		@Override
		protected ArrayList<Hashtable<String, Object>> doInBackground(Context... params) {			
			
			return importContacts();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before loading, showing the loading text in the empty view.
			super.onPreExecute();
			textView.setText(R.string.IDS_GETTING_CONTACTS);	    
		}

	    protected void onProgressUpdate() {
	        super.onProgressUpdate();
	    }
		
		@Override
		protected void onCancelled() {
    		// Drops the address and type lists once the import is cancelled.
    		if(contactAddresses!=null){
    			contactAddresses = null;
    		}
    		if(contactTypes!=null){
    			contactTypes = null;
    		}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Hashtable<String, Object>> result) {
			// Once loading ends, the empty view text changes, so an empty result shows the
			// no-matches message.
			textView.setText(R.string.IDS_NO_MATCHES_FOUND);
			SimpleAdapter adapter = new SimpleAdapter(LocWizardChooseListActivity.this,
					result, R.layout.contacts_postal_item, new String[] { contact_name,
							contact_postal }, new int[] { R.id.contact_text,
							R.id.contact_address });

			mList.setAdapter(adapter);
		    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	            
	            int index ;
	          	if(mOriginalIndexes != null){
	           		index = mOriginalIndexes[arg2];
	           	} else {
	           		index = arg2;
	           	}
	            addressType = Integer.valueOf(contactTypes.get(index));
	            // Unlike the legacy path, personId comes from ContactIds by index, not from
	            // addressToPerson.
	            personId = ContactIds.get(index);
	            handleContactSelected(contactAddresses,index); 
	            				
	            } 
	        });

	        // Filters the loaded rows the same way as the legacy contacts list, on both name and
	        // postal text.
	        AutoCompleteAdapterFactory factory = new AutoCompleteAdapterFactory(LocWizardChooseListActivity.this,mEditor,
	                R.layout.contacts_postal_item, new String[] { contact_name, contact_postal }, new int[] { R.id.contact_text,
	                R.id.contact_address }, result, new String[]{contact_name,contact_postal} );
	        factory.setOnAdapterCreatedListener(new AutoCompleteAdapterFactory.onAdapterCreatedListener() {
				@Override
				public void onAdatperCreated(BaseAdapter adapter,Integer[] originalIndex) {
					mList.setAdapter(adapter);
					mOriginalIndexes = originalIndex;
				}
			});
			      
		}
		
			
	}
    
    
}
