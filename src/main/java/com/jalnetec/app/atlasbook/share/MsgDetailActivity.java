/*
 * Shows the place messages of the inbox or the sent box one per page in a swipeable space, with a
 * page counter, left and right arrows and a button bar of actions for the message on screen.
 * initData asks UiEngine for the inbox or sent list, chosen by the intent's "type" extra, and its
 * callback stores messageList and calls init. init resolves contact names, builds the
 * DragableSpace with only the current page filled, adds the button bar and refreshes the counter
 * and subtitle. Scrolling updates currentScreen, fills the new page, blanks pages three and four
 * away and marks each newly filled message read. The pages, menu, dialogs and buttons share
 * currentScreen, messageList, boxType and receipters, and act on messageList.get(currentScreen);
 * totalSize, recorded on pause, lets init move the page forward when a reload returns a longer
 * list.
 */
package com.jalnetec.app.atlasbook.share;

import com.jalnetec.app.atlasbook.Constant;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageDAOItem;
import com.jalnetec.app.atlasbook.search.ButtonBar;
import com.jalnetec.app.atlasbook.search.DragableSpace;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Activity whose fields are shared by the page views, the menu, the dialogs and the button bar;
 * the fields tied to the list are set by init, which runs only after the asynchronous load has
 * returned a non-empty list.
 */
public class MsgDetailActivity extends BaseActivity 
{
    /**
     * Menu ids placed above Menu.FIRST; they share one switch in onOptionsItemSelected with the
     * ids inflated from R.menu.basic_option_menu, so the values must not clash with those.
     */
    private static final int    FAVORITE        = Menu.FIRST + 3;
    private static final int    CALL            = Menu.FIRST + 4;
    private static final int    DELETE          = Menu.FIRST + 5;

    /**
     * One drawable per bar button, in the order of the cases 0 to 4 in mButtonBarListener: reply
     * or resend, forward, navigate, search nearby, map. populateButtonBar writes slot 0 of this
     * static array in place, so it keeps the icon set by the last box shown.
     */
    private static final int[]  ButtonRes       = { R.drawable.menu_resend, R.drawable.forward,
                                                        R.drawable.ls_goto, R.drawable.menu_find,
                                                        R.drawable.ls_map 
                                                    };

    /**
     * Labels from R.array.place_message_detail_buttons, paired by index with ButtonRes;
     * populateButtonBar replaces entry 0 with the reply or resend text.
     */
    private String[]            buttonLabels;

    /**
     * Arrow images that only ask mSpace to snap; changeStatus enables or disables them for the
     * first and last page.
     */
    private ImageView           leftContrl;
    private ImageView           rightContrl;
    /**
     * Shows "n of m" for the current page, set by changeStatus.
     */
    private TextView            counter;
    /**
     * Always this activity, set in onCreate and used by the anonymous listeners.
     */
    private Context             context;

    /**
     * Pager holding one child per message, in list order; a filled page has its list index as view
     * id, a placeholder is a bare View.
     */
    private DragableSpace       mSpace;
    /**
     * Root layout; it stays null until init first runs, which onConfigurationChanged uses to tell
     * whether anything has been built.
     */
    private LinearLayout        mParent;
    /**
     * Sender or recipient line of the page built most recently by getPlaceMessageData, which need
     * not be the page on screen; the CALL item compares the focused view with it.
     */
    private TextView phoneNumTextView;
    /**
     * Place phone line of the page built most recently, also compared with the focused view by the
     * CALL item.
     */
    private TextView phoneTextView;

    LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    
    /**
     * Ids passed to showSafeDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private final int       DIALOG_MENU_CALL      = 0;
    private final int       DIALOG_DELETE_CONFIRM = 1;
    private final int       CHILD_HEIGHT          = 60;
    /**
     * Tag set on each button bar this activity creates.
     */
    private final String           BUTTONTAG     = "BUTTONTAG";

    /**
     * 0 for the inbox, 1 for the sent box; set by initData, where any "type" extra other than 1
     * gives 0. It picks the sender or the recipient, the labels, the time conversion and the list
     * to load.
     */
    private int boxType;
    /**
     * Set only by the load callback, so it is null until the first result arrives; a message's
     * index here is also its page index in mSpace.
     */
    private ArrayList<PlaceMessageDAOItem> messageList;
    /**
     * Last bar made by populateButtonBar; onConfigurationChanged removes it before init builds a
     * new one.
     */
    private ButtonBar oldBB;
    /**
     * List size recorded in onPause, -1 when no list was loaded, and reset to -1 by onNewIntent.
     */
    private int totalSize = -1;
    /**
     * Index of the message on screen, valid for both messageList and mSpace.
     */
    private int currentScreen;
    /**
     * Maps a sender or recipient number or address to its display text, "Name  (number)" when a
     * contact matched and the bare number otherwise; it lives across reloads, so entries are only
     * added.
     */
    private HashMap<String, String> receipters;
    /**
     * currentScreenKeyName For screen rotate
     */
    private String             screenIndex     = "screen_index";
    
