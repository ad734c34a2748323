/*
 * Builds a tappable map text bubble as a FrameLayout. A horizontal row of images (left cap, strip,
 * pointer, strip, arrow, right cap) sits under one or two single-line TextViews. The constructor
 * first measures the image pieces into static fields. calculateLeftAndRightWidth then splits the
 * text width into left and right strip widths based on where the anchor point sits on the visible
 * map. Those two widths drive both constructLinearLayout and constructTextView. A touch in the top
 * band of the bubble runs doClickAction, which dispatches on an intent extra to open detail views
 * or traffic incident lists through the UiEngine cache.
 */
package com.jalnetec.ui.tilemap.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.alvedor.DROID.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * A wrapper class for layout used in TextBubble
 *
 */
public class TextBubbleLayout extends FrameLayout{

    /**
     * Top padding in dip for the name when it is shown alone. It is also the base of the address
     * line's top padding.
     */
    private final int SINGLE_TEXT_PADDING = 20;
    /**
     * Smaller dip top padding that replaces SINGLE_TEXT_PADDING on the name when an address line
     * is added below it.
     */
    private final int DOUBLE_TEXT_PADDING = 15;

    /**
     * Bottom padding for the arrow piece when an address is present. It is passed as raw pixels,
     * not converted from dip.
     */
    private final int ARROW_BOTTOM_PADDING = 12;

    /**
     * Image sizes shared by every instance: -1 means not yet measured. Each is filled once, by the
     * first constructor that finds it unset, and never reset.
     */
    private static int bubbleHeight = -1;
    private static int middleWidth = -1;
    private static int leftBubbleWidth = -1;
    private static int rightBubbleWidth = -1;
    private static int arrowWidth = -1;
    private static int leftBubbleHeight = -1;

    //this offset is used to move text bubble image to right position
    private int offsetLeft;
    /**
     * Right strip width kept from the constructor so getAlmostWidth can add it back.
     */
    private int offsetRight;
    /**
     * Set to the pointer image height and used as a width cap: text wider than 2 * maxWidth +
     * middleWidth is clamped to that total.
     */
    private int maxWidth;

    private Intent intent;
    private Place place;
    private TileMapView mapView;
    /**
     * Cleared when the name is empty, so taps on a placeholder bubble do nothing in doClickAction.
     */
    private boolean isValid = true;

