/*
 * Turns app model values (locations, places, phone numbers, dates, distances, speeds, temperatures
 * and coordinates) into display strings. Unit and language choices come from PreferenceEngine, and
 * address and phone layouts come from the ConfigEngine reached through UiEngine. Other static
 * methods write recents, history and saved searches through the DB engine, restart a one-shot
 * delayed sync, and hold one POI in the CacheManager between cacheAnalyticsPOI and the logging
 * calls. Still others wipe databases, preferences and filesets, and show a reused toast and a
 * license dialog. Shared static state is one Toast, localized day and month arrays rebuilt
 * whenever the language preference changes, and the pending sync task with its Timer.
 */
package com.jalnetec.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.Contacts;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.ConfigEngine;
import com.jalnetec.app.atlasbook.core.FilesetController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.MySearchItem;
import com.jalnetec.app.atlasbook.core.persistence.SearchHistoryQueryModel;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.atlasbook.mainmenu.SyncHelper;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.app.util.log.QALogUtility;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.pal.gps.Position;
import com.alvedor.DROID.R;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Utility class provide methods to format the latitude and longitude values,
 * price, date, temperature, time interval, distance, visibility, wind speed,
 * precipitation etc..
 *
 */
public class Utilities
{
    /**
     * Column order is relied on by position: ContactListAdapter reads index 0 as the name, 1 as
     * the type and 2 as the number, while getContactName looks the name column up by its name.
     */
    public static final String[] PHONE_PROJECTION = new String[] {
            Contacts.Phones.NAME,
            Contacts.Phones.TYPE,
            Contacts.Phones.NUMBER,
            Contacts.Phones._ID,
            Contacts.Phones.PERSON_ID
    };
    /**
     * The first three columns line up with PHONE_PROJECTION (name, type, then the address in
     * DATA), so rows of a MergeCursor over both queries are read with the same indexes 0 to 2; the
     * later columns are in a different order and are not read by index here.
     */
    public static final String[] EMAIL_PROJECTION = new String[] {
            Contacts.ContactMethods.NAME,
            Contacts.ContactMethods.TYPE,
            Contacts.ContactMethods.DATA,
            Contacts.ContactMethods.PERSON_ID,
            Contacts.ContactMethods.KIND,
            Contacts.ContactMethods._ID
    };
    /**
     * Selectors for the switch in formatDate; any other int falls to its default and returns
     * Date.toString().
     */
    public static final int FORMAT_1 = 0;
    public static final int FORMAT_2 = 1;
    public static final int FORMAT_MONTH_DAY = 2;
    public static final int FORMAT_EEE_MMM_D_YYYY = 3;
    public static final int FORMAT_EEE = 4;
    public static final int FORMAT_EE = 5;
    public static final int FORMAT_H_MM_A = 6;
    public static final int FORMAT_E_MMM_DD_HH_MM_A = 7;
    public static final int FORMAT_HH_24_HOUR = 8;
    public static final int FORMAT_MM_DD_YY_HH_MM_A = 9;
    public static final int FORMAT_EEE_MM_DD_YY_HH_MM_A = 10;
    public static final int FORMAT_HH_MM_A = 11;
    public static final int FORMAT_EEE_MM_DD_YY_H_MM_A = 12;
    public static final int FORMAT_HH_MM_A_12 = 13;
    private static final String FT_MI = "0";
    /**
     * Meters in one statute mile; formatDistance divides meters by it to get miles and
     * getWindspeedByPreference uses it for the m/s to mph step.
     */
    public static float MILE2METER = 1609.344f;

    /**
     * Indexed by a 0 to 10 score in getRating; indexes 4 and 5 both map to 2 and indexes 9 and 10
     * both map to 4, so the output runs from 0 to 4 in half steps.
     */
    private static float[] RATING_ARRAY = { 0, 0.5f, 1, 1.5f, 2, 2, 2.5f, 3, 3.5f, 4, 4 };
    /**
     * "#0" prints a whole number with no decimal part, rounding in DecimalFormat's default
     * half-even mode, so 2.5 gives "2" and 3.5 gives "4".
     */
    private static DecimalFormat format2 = new DecimalFormat("#0");
    /**
     * Filled once in the static block further down and read only by getCurrencySymbolByCode.
     */
    private static HashMap<String, String> currencyMap = new HashMap<String, String>();

    /**
     * Segment codes read by getAddressSeg; the int arrays in the config address format must use
     * these values, so a line {3, 8, 5, 9, 6} prints city, ", ", state, " ", postal code.
     */
    private static final int STREET_NUMBER = 0;
    private static final int STREET_NAME = 1;
    private static final int AREANAME = 2;
    private static final int CITY = 3;
    private static final int COUNTY = 4;
    private static final int STATE = 5;
    private static final int POSTAL = 6;
    private static final int COUNTRY = 7;
    private static final int COMMA = 8;
    private static final int SPACE = 9;

    /**
     * Always two decimals with at least one integer digit: 3.5 gives "3.50", and 0.125 gives
     * "0.12" under half-even rounding.
     */
    public static String formatPrice(double value) {
        DecimalFormat myformat = new DecimalFormat("#0.00");
        return myformat.format(value);
    }

    /**
     * Fallback used by formatLocation when the config has no address format for the country. It
     * builds "number street\ncity, state postal" and keeps the part the pattern below accepts, or
     * falls back to the area name; airport locations take their own two-line form.
     */
    private static String parseDefaultAddressFromLocation(Location loc, Locale locale) {
        Locale loc1 = locale;
        if(loc1 == null)
        {
            loc1 = Locale.US;
        }

        String strRet = "";
        if(loc == null)
        {
            strRet = "";
        }
        else if(loc.getType() == Location.AIRPORT)
        {
            // type 3: airport
            strRet = parseAirportFromLocation(loc);
        }
        else
        {
            StringBuffer strBRet = new StringBuffer();

            // Each null field is replaced by "" so the separators are still written; an all-null
            // location therefore leaves only spaces, a newline and a comma.
            strBRet.append(loc.getAddress()==null ? "" : loc.getAddress());
            strBRet.append(" ").append(loc.getStreet()==null ? "" : loc.getStreet());
            strBRet.append("\n");
            strBRet.append(loc.getCity()==null ? "" : loc.getCity());
            strBRet.append(", ").append(loc.getState()==null ? "" : loc.getState());
            strBRet.append(" ").append(loc.getPostalCode()==null ? "" : loc.getPostalCode());

            // After trim, the match must start with a character that is not a newline or comma,
            // then needs text on one line plus an optional second line. "12 Main\nSpringfield, IL"
            // matches whole; an all-empty location trims to "," and does not match, so the area
            // name is used instead.
            Pattern pattern = Pattern.compile("[^\n,]{1}.+\n?.+");
            Matcher matcher = pattern.matcher(strBRet.toString().trim());
            if(matcher.find())
            {
                strRet = matcher.group();
            }else{
                strRet =  loc.getAreaName();
            }

        }

        return strRet;
    }

    /**
     * Returns {street line, "city, state"}. The street line is "number street" but is blanked
     * unless both city and state are present: city "Springfield" with state "" gives {"",
     * "Springfield"}, while adding state "IL" gives {"12 Main", "Springfield, IL"}.
     */
    public static String[] getMainViewAddressOfHighAccurate(Location loc){

        String strCode = loc.getAddress();
        String street = loc.getStreet();

        String[] strRet = new String[2];

        strRet[0] = "";
        if(strCode != null && strCode.length() > 0)
        {
            strRet[0] = strCode + " ";
        }

        if(street != null && street.length() > 0)
        {
            strRet[0] += street;
        }

        // Stays true unless a state is appended after a non-blank city; only then does the street
        // line survive.
        boolean bFlaw = true;
        strRet[1] = "";
        String city = loc.getCity();
        String state = loc.getState();

        if(city != null && city.length() > 0)
            strRet[1] += city;
        if(state != null && state.length() > 0)
        {
            // A city made only of spaces counts as blank here, so the state is appended without
            // the ", " separator.
            if(strRet[1].trim().length() > 0)
            {
                bFlaw = false;
                strRet[1] += ", ";
            }

            strRet[1] += state;
        }

        // Drops a leading comma and the spaces after it, in case the city text itself begins with
        // one.
        if(strRet[1].startsWith(","))
            strRet[1] = strRet[1].substring(1).trim();

        if(bFlaw)
            strRet[0] = "";

        return strRet;
    }

    /**
     * Same rules as getMainViewAddressOfHighAccurate, but the first line holds only the street
     * name, never the street number.
     */
    public static String[] getMainViewAddressOfLowAccurate(Location loc){

        String street = loc.getStreet();

        String[] strRet = new String[2];
        strRet[0] = "";
        if(street != null && street.length() > 0)
        {
            strRet[0] = street;
        }
        boolean bFlaw = true;
        strRet[1] = "";
        String city = loc.getCity();
        String state = loc.getState();

        if(city != null && city.length() > 0)
            strRet[1] += city;
        if(state != null && state.length() > 0)
        {
            if(strRet[1].trim().length() > 0)
            {
                bFlaw = false;
                  strRet[1] += ", ";
            }

            strRet[1] += state;
        }

        if(bFlaw)
            strRet[0] = "";

        if(strRet[1].startsWith(","))
            strRet[1] = strRet[1].substring(1).trim();

        return strRet;
    }

    /**
     * One-element array holding "city, state"; either part alone is returned without the comma,
     * and both missing give "".
     */
    public static String[] getMainViewAddressOfUncertainGPS(Location loc){

        String[] strRet = new String[1];

        strRet[0] = "";
        String city = loc.getCity();
        String state = loc.getState();

        if(city != null && city.length() > 0)
            strRet[0] += city;
        if(state != null && state.length() > 0)
        {
            if(strRet[0].trim().length() > 0)
                 strRet[0] += ", ";

            strRet[0] += state;
        }

        if(strRet[0].startsWith(","))
            strRet[0] = strRet[0].substring(1).trim();

        return strRet;
    }