    /**
     * Takes the page from the intent's "position" extra, or from the saved state after a restart,
     * and starts the asynchronous list load; views that depend on the list are built later by
     * init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultview_linear_parent);
        this.context = this;
        
        // get the item's position in list
        currentScreen = getIntent().getIntExtra("position", 0);
        // if has savedInstanceStat , the last occurrence is from onSaveInstanceState()
        if (savedInstanceState != null) 
        {
            // The saved index takes precedence over the intent extra; onSaveInstanceState stores
            // it under screenIndex.
            currentScreen = savedInstanceState.getInt(screenIndex);
        }
        // Loaded before initData so the array exists by the time the load callback reaches
        // populateButtonBar, which writes into it.
        buttonLabels = getResources().getStringArray(R.array.place_message_detail_buttons);
        initData();
    }
    
    static int      KButtonHeight       = 60;
    /**
     * Derived as 60 + 60 = 120.
     */
    static int      KTitleButtonHeight  = KButtonHeight + 60;

    
    /**
     * Rebuilds the pager and the button bar in place when a configuration change is delivered to
     * the running activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Before the load callback has run there is nothing to rebuild; init will build it.
        if (mParent == null)
        {
            return;
        }
        // populateButtonBar adds a bar only when mParent holds no R.id.btnGoto view, so the old
        // bar is taken out first.
        mParent.removeView(oldBB);
        // The size passed equals totalSize after any pause, so no forward shift happens unless the
        // list grew since the recorded size.
        init(messageList.size());
    }

    /**
     * Runs from the load callback and from onConfigurationChanged. The order matters: views are
     * looked up, names resolved, the index adjusted, the pager built, the bar added, and only then
     * changeStatus and changeSubTitle, which read mSpace and the final currentScreen.
     */
    private void init(int size)
    {
        mParent = (LinearLayout)findViewById(R.id.resultview_linear_parent);
        leftContrl = (ImageView) findViewById(R.id.nb_left);
        rightContrl = (ImageView) findViewById(R.id.nb_right);

        // The arrows only move the pager; currentScreen, the counter and the subtitle are updated
        // by the pager's scrollComplete callback.
        leftContrl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSpace.snapToPrev();
            }
        });
        rightContrl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSpace.snapToNext();
            }
        });
        counter = (TextView) findViewById(R.id.nlr_count);

        // Must run before any page is built, because getPlaceMessageData reads the display names
        // from receipters.
        generateContact();
        // If the list grew since onPause, the index moves forward by the number of added items.
        // Example: paused on page 2 of 5, the reload returns 7, so currentScreen becomes 4. It
        // never moves on the first load or after a new intent, because totalSize is then -1.
        if(size > totalSize && totalSize > 0) {
            currentScreen = currentScreen + size - totalSize;
        }
        // Only the current page is built here; the others are filled when scrolled to, through
        // readForwards.
        initDragableSpace(messageList.size(), getPlaceMessageData(currentScreen));
        populateButtonBar(ButtonRes, buttonLabels, mButtonBarListener);
        changeStatus();
        changeSubTitle(currentScreen);
    }
      
    /**
     * Looks up the display text for a number. With an empty or missing map the raw number comes
     * back; otherwise the map entry does, which for every number of the loaded list is set by
     * generateContact, e.g. "5551234" whose contact is named Pat gives "Pat  (5551234)".
     */
    private String getContactPhoneNumber(String phoneNum) {
        if(receipters != null && receipters.size() > 0) {
            return receipters.get(phoneNum);
        }
        return phoneNum;
    }


    /**
     * Fills receipters for each distinct sender (inbox) or recipient (sent box) of the list;
     * numbers already present are skipped, so each contact lookup runs once per number. A null or
     * empty list returns without creating the map.
     */
    private void generateContact()
    {
       if(messageList == null || messageList.size() <= 0){
           return;
       }
       String strPhoneNum;
       if(receipters == null) {
           receipters = new HashMap<String, String>();
       }
       if (boxType == 0) {
        for (int i = 0; i < messageList.size(); i++) {
         strPhoneNum = messageList.get(i).getSender().getSenderNumber();
            if(!receipters.containsKey(strPhoneNum)) {
                // The builder is handed over so the lookup can overwrite it with the contact name
                // when it finds one.
                StringBuilder temp = new StringBuilder(strPhoneNum);
                if (getContactNameByNumberOrMail(context,temp) == true) {
                    // Two spaces separate the name from the number in brackets, e.g. "Pat
                    // (5551234)".
                    receipters.put(strPhoneNum, temp + "  ("+strPhoneNum+")");
                } else {
                    receipters.put(strPhoneNum, strPhoneNum);
                }
            }
        }    
       } else {
           for (int i = 0; i < messageList.size(); i++) {
               // Sent box: the recipient string, which may be a phone number or a mail address.
               strPhoneNum = messageList.get(i).getRecipient().getRecipient();
               if(!receipters.containsKey(strPhoneNum)) {
                   StringBuilder temp = new StringBuilder(strPhoneNum);
                   if (getContactNameByNumberOrMail(context,temp) == true) {
                       receipters.put(strPhoneNum, temp + "  ("+strPhoneNum+")");
                   } else {
                       receipters.put(strPhoneNum, strPhoneNum);
                   }
               }
           }    
          
       }
    }

   /**
    * Looks a number up in the phone table by its number_key and the same text up in the contact
    * methods table as a mail entry of kind 1, then reads column 0 of the first merged row. On a
    * match the builder is replaced with that value and true is returned; otherwise the builder is
    * left as it was and false is returned.
    */
   private boolean getContactNameByNumberOrMail(Context context,StringBuilder NumberOrMail)
    {
        String phoneSelection = "number_key=?";
        String fullNumber = Utilities.formatLongPhoneNumber(NumberOrMail.toString());
        // When the first '-' of the formatted number sits at position 0, 1 or 2, everything before
        // it is cut, keeping the '-'. Example: "1-800-555" becomes "-800-555"; getStrippedReversed
        // then drops the dashes and reverses the digits, giving "555008".
        if(fullNumber.indexOf('-') <= 2 && fullNumber.indexOf('-') != -1){
            fullNumber = fullNumber.substring(fullNumber.indexOf('-'));
        }
        String[] phone = { new StringBuilder(PhoneNumberUtils.getStrippedReversed(fullNumber)).toString().trim()};
        // The mail query uses the text as given, trimmed, without phone formatting.
        String[] mail = { NumberOrMail.toString().trim()};
        Cursor phoneCursor = getContentResolver().query(Contacts.Phones.CONTENT_URI, Utilities.PHONE_PROJECTION,
                phoneSelection, phone, "name ASC");
        String emailSelection = "kind=1 AND data=?";
        Cursor emailCursor = getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
                Utilities.EMAIL_PROJECTION, emailSelection, mail,
                "name ASC");
        // Phone rows come before mail rows in the merged cursor, so a phone match is read first.
        MergeCursor cursor = new MergeCursor(new Cursor[] { phoneCursor, emailCursor });
        try
        {
            // Column 0 must be non-empty to count as a match; a null value there throws, is caught
            // below and gives false.
            if (cursor.moveToFirst() && cursor.getString(0).length() != 0)
            {
                NumberOrMail.delete(0, NumberOrMail.length());
                NumberOrMail.append(cursor.getString(0) == null ? getString(R.string.IDS_NA)
                        : cursor.getString(0));
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            return false;
        } finally {
            // Closing the merged cursor closes both query cursors on every path.
            cursor.close();
        }
        return true;
    }
    
    /**
     * Sets slot 0 to resend for the sent box or reply for the inbox, writing into the arrays
     * passed in, then builds a ButtonBar from an index-to-drawable table and the labels. The bar
     * is 60 pixels high at the bottom of mParent; oldBB is updated whether or not the bar was
     * added.
     */
    private void populateButtonBar(int res[], String[] toasts,
            final ButtonBar.ButtonBarEventListener listener)
    {
        // With no labels, slot 0 keeps its current icon as well.
        if (toasts.length > 0)
        {
            if (boxType == 1)
            {
                toasts[0] = getString(R.string.IDS_RESEND);
                res[0] = R.drawable.menu_resend;
            }
            else
            {
                toasts[0] = getString(R.string.IDS_REPLY);
                res[0] = R.drawable.menu_reply;
            }
        }
        
        // Keys run 0 to n-1, the same indices as the labels array.
        Hashtable<Integer, Integer> tab = new Hashtable<Integer, Integer>();
        for (int i = 0; i < res.length; i++)
        {
            tab.put(i, res[i]);
        }
        
        ButtonBar bb = new ButtonBar(this, tab, toasts, 0);
        bb.setTag(BUTTONTAG);
        bb.setButtonBarEventListener(listener);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                60);
        lp.gravity = Gravity.BOTTOM;
        // The bar is added only when no R.id.btnGoto view is found in mParent.
        if (mParent.findViewById(R.id.btnGoto) == null)

        {
            mParent.addView(bb, lp);
        }
        
        oldBB = bb;
    }
    
    /**
     * Saves the place of every message, keyed by list index, through the cache manager and marks
     * currentScreen as the highlighted entry; the returned key is handed to the map screen as
     * KEY_OF_CACHE.
     */
    private int saveMsgListAsCache()
    {
        Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();
        for (int i = 0; i < messageList.size(); i++)
        {
            table.put(i, messageList.get(i).getMessage().getPlace());
        }
        int key = UiEngine.getInstance().getCacheManager().saveCache((byte) 10, table,
                (short) 1);
        UiEngine.getInstance().getCacheManager().readCache(key).setCurrentHighLight(currentScreen);
        return key;
    }
    /**
     * A new intent reselects the box and page and reloads the list. Its position is already in
     * the fresh list, so init applies no growth shift to it.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // initData reads "type" from getIntent(), so the new intent must replace the old one first
        // or the previous box would reload.
        setIntent(intent);
        currentScreen = intent.getIntExtra("position", 0);
        totalSize = -1;
        initData();
    }
    /**
     * Sets the header to "Place" when the message's place has a name (the airport code for
     * location type 3) and to "Address" otherwise.
     */
    protected void changeSubTitle(int screen)
    {
        PlaceMessageDAOItem placeMessageDAOItem = messageList.get(screen);
        Place place = placeMessageDAOItem.getMessage().getPlace();
        String placeName = getPlaceName(place);
        if (placeName != null && placeName.length() != 0)
        {
            ((TextView) findViewById(R.id.nlr_text)).setText(R.string.IDS_PLACE);
            return;
        }
        ((TextView) findViewById(R.id.nlr_text)).setText(R.string.IDS_ADDRESS);
    }
    
    /**
     * Shows a 1-based position over the pager's child count, e.g. currentScreen 2 with 5 children
     * gives "3 of 5". The left arrow is disabled only on index 0 and the right one only when the
     * pager reports its last screen.
     */
    protected void changeStatus()
    {
        String countText = (currentScreen + 1 ) + " " + getString(R.string.IDS_OF) + " "
                + mSpace.getChildCount();
        counter.setText(countText);
        if (currentScreen == 0)
        {
            leftContrl.setEnabled(false);
        }
        else
        {
            leftContrl.setEnabled(true);
        }
        
        if (mSpace.isLastScreen())
        {
            rightContrl.setEnabled(false);
        }
        else
        {
            rightContrl.setEnabled(true);
        }
    }

    // the param of DragableSpace do NOT contain button bar
    private void initDragableSpace(int count, View current)
    {
        // On the first init there is no pager yet; later calls replace the old one so only one is
        // ever in mParent.
        if (mSpace != null)
        {
            mParent.removeView(mSpace);
        }
        mSpace = new DragableSpace(this, currentScreen, new DragableSpace.ScrollListener()
        {
            @Override
            public void scrollComplete(int screen)
            {
                // currentScreen is updated first, because changeStatus reads it rather than the
                // screen argument.
                currentScreen = screen;
                changeStatus();
                changeSubTitle(screen);
                readForwards(screen);
            }

            @Override
            public void getMore()
            {
                // do nothing.
            }

            @Override
            public void readForwards(int screen)
            {
                // The shared lock keeps one fill-and-blank pass from interleaving its removeViewAt
                // and addView calls with another on the same pager.
                synchronized (obj)
                {
                    readForward(screen);
                    removeBackward(screen);
                }
            }

        }, count, mFullScreenParam, current);
	    float layoutWeight = 1f;
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                0, layoutWeight);
        // Inserted at child position 3 of mParent with zero height and weight 1, so it takes the
        // height left over by the other children.
        mParent.addView(mSpace, 3, lp2);
    }

    /**
     * A built page carries its list index as id, while a placeholder View has View.NO_ID, so a
     * mismatch means the page is still empty; it is then replaced by a built page and the message
     * marked read. Example: scrolling to 4 over a placeholder (id -1) builds page 4; a page
     * blanked earlier is rebuilt and marked read again.
     */
    private void readForward(int screen)
    {
        View v = mSpace.getChildAt(screen);
        if (v.getId() != screen)
        {
            mSpace.removeViewAt(screen);
            mSpace.addView(getPlaceMessageData(screen), screen, mFullScreenParam);

            // message read
            setMessageRead(messageList.get(screen));
        }
    }
    /**
     * Lock used only by readForwards.
     */
    private Object obj = new Object();

    /**
     * Label for search nearby: location type 3 gives "<b>airport</b> - area", a named place
     * "<b>name</b> - formatted location", and anything else the formatted location without markup.
     */
    private String getNameByLocation(Place p)
    {
        Location location = p.getLocation();
        if (location.getType() == 3)
        { // AIRPORT
            return "<b>" + p.getLocation().getAirport() + "</b> - " + p.getLocation().getAreaName();
        }
        if(p.getName()!=null && !p.getName().equals("")){
            return "<b>"+p.getName() + "</b> - " + Utilities.formatLocation(p.getLocation()) ; 
        }
        return Utilities.formatLocation(p.getLocation());
    }

    /**
     * Full-size parameters shared by every page and every placeholder added to mSpace.
     */
    private ViewGroup.LayoutParams mFullScreenParam = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    
    /**
     * Inflates and fills one page for the message at index: banner, from or to line, message text,
     * place name and address, category, place phone, time and coordinates. As a side effect it
     * points phoneNumTextView and phoneTextView at this page's views.
     */
    private View getPlaceMessageData(int index)
    {
        
        View v = View.inflate(this, R.layout.message_detail, null);
        // This id is the marker readForward uses to tell a built page from a placeholder.
        v.setId(index);
        
        // Get data
        PlaceMessageDAOItem placeMessageDAOItem = messageList.get(index);
        v.findViewById(R.id.msg_title_banner).setVisibility(View.GONE);
        ImageView imageBanner = (ImageView) v.findViewById(R.id.place_message_banner);
        
        String bannerID = placeMessageDAOItem.getBannerID();
        // A banner id of "0" or "vznavmob" shows the mobile banner; any other value shows the web
        // banner.
        if (bannerID.equals("0") || bannerID.equals("vznavmob"))
        {
            imageBanner.setImageResource(R.drawable.banner_mobile);
        }
        else
        {
            imageBanner.setImageResource(R.drawable.banner_web);
        }
        phoneNumTextView = (TextView) v.findViewById(R.id.msg_detail_phone_num);
        if (boxType == 0)
        {
            String strPhoneNum = placeMessageDAOItem.getSender().getSenderNumber();
            // The contact text from receipters, e.g. "Pat  (5551234)", is passed through the long
            // phone formatter before display.
            String strContactPhoneNum = getContactPhoneNumber(strPhoneNum);
            String temp = Utilities.formatLongPhoneNumber(strContactPhoneNum);
            // Rendered as HTML so the "From" label is bold.
            String strHtml = "<b>" + getString(R.string.IDS_FROM) + " </b>" + temp.toString();
            phoneNumTextView.setText(Html.fromHtml(strHtml));
        }
        else    // boxType == 1
        {
            String strPhoneNum = placeMessageDAOItem.getRecipient().getRecipient();
            String temp = Utilities.formatLongPhoneNumber(getContactPhoneNumber(strPhoneNum));
            String strHtml = "<b>" + getString(R.string.IDS_TO)  + " </b>" + temp.toString();
            phoneNumTextView.setText(Html.fromHtml(strHtml));
        }
        
        TextView msgTextView = (TextView) v.findViewById(R.id.msg_detail_msg_content);
        String msg = placeMessageDAOItem.getMessage().getMessage();
        msgTextView.setText(msg);
        
        Place place = placeMessageDAOItem.getMessage().getPlace();
        
        TextView placeTextView = (TextView) v.findViewById(R.id.msg_detail_place_name);
        TextView addressTextView = (TextView) v.findViewById(R.id.msg_detail_address);
        String placeName = getPlaceName(place);
        // Without a place name the name line is hidden and the address gets a top margin from
        // find_view_line_margin to keep its spacing.
        if (placeName == null || placeName.length() == 0)
        {
            // No place name
            placeTextView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) getResources().getDimension(R.dimen.find_view_line_margin);
            addressTextView.setLayoutParams(params);
        }
        else
        {
            placeTextView.setText(placeName);
        }
        String strAddress = Utilities.formatLocation(place.getLocation());
        addressTextView.setText(strAddress);
        
        TextView categoryTextView = (TextView) v.findViewById(R.id.msg_detail_cate);
        CharSequence cate = Utilities.getCategory(this, (place));
        // No categories, or a single category with an empty code, hides the line and clears the
        // text; otherwise the text from Utilities.getCategory is shown.
        if (place.getCategoriesCount() == 0)
        {
            categoryTextView.setVisibility(View.GONE);
            cate = "";
        }
        else if (place.getCategoriesCount() == 1 && place.getCategory(0).getCode().equalsIgnoreCase(""))
        {
            categoryTextView.setVisibility(View.GONE);
            cate = "";
        }
        else
        {
            // When that text is empty a fallback naming the all-categories entry is built, but the
            // line is hidden anyway.
            if (cate == null || cate.length() == 0)
            {
             cate = getString(R.string.IDS_CATEGORY) + " " + UiEngine.getInstance(this).getResourceEngine().getCategoryAll().getName();
                categoryTextView.setVisibility(View.GONE); 
            }
        }
        categoryTextView.setText(cate);
        
        phoneTextView = (TextView) v.findViewById(R.id.msg_detail_place_phone_num);
        // A FavoritePlace carries its own phone string, shown as is; other places use their first
        // number, formatted and auto-linked. An empty result hides the whole phone row.
        if (place instanceof FavoritePlace)
        {
            FavoritePlace favoritePlace = (FavoritePlace)place;
            String phoneNum = favoritePlace.getPhoneNumber();
            if (phoneNum != null && phoneNum.length() > 0)
            {
                phoneTextView.setText(phoneNum);
            }
            else
            {
                v.findViewById(R.id.phone_parent).setVisibility(View.GONE);
            }
        }
        else
        {
            int phoneNumberCount = place.getPhoneNumberCount();
            if(phoneNumberCount > 0)
            {
                String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
                if (formattedPhoneNumber != null && formattedPhoneNumber.length() > 0)
                {
                    phoneTextView.setText(formattedPhoneNumber);
                    phoneTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                }
                else
                {
                    v.findViewById(R.id.phone_parent).setVisibility(View.GONE);
                }
            }
            else
            {
                v.findViewById(R.id.phone_parent).setVisibility(View.GONE);
            }
        }

        // Time Text
        TextView timeTextView = (TextView) v.findViewById(R.id.msg_detail_time);
        String strActionTime;

        if (boxType == 0)
        {
            // Inbox send times are converted from GPS time before formatting; the sent box formats
            // the stored value directly. Both use format code 10.
            String strTime = Utilities
            .formatDate(
                    DateTimeUtil.getJavaTimeFromGPSTime(placeMessageDAOItem
                            .getSendTime()), 10);
            // Labels differ by box: "Received " for the inbox, "Sent: " for the sent box, each
            // bolded.
            strActionTime = "<b>" + getString(R.string.IDS_RECEIVED) + " " + "</b>" + strTime;
        }
        else    // boxType == 1
        {
            String strTime = Utilities
            .formatDate(placeMessageDAOItem
                    .getSendTime(), 10);
            strActionTime = "<b>"+ getString(R.string.IDS_SENT) + ": " + "</b>" + strTime;
        }
        timeTextView.setText(Html.fromHtml(strActionTime));

        // Lat/lon
        TextView latlonText = ((TextView) v.findViewById(R.id.loc_detail_lat));
        // The boolean tells formatLatLon whether the value is a latitude (true) or a longitude
        // (false).
        latlonText.setText(getString(R.string.IDS_LAT) + ": "
                + Utilities.formatLatLon(this, place.getLocation().getLatitude(), true));
        TextView latlonText1 = ((TextView) v.findViewById(R.id.loc_detail_lon));
        latlonText1.setText(getString(R.string.IDS_LON) + ": "
                + Utilities.formatLatLon(this, place.getLocation().getLongitude(), false));

        return v;
    }

    /**
     * Returns the airport code for location type 3 and the place name otherwise; the result may be
     * null or empty, which callers check.
     */
    private String getPlaceName(Place place)
    {
        Location location = place.getLocation();
        if (location.getType() == 3)
        { // AIRPORT
            return location.getAirport();
        }
        return place.getName();
    }
    
    /**
     * Persists the read flag through the place message manager; called when a page is filled and
     * on every resume.
     */
    private void setMessageRead(PlaceMessageDAOItem pm)
    {
        UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().setPlaceMessageRead(pm);
    }
    
    /**
     * Replaces the pages three and four positions away on each side with empty placeholders,
     * freeing their views, while pages within two stay built. Example: screen 5 of 10 blanks
     * indices 2, 1, 8 and 9; screen 1 blanks only 4 and 5, because the lower indices fall below 0.
     */
    private void removeBackward(int screen)
    {
        if ((screen - 3) >= 0)
        {
            mSpace.removeViewAt(screen - 3);
            mSpace.addView(new View(this), screen - 3, mFullScreenParam);
        }
        if ((screen - 4) >= 0)
        {
            mSpace.removeViewAt(screen - 4);
            mSpace.addView(new View(this), screen - 4, mFullScreenParam);
        }

        int count = messageList.size();
        if ((screen + 3) < count)
        {
            mSpace.removeViewAt(screen + 3);
            mSpace.addView(new View(this), screen + 3, mFullScreenParam);
        }

        if ((screen + 4) < count)
        {
            mSpace.removeViewAt(screen + 4);
            mSpace.addView(new View(this), screen + 4, mFullScreenParam);
        }
    }

    /**
     * Adds the favorite, call and delete items, then the home and exit items from
     * basic_option_menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, FAVORITE, 0, R.string.IDS_ADD_TO_FAVORITES).setIcon(
                R.drawable.menu_add_fav);
        menu.add(0, CALL, 0, R.string.IDS_CALL).setIcon(R.drawable.menu_call);
        menu.add(0, DELETE, 0, R.string.IDS_DELETE).setIcon(R.drawable.menu_erase_all);
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);
        return true;
    }
    
    /**
     * Stores the current page under screenIndex so onCreate reopens the same message after a
     * restart.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(screenIndex, currentScreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the menu items for the message on screen; unknown ids show the demo toast and return
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Place p ;
        switch (item.getItemId())
        {
            case FAVORITE:
                // A new Place is filled by copy; for location type 3 the airport code becomes its
                // name, and the formatted address goes with it to the favorites helper.
                p = new Place();
                p.copy(messageList.get(currentScreen).getMessage().getPlace());
                
                if (p.getLocation().getType() == 3)
                {
                    p.setName(p.getLocation().getAirport());
                }
                String address = Utilities.formatLocation(p.getLocation());
                MenuHelper.addToFavorite(this, p, address);
                return true;

            case CALL:
                // When a phone line has focus, that line's displayed text is dialed; with only the
                // "New number" entry available, the dialer opens empty; otherwise the choice
                // dialog is shown.
                View v = this.getCurrentFocus();
                if (v != null && v == this.phoneNumTextView) {
                    UiUtilities.makeCall(context, phoneNumTextView.getText().toString());
                } else if (v != null && v == this.phoneTextView) {
                    UiUtilities.makeCall(context, phoneTextView.getText().toString());
                } else if (getCallDialogContent(messageList.get(currentScreen)).length == 1) {
                    UiUtilities.makeCall(context, "");
                } else {
                    showSafeDialog(this.DIALOG_MENU_CALL);
                }
                return true;

            case DELETE:
                showSafeDialog(this.DIALOG_DELETE_CONFIRM);
                return true;

            case R.id.menu_home:
                MenuHelper.homeMenuPressed(this);
                finish();
                return true;

            case R.id.menu_exit:
                // This id is the one onCreateDialog maps to the exit confirmation dialog.
                showSafeDialog(3927450);
                return true;
        }
        UiUtilities.showDemoToast(this);
        return false;
    }
    
    /**
     * Builds the dialog for an id: exit confirmation, the call choice list, or the delete
     * confirmation; other ids go to BaseActivity.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog exitConfirmDialog;
        if (id == 3927450) 
        {
            exitConfirmDialog = UiUtilities.getExitConfirmDialog(this);
        } 
        else if (id == DIALOG_MENU_CALL)
        {
            // The builder's click listener does nothing; the list's own item listener set below
            // does the dialing.
            final AlertDialog dialog = new AlertDialog.Builder(this).setAdapter(
                    new ArrayAdapter<String>(this, R.layout.call_list_item,
                            getCallDialogContent(messageList.get(currentScreen))),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int item)
                        {
                        }

                    }).setTitle(getString(R.string.IDS_CALL_NUMBER) + "?").create();
            // The item listener dismisses the dialog and treats parent.getChildCount() as the
            // number of entries to decide which number a position stands for. onPrepareDialog
            // installs a new adapter and listener for this id, replacing these whenever it runs.
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id)
                {
                    dialog.dismiss();
                    if (boxType == 0)
                    {
                        if (parent.getChildCount() == 3)
                        { // with place phone number
                            if (position == 0)
                            {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getSender().getSenderNumber());
                            }
                            else if (position == 1)
                            {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getMessage().getPlace().getPhoneNumber(0).toString());
                            }
                            else if (position == 2)
                            {// new number
                                UiUtilities.makeCall(context, "");
                            }
                        }
                        else if (parent.getChildCount() == 2)
                        {
                            // With two entries, position 0 is the party only when its number has
                            // no '@', since getCallDialogContent leaves mail addresses out;
                            // otherwise position 0 is the place.
                            if (position == 0 && !messageList.get(currentScreen).getSender().getSenderNumber().contains("@"))
                            {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getSender().getSenderNumber());
                            }
                            else if (position == 0)
                            {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getMessage().getPlace().getPhoneNumber(0).toString());
                            }
                            else if (position == 1)
                            {// new number
                                UiUtilities.makeCall(context, "");
                            }
                        }
                    }
                    else if (boxType == 1)
                    {
                        if (parent.getChildCount() == 3)
                        { // with place phone number
                            if (position == 0)
                            { // recipient
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getRecipient().getRecipient());
                            }
                            else if (position == 1)
                            { // Place
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getMessage().getPlace().getPhoneNumber(0).toString());
                            }
                            else if (position == 2)
                            {// new number
                                UiUtilities.makeCall(context, "");
                            }
                        }
                        else if (parent.getChildCount() == 2)
                        {
                            if (position == 0 && !messageList.get(currentScreen).getRecipient().getRecipient().contains("@"))
                            {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getRecipient().getRecipient());
                            }
                            else if (position == 0)
                            {
                                UiUtilities.makeCall(context, messageList.get(currentScreen)
                                        .getMessage().getPlace().getPhoneNumber(0).toString());
                            }
                            else if (position == 1)
                            {// new number
                                UiUtilities.makeCall(context, "");
                            }
                        }
                    }
                }
            });
            exitConfirmDialog = dialog;
        }
        else if (id == DIALOG_DELETE_CONFIRM)
        {
            
            // Confirmation for deleting the message on screen; the negative button does nothing
            // besides closing the dialog.
            exitConfirmDialog = new AlertDialog.Builder(this).setMessage(
                    getString(R.string.IDS_DELETE_THIS_MESSAGE))
                    .setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The item is read before finish so the delete command gets the
                            // message that was on screen.
                            final PlaceMessageDAOItem placeMessageClickItem = messageList
                                    .get(currentScreen);
                            // The activity is finished at once and the DEL_PLACE_MSG command runs
                            // with the box type and the item; on completion a toast reports the
                            // erase, and an error is only logged.
                            finish();
                            UiEngine.getInstance().handleUiCmd(
                                    Constant.PlaceMessageCmd.DEL_PLACE_MSG,
                                    new Object[] { boxType, placeMessageClickItem },
                                    new UiEngine.UiCallBack()
                                    {
                                        @Override
                                        public void onStatusChanged(int cmd, int status,
                                                Object[] result)
                                        {
                                            switch (status)
                                            {
                                                case STATUS_COMPLETE:
                                                    Utilities.showToast(MsgDetailActivity.this,
                                                            R.string.IDS_MESSAGES_ERASED);
                                                    break;
                                                case STATUS_ERROR:
                                                    Nimlog.e(this, "clear_inbox_error");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                            
                        }
                    }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    
                }
            }).create();
        }
        else
        {
            exitConfirmDialog = super.onCreateDialog(id);
        }
        
        return exitConfirmDialog;
    }

    /**
     * Runs before the call dialog is shown, so the entries follow the message on screen even
     * though the dialog object is created once. The positions follow the order of
     * getCallDialogContent: place, then party, then "New number".
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog)
    {
        if (id == DIALOG_MENU_CALL)
        {
            ((AlertDialog) dialog).getListView().setAdapter(
                    new ArrayAdapter<String>(this, R.layout.call_list_item,
                            getCallDialogContent(messageList.get(currentScreen))));
            ((AlertDialog) dialog).getListView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
                        {
                            dialog.dismiss();
                            if (boxType == 0)
                            {
                                // Three entries: 0 dials the place's first number, 1 the sender, 2
                                // opens an empty dialer.
                                if (parent.getChildCount() == 3)
                                { // with place phone number
                                    if (position == 0)
                                    { // Place
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getMessage().getPlace().getPhoneNumber(0)
                                                .toString());
                                    }
                                    else if (position == 1)
                                    { // sender
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getSender().getSenderNumber());
                                    }
                                    else if (position == 2)
                                    {// new number
                                        UiUtilities.makeCall(context, "");
                                    }
                                }
                                else if (parent.getChildCount() == 2)
                                {
                                    // Two entries: position 0 is the sender when it has no '@',
                                    // otherwise the place; position 1 is the empty dialer.
                                    if (position == 0 && !messageList.get(currentScreen).getSender().getSenderNumber().contains("@"))
                                    {
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getSender().getSenderNumber());
                                    }
                                    else if (position == 0)
                                    {
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getMessage().getPlace().getPhoneNumber(0)
                                                .toString());
                                    }
                                    else if (position == 1)
                                    {// new number
                                        UiUtilities.makeCall(context, "");
                                    }
                                }
                            }
                            else if (boxType == 1)
                            {
                                // Same layout for the sent box, with the recipient in place of the
                                // sender.
                                if (parent.getChildCount() == 3)
                                { // with place phone number
                                    if (position == 0)
                                    { // Place
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getMessage().getPlace().getPhoneNumber(0)
                                                .toString());
                                    }
                                    else if (position == 1)
                                    { // recipient
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getRecipient().getRecipient());
                                    }
                                    else if (position == 2)
                                    {// new number
                                        UiUtilities.makeCall(context, "");
                                    }
                                }
                                else if (parent.getChildCount() == 2)
                                {
                                    if (position == 0 && !messageList.get(currentScreen).getRecipient().getRecipient().contains("@"))
                                    {
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getRecipient().getRecipient());
                                    }
                                    else if (position == 0)
                                    {
                                        UiUtilities.makeCall(context, messageList.get(currentScreen)
                                                .getMessage().getPlace().getPhoneNumber(0)
                                                .toString());
                                    }
                                    else if (position == 1)
                                    {// new number
                                        UiUtilities.makeCall(context, "");
                                    }
                                }
                            }
                        }
                    });
        }
        // The base class runs after the list has been rebuilt.
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Picks the box from the "type" extra, requests its list and sets the title. On
     * STATUS_GET_RESULT the callback stores the list and calls init; an empty box opens
     * MsgBoxActivity for the same box and finishes, as there is no page to show.
     */
    private void initData()
    {
        if(getIntent().getIntExtra("type",0) == 1){
            boxType = 1;
            UiEngine.getInstance().handleUiCmd(Constant.PlaceMessageCmd.GET_SENT_LIST, null, new UiEngine.UiCallBack()
            {
                @SuppressWarnings("unchecked")
                @Override
                public void onStatusChanged(int cmd, int status, Object[] result)
                {
                    if (status == STATUS_GET_RESULT)
                    {
                        // Replacing the list means every page built afterwards by init reads the
                        // new data.
                        messageList = (ArrayList<PlaceMessageDAOItem>) result[0];
                        if(messageList.size() > 0){
                            init(messageList.size());
                        } else {
                            Intent i = new Intent(MsgDetailActivity.this,MsgBoxActivity.class);
                            i.putExtra("type", 1);
                            i.putExtra("box_title",getString(R.string.IDS_SENT));
                            startActivity(i);
                            finish();
                        }
                    }
                }
            });
        } else {
            boxType = 0;
            UiEngine.getInstance().handleUiCmd(Constant.PlaceMessageCmd.GET_INBOX_LIST, null, new UiEngine.UiCallBack()
            {
                @SuppressWarnings("unchecked")
                @Override
                public void onStatusChanged(int cmd, int status, Object[] result)
                {
                    if (status == STATUS_GET_RESULT)
                    {
                        messageList = (ArrayList<PlaceMessageDAOItem>) result[0];
                        if(messageList.size() > 0){
                            init(messageList.size());
                        } else {
                            Intent i = new Intent(MsgDetailActivity.this,MsgBoxActivity.class);
                            i.putExtra("type", 0);
                            i.putExtra("box_title",getString(R.string.IDS_INBOX));
                            startActivity(i);
                            finish();
                        }
                    }
                }
            });
        }
        // The title uses the boxType just assigned, not the loaded data, so it is set right after
        // the request.
        TextView titleTextView = (TextView) this.findViewById(R.id.resultview_title_info);
        if(boxType == 0)
        {
            titleTextView.setText(R.string.IDS_INBOX);
        }
        else
        {
            titleTextView.setText(R.string.IDS_SENT);
        }
    }

	@Override
	protected void onPause() {
		// Recorded so init can move currentScreen forward if the list has grown when reloaded; -1
		// means no list had been loaded.
		totalSize = messageList == null ? -1 : messageList.size();
		super.onPause();

	}
	
    @Override
    protected void onResume()
    {
    	 super.onResume();
        // The current message is marked read only when the list is loaded and the index is inside
        // it; before the first result the list is null and only the index is logged.
        if(messageList!=null && messageList.size() > currentScreen) {
            setMessageRead(messageList.get(currentScreen));
        } else {
            Nimlog.i(this, "currentScreen is:"+currentScreen);
        }
       
    }

    /**
     * Builds the call choices: "Place" when the place has phone numbers, the sender or recipient
     * when it contains no '@', and "New number" in every case. Example: a place with a phone and
     * inbox sender "5551234" gives [Place, Sender, New number]; a mail sender and a place without
     * phones gives [New number] alone.
     */
    private String[] getCallDialogContent(PlaceMessageDAOItem pm)
    {
        ArrayList<String> temp = new ArrayList<String>();
        if(pm.getMessage().getPlace().getPhoneNumberCount() > 0) {
            temp.add(getString(R.string.IDS_PLACE));
        }
        if (boxType == 0)
        {
            if (!pm.getSender().getSenderNumber().contains("@")) {
               temp.add(getString(R.string.IDS_SENDER));
            }
        }
        else if(boxType == 1)
        {
            if (!pm.getRecipient().getRecipient().contains("@")) {
                temp.add(getString(R.string.IDS_RECIPIENT));
            }
        }
        temp.add(getString(R.string.IDS_NEW_NUMBER));
        String[] items = new String[temp.size()];
        return temp.toArray(items);
    }
    
    /**
     * Handles the five bar buttons, whose positions follow ButtonRes and buttonLabels.
     */
    private ButtonBar.ButtonBarEventListener mButtonBarListener = new ButtonBar.ButtonBarEventListener()
    {
        @Override
        public void OnButtonClick(int which)
        {
            Place p;
            switch (which)
            {
                case 0:
                    // Inbox reply: a new message to the sender with a cleared wizard.
                    if (boxType == 0)
                    {
                        Intent i = new Intent(MsgDetailActivity.this, PlaceMsgNewActivity.class);
                        i.putExtra("clean_wizard",true);
                        i.putExtra("phone_number", messageList.get(
                                currentScreen).getSender().getSenderNumber());
                        startActivity(i);
                    }
                    else    // boxType == 1
                    {
                        // Sent box resend: the new message gets the same recipient and text, and
                        // the wizard keeps the place stored below.
                        Intent i = new Intent();
                        i.setClass(MsgDetailActivity.this, PlaceMsgNewActivity.class);
                        i.putExtra("phone_number", messageList.get(
                                currentScreen).getRecipient().getRecipient());
                        i.putExtra("msg_content", messageList.get(
                                currentScreen).getMessage().getMessage());
                        i.putExtra("clean_wizard",false);
                        String formattedReault;
                        // Display text for the stored place: location type 3 gives "<b>airport</b>
                        // - area", anything else the bold address with the place name.
                        if((messageList.get(currentScreen).getMessage().getPlace()).getLocation()
                                .getType() == 3){
                            formattedReault = "<b>"+(messageList.get(currentScreen).getMessage().getPlace()).getLocation()
                            .getAirport()+"</b> - "+ (messageList.get(currentScreen).getMessage().getPlace())
                            .getLocation().getAreaName();
                        }
                        else
                            formattedReault = "<b>"
                                    + Utilities.parseFormattedAddressWithPlacename(messageList.get(
                                            currentScreen).getMessage().getPlace())+"</b>";
                        // Stores the icon, text and place in the location wizard helper with
                        // selected position 1, so the new message screen starts with this place
                        // chosen.
                        LocWizardResultHelper.getInstance(MsgDetailActivity.this,
                                (byte) 2).storeLayout(R.drawable.address_icon,
                                formattedReault).storePlace(
                                messageList.get(currentScreen).getMessage().getPlace())
                                .storeSelectedPos(1);
                        startActivity(i);
                    }
                    break;
                // Forward: a new message with the same text and place but no recipient.
                case 1:
                    Intent i = new Intent();
                    i.setClass(context, PlaceMsgNewActivity.class);
                    i.putExtra("msg_content",
                            messageList.get(currentScreen).getMessage().getMessage());
                    i.putExtra("clean_wizard",false);
                    String formattedReault;
                    if((messageList.get(currentScreen).getMessage().getPlace()).getLocation()
                            .getType() == 3){
                        formattedReault = "<b>"+(messageList.get(currentScreen).getMessage().getPlace()).getLocation()
                        .getAirport()+"</b> - "+ (messageList.get(currentScreen).getMessage().getPlace())
                        .getLocation().getAreaName();
                    }
                    else
                        formattedReault = "<b>"
                                + Utilities.parseFormattedAddressWithPlacename(messageList.get(
                                        currentScreen).getMessage().getPlace())+"</b>";
                    LocWizardResultHelper.getInstance(context, (byte) 2)
                            .storeLayout(R.drawable.address_icon, formattedReault).storePlace(
                                    messageList.get(currentScreen).getMessage().getPlace())
                            .storeSelectedPos(1);
                    startActivity(i);
                    break;
                // Starts navigation to a copy of the message's place.
                case 2:
                    p = new Place();
                    p.copy(messageList.get(currentScreen).getMessage().getPlace());

                    MenuHelper.openNavigation(MsgDetailActivity.this, p);

                    break;
                // Searches near a copy of the place, labelled by getNameByLocation.
                case 3:
                    p = new Place();
                    p.copy(messageList.get(currentScreen).getMessage().getPlace());
                    String address = getNameByLocation(p);
                    MenuHelper.searchNearby(MsgDetailActivity.this, p, address);

                    break;
                case 4:
                    p = new Place();
                    p.copy(messageList.get(currentScreen).getMessage().getPlace());
                    // The whole list is cached so the map can show every message's place with the
                    // current one highlighted; the key, detail type 8 and the box type go in the
                    // intent.
                    int key = saveMsgListAsCache();
                    // i is the variable declared in case 1, since all cases of a switch share one
                    // scope; it is assigned a fresh Intent here.
                    i = new Intent();
                    i.putExtra("KEY_OF_CACHE", key);
                    i.putExtra("SEARCH_DETAIL_TYPE", 8);
                    i.putExtra("type", boxType);

                    MenuHelper.openMap(MsgDetailActivity.this, i, p);
                    break;
                default:
                    // Reached only for a button index outside 0 to 4.
                    Nimlog.e(this, "Undefined switch code.");
            }
        }
    };
    
}