    /**
     * Order matters here. Sizes must be measured before calculateLeftAndRightWidth reads them. The
     * image row must be added before the text views so that the text is drawn on top.
     */
    public TextBubbleLayout(Context context, String name, String address,
            Point location, TileMapView mapView, int type, final Intent intent, Place place) {
        super(context);
        this.intent = intent;
        this.place = place;
        this.mapView = mapView;
        
        this.setTag(Integer.valueOf(type));
        // middle part is long strip, need set width in specific place
        if (bubbleHeight == -1 || middleWidth == -1) {
            Bitmap middle = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.bubble_point);
            bubbleHeight = middle.getHeight();
            middleWidth = middle.getWidth();
            middle.recycle();
        }
        if (leftBubbleWidth == -1 || leftBubbleHeight == -1) {
            Bitmap leftBitmap = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.bubble_left);
            leftBubbleWidth = leftBitmap.getWidth();
            leftBubbleHeight = leftBitmap.getHeight();
            leftBitmap.recycle();
        }
        if (rightBubbleWidth == -1) {
            Bitmap rightBitmap = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.bubble_right);
            rightBubbleWidth = rightBitmap.getWidth();
            rightBitmap.recycle();
        }
        if (arrowWidth == -1) {
            Bitmap arrowBitmap = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.map_bubble_arrow);
            arrowWidth = arrowBitmap.getWidth();
            arrowBitmap.recycle();
        }
        // Must be set before calculateLeftAndRightWidth, which uses it as the clamp limit.
        maxWidth = TextBubbleLayout.bubbleHeight;

        // calculate leftWidth and rightWidth to fill gap
        int[] leftRight = new int[2];
        // Fills leftRight with the left strip width in slot 0 and the right strip width in slot 1.
        calculateLeftAndRightWidth(context, name, address, location, mapView,
                leftRight);

        // offsetLeft is not set here; constructTextView derives it from the same left width.
        offsetRight = leftRight[1];
        constructLinearLayout(context, leftRight[0], leftRight[1], address);
        constructTextView(context, name, address, leftRight[0],
                TextBubbleLayout.middleWidth, leftRight[1]);
    }

    /**
     * calculate bubble left width and right width according to text width note:
     * 1. at this point, left width and right width should be a value between
     * maxWidth and 0 2. the whole text bubble, besides middle part, the width
     * is determinted
     *
     * @param context
     * @param name
     * @param address
     * @param location
     * @param mapView
     * @param result
     */
    private void calculateLeftAndRightWidth(Context context, String name,
            String address, Point location, TileMapView mapView, int[] result) {
        
        // An empty name is shown as the ellipsis string, and the bubble is marked invalid so it
        // cannot open anything.
        if (name.length() ==0){
            name = context.getString(R.string.IDS_ELLIPSIS);
            isValid = false;
        }
        
        TextView text = new TextView(context);
        text.setTextAppearance(context, R.style.MapTextBubbleNormal);
        text.setTextColor(Color.BLACK);
        TextPaint paint = text.getPaint();
        Rect bounds = new Rect();
        paint.getTextBounds(name, 0, name.length(), bounds);
        int textWidth = bounds.width();
        // With an address, its measured width plus three left-cap widths is compared with the name
        // width, and the wider value sets the total strip length.
        if (address.length() > 0) {
            // bubble_left + bubble_right + bubble arrow
            TextView smallText = new TextView(context);
            smallText.setTextAppearance(context, R.style.MapTextBubbleSmall);
            smallText.setTextColor(Color.BLACK);
            paint = smallText.getPaint();
            paint.getTextBounds(address, 0, address.length(), bounds);
            int addressWidth = bounds.width() + TextBubbleLayout.leftBubbleWidth
                    * 3;
            textWidth = Math.max(addressWidth, textWidth);
        }
    
        // Over-wide text is clamped. The visible span is taken as the scroll position plus or
        // minus half the view width, narrowed by the configured map paddings. The split then
        // depends on how close the anchor is to either edge.
        if (textWidth > maxWidth * 2 + middleWidth) {
            textWidth = maxWidth * 2 + middleWidth;
            Point scroll = new Point(mapView.getScrollX(), mapView.getScrollY());
            int leftBoundary = scroll.x - mapView.getWidth() / 2
                    + UiEngine.getInstance().getConfigEngine().getMapPaddingLeft();
            int rightBoundary = scroll.x + mapView.getWidth() / 2
                    - UiEngine.getInstance().getConfigEngine().getMapPaddingRight();
            // if at left side
            if (location.x - leftBoundary < leftBubbleWidth) {
                int leftTryOffset = location.x - leftBoundary
                        - leftBubbleWidth - middleWidth / 2;
                result[0] = Math.max(0, leftTryOffset);
                result[1] = textWidth - Math.max(0, leftTryOffset);
            } else if (rightBoundary - location.x < rightBubbleWidth
                    + arrowWidth) {
                // if at right side
                int rightTryOffset = rightBoundary - location.x;
                // Here rightTryOffset - rightBubbleWidth - arrowWidth is negative, so the right
                // strip gets 0 and the left strip gets all of textWidth, so the bubble grows
                // leftward.
                result[0] = textWidth - Math.max(0, rightTryOffset - rightBubbleWidth
                        - arrowWidth);
                result[1] = Math.max(0, rightTryOffset - rightBubbleWidth
                        - arrowWidth);

            } else {
                // else at the center
                int leftTryOffset = location.x - leftBoundary - leftBubbleWidth
                        - middleWidth / 2;
                int rightTryOffset = rightBoundary - location.x
                        - rightBubbleWidth - arrowWidth;
                // If the room on each side differs by less than half the map width minus
                // textWidth, the split is even. Otherwise the tighter side gets at most its own
                // room and the other side takes the rest. For example, textWidth 100, leftTry 30,
                // rightTry 300 and map width 480 give a threshold of 140. The difference of 270
                // exceeds it, so left = 30 and right = 70.
                if (Math.abs(leftTryOffset - rightTryOffset) < mapView
                        .getWidth() / 2 - textWidth) {
                    result[0] = textWidth / 2;
                    result[1] = textWidth / 2;
                } else if (leftTryOffset < rightTryOffset) {
                    // left part is too far away, using left try offset, fill
                    // right part
                    result[0] = Math.min(textWidth, leftTryOffset);
                    result[1] = textWidth - result[0];
                } else {
                    result[1] = Math.min(textWidth , rightTryOffset);
                    result[0] = textWidth - result[1];
                }
            }
        } else {
            // Unclamped text is split evenly, with the arrow width taken from the right half
            // because the arrow piece follows the right strip. For example, textWidth 81 with
            // arrowWidth 10 gives left 40 and right 30, since integer division drops the odd
            // pixel.
            result[0] = textWidth / 2;
            result[1] = textWidth / 2 - arrowWidth;
        }
    }


    /**
     * create textview
     *
     * @param context
     * @param name
     * @param address
     * @param leftWidth
     * @param midWidth
     * @param rightWidth
     */
    private void constructTextView(Context context, String name, String address,
            int leftWidth, int midWidth, int rightWidth) {
        // if text size is more than maximum width, then show ellipsis
        String ellipsis = " " + context.getString(R.string.IDS_ELLIPSIS);
        StringBuilder bulder = new StringBuilder(name);

        // The strips plus the pointer give the width the name may use before it is truncated.
        int totalWidth = leftWidth + midWidth + rightWidth;
        TextView text = new TextView(context);

        text.setTextAppearance(context, R.style.MapTextBubbleNormal);
        text.setTextColor(Color.BLACK);
        text.setPadding(leftBubbleWidth, Utilities.dipToPix(context, SINGLE_TEXT_PADDING), 0, 0);
        // for the condition if name is \r\n\r\n\r
        text.setSingleLine();
        TextPaint paint = text.getPaint();
        Rect rect = new Rect();
        // The name is measured with the same paint the visible TextView uses, so truncation
        // matches what is drawn.
        paint.getTextBounds(bulder.toString(), 0, bulder.length(), rect);
        Nimlog
                .i(this, "getTextBounds() first call, argument: "
                        + bulder.toString() + ", argument 2: " + 0
                        + ", argument3: " + bulder.length());
        Nimlog.i(this, "width: " + rect.width() + " height: " + rect.height());
        int textWidth = rect.width();
        int textHeight = rect.height();
        // The ellipsis string includes its leading space, so the reserved width covers the gap
        // too.
        paint.getTextBounds(ellipsis, 0, ellipsis.length(), rect);
        int ellipsisWidth = rect.width();
        int position = 0;
        if (textWidth > totalWidth) {
            Nimlog
                    .i(this, "textWidth > totalwidth, textWidth: "
                            + textWidth + ", totalWidth: " + totalWidth);
            // This finds the first prefix length i whose width, from 0 up to but not including i,
            // reaches totalWidth - ellipsisWidth - leftBubbleWidth. The text is cut there and the
            // ellipsis appended. For example, 120 - 15 - 10 stops at the first prefix at least 95
            // px wide. If no prefix reaches it, the last character is dropped.
            for (int i = 0; i < name.length(); i++) {

                paint.getTextBounds(name, 0, i, rect);
                Nimlog.i(this, "getTextBounds(), argument: " + name
                        + ", argument 2: " + 0 + ", argument3: "
                        + Integer.toString(i));
                Nimlog.i(this, "width: " + rect.width() + " height: "
                        + rect.height());
                if (rect.width() >= totalWidth
                        - ellipsisWidth - leftBubbleWidth && rect.height() >= 0) {
                    position = i;
                    break;
                } else if (i == name.length() - 1) {
                    position = name.length() - 1;
                }
            }
            text.setText(name.substring(0, position) + ellipsis);
        } else {
            text.setText(name);
        }

        // Horizontal distance from the bubble's left edge to the pointer centre: left cap + left
        // strip + half the pointer. For example, 10 + 30 + 10 = 50.
        offsetLeft = leftBubbleWidth + leftWidth + midWidth / 2;
        addView(text, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // With an address, the name moves up to the smaller padding. The gray address is placed
        // below it, with a top padding of the single padding plus the name's measured height, and
        // is indented by two left caps.
        if (address.length() > 0) {
            TextView smallText = new TextView(context);

            smallText.setTextAppearance(context, R.style.MapTextBubbleSmall);
            smallText.setTextColor(Color.GRAY);
            text.setPadding(leftBubbleWidth, 
                    Utilities.dipToPix(context, DOUBLE_TEXT_PADDING), 0, 0);
            smallText.setPadding(leftBubbleWidth * 2, Utilities.dipToPix(context, SINGLE_TEXT_PADDING)
                    + textHeight, 0, 0);
            smallText.setSingleLine();
            smallText.setText(address);
            addView(smallText, new android.widget.FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void constructLinearLayout(Context context, int leftWidth,
            int rightWidth, String address) {
        // Pieces are added left to right. Only the two strips get explicit widths, and the strip
        // drawable is set as a background so it stretches to fill them.
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        ImageView bubbleLeft = new ImageView(context);
        bubbleLeft.setImageResource(R.drawable.bubble_left);
        linear.addView(bubbleLeft, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // set left part, about bubble_strip please check the image
        ImageView backgroundLeft = new ImageView(context);
        backgroundLeft.setBackgroundResource(R.drawable.bubble_strip);
        linear.addView(backgroundLeft, new android.widget.FrameLayout.LayoutParams(
                leftWidth, LayoutParams.WRAP_CONTENT));

        // set middle part
        ImageView bubbleMiddle = new ImageView(context);
        bubbleMiddle.setImageResource(R.drawable.bubble_point);

        linear.addView(bubbleMiddle, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // set right part
        ImageView backgroundRight = new ImageView(context);

        backgroundRight.setBackgroundResource(R.drawable.bubble_strip);
        linear.addView(backgroundRight, new android.widget.FrameLayout.LayoutParams(
                rightWidth, LayoutParams.WRAP_CONTENT));

        // arrow
        ImageView mapArrow = new ImageView(context);
        mapArrow.setImageResource(R.drawable.map_bubble_arrow);
        // Unlike the other address checks in this class, this one tolerates a null address.
        if (address != null && address.length() != 0) {
            mapArrow.setPadding(0, 0, 0, ARROW_BOTTOM_PADDING);
        }

        // The strip background fills the space behind the arrow image so the bubble body stays
        // continuous.
        mapArrow.setBackgroundResource(R.drawable.bubble_strip);
        linear.addView(mapArrow, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView bubbleRight = new ImageView(context);
        bubbleRight.setImageResource(R.drawable.bubble_right);
        linear.addView(bubbleRight, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Added before the text views, so it is drawn beneath them.
        addView(linear, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * get the offsetLeft
     *
     * @return offsetLeft
     */
    public int getOffsetX() {

        // Valid only after the constructor has run constructTextView. Callers use it to line the
        // pointer up with the map point.
        return offsetLeft;
    }

    /**
     * get the almost width, where the arrow will point to
     *
     * @return almost width
     */
    public int getAlmostWidth() {
        // This sums left cap, left strip, half pointer, right strip, right cap and arrow, leaving
        // out the pointer's other half. For example, 50 + 30 + 10 + 8 = 98.
        return offsetLeft + offsetRight + rightBubbleWidth + arrowWidth;
    }

    /**
     * when clike arrow part of text bubble, then select the POI
     *
     * @param ev MotionEvent
     *
     * @return true or false
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The hit band spans the full width between getLeft and getRight and is leftBubbleHeight
        // tall from getTop.
        Rect arrowRect = new Rect(this.getLeft(), this.getTop(), this.getRight(),
                this.getTop() + leftBubbleHeight);
        // Any event inside the band is consumed (true), but only ACTION_DOWN acts. Events outside
        // return false so they pass on to the map.
        if (arrowRect.contains((int) ev.getX(), (int) ev.getY())) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                doClickAction();
                // After the click action, the controller's selected POI is logged, if any, with
                // the byte 2 and the "map" origin.
                POI poi = (POI) mapView.getController().getSelectPOI();
                if(poi != null){
                    UiEngine.getInstance().handleUiCmd(
                        Constant.AnalyticsCmd.LOG_POI_BY_ORIGIN,
                        new Object[]{(byte) 2, poi, "map"}, null);
                }
            }
            return true;
        }

        return false;

    }

    private void doClickAction() {
        // Does nothing for bubbles without an intent or with an empty name.
        if (intent == null || !isValid){
        	return;
        }
        // A missing handle type falls back to case 0.
        int type = intent.getIntExtra("map_poi_handle_type", 0);

        switch (type) {
        case 0:
            // A list index of -1 means the bubble is not tied to a cached result list. In that
            // case no highlight is stored and the intent is sent as is.
            if (intent.getIntExtra("map_list_raw_index", -1) != -1) {
                UiEngine.getInstance().getCacheManager().storeCurrentHighlight(
                        intent.getIntExtra("KEY_OF_CACHE", -1),
                        intent.getIntExtra("map_list_raw_index", -1));
                intent.putExtra("SEARCH_DETAIL_FIRST", 1);
            }
            UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_FROM_MAP,
                    new Object[] { intent }, null);
            break;

        case 1:
            // Copies the chosen entry from the source cache into a one-entry temporary cache
            // highlighted at 0. It then repoints the intent's cache key and index at that copy
            // before opening the detail. Without an index nothing happens.
            if (intent.getIntExtra("map_list_raw_index", -1) != -1) {
                int index = intent.getIntExtra("map_list_raw_index", -1);
                int key_of_cache = intent.getIntExtra("KEY_OF_CACHE", -1);
                CacheManager.ResultCacheInfo resultCacheInfo = UiEngine.getInstance()
                        .getCacheManager().readCache(key_of_cache);
                Object place = resultCacheInfo.getResultData().get(index);
                Hashtable<Integer, Object> mDataSet = new Hashtable<Integer, Object>();
                mDataSet.put(Integer.valueOf(0), place);
                int cacheKey = UiEngine.getInstance().getCacheManager().saveCache(
                        Constant.CacheType.TEMP_CACHE, mDataSet, (short) 1);
                UiEngine.getInstance().getCacheManager().readCache(cacheKey).setCurrentHighLight(0);
                intent.putExtra("KEY_OF_CACHE", cacheKey);
                intent.putExtra("map_list_raw_index", 0);
                UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_FROM_MAP,
                        new Object[] { intent }, null);
            }
            break;

        case 2:
        	Hashtable<Integer, Object> mDataSet = new Hashtable<Integer, Object>();
            // Cases 2 and 4 run the same steps: the place location goes into a MAP_LOCATION cache
            // entry, and the detail view opens with 5 and the new key. Both need a non-null place.
            mDataSet.put(Integer.valueOf(0), place.getLocation().copy());
            int cacheKey = UiEngine.getInstance().getCacheManager().saveCache(
                        Constant.CacheType.MAP_LOCATION, mDataSet, (short) 1);
            UiEngine.getInstance().getCacheManager().readCache(cacheKey).setCurrentHighLight(0);
            UiEngine.getInstance(
                    getContext()).handleUiCmd(
                    Constant.SearchCmd.OPEN_DETAIL_VIEW,
                    new Object[] { 5, cacheKey },
                    null);
            break;

        case 3:
        case 5:
            // The index defaults to 0 and the cache key to -999 when the extras are missing.
            int callID = intent.getIntExtra("map_list_raw_index", 0);
            int sourceID = intent.getIntExtra("KEY_OF_CACHE", -999);
            boolean needFilter = intent
                    .getBooleanExtra("map_incidents_sort", true);
            // map_incidents_sort defaults to true, so incidents are filtered and re-sorted unless
            // the intent turns it off.
            if (needFilter) {
                filterBeyondBoundary(sourceID, callID);
            } else {
                Location asker = new Location();
                GeoPoint point = mapView.getMapCenter();
                // E6 map coordinates are divided by a million to get degrees, e.g. 37422000
                // becomes 37.422.
                asker.setLatLon(point.getLatitudeE6() / 1E06,
                        point.getLongitudeE6() / 1E06);
                MenuHelper.showTrafficIncidents(UiEngine.getInstance().getAppContenxt(),
                        sourceID, asker, (byte) 0,
                        callID);
            }
            break;
        case 4:
            Hashtable<Integer, Object> mDataSetOnMap = new Hashtable<Integer, Object>();
            mDataSetOnMap.put(Integer.valueOf(0), place.getLocation().copy());
            int cacheKeyOnMap = UiEngine.getInstance().getCacheManager().saveCache(
                        Constant.CacheType.MAP_LOCATION, mDataSetOnMap, (short) 1);
            UiEngine.getInstance().getCacheManager().readCache(cacheKeyOnMap).setCurrentHighLight(0);
            UiEngine.getInstance(
                    getContext()).handleUiCmd(
                    Constant.SearchCmd.OPEN_DETAIL_VIEW,
                    new Object[] { 5, cacheKeyOnMap },
                    null);
            break;

        default:
            Nimlog.i(this, "setTextViewContent(), wrong type: " + type);

            break;
        }

    }

    /**
     * Builds the incident list shown from a tap. From the source cache it keeps only
     * TrafficIncidentPOI entries that the controller reports as inside the boundary. These are
     * sorted by ascending distance and saved as a temporary cache keyed 0..n-1, and the list opens
     * centred on the map centre. If nothing is kept, no list is shown.
     */
    private void filterBeyondBoundary(int sourceIdentify, int callidentify) {

        CacheManager.ResultCacheInfo resultCacheInfo = UiEngine.getInstance()
                .getCacheManager().readCache(sourceIdentify);
        // Stays -1 when the tapped entry was filtered out, and is passed on as is.
        int callindex = -1;
        TrafficIncidentPOI callItem = null;
        ArrayList<TrafficIncidentPOI> dataSet = new ArrayList<TrafficIncidentPOI>();
        for (int i = 0; i < resultCacheInfo.getResultData().size(); i++) {
            if (resultCacheInfo.getResultData().get(i) instanceof TrafficIncidentPOI) {
                TrafficIncidentPOI traItem = (TrafficIncidentPOI) resultCacheInfo
                        .getResultData().get(i);
                Location loc = traItem.getTrafficIncidentPlace().getLocation();
                if (!mapView.getController().isBeyondBoundary(loc)) {
                    dataSet.add(traItem);
                    // callItem is the tapped item among the kept incidents. It stays null if the
                    // item was dropped.
                    if (callidentify == i) {
                        callItem = traItem;
                    }
                }
            }
        }

        if (dataSet.size() != 0) {

            Comparator<TrafficIncidentPOI> comp = new Comparator<TrafficIncidentPOI>() {

                @Override
                public int compare(TrafficIncidentPOI object1,
                        TrafficIncidentPOI object2) {
                    // Equal distances return 0. Collections.sort is stable, so ties keep their
                    // cache order.
                    return object1.getDistance() < object2.getDistance() ? -1
                            : object1.getDistance() > object2.getDistance() ? 1 : 0;
                }
            };
            Collections.sort(dataSet, comp);
            Hashtable<Integer, Object> tempTab = new Hashtable<Integer, Object>();
            for (int j = 0; j < dataSet.size(); j++) {
                tempTab.put(Integer.valueOf(j), dataSet.get(j));
                // Identity comparison finds the tapped item's new position after sorting. For
                // example, cache [A dist 5, B dist 2] with B tapped sorts to [B, A], giving
                // callindex 0.
                if (dataSet.get(j) == callItem) {
                    callindex = j;
                }
            }

            int cacheKey = UiEngine.getInstance().getCacheManager().saveCache(Constant.CacheType.TEMP_CACHE, tempTab,
                    (short) 1);
            Location asker = new Location();
            GeoPoint point = mapView.getMapCenter();
            asker.setLatLon(point.getLatitudeE6() / 1E06,
                    point.getLongitudeE6() / 1E06);
            MenuHelper.showTrafficIncidents(UiEngine.getInstance().getAppContenxt(),
                    cacheKey, asker, (byte) 0,
                    callindex);
        }

    }

}