    /**
     * Builds "area (airport)\ncity, state". The airport in parentheses and the newline are written
     * only when the area name is non-empty, so area "North Field", airport "NFD", city
     * "Springfield" and state "IL" give "North Field (NFD)\nSpringfield, IL".
     */
    private static String parseAirportFromLocation(Location loc) {
        StringBuilder strRet = new StringBuilder();
        String strAeraName = loc.getAreaName();
        String StrAirport = loc.getAirport();
        String strCity = loc.getCity();
        String strState = loc.getState();
        String strCountry = loc.getCountry();

        if(strAeraName != null)
            strRet.append(strAeraName);
        if(StrAirport != null && StrAirport.length() > 0 && strAeraName != null && !strAeraName.equals(""))
            strRet.append(" (").append(StrAirport).append(")").append("\n");
        if(strCity != null && strCity.length() > 0)
            strRet.append(strCity);
        // The ", " is written whenever a state exists, even when no city was written before it.
        if(strState != null && strState.length() > 0)
            strRet.append(", ").append(strState);

        return strRet.toString();
    }

    /**
     * Single-line address of the place's location from formatLocation; a null or empty result
     * becomes "".
     */
    public static String parseFormattedAddress(Place p) {
        StringBuffer sb = new StringBuffer();
        String str = formatLocation(p.getLocation(),true);
        if (str != null && str.length() > 0) {
            sb.append(str);
        }

        return sb.toString();
    }

    /**
     * Puts the place name and ", " before the single-line address; an empty name adds no separator
     * and a null name is skipped, so the result is then just the address.
     */
    public static String parseFormattedAddressWithPlacename(Place place) {
        StringBuffer sb = new StringBuffer();

        String placeName = place.getName();

        if (placeName != null) {
            sb.append(placeName).append(placeName.length() == 0 ? "" : ", ");
        }

        String str = formatLocation(place.getLocation(),true);

        if (str != null && str.length() > 0) {
            sb.append(str);
        }

        return sb.toString();
    }

    /**
     * One shared Toast, created with the application context of the first context passed in and reused for every later
     * message.
     */
    private static Toast mToast;

    /**
     * Show toast with this method. Makes all new toast replace the old one, so
     * the user doesn't have to wait for lots of toasts to finish.
     */
    public static synchronized void showToast(Context context, String msg) {
        // getToast creates the shared Toast only on the first call; cancelling before setText and
        // show hides any message still on screen, so the new text replaces it at once.
        getToast(context, msg);
        mToast.cancel();
        mToast.setText(msg);
        mToast.show();
    }

    /**
     * A null context shows nothing, because the resource string cannot be resolved without it.
     */
    public static synchronized void showToast(Context context, int msgId) {
        if(context !=null){
        	String msg = context.getString(msgId);
        	showToast(context, msg);
        }
    }

    private static Toast getToast(Context context, String msg) {
        if (mToast == null) {
            // Built from the application context because the single Toast outlives whichever
            // activity first asks for it.
            mToast = Toast.makeText(context.getApplicationContext(), msg, 1500);
        }
        return mToast;
    }

    /**
     * Every insert restarts the delayed sync through scheduleSync, so a burst of inserts yields
     * one sync after the last of them.
     */
    public static void addToRecentSearch(Context context, Place place)
            throws NimAppException {
        UiEngine.getInstance(context).getDBEngine().getRecentSearchMgr()
                .insert(place);
        Utilities.scheduleSync(context);
    }

    /**
     * Wraps the content in a SearchHistoryQueryModel with id 0 and returns whatever the history
     * manager's insert returns; no sync is scheduled, unlike addToRecentSearch.
     */
    public static long addToHistory(Context context, int category, String content)
            throws NimAppException{
        return UiEngine.getInstance(context).getDBEngine().getSearchHistoryMgr()
                .insert(new SearchHistoryQueryModel(0, category, content));
    }

    /**
     * Saves a category code with its content as a MySearchItem and returns the manager's insert
     * result.
     */
    public static long addToMySearch(Context context, String catecode, String content)
            throws NimAppException{
        return UiEngine.getInstance(context).getDBEngine().getMySearchMgr()
                .insert(new MySearchItem(catecode, content));
    }

    /**
     * Deletes every saved search through the manager; no sync is scheduled.
     */
    public static void clearMySearches(Context context ){
        UiEngine.getInstance(context).getDBEngine().getMySearchMgr().deleteAll();
    }

    public static String getDateByCalendar(Calendar calendar) {
        return getDateByTime(calendar.getTimeInMillis());
    }

    /**
     * Formats with FORMAT_EEE_MMM_D_YYYY: short day, short month, day of month and full year, with
     * names taken from the localized arrays in formatDate.
     */
    public static String getDateByTime(long time) {
        Date date = new Date();
        date.setTime(time);
        return formatDate(date, FORMAT_EEE_MMM_D_YYYY);
    }

    /**
     * Uses FORMAT_H_MM_A, so the hour has no leading zero ("9:05 AM", or "9:05" on a 24-hour
     * device); getTimeByMillis pads the hour instead.
     */
    public static String getTimeFormatByMillis(long time) {
        return formatDate(new Date(time),FORMAT_H_MM_A);
    }

    /**
     * Unit preference "1" selects Celsius, truncated toward zero; any other value selects
     * Fahrenheit rounded half up. For 21.3 C the Fahrenheit branch computes 70.34, floor(70.84)
     * gives 70, and the result is "70" plus the Fahrenheit label.
     */
    public static String getTemperatureByPreference(Context ctx, float celsius) {
        String temperature;
        if (PreferenceEngine.getInstance(ctx).getTemperatureUnit()
                .equals("1")) {
            temperature = String.valueOf((int)celsius)
                    + " " + ctx.getString(R.string.IDS_C);
        } else {
            // Adding 0.5 before floor rounds half up for negative values too: -40.6 C becomes
            // -41.08 F, and floor(-40.58) is -41.
            double F = celsius * 9.0 / 5.0 + 32.0;
            double nRet = Math.floor(0.5 + F);
            temperature = String.valueOf((int)nRet)
                    + " " + ctx.getString(R.string.IDS_FAHRENHEIT);
        }
        return temperature;
    }

    /**
     * Same conversion as getTemperatureByPreference without the unit label. In the Celsius branch
     * negative values truncate toward zero, so -3.7 gives "-3".
     */
    private static String getTemperatureWithoutUnitByPreference(Context ctx, float celsius) {
        String temperature;
        if (PreferenceEngine.getInstance(ctx).getTemperatureUnit()
                .equals("1")) {
            temperature = String.valueOf((int)celsius);
        } else {
            double F = celsius * 9.0 / 5.0 + 32.0;
            double nRet = Math.floor(0.5 + F);
            temperature = String.valueOf((int)nRet);
        }
        return temperature;
    }

    /**
     * Distance is in meters. Metric ("1") uses an 80 km limit and imperial a 100 mile limit: below
     * the limit the value keeps one truncated decimal, at or above it the value is a whole number.
     * Short distances switch to meters or feet, as formatDistance shows.
     */
    public static String getDistanceByPreference(Context ctx, double distance) {
        boolean metric =  PreferenceEngine.getInstance(ctx).getDistanceUnit().equals("1");
        return formatDistance(ctx,distance,true,metric?80:100, true, metric, true,null);
    }

    /**
     * Same conversion as getDistanceByPreference, but the returned string is dropped and the value
     * and unit are read from the Distance that formatDistance fills in; the unit keeps its leading
     * space.
     */
    public static ValueWithUnit.Distance getDistanceEntityByPreference(Context ctx, double distance){
        ValueWithUnit.Distance result = new ValueWithUnit.Distance();
        boolean metric =  PreferenceEngine.getInstance(ctx).getDistanceUnit().equals("1");
        formatDistance(ctx,distance,true,metric?80:100, true, metric, true,result);
        return result;
    }

    /**
     * Distance is in meters and the result is a whole number. The imperial branch goes meters to
     * feet (x3.281), feet to yards (/3) and yards to miles (/1760): 16093 m gives about 10.0002,
     * printed as "10" with the miles label.
     */
    public static String getVisibilityByPreference(Context ctx, double distance) {
        String strRetDistance;
        if (PreferenceEngine.getInstance(ctx).getDistanceUnit()
                .equals("1")) {
            double kiloMeter = distance / 1000.0;
            strRetDistance = format2.format(kiloMeter) + " "
                    + ctx.getString(R.string.IDS_KM);
        } else {
            double miles = 3.281 * distance / 3 / 1760;
            strRetDistance = format2.format(miles) + " "
                    + ctx.getString(R.string.IDS_MI);
        }
        return strRetDistance;
    }

    /**
     * Unlike the other unit checks in this class, this one tests for "0": that value converts m/s
     * to mph, and any other value prints m/s. Both branches truncate; 10 m/s is 36000 / 1609.344 =
     * 22.37, shown as "22" with the mph label.
     */
    public static String getWindspeedByPreference(Context ctx,double windSpeed) {
        String strWindspeed;
        if (PreferenceEngine.getInstance(ctx).getDistanceUnit()
                .equals("0")) {
            strWindspeed = String.valueOf((int)(windSpeed * 3600.0 / MILE2METER))
                        + " " + ctx.getString(R.string.IDS_MPH);
        } else {
            strWindspeed = String.valueOf((int)windSpeed) + " "
                        + ctx.getString(R.string.IDS_MS);

        }
        return strWindspeed;
    }

    /**
     * With unit "1" the value is multiplied by 2.54 and truncated with the cm label; otherwise it
     * is truncated and shown in inches. For example, 0.5 gives "1" cm.
     */
    public static String getPrecipitationByPreference(Context ctx,float precipitation) {
        String strPrecipitation;
        if (PreferenceEngine.getInstance(ctx).getDistanceUnit()
                .equals("1")) {
            strPrecipitation = String.valueOf((int)(precipitation * 2.54))
                    + " " + ctx.getString(R.string.IDS_CM);
        } else {
            strPrecipitation = String.valueOf((int)precipitation) + " "
                    + ctx.getString(R.string.IDS_IN);
        }
        return strPrecipitation;
    }

    /**
     * Copies an Android fix into the engine's position type. Altitude is truncated to whole
     * meters, and the single accuracy radius fills all three uncertainty fields, so the
     * uncertainty is treated as a circle.
     */
    public static GPSPositionData converToPosition(android.location.Location loc) {
        GPSPositionData pos = new GPSPositionData();

        pos.setAltitude((int)loc.getAltitude());
        pos.setHeading(loc.getBearing());
        pos.setLatitude(loc.getLatitude());
        pos.setLongitude(loc.getLongitude());
        pos.setSpeed(loc.getSpeed());
        pos.setUncertaintyMag(loc.getAccuracy());
        pos.setTime(loc.getTime());
        pos.setUncertaintyAxis(loc.getAccuracy());
        pos.setUncertaintyPerp(loc.getAccuracy());

        return pos;
    }

    /**
     * Seconds become hours (seconds / 3600) and leftover minutes. Ten hours or more print whole
     * hours, rounded up when over 15 minutes remain: 37800 s (10 h 30 min) gives "11" plus the
     * hours label, and 36600 s gives "10". Under one hour prints minutes only, and one to nine
     * hours print hours with two-digit minutes, so 7500 s gives "2", the hours label, " 05" and
     * the minutes label.
     */
    public static String getTimeIntervalFromSecond(Context ctx, long seconds) {
        String time;
        long hr = seconds / 60 / 60;
        long minute = seconds / 60 % 60;

        if (hr >= 10) {
            if (minute > 15) {
                time = String.valueOf(hr + 1)
                        + ctx.getString(R.string.IDS_HRS);
            } else {
                time = String.valueOf(hr) + ctx.getString(R.string.IDS_HRS);
            }
        } else if (hr <= 0 || hr >= 10) {
            // Reached only with fewer than ten hours, so this branch handles zero hours; negative
            // input lands here too and prints "0" minutes, since its minute value is never above
            // zero.
            if (minute > 0) {
                time = String.valueOf(minute) + " "
                        + ctx.getString(R.string.IDS_MIN);
            } else {
                // Input under 60 seconds also lands here, since only whole minutes are counted and
                // leftover seconds are dropped.
                time = "0 " + ctx.getString(R.string.IDS_MIN);
            }
        } else {
            if (minute < 10) {
                time = String.valueOf(hr) + ctx.getString(R.string.IDS_HRS)
                        + " 0" + String.valueOf(minute)
                        + ctx.getString(R.string.IDS_MIN);
            } else {
                time = String.valueOf(hr) + ctx.getString(R.string.IDS_HRS) + " "
                        + String.valueOf(minute)
                        + ctx.getString(R.string.IDS_MIN);
            }
        }
        return time;
    }

    /**
     * Mirrors getTimeIntervalFromSecond but splits the text into hour and minute parts; the part
     * that does not apply is set to null, so callers must check hour and minute for null. The
     * spacing lives in the values: the minutes-only value ends with a space and a padded minute
     * begins with " 0".
     */
    public static ValueWithUnit.Time getTimeEntityFromSecond(Context ctx, long seconds){
        ValueWithUnit.Time time = new ValueWithUnit.Time();
        long hr = seconds / 60 / 60;
        long minute = seconds / 60 % 60;

        if (hr >= 10) {
            if (minute > 15) {
                time.hour.value = String.valueOf(hr + 1);
            } else {
                time.hour.value = String.valueOf(hr);
            }
            time.hour.unit = ctx.getString(R.string.IDS_HRS);
            time.minute = null;
        } else if (hr <= 0 || hr >= 10) {
            if (minute > 0) {
                time.hour = null;
                time.minute.value = String.valueOf(minute) + " ";
                time.minute.unit = ctx.getString(R.string.IDS_MIN);

            } else {
                time.hour = null;
                time.minute.value = "0 " ;
                time.minute.unit = ctx.getString(R.string.IDS_MIN);
            }
        } else {
            if (minute < 10) {
                time.hour.value = String.valueOf(hr);
                time.hour.unit = ctx.getString(R.string.IDS_HRS);
                time.minute.value = " 0" + String.valueOf(minute);
                time.minute.unit = ctx.getString(R.string.IDS_MIN);

            } else {
                time.hour.value = String.valueOf(hr);
                time.hour.unit = ctx.getString(R.string.IDS_HRS);
                time.minute.value = String.valueOf(minute);
                time.minute.unit = ctx.getString(R.string.IDS_MIN);
            }
        }
        return time;
    }

    /**
     * Uses MessageFormat, so single quotes in the resource string act as quoting: a lone
     * apostrophe is dropped and the text after it, placeholders included, is copied literally.
     */
    public static String formatString(Context ctx, int strId, Object[] value) {
        return MessageFormat.format(ctx.getString(strId), value);
    }

    /**
     * Plain text replacement without MessageFormat quoting: each pass finds the next numbered
     * placeholder, copies the text before it plus the next value, and keeps only the text after
     * it. "Go {0} to {1}" with {"A", "B"} gives "Go A to B"; a null resource string returns null.
     */
    public static String formatString2(Context ctx, int strId, String[] value) {
        String source = ctx.getString(strId);
        if (source == null)
            return null;

        int counter=0;
        String result ="";
        String searchStr = "{" + counter + "}";
        // Stops at the first placeholder number not found or when the values run out, and each
        // search only looks past the previous cut, so "{1} {0}" with {"A"} gives "{1} A".
        for( int fromIndex = source.indexOf(searchStr);
            fromIndex != -1 && counter < value.length;
            fromIndex = source.indexOf(searchStr)){

            result = result.concat(source.substring(0, fromIndex));
            result = result.concat(value[counter++]);
            source = source.substring(fromIndex+2+String.valueOf(counter).length());
            searchStr = "{" + counter + "}";
            }

            // Whatever follows the last replaced placeholder, including placeholders left
            // unfilled, is appended unchanged.
            result = result.concat(source);
         return result;
    }

    /**
     * FORMAT_HH_MM_A pads the hour to two digits ("09:05 AM", or "09:05" on a 24-hour device).
     */
    public static String getTimeByMillis(long time) {
        return formatDate(time, FORMAT_HH_MM_A);
    }

    /**
     * An "@" in the value selects the email lookup (ContactMethods rows of kind 1), otherwise the
     * phone lookup; a null value returns null. LIKE is used without wildcards, so the stored value
     * must match whole, and with several matches the first name in ascending order wins.
     */
    public static String getContactName(Context ctx, String num) {
        ContentResolver content = ctx.getContentResolver();
        Cursor cursor = null;
        String name = null;
        if (num!=null && !num.contains("@")) {
            try {
                cursor = content.query(Contacts.Phones.CONTENT_URI,
                        Utilities.PHONE_PROJECTION, "number like ?",
                        new String[] { num }, "name ASC");
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor
                            .getColumnIndex("name"));
                }
            } finally {
                cursor.close();
            }
        } else if(num!=null){
            try {
                cursor = content
                        .query(Contacts.ContactMethods.CONTENT_URI,
                                Utilities.EMAIL_PROJECTION,
                                "kind = 1 and data like ?",
                                new String[] { num }, "name ASC");
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor
                            .getColumnIndex("name"));
                }
            } finally{
                cursor.close();
            }
        } else {
        	name = null;
        }
        return name;
    }

    /**
     * Phone rows come first and email rows after them, each sorted by name on its own, so names
     * are not in one sorted order across the merged cursor. The caller must close the returned
     * cursor.
     */
    public static Cursor getContactsCursor(Context ctx) {
        ContentResolver content = ctx.getContentResolver();
        Cursor phoneCursor = content
                .query(Contacts.Phones.CONTENT_URI,
                        Utilities.PHONE_PROJECTION, null, null,
                        "name ASC");
        Cursor emailCursor = content
                .query(Contacts.ContactMethods.CONTENT_URI,
                        Utilities.EMAIL_PROJECTION, "kind=1", null,
                        "name ASC");
        return new MergeCursor(new Cursor[] { phoneCursor, emailCursor });
    }

    /**
     * jump to NavigationMainActivity and fill the destination
     *
     * @param context
     * @param place
     *            a Place which the destination is filled with
     */
    public static void go(Context context, Place place) {
        Intent intent = new Intent(context, NavigationMainActivity.class);
        if (place != null) {

            // Any destination and start results already held by the location wizard are backed up
            // before the destination is overwritten below.
            if(LocWizardDropDownBtn.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_DESTINATION)!=null){
                LocWizardDropDownBtn.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_DESTINATION).backUpResult();
            }
            if(LocWizardDropDownBtn.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_START)!=null){
                LocWizardDropDownBtn.obtainResult(Constant.LocWizard.TYPE_NAVIGATION_START).backUpResult();
            }

            // Position 1, the near-me icon, the place's name with its address, and the place
            // itself are stored as the new destination choice. The "fill_new_dest" action is set
            // only in this branch, so a null place opens the activity with no action.
            LocWizardResultHelper.getInstance(context, Constant.LocWizard.TYPE_NAVIGATION_DESTINATION)
                                 .storeSelectedPos(1)
                                 .storeLayout(R.drawable.nearme_icon, parseFormattedAddressWithPlacename(place))
                                 .storePlace(place);

            intent.setAction("fill_new_dest");
        }
        context.startActivity(intent);
    }

    /**
     * The zoom chosen by getLocationZoomLevel is turned into a map scale by the config engine.
     */
    public static float getPlaceScale(Place result) {
        return UiEngine.getInstance().getConfigEngine().getScaleByZoom(
                getLocationZoomLevel(result.getLocation()));
    }

    /**
     * Picks the most detailed field present, in the order street, city, postal code, state, else
     * "default", and asks the config engine for that level's zoom. getPlaceScaleForTileMap checks
     * postal code before city, so a location with both gives "city" here and "postal" there.
     */
    public static int getLocationZoomLevel(Location location) {
        String levelName = "default";
        if (location.getStreet().length() > 0)
            levelName = "addr";
        else if (location.getCity().length() > 0)
            levelName = "city";
        else if (location.getPostalCode().length() > 0)
            levelName = "postal";
        else if (location.getState().length() > 0)
            levelName = "state";
        return UiEngine.getInstance().getConfigEngine()
                .getZoomByLevel(levelName.trim());
    }

    /**
     * decode URL string that has been encoded by java.net.URLEncoder
     *
     * @param s
     *            the URL string that needed decoding
     * @return the string that represented by the unicode characters.
     */
    public static final String decodeUrl(String s) {
        // Each "%XY" pair adds one byte to a pending buffer; any other character first flushes the
        // buffer as UTF-8, so multi-byte sequences decode together: "caf%C3%A9+bar" gives "café
        // bar", with "+" read as a space.
        StringBuffer result = new StringBuffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%') {
                int c = Character.digit(s.charAt(i + 1), 16) * 16;
                c += Character.digit(s.charAt(i + 2), 16);
                bytes.write(c);
                i += 2;
            } else {
                appendUtf8Bytes(result, bytes);
                result.append(s.charAt(i) == '+' ? ' ' : s.charAt(i));
            }
        }
        // Flushes bytes still pending when the input ends with an escape.
        appendUtf8Bytes(result, bytes);
        return result.toString();
    }

    /**
     * UTF-8 support is required on every Java platform, so the checked exception is only rethrown
     * unchecked; reset keeps the same bytes from being appended again at the next flush.
     */
    private static void appendUtf8Bytes(StringBuffer result, ByteArrayOutputStream bytes) {
        if (bytes.size() > 0) {
            try {
                result.append(bytes.toString("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            bytes.reset();
        }
    }

    /**
     * When the text has both "(" and ")", only the part between the first "(" and the first ")"
     * goes through PhoneNumberUtils.formatNumber; the text around it, brackets included, is kept
     * as it was. Otherwise the whole string is formatted.
     */
    public static String formatLongPhoneNumber(String longNumber){
        String result ;
        if(longNumber.contains("(") && longNumber.contains(")")){
            int fn = longNumber.indexOf("(") + 1;
            int sn = longNumber.indexOf(")");
            result = longNumber.substring(0, fn) + PhoneNumberUtils.formatNumber(longNumber.substring(fn, sn))
                    + longNumber.substring(sn, longNumber.length());
        }else{
            result = PhoneNumberUtils.formatNumber(longNumber);
        }
        return result;
    }

    /**
     * format the given phone number, it would add / remove international code
     * or area code based on default settings.
     *
     * @param phoneNumber
     *            the PhoneNumber object that needed to be format
     * @return formatted string. empty string if the <code>phoneNumber</code> is
     *         not valid.
     */
    public static String formatPhoneNumber(PhoneNumber phoneNumber) {
        String retNumberString;
        // Null, empty or "none" in any letter case returns "".
        if (phoneNumber == null || phoneNumber.getNumber() == null
                || phoneNumber.getNumber().length() == 0
                || phoneNumber.getNumber().compareToIgnoreCase("none") == 0) {
            retNumberString = "";
        } else {
            ConfigEngine config = UiEngine.getInstance().getConfigEngine();
            String countryPhoneCode = phoneNumber.getCountryCode();
            String areaCode = phoneNumber.getAreaCode();
            String number = phoneNumber.getNumber();
            String[] formatSequence = config
                    .getPhoneNumberFormat(countryPhoneCode);
            String defaultPhoneCode = config.getCountryPhoneNumber(config
                    .getDefaultCountryCode());
            // A number from the default country is printed without a country prefix: area code and
            // number are joined and formatted as one local number.
            if (countryPhoneCode != null && countryPhoneCode.equals(defaultPhoneCode)) {
                String phoneNumberWithAreaCode=(areaCode == null ? "" : areaCode)+number;
                retNumberString=formatLongPhoneNumber(phoneNumberWithAreaCode);
            } else {
                if (formatSequence == null) {
                    // null formating from config file, print raw number
                    retNumberString = phoneNumber.toString();
                } else {
                    // Each part is written only when present: formatSequence[0] before the country
                    // code, [1] after it and [2] after the area code, so the sequence needs at
                    // least three entries. With {"+", " ", "-"}, country "44", area "20" and
                    // number "1234", this gives "+44 20-1234".
                    StringBuffer retStr = new StringBuffer();
                    if (countryPhoneCode != null
                            && countryPhoneCode.length() > 0) {
                        retStr.append(formatSequence[0]);
                        retStr.append(phoneNumber.getCountryCode());
                        retStr.append(formatSequence[1]);
                    }
                    if (areaCode != null && areaCode.length() > 0) {
                        retStr.append(areaCode);
                        retStr.append(formatSequence[2]);
                    }
                    if (number != null && number.length() > 0) {
                        retStr.append(number);
                    }
                    retNumberString = retStr.toString();
                }
            }
        }
        return retNumberString;
    }

    /**
     * Multi-line form: address lines are joined with "\n".
     */
    public static String formatLocation(Location loc){
        return formatLocation(loc, false);
    }
    
    /**
     * format the given location into string.
     *
     * @param location
     *            the Location object that needs to be format
     * @return formatted string. empty string if location is null. Address
     *         string format would be set based on pre-defined config.
     */
    public static String formatLocation(Location location, boolean isSingleLine) {
        String country = null;
        Context appContext = UiEngine.getInstance().getAppContenxt();
        // The country whose address layout is used comes from the user's preference, else from the
        // config default; it does not depend on the location being formatted.
        country = PreferenceEngine.getInstance(appContext)
                .getPreferenceCountryCode();
        if (country == null || country.length() == 0) {
            country = UiEngine.getInstance().getConfigEngine()
                    .getDefaultCountryCode();
        }
        String retPlace = "";
        if (location == null) {
            retPlace = "";
        } else {
            // The format is a Vector of int arrays, one array per output line, each int a segment
            // code from the constants at the top of the class.
            Vector addressFormat = UiEngine.getInstance().getConfigEngine()
                    .getAddressFormat(country);
            if (addressFormat == null) {
                retPlace = parseDefaultAddressFromLocation(location, null);
            } else {
                StringBuilder sbRet = new StringBuilder();

                for (int i = 0, lineSize = addressFormat.size(); i < lineSize; i++) {
                    int[] lineFormats = (int[]) addressFormat.get(i);
                    StringBuilder sbLine = new StringBuilder();
                    for (int j = 0; j < lineFormats.length; j++) {
                        String str = getAddressSeg(location, lineFormats[j]);
                        // A comma segment is skipped while the line is still blank, so a line
                        // never begins with ", ". For {CITY, COMMA, STATE, SPACE, POSTAL} with no
                        // city, state "IL" and postal "62701", the line is "IL 62701".
                        if(!",".equals(str.trim()) || !"".equals(sbLine.toString().trim())){
                        		sbLine.append(str);
                        }
                    }

                   // A line holding only a comma is dropped whole. Every non-blank line except the
                   // last gets ", " in single-line mode or "\n" otherwise; blank lines add no
                   // separator.
                   if(!sbLine.toString().trim().equals(",")){
                	   if(sbLine.toString().trim().length() > 0 && i != lineSize - 1){
                           if(isSingleLine){
                        	   sbLine.append(", ");
                           }else{
                        	   sbLine.append("\n");
                           }
               		   }

                	   sbRet.append(sbLine);
                   }


                }
                // Trimming and then removing one leading and one trailing comma cleans lines that
                // end in an unfilled field: a last line "Springfield, " with no state trims to
                // "Springfield," and becomes "Springfield".
                retPlace = sbRet.toString().trim();
                if (retPlace.startsWith(",")) {
                    retPlace = retPlace.substring(1);
                }
                if (retPlace.endsWith(",")) {
                    retPlace = retPlace.substring(0, retPlace.length() - 1);
                }
                // Collapses a doubled newline into a single one.
                retPlace = retPlace.replace("\n\n", "\n");
            }

        }
        return retPlace;
    }

    /**
     * Returns the text for one segment code. The street name gets " & " and the cross street when
     * one is set; COUNTRY writes nothing; an unknown code logs an error and returns "".
     */
    public static String getAddressSeg(Location location, int i) {

        StringBuilder sbLine = new StringBuilder();

        switch (i) {
            case STREET_NUMBER:
                sbLine.append(location.getAddress());
                break;
            case STREET_NAME:
                sbLine.append(location.getStreet());
                if(location.getCrossStreet()!=null && location.getCrossStreet().length()>0){
                    sbLine.append(" & ").append(location.getCrossStreet());
                }
                break;
            case AREANAME:
                sbLine.append(location.getAreaName());
                break;
            case CITY:
                sbLine.append(location.getCity());
                break;
            case COUNTY:
                sbLine.append(location.getCounty());
                break;
            case STATE:
                sbLine.append(location.getState());
                break;
            case POSTAL:
                sbLine.append(location.getPostalCode());
                break;
            case COUNTRY:
                break;
            case COMMA:
                sbLine.append(", ");
                break;
            case SPACE:
                sbLine.append(" ");
                break;
            default:
                Nimlog.e("Utilities",
                        "formatLocation(String countryCode, Location location) wrong format: ");
                break;
        }

        return sbLine.toString();
    }

    /**
     * Clamps the score to 0..10 and maps it through RATING_ARRAY: 7 gives 3, 5 gives 2, -1 gives 0
     * and 12 gives 4.
     */
    public static float getRating(int ratingStart) {
        if (ratingStart < 0) {
            return 0f;
        } else if (ratingStart > 10) {
            return 4f;
        }
        return RATING_ARRAY[ratingStart];
    }

    /**
     * This will generate a string with all the arguments separated by ";".
     * If an argument is null or empty, IllegalArgumentException will be
     * thrown.
     */
    public static String composeString(String[] strings){
        return composeString(strings, false);
    }
    /**
     * With allowEmpty, null or empty entries are skipped, and whether ";" follows an entry depends
     * only on its index: {"a", "", "c"} gives "a;c". Without allowEmpty, the first such entry
     * throws.
     */
    public static String composeString(String[] strings, boolean allowEmpty) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] == null || "".equals(strings[i])) {
                if(allowEmpty){
                    continue;
                }
                throw new IllegalArgumentException(
                        "The arguments can't be null or empty");
            }
            builder.append(strings[i]);
            if (i != strings.length - 1) {
                builder.append(";");
            }

        }
        return builder.toString();
    }

    /**
     * String.split drops trailing empty strings, so "a;b;" gives {"a", "b"}, while "a;;b" keeps
     * the empty middle entry.
     */
    public static String[] decomposeString(String string){
        return string.split(";");
    }

    /**
     * Type 1 maps to home, 2 to work, and anything else to other.
     */
    public static int getPostalTypeStringId(int postalType){
        int type;
        switch(postalType){
        case 1:
            type = R.string.IDS_HOME;
            break;
        case 2:
            type = R.string.IDS_WORK;
            break;
        default:
            type = R.string.IDS_OTHER;
        }
        return type;
    }

    /**
     * Any value at or below -999 is treated as missing and the caller's placeholder is returned
     * unchanged; the two methods below follow the same rule, adding a degree sign or a unit label.
     */
    public static String formatTemperature(float temp, Context ctx, String noop) {
        String retVal;
        if (temp > -999) {
            retVal = getTemperatureWithoutUnitByPreference(ctx, temp);
        } else {
            retVal = noop;
        }
        return retVal;
    }

    public static String formatTemperatureWithDegree(float temp, Context ctx,String noop) {
        String retVal;
        if (temp > -999) {
            retVal = getTemperatureWithoutUnitByPreference(ctx, temp);
            retVal+="\u00b0";
        } else {
            retVal = noop;
        }
        return retVal;
    }

    public static String formatTemperatureWithUnit(float temp, Context ctx,String noop) {
        String retVal;
        if (temp > -999) {
            retVal = getTemperatureByPreference(ctx, temp);
        } else {
            retVal = noop;
        }
        return retVal;
    }

    /**
     * Converts meters for display. When showUnit is set, short distances (under 0.8 km metric,
     * under 0.1 mile imperial) are shown in meters or feet. Otherwise the km or mile value keeps
     * one truncated decimal below limit and is truncated to a whole number at or above it; dis,
     * when given, receives the same value and unit strings.
     */
    private static String formatDistance(Context ctx, double distance, boolean showUnit,
            double limit, boolean displayApproximateDistance, boolean metric,
            boolean useShortUnitName, ValueWithUnit.Distance dis){
        StringBuffer buffer = new StringBuffer();

        double tDistance = distance;
        String dValue;
        double tValue;
        String unit = null;

        boolean approximation = false;

        if(metric){
            tValue = tDistance / 1000.0;
        }else{
            tValue = tDistance / MILE2METER;
        }

        // Without showUnit the short-distance switch is never taken, so the value always stays in
        // km or miles.
        if ((tValue < 0.1 && showUnit && !metric)
                || (tValue < 0.8 && showUnit && metric)) {
            approximation = true;

            if (metric) {
                // Adding half a step before the int cast rounds to the nearest 10 m, half up: 745
                // m gives 750.
                if (displayApproximateDistance)
                    tDistance = (int) ((tDistance + 5) / 10) * 10;
            } else {
                // Meters become feet, then the nearest 50 ft: 100 m is 328.08 ft, (353.08 / 50)
                // truncates to 7, giving 350 with the feet label.
                tDistance *= 3.2808;
                if (displayApproximateDistance)
                    tDistance = (int) ((tDistance + 25) / 50) * 50;
            }
            dValue = String.valueOf((int) tDistance);
        } else {
            // 2345 m metric gives "2.3" (truncated, not rounded); 200000 m imperial is 124.27
            // miles, at or above the 100 limit, giving "124".
            if (tValue < limit) {
                dValue = Utilities
                        .formatFloat(tValue, 1);
            } else {
                dValue = String.valueOf((int) tValue);
            }
        }
        if(dis != null){
            dis.distance.value = dValue;
            Nimlog.i("DIS", dValue);
        }
        buffer.append(dValue);

        // The unit string begins with a space, both in the returned text and in dis.distance.unit.
        if (showUnit) {
            if(metric){
                if(approximation){
                    unit = " " + ctx.getString(R.string.IDS_METER_SMALL);
                }else{
                    unit = " " + ctx.getString(R.string.IDS_KM);
                }
            }else{
                if(approximation){
                    unit = " " + ctx.getString(R.string.IDS_FT);
                }else{
                    unit = " " + ctx.getString(R.string.IDS_MI);
                }
            }

            if(dis != null){
                dis.distance.unit = unit;
            }
            buffer.append(unit);
        }
        return buffer.toString();
    }

    /**
     * Cuts the Double.toString text after the given number of decimals, without rounding: (2.379,
     * 1) gives "2.3" and (2.379, 0) gives "2". Text with no more decimals than asked, such as
     * "2.0" at precision 1, is returned as it is.
     */
    private static String formatFloat(double dvalue, int precision) {
        StringBuffer b = new StringBuffer();
        b.append(dvalue);

        for (int i = 0; i < b.length(); i++) {
            if (b.charAt(i) == '.' && (b.length() - i - 1) > precision) {
                b.setLength(i + precision + 1 - (precision == 0 ? 1 : 0));
                // With precision 0 the decimal point is dropped too
                break;
            }
        }

        return b.toString();
    }

    /**
     * With no categories the result is a plain string naming the all-categories entry, and
     * airports get one airport line. Otherwise each category code the resource engine knows adds a
     * "<label> <name><br>" line, and the HTML is parsed so each <br> becomes a line break.
     */
    public static CharSequence getCategory(Context ctx, Place place) {
        Location location = place.getLocation();
        CharSequence category = null;
        String strRet;
        StringBuilder sbuilder;

        if (place.getCategoriesCount() <= 0) {
            category = ctx.getString(R.string.IDS_CATEGORY)
                    + " "
                    + UiEngine.getInstance(ctx).getResourceEngine()
                            .getCategoryAll().getName();
        } else {
            sbuilder = new StringBuilder();
            if (location.getType() == Location.AIRPORT) {
                sbuilder.append(
                        ctx.getString(R.string.IDS_CATEGORY) + " ").append(
                        ctx.getString(R.string.IDS_AIRPORTS));
            }  else {
                // The HashSet removes duplicate lines but does not keep the place's category
                // order; codes the resource engine cannot resolve are skipped, and if none resolve
                // the result is empty.
                Set<String> catArray = new HashSet<String>();
                Category c;
                for(int i=0; i<place.getCategoriesCount(); i++){
                    c = UiEngine.getInstance(ctx).getResourceEngine().getCategoryByCode(place.getCategory(i).getCode());
                    if(null != c)
                        catArray.add(ctx.getString(R.string.IDS_CATEGORY) + " " + c.getName().trim()+"<br>");
                }

                Iterator<String> tIterator = catArray.iterator();
                while(tIterator.hasNext()){
                    String str = tIterator.next();
                    sbuilder.append(str);
                }
            }
            strRet = sbuilder.toString();
            category = Html.fromHtml(strRet);
        }

        return category;
    }
    /**
     * check if the given parameter is a valid email address
     * @return true for validate.
     */
    public static boolean isValidateEmail(String email){
        Pattern p = Pattern
                .compile("^[_a-zA-Z0-9]+(\\.[_a-zA-Z0-9]+)*@[a-zA-Z0-9_-]+(\\.[a-z0-9A-Z-_]+)+$");
        Matcher m = p.matcher(email);
        return m.matches();
    }
    /**
     * check if the given phone number is valid
     * @param phone the phone number
     * @return true for valid
     */
    public static boolean isValidatePhone(String phone){
        // Both tests must pass: first the platform's global-number check, then every character
        // must be a non-separator by PhoneNumberUtils.isNonSeparator or a parenthesis.
        if(PhoneNumberUtils.isGlobalPhoneNumber(phone)){
            for(int i=0;i<phone.length();i++){
                if(!PhoneNumberUtils.isNonSeparator(phone.charAt(i)) && phone.charAt(i)!='(' && phone.charAt(i)!=')'){
                    return false;
                }
            }
        }else{
            return false;
        }
        return true;
    }
    /**
     * is this device roaming with the roaming setting "0"
     * @return true: device is roaming
     */
    public static boolean isRoaming(){
        Context ctx = UiEngine.getInstance().getAppContenxt();
        return UiEngine.getInstance().getDeviceMonitorEngine()
                .isRoamingState()
                && PreferenceEngine.getInstance(ctx)
                        .getRoamingSetting()
                        .equals("0");
    }

    public static boolean isCalling() {
        return UiEngine.getInstance().getDeviceMonitorEngine().isCallTriggered();
    }

    static {
        // Maps ISO 4217 currency codes to display symbols; several codes share "$" or "kr", so the
        // symbol alone does not identify the currency.
        currencyMap.put("USD", "$");
        currencyMap.put("CAD", "$");
        currencyMap.put("EUR", "\u20ac");
        currencyMap.put("GBP", "\u00a3");
        currencyMap.put("BRL", "R$");
        currencyMap.put("NOK", "kr");
        currencyMap.put("DKK", "kr");
        currencyMap.put("SEK", "kr");
        currencyMap.put("TRY", "YTL");
        currencyMap.put("TRL", "\u20a4");
        currencyMap.put("AUD", "$");
        currencyMap.put("CHF", "CHF");
        currencyMap.put("MXN", "$");
        currencyMap.put("CZK", "K\u010d");
        currencyMap.put("LVL", "Ls");
        currencyMap.put("LTL", "Lt");
        currencyMap.put("PLN", "z\u0142");

    }
    /**
     * Lookup is exact and case-sensitive: a code that is not in the map, such as "usd" or "JPY",
     * returns "".
     */
    public static String getCurrencySymbolByCode(String curCode ){
        String symbol;
        if(currencyMap != null){
            symbol = currencyMap.get(curCode);
            if(symbol == null){
                symbol = "";
            }
        }else{
            symbol = "";
        }

        return symbol;
    }

    /**
     * Index 0 is empty so Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) index the day
     * arrays directly; monthsTruncated starts with January at index 0, matching Calendar.MONTH.
     */
    private static String[] daysFull;
    private static String[] daysTruncated;
    private static String[] daysUltraTruncated;
    private static String[] monthsTruncated;

    /**
     * Language preference at the time the arrays were last built; formatDate compares it with the
     * current preference to decide on a rebuild.
     */
    private static String dateLanguage = "";
    /**
     * Reads every day and month name from the application context's resources, so the arrays
     * follow the locale those resources resolve to, then records the language preference they were
     * built under.
     */
    private static final void initDateArrays(){
        daysFull =new String[]{ "", UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SUNDAY), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MONDAY),
                                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TUESDAY), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_WEDNESDAY), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_THURSDAY), 
                                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_FRIDAY), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SATURDAY) };
        
        daysTruncated =new String[]{ "", UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SUN), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MON),
                                     UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TUE), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_WED), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_THUR), 
                                     UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_FRI), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SAT) };
        
        daysUltraTruncated =new String[]{ "", UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SU), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_M),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TU), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_WED_SMALL), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_TH), 
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_F), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SA) };
        
        monthsTruncated =new String[]{ UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_JAN), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_FEB), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MAR),
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_APR), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_MAY), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_JUN), 
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_JUL), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_AUG), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_SEPT), 
                UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_OCT), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_NOV), UiEngine.getInstance().getAppContenxt().getString(R.string.IDS_DEC) };

        dateLanguage = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference();
    }

    public final static String formatDate(long date, int dateFormatType) {
        return formatDate(new Date(date), dateFormatType);
    }

    public final static String formatDate(Date date, int dateFormatType) {
        String currentLanguage = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getLanguagePreference();
        // Arrays are rebuilt on first use and whenever the language preference differs from the
        // recorded one, so a language switch takes effect on the next call.
        if(daysFull == null || !TextUtils.equals(currentLanguage, dateLanguage)){
            initDateArrays();
        }
        // The Calendar uses the default time zone and locale; the SimpleDateFormat branches reuse
        // it through setCalendar, so every part of one result uses the same zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String formattedDateString = null;
        SimpleDateFormat formatter;
        switch (dateFormatType) {
        case FORMAT_1:
            formattedDateString = daysFull[cal.get(Calendar.DAY_OF_WEEK)]
                    + " " + (cal.get(Calendar.MONTH) + 1)
                    + "/" + cal.get(Calendar.DAY_OF_MONTH)
                    + "/" + cal.get(Calendar.YEAR);
            break;
        // Keeps the last two characters of the year text, so the date reads "<full day> - M/D/YY"
        // with unpadded month and day.
        case FORMAT_2:
            String yearAsString = String.valueOf(cal.get(Calendar.YEAR));
            if(yearAsString.length()>2){
                yearAsString = yearAsString.substring(yearAsString.length()-2);
            }
            formattedDateString = daysFull[cal.get(Calendar.DAY_OF_WEEK)] + " - "
                    + (cal.get(Calendar.MONTH) + 1)
                    + "/" + cal.get(Calendar.DAY_OF_MONTH)
                    + "/" + yearAsString;
            break;
        case FORMAT_MONTH_DAY:
            formattedDateString = monthsTruncated[cal.get(Calendar.MONTH)] + " "
                    + cal.get(Calendar.DAY_OF_MONTH);
            break;
        case FORMAT_EEE_MMM_D_YYYY:
            formattedDateString = daysTruncated[cal.get(Calendar.DAY_OF_WEEK)]
                    + ", "
                    + monthsTruncated[cal.get(Calendar.MONTH)]
                    + " "
                    + cal.get(Calendar.DAY_OF_MONTH)
                    + ", "
                    + cal.get(Calendar.YEAR);
            break;
        case FORMAT_EEE:
            formattedDateString = daysTruncated[cal.get(Calendar.DAY_OF_WEEK)];
            break;
        case FORMAT_EE:
            formattedDateString = daysUltraTruncated[cal.get(Calendar.DAY_OF_WEEK)];
            break;
        case FORMAT_H_MM_A:
            // "H:mm" or "h:mm a" by the device's 24-hour setting, so the hour is never
            // zero-padded.
            formatter = new SimpleDateFormat(DateFormat.is24HourFormat(UiEngine.getInstance().getAppContenxt()) ? "H:mm" : "h:mm a");
            formatter.setCalendar(cal);
            formattedDateString = formatter.format(date);
            break;
        case FORMAT_E_MMM_DD_HH_MM_A:
            // Uses the shortest day names, followed by the unpadded FORMAT_H_MM_A time.
            formattedDateString = daysUltraTruncated[cal.get(Calendar.DAY_OF_WEEK)]
                    + ", "
                    + monthsTruncated[cal.get(Calendar.MONTH)]
                    + " "
                    + cal.get(Calendar.DAY_OF_MONTH)
                    + ", "
                    + formatDate(date, FORMAT_H_MM_A);
            break;
        case FORMAT_HH_24_HOUR:
            // Hour of day from 0 to 23, unpadded.
            formattedDateString = ""+cal.get(Calendar.HOUR_OF_DAY);
            break;
        case FORMAT_MM_DD_YY_HH_MM_A:
            // The year is year % 100 padded to two digits, so a remainder of 5 prints "05"; month
            // and day are unpadded, and the time comes from the padded FORMAT_HH_MM_A.
            formattedDateString = (cal.get(Calendar.MONTH) + 1)
                    + "/"
                    + cal.get(Calendar.DAY_OF_MONTH)
                    + "/"
                    + (cal.get(Calendar.YEAR)%100 >= 10 ? "" : "0")
                    + cal.get(Calendar.YEAR)%100
                    + " "
                    + formatDate(date, FORMAT_HH_MM_A);
            break;
        case FORMAT_EEE_MM_DD_YY_HH_MM_A:
            formattedDateString = daysTruncated[cal.get(Calendar.DAY_OF_WEEK)]
                    + ", "
                    + (cal.get(Calendar.MONTH) + 1)
                    + "/"
                    + cal.get(Calendar.DAY_OF_MONTH)
                    + "/"
                    + (cal.get(Calendar.YEAR)%100 >= 10 ? "" : "0")
                    + cal.get(Calendar.YEAR)%100
                    + " "
                    + formatDate(date, FORMAT_HH_MM_A);
            break;
        case FORMAT_EEE_MM_DD_YY_H_MM_A:
            // Same layout as the case above, but with ", " before the time and the unpadded
            // FORMAT_H_MM_A.
            formattedDateString = daysTruncated[cal.get(Calendar.DAY_OF_WEEK)]
                    + ", "
                    + (cal.get(Calendar.MONTH) + 1)
                    + "/"
                    + cal.get(Calendar.DAY_OF_MONTH)
                    + "/"
                    + (cal.get(Calendar.YEAR)%100 >= 10 ? "" : "0")
                    + cal.get(Calendar.YEAR)%100
                    + ", "
                    + formatDate(date, FORMAT_H_MM_A);
            break;
        case FORMAT_HH_MM_A:
            // Zero-padded hour, "HH:mm" or "hh:mm a" by the device setting.
            formatter = new SimpleDateFormat(DateFormat.is24HourFormat(UiEngine.getInstance().getAppContenxt()) ? "HH:mm" : "hh:mm a");
            formatter.setCalendar(cal);
            formattedDateString = formatter.format(date);
            break;
        case FORMAT_HH_MM_A_12:
            // Always 12-hour with AM/PM, whatever the device setting.
            formatter = new SimpleDateFormat("hh:mm a");
            formatter.setCalendar(cal);
            formattedDateString = formatter.format(date);
            break;
        default:
            formattedDateString = date.toString();
        }
      return formattedDateString;
    }


    /**
     * month is 0-based, as in Calendar.set. Only year, month and day change, on a calendar made
     * after currentDate, so its time of day is kept and today's date still counts: the result is
     * true for today or later and false for any earlier day.
     */
    public static boolean checkDate(int year,int month,int day){
        Calendar currentDate = Calendar.getInstance();
        Calendar choseDate   = Calendar.getInstance();
        choseDate.set(year, month, day);
        return !choseDate.before(currentDate);
    }

    public static boolean isAirplanMode(){
        Context ctx = UiEngine.getInstance().getAppContenxt();
        // AIRPLANE_MODE_ON is read with a default of 0, so a missing setting counts as off.
        return Settings.System.getInt(ctx.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }
    public static int dipToPix(Context ctx, int dip){
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast to round: 5 dip at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int)(dip * scale + 0.5f);
    }

    /**
     * Same lookup as getLocationZoomLevel but checks postal code before city, and returns the zoom
     * level itself rather than a scale.
     */
    public static int getPlaceScaleForTileMap(Place place) {
        String levelName = "default";
        if (place.getLocation().getStreet().length() > 0)
            levelName = "addr";
        else if (place.getLocation().getPostalCode().length() > 0)
            levelName = "postal";
        else if (place.getLocation().getCity().length() > 0)
            levelName = "city";
        else if (place.getLocation().getState().length() > 0)
            levelName = "state";

        return UiEngine.getInstance().getConfigEngine().getZoomByLevel(
                levelName.trim());
    }

    // Only the first result decides whether the reply is a fuel search
    public static boolean isFuelSearchReply(SearchInformation searchResult){
        boolean result = false;
        // The result must be a POISearchInformation or the cast throws ClassCastException; an
        // empty result gives false.
        POISearchInformation pois = (POISearchInformation) searchResult;
        if (pois.getResultCount() > 0) {
            result = pois.getPOI(0) instanceof FuelPOI;
        }
        return result;
    }

    public static Bitmap rotatePointer(Location poiLocation, Position basePosition){
        // Decodes the pointer drawable afresh on each call.
        Bitmap bitmapOrg = BitmapFactory.decodeResource(
                UiEngine.getInstance().getAppContenxt().getResources(),
                R.drawable.pointer);

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();

        Matrix matrix = new Matrix();
        double poiLat = poiLocation.getLatitude();
        double poiLon = poiLocation.getLongitude();
        double baseLat = basePosition.getLatitude();
        double baseLon = basePosition.getLongitude();
        // The matrix rotates by the bearing from the base position to the POI, as computed by
        // degreeOfTwoPoints.
        matrix.postRotate((float)degreeOfTwoPoints(baseLat, baseLon, poiLat, poiLon));

        // Rotation enlarges the bitmap to hold the turned image; cropping the centered original
        // size back out keeps the pointer at its original width and height. A 40x40 pointer turned
        // 45 degrees becomes about 57x57, and the crop starts at (8, 8).
        Bitmap temp = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

        int newWidth = temp.getWidth();
        int newHeight = temp.getHeight();
        return Bitmap.createBitmap(temp, (newWidth - width)/2, (newHeight - height)/2, width, height);
    }

    /**
     * Treats latitude and longitude as flat y and x, with no correction for latitude. atan2(dLon,
     * dLat) gives 0 for due north and 90 for due east, within -180 to 180 degrees.
     */
    public static double degreeOfTwoPoints(double baseLat, double baseLon, double destLat, double destLon){
        double rotateRadians =
            Math.atan2((destLon - baseLon), (destLat - baseLat));
        return Math.toDegrees(rotateRadians);
    }

    /**
     * Converts m/s with 3.6 for km/h or 2.24 for mph, then truncates to the given decimals with
     * formatFloat: 5 m/s metric gives "18.0" with one decimal and "18" with zero.
     */
    public static String formatSpeed(Context ctx, double meterspersec, int decimals) {
        boolean metric =  PreferenceEngine.getInstance(ctx).getDistanceUnit().equals("1");
        double dspeedconv;
        dspeedconv = metric ? 3.6 : 2.24;

        return new StringBuilder()
        .append(formatFloat(meterspersec * dspeedconv, decimals))
        .append(" ")
        .append(metric ? ctx.getString(R.string.IDS_KMH) : ctx.getString(R.string.IDS_MPH)).toString();
    }

    public static String generateCustomPOIPath(String cateName){
        // The category name is inserted between the two halves of the fixed path, giving
        // "custom-poi/<cateName>/catconfig-custom-1.0-en-US-vga".
        String[] tmp = "custom-poi/catconfig-custom-1.0-en-US-vga".split("/");
        StringBuilder sb = new StringBuilder(tmp[0]);
        return sb.append('/').append(cateName).append('/').append(tmp[1]).toString();
    }

    /**
     * Splits decimal degrees into whole degrees, whole minutes and seconds with one decimal, all
     * truncated: 12.5125 gives 12°, then 0.5125 x 60 = 30.75 gives 30', and 0.75 x 60 gives
     * 45.0''. Negative values flip their parts back to positive under S or W; zero is not greater
     * than 0, so it is labelled S or W.
     */
    public static String formatLatLon(Context c, double latlon, boolean isLat) {
        int ddd = (int) latlon;
        int mm = (int)((latlon - ddd) * 60);
        double sss = ((latlon - ddd) * 60 - mm) * 60;
        DecimalFormat myformat = new DecimalFormat("#0.0");

        return isLat?
                latlon>0?(c.getString(R.string.IDS_N)+" "+ddd+"\u00b0 "+mm+"' "+myformat.format(sss)+"''"):(c.getString(R.string.IDS_S)+" "+(-ddd)+"\u00b0 "+(-mm)+"' "+myformat.format(-sss)+"''"):
                    latlon>0?(c.getString(R.string.IDS_E)+" "+ddd+"\u00b0 "+mm+"' "+myformat.format(sss)+"''"):(c.getString(R.string.IDS_W)+" "+(-ddd)+"\u00b0 "+(-mm)+"' "+myformat.format(-sss)+"''");
    }

    /**
     * Return Whether the POI is a premium POI? Return true if it is a premium POI. Else return false, include special POI
     * @param p The POI that need to be checked
     * @return True if it is a premium POI. Else return false.
     */
    public static boolean isPremiumPOI(POI p)  {
        return p.getEnhancedData() != null && p.getEnhancedData().isPremiumPOI();
    }

    public static boolean isEnhancedPOI(POI p)  {
        // A POI without enhanced data is never counted as enhanced.
        return p.getEnhancedData() != null && p.getEnhancedData().isEnhancedPOI();
    }

    /**
     * Cache the POI and its origin for analytics logging
     * @param poi the searched POI for display in Info Page
     */
    public static final void cacheAnalyticsPOI(POI poi, String latlon) {
        if (poi != null) {
            CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
            // Key 0 holds the origin text and key 1 the POI; getCachedPOI and logPOIFromCache read
            // the same keys, so the layout must stay in step with them.
            Hashtable<Integer, Object> ht = new Hashtable<Integer, Object>();
            ht.put(0, latlon);
            ht.put(1, poi);
            cachMgr.saveCache(Constant.CacheType.ANALYTIC_POI, ht, Constant.CacheOperation.OPERATION_CREATE);
        }
    }

    /**
     * get the POI object which search to display in info Page
     * @return the POI object which search to display in info Page
     */
    public static final POI getCachedPOI() {
        POI poi = null;
        CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
        int key = cachMgr.getKeyFromType(Constant.CacheType.ANALYTIC_POI);
        if (key == CacheManager.NO_RESULT_KEY) {
            poi = null;
        } else {
        	// Reads the POI at key 1 without clearing the cache, so it remains for
        	// logPOIFromCache.
        	poi = (POI) cachMgr.readCache(key).getResultData().get(1);
        }
        return poi;
    }


	public static final void logPOI(byte placeActionCode, POI poi) {
		// Passes the action code and POI to the LOG_POI analytics command without touching the
		// cache.
		UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_POI,
                new Object[] { placeActionCode, poi }, null);
	}

    /**
     * Log the cached POI information with place action code
     * @param placeActionCode the place action code.
     */
	public static final void logPOIFromCache(byte placeActionCode) {
		CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
		int key = cachMgr.getKeyFromType(Constant.CacheType.ANALYTIC_POI);
		// Nothing is logged when no POI is cached.
		if (key != CacheManager.NO_RESULT_KEY) {
			String latlon = (String) cachMgr.readCache(key).getResultData().get(0);
			POI poi = (POI) cachMgr.readCache(key).getResultData().get(1);
			// With no origin the plain LOG_POI command is sent; otherwise LOG_POI_BY_ORIGIN also
			// carries the origin.
			if (latlon == null) {
				UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_POI,
						new Object[] { placeActionCode, poi }, null);
			} else {
				UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN,
						new Object[] { placeActionCode, poi, latlon }, null);
			}
			// Clearing after logging means each cached POI is logged at most once.
			UiEngine.getInstance().getCacheManager().clearCache(Constant.CacheType.ANALYTIC_POI);
		}
	}

    /**
     * info must be a String[] of at least five entries: title, message, primary positive label,
     * fallback positive label and negative label. A null info or an empty message shows nothing.
     */
    public static void showLicenseDialog(Activity act, Object info) {
        if (info == null) {
            return;
        }
        final String[] dialgInfo = (String[]) info;
        if (dialgInfo[1] == null || dialgInfo[1].length() <= 0) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
        dialogBuilder.setTitle(dialgInfo[0]);
        dialogBuilder.setMessage(dialgInfo[1]);
        // The entry at 3 is used only when the entry at 2 is empty, so at most one positive button
        // exists; either one dismisses and then sends UI command 70010.
        if (dialgInfo[2] != null && dialgInfo[2].length() > 0) {
            dialogBuilder.setPositiveButton(dialgInfo[2],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            UiEngine.getInstance().handleUiCmd(70010, null, null);
                        }
                    });
        } else if (dialgInfo[3] != null && dialgInfo[3].length() > 0) {
            dialogBuilder.setPositiveButton(dialgInfo[3],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            UiEngine.getInstance().handleUiCmd(70010, null, null);
                        }
                    });
        }
        // The negative button only dismisses the dialog.
        if (dialgInfo[4] != null && dialgInfo[4].length() > 0) {
            dialogBuilder.setNegativeButton(dialgInfo[4],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
        }
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }
    /**
     * There are several tables in database for caching data like content &data.
     *  @param context
     */
    public static void clearAppData(Context context){
        // Opens the app's private database, creating it if needed, and deletes all rows of six
        // tables; the tables themselves remain.
        SQLiteDatabase db = context.openOrCreateDatabase("ABV4",
                Context.MODE_PRIVATE, null);
        // Each delete has its own try, so a missing table only logs and the remaining tables are
        // still cleared.
        try{
            db.delete("MapCache", null, null);
        }catch(SQLiteException e){
            Nimlog.d("Utilities","there is no the table in db");
        }
        try{
            db.delete("PlaceMsg", null, null);
        }catch(SQLiteException e){
            Nimlog.d("Utilities","there is no the table in db");
        }
        try{
            db.delete("Recents", null, null);
        }catch(SQLiteException e){
            Nimlog.d("Utilities","there is no the table in db");
        }
        try{
            db.delete("search_history", null, null);
        }catch(SQLiteException e){
            Nimlog.d("Utilities","there is no the table in db");
        }
        try{
            db.delete("Favorites", null, null);
        }catch(SQLiteException e){
            Nimlog.d("Utilities","there is no the table in db");
        }
        try{
            db.delete("MySearches", null, null);
        }catch(SQLiteException e){
            Nimlog.d("Utilities","there is no the table in db");
        }finally{
            // The close sits in the last try's finally, so it runs after all six deletes.
            db.close();
        }
    }
    /**
     * Clears the preference files the app uses for settings and cached data.
     * @param context
     */
    public static void restoreAppPreference(Context context){

        // commit writes each file synchronously, so the listed preference files are empty when the
        // method returns.
        context.getSharedPreferences(
                "com.alvedor.DROID_preferences", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences(
                "StartupController", Context.MODE_PRIVATE).edit()
                .clear().commit();
        context.getSharedPreferences(
                "PREFERENCES", Context.MODE_PRIVATE).edit().clear()
                .commit();
        context.getSharedPreferences(
                "sync_place_inbox", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences(
                "com.alvedor.DROID.NAV_PREFER",
                Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "facebook", Context.MODE_PRIVATE).edit().clear()
                .commit();
    }

    /**
     * Deletes the stored filesets of all tile levels and supported languages.
     */
    public static void clearFileset() {
        String lang[] = UiEngine.getInstance().getResourceEngine().getSupportLanguage();
        ArrayList<FilesetProperty> fileList = new ArrayList<FilesetProperty>();
        // The list holds the language fileset plus one entry for each tile key 0 to 9 and each
        // supported language, 1 + 10 x N entries in all.
        fileList.add(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(Constant.FileSetNameKey.FILESET_LANGUAGE_KEY)));
        for (int key = 0; key <= 9; key++) {
            for (int i = 0; i < lang.length; i++) {
                fileList.add(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(key, lang[i])));
            }
        }
        FilesetController controller = UiEngine.getInstance().getFilesetController();
        FilesetHandler handler = controller.getFilesetHandler();
        for (FilesetProperty fp : fileList) {
            try {
                // Only filesets the controller reports as stored are deleted; a FilesetException
                // on one entry is logged and the loop goes on with the rest.
                if(controller.hasWantedStore(fp)){
                    handler.getFileset(fp).delete();
                }
            } catch (FilesetException e) {
                Nimlog.e("Utilities", "error with removing fileset " + fp.getName());
            }
        }
    }

    // Pending automatic sync of recents and favorites
    private static TimerTask scheduledSync;
    /**
     * Replaced on every scheduleSync after the previous one is cancelled, so at most one timer
     * from this class is waiting.
     */
    private static Timer syncTimer;

    /**
     * Debounces sync: each call cancels the pending task and the old Timer, then schedules one run
     * on a new Timer after the delay from the content engine's getSyncTimer, read as milliseconds
     * by Timer.schedule. Repeated calls within the delay move the sync later.
     */
    public static void scheduleSync(final Context context)
    {
        Nimlog.i("Utilities","schedule sync");
        QALogUtility.writeLog("Schedule automatic rec/fav sync");

        if (scheduledSync != null)
            {
                scheduledSync.cancel();
            }

        // Cancelling the old Timer also ends its background thread.
        if (syncTimer != null)
            {
                syncTimer.cancel();
            }
        syncTimer = new Timer();
        Timer timer = syncTimer;
        final Context tContext = context;

        scheduledSync = new TimerTask() {
            // Runs on the Timer's own thread, not the UI thread, and starts SyncHelper's automatic
            // sync with the context captured at scheduling time.
            public void run()
            {
                Nimlog.i("Utilities","run scheduled sync");
                QALogUtility.writeLog("Running automatic rec/fav sync");
                SyncHelper syncHelper = new SyncHelper(tContext);
                syncHelper.startAutomaticSync();
            }
        };

        timer.schedule(scheduledSync, UiEngine.getInstance(context).getContentEngine().getSyncTimer());
    }

    /**
     * Cancels only the pending task; the Timer is kept until the next scheduleSync replaces it.
     */
    public static void cancelSync(Context context)
    {
        Nimlog.i("Utilities","cancel sync");

        if (scheduledSync != null)
        {
            scheduledSync.cancel();
        }
    }

    /**
     * Autocomplete adapter over the merged phone and email cursor; rows are read by position (0
     * name, 1 type, 2 number or email address), so both projections must keep that order.
     */
    public static class ContactListAdapter extends CursorAdapter implements Filterable {
        private ContentResolver mContent;
        private Context context;
        public ContactListAdapter(Context context, Cursor c) {
            super(context, c);
            mContent = context.getContentResolver();
            this.context = context;
        }

        /**
         * Each row reads "name-type-<value>", with a blank name shown as the not-available string.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

            final String name = cursor.getString(0) == null || cursor.getString(0).length() == 0 ? context.getString(R.string.IDS_NA)
                    : cursor.getString(0);
            view.setText(name + "-" + getType(cursor.getInt(1)) + "-<" + cursor.getString(2) + ">");
            return view;
        }

        /**
         * Rebinds a reused view with the same text newView builds.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final String name = cursor.getString(0) == null || cursor.getString(0).length() == 0 ? context.getString(R.string.IDS_NA)
                    : cursor.getString(0);
            ((TextView) view).setText(name + "-" + getType(cursor.getInt(1)) + "-<" + cursor.getString(2) + ">");
        }

        /**
         * Removes "+", "-", "(" and ")" from the value and keeps everything else, spaces included:
         * name "Office" with "+1 (555) 123-4567" gives "Office (1 555 1234567)", and a blank name
         * returns only the cleaned value.
         */
        @Override
        public String convertToString(Cursor cursor) {
            String preHandleStr = cursor.getString(2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < preHandleStr.length(); i++) {
                char c = preHandleStr.charAt(i);
                if (c != '+' && c != '-' && c != '(' && c != ')') {
                    sb.append(c);
                }
            }
            return cursor.getString(0) == null || cursor.getString(0).length() == 0 ? sb.toString() : cursor.getString(0)
                    + " (" + sb.toString() + ")";
        }

        /**
         * A FilterQueryProvider takes precedence. Otherwise the constraint is upper-cased and
         * wrapped in "*" while UPPER() is applied to the columns, so GLOB matches it anywhere,
         * ignoring case; "*", "?" and "[" typed by the user act as GLOB patterns. A null
         * constraint returns every row.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            StringBuilder buffer = null;
            String[] args = null;
            if (constraint != null) {
                buffer = new StringBuilder();
                buffer.append("UPPER(");
                buffer.append("name");
                buffer.append(") GLOB ?");
                buffer.append(" OR UPPER(");
                buffer.append("number");
                buffer.append(") GLOB ?");
                args = new String[] { "*" + constraint.toString().toUpperCase() + "*",
                        "*" + constraint.toString().toUpperCase() + "*" };
            }
            Cursor phoneCursor = mContent.query(Contacts.Phones.CONTENT_URI, PHONE_PROJECTION,
                    buffer == null ? null : buffer.toString(), args, "name ASC");
            buffer = null;
            args = null;
            if (constraint != null) {
                buffer = new StringBuilder();
                // The parentheses keep "kind=1" applying to both alternatives; without them AND
                // binds tighter than OR, and data matches of any kind would come back.
                buffer.append("kind=1").append(" AND ");
                buffer.append(" ( ");

                buffer.append(" UPPER(");
                buffer.append("name");
                buffer.append(") GLOB ?");
                buffer.append(" OR UPPER(");
                buffer.append("data");
                buffer.append(") GLOB ?");
                buffer.append(" ) ");

                args = new String[] { "*" + constraint.toString().toUpperCase() + "*",
                        "*" + constraint.toString().toUpperCase() + "*" };
            }
            Cursor emailCursor = mContent.query(Contacts.ContactMethods.CONTENT_URI, EMAIL_PROJECTION,
                    buffer == null ? null : buffer.toString(), args, "name ASC");
            return new MergeCursor(new Cursor[] { phoneCursor, emailCursor });
        }

    	/**
    	 * Maps the type column for phone and email rows alike (1 home, 2 mobile, 3 work, else
    	 * other), using the context given to the constructor.
    	 */
    	private String getType(int type){

    		switch (type) {
    		case 1:
    			return context.getString(R.string.IDS_HOME);
    		case 2:
    			return context.getString(R.string.IDS_MOBILE);
    		case 3:
    			return context.getString(R.string.IDS_WORK);
    		default:
    			return context.getString(R.string.IDS_OTHER);
    		}

    	}

    }

    /**
     *
     * Holds a value and its unit as strings.
     *
     */
    public static class ValueWithUnit{
        /**
         * Both parts start non-null; getTimeEntityFromSecond sets the part it does not use to
         * null.
         */
        public static class Time{
            public ValueWithUnit hour = new ValueWithUnit();
            public ValueWithUnit minute = new ValueWithUnit();
        }
        public static class Distance{
            /**
             * Filled by formatDistance when a Distance is passed to it.
             */
            public ValueWithUnit distance = new ValueWithUnit();
        }
        public String value;
        public String unit;

        public ValueWithUnit(String value, String unit){
            this.value = value;
            this.unit = unit;
        }
        /**
         * Leaves value and unit null until a method fills them.
         */
        public ValueWithUnit(){}
    }


}
