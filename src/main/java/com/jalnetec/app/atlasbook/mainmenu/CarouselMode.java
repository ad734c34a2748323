/*
 * Runs the main menu's carousel: a ViewFlipper whose pages show weather, movies, fuel prices,
 * events, roaming text and product tips, together with a row of dot indicators, two arrows and a 5
 * second auto-advance timer. Data arrives from the UI engine through onStatusChanged and is cached
 * in hashMapAllData, so initScreen can rebuild every page when the layout is recreated. Each page
 * is tagged with an Object[] whose first entry is its code. That tag is used to remove an old page
 * before its replacement goes in, to recognise the tips placeholder, and to choose the search
 * callback when openContent handles a tap. Pages are placed by the carousel preference list, and
 * each page added or removed also adds or removes one dot. initView builds the layout and inflater
 * that the other methods use, and onResume and onPause register and unregister the observer and
 * start and stop the timer.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import com.jalnetec.app.atlasbook.Constant;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply.KeyReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Price;
import com.jalnetec.nb.data.WeatherCondition;
import com.jalnetec.nb.data.WeatherForecast;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements UiCallBack so the UI engine can push main-view data to onStatusChanged once onResume
 * has registered this object as an observer.
 */
public class CarouselMode extends MainMenuMode implements UiCallBack{
    /**
     * Largest number of list rows a movie, fuel or event page shows; getMaxSize uses this value in
     * landscape and the portrait value in every other orientation.
     */
    private static final int MAX_ITEM_IN_LANDSCAPE = 3;
    private static final int MAX_ITEM_IN_PORTRAIT = 5;
    /**
     * Minimum horizontal fling distance in density-independent units; onFling converts it to
     * pixels through Utilities.dipToPix on each fling.
     */
    private static final int X_THRESHOLD = 100;
    /**
     * Delay in milliseconds both before the first automatic page turn and between later turns.
     */
    private final int FLIP_INTERVAL = 5000;

    private CustomViewFlipper viewFlipper;
    private LinearLayout indicatorContainer;
    /**
     * Last value received for each code: the carousel codes, "ADDRESS" and "ROAMING". It outlives
     * the views so initScreen can rebuild pages from it, and it is also the lock object for every
     * read and write of itself.
     */
    private HashMap<String, Object> hashMapAllData = new HashMap<String, Object>();
    private LayoutInflater inflater;

    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private RelativeLayout imageViewFind;
    private FrameLayout imageViewShare;
    private RelativeLayout imageViewGo;

    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private Timer flipperTimer;

    private TextView textViewRomingMode;
    private TextView textViewStreet;
    
    private TextView textViewState;
    private View mapBtn;
    
    /**
     * Marker stored as the second tag entry of the placeholder tips page; addToViewFlipper
     * compares against it to tell the placeholder apart from a tips page built from data, whose
     * tag has only one entry.
     */
    private String tempTips = "PlaceHolder";
    /**
     * Shared layout params: dividers fill the width and are 2 px tall, and rows fill their parent.
     * The same two objects are passed to every addView call in the list builders.
     */
    private LinearLayout.LayoutParams dividerLinearLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, 2);
    private LinearLayout.LayoutParams itemLinearLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Tips array currently rotated by checkViewOfTips, and the index of the tip on screen; both
     * are reset whenever a tips page is built.
     */
    private String[] tips;
    private int tipsIndex;
    /**
     * Callback created by the latest openContent call; onCreateDialog takes the progress, timeout
     * and error dialogs from it.
     */
    private BaseCallback searchCallBack;
    protected Handler mHandler;

    /**
     * Keeps the handler for the search callbacks built in getCallBack; no views exist until
     * initView runs.
     */
    public CarouselMode(MainViewActivity obj, Handler handler) {
        super(obj);
        mHandler = handler;
    }

    /**
     * Turns off the three bottom buttons, the flipper, the map button and both arrows; enableAll
     * turns the same seven controls back on.
     */
    public void disableAll() {
        imageViewFind.setEnabled(false);
        imageViewShare.setEnabled(false);
        imageViewGo.setEnabled(false);
        viewFlipper.setEnabled(false);
        mapBtn.setEnabled(false);
        imageViewLeft.setEnabled(false);
        imageViewRight.setEnabled(false);
    }

    public void enableAll() {
        imageViewFind.setEnabled(true);
        imageViewShare.setEnabled(true);
        imageViewGo.setEnabled(true);
        viewFlipper.setEnabled(true);
        mapBtn.setEnabled(true);
        imageViewLeft.setEnabled(true);
        imageViewRight.setEnabled(true);
    }

    public void initView() {
        // The inflater is set before initScreen because initScreen may rebuild pages from cached
        // data and insert the tips placeholder, and both of those inflate layouts.
        inflater = LayoutInflater.from(ctx);
        initScreen();

        slideLeftIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_left);
        slideLeftOut = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_left);
        slideRightIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right);
        slideRightOut = AnimationUtils
                .loadAnimation(ctx, R.anim.slide_out_right);
    }

    /**
     * Refreshes the unread badge, starts auto-advance and registers with the UI engine so data
     * replies reach onStatusChanged; onPause reverses the last two steps.
     */
    public void onResume() {
        fillUnreadPlaceMsgNumber();
        startFlipperTimer();
        UiEngine.getInstance(ctx).handleUiCmd(Constant.MainViewCmd.MAINVIEW_REGISTER_OBSERVER, null, this);
    }

    /**
     * Each call creates a new Timer and keeps only the newest one in flipperTimer. A Timer dropped
     * from the field without cancel keeps running, so the gesture handlers either stop the timer
     * first or check the field for null before starting. The task runs on the Timer thread and
     * switches to the UI thread before it touches any view.
     */
    private void startFlipperTimer() {
        flipperTimer = new Timer();
        flipperTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                ctx.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // With several pages it slides to the next one, wrapping from the last
                        // page to the first as showNext does. With a single page nothing flips,
                        // but checkViewOfTips still advances the tip text in place, so a lone tips
                        // page changes its text every 5 seconds. With no pages nothing happens.
                        int count = viewFlipper.getChildCount();
                        if (count > 1) {
                            viewFlipper.setInAnimation(slideLeftIn);
                            viewFlipper.setOutAnimation(slideLeftOut);
                            viewFlipper.showNext();
                            checkViewOfTips();
                            adjustIndicator();
                        }
                        if (count == 1) {
                            checkViewOfTips();
                            adjustIndicator();
                        }
                    }
                });
            }
        }, FLIP_INTERVAL, FLIP_INTERVAL);
    }

    /**
     * Asks the UI engine for the unread place-message count, adds the unread SMS count from
     * preferences and shows the sum on the msgNumber badge. A sum of 0 hides the badge and sums
     * over 100 show as 100. For example, 3 messages plus 2 SMS shows "5", and 90 plus 40 shows
     * "100".
     */
    private void fillUnreadPlaceMsgNumber() {
        UiEngine.getInstance(ctx).handleUiCmd(Constant.PlaceMessageCmd.GET_UNREAD_MSG_NUM,
                null, new UiCallBack() {
                    
                    @Override
                    public void onStatusChanged(int cmd, int status, Object[] result) {
                        if (status == STATUS_GET_RESULT){
                            // The reply can arrive off the UI thread, so the badge is updated
                            // through runOnUiThread; result[0] must hold the message count as an
                            // Integer.
                            final int number = (Integer) result[0] + PreferenceEngine.getInstance(ctx).getUnReadSmsCount();
                            ctx.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    TextView tv = (TextView) ctx.findViewById(R.id.msgNumber);
                                    if(number == 0) {
                                        tv.setVisibility(View.GONE);
                                    } else {
                                        String num = String.valueOf(number>100?100:number);
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setText(num);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Stops auto-advance and unregisters the observer so no data replies are handled while paused;
     * clearAnimation cancels any animation set on the flipper view itself.
     */
    public void onPause() {
        stopFlipperTimer();
        if (viewFlipper != null) {
            viewFlipper.clearAnimation();
        }
        UiEngine.getInstance(ctx).handleUiCmd(Constant.MainViewCmd.MAINVIEW_UNREGISTER_OBSERVER, null, this);
    }

    /**
     * Cancelling ends the Timer's thread, and setting the field to null is the signal that
     * onLongPress and onScroll test to see that auto-advance is stopped.
     */
    private void stopFlipperTimer() {
        if (flipperTimer != null) {
            flipperTimer.cancel();
            flipperTimer = null;
        }
    }

    /**
     * Rebuilds the whole layout through initScreen, which repopulates pages from hashMapAllData,
     * then gives the new flipper focus so its key listener receives D-pad left and right presses.
     */
    public void onConfigurationChanged() {
        initScreen();
        viewFlipper.setFocusable(true);
        viewFlipper.requestFocus();
        viewFlipper.setFocusableInTouchMode(true);
    }
    
    /**
     * Refreshes the badge, whose number includes the unread SMS count kept in preferences.
     */
    public void onSMSSynced() {
        fillUnreadPlaceMsgNumber();
    }

    /**
     * Sets a fresh content view, so every view field is looked up again here and all earlier pages
     * and dots are discarded. configArrows must run after configViewFlipper because
     * updateArrowVisibility reads the flipper's child count.
     */
    private void initScreen() {
        ctx.setContentView(R.layout.mainview_main_layout);
        fillUnreadPlaceMsgNumber();
        
        textViewStreet = (TextView) ctx.findViewById(R.id.mainview_address_street);
        textViewState = (TextView) ctx.findViewById(R.id.mainview_address_state);
        configViewFlipper();
        indicatorContainer = (LinearLayout) ctx.findViewById(R.id.mainview_indicator_container);
        configArrows();

        imageViewFind = (RelativeLayout) ctx.findViewById(R.id.btn1);
        imageViewShare = (FrameLayout) ctx.findViewById(R.id.btn2);
        imageViewGo = (RelativeLayout) ctx.findViewById(R.id.btn3);

        imageViewFind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, FindMainView.class);
                ctx.startActivity(intent);
            }
        });

        // btn2 asks the UI engine to open the map with this activity as its argument;
        // updateAddress disables it when the address reply says "outofbox".
        imageViewShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiEngine.getInstance().handleUiCmd(Constant.MainViewCmd.MAINVIEW_OPEN_MAP, 
                        new Object[] { ctx }, null);
            }
        });

        imageViewGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, NavigationMainActivity.class);
                intent.setAction("resume_if_any");
                ctx.startActivity(intent);
            }
        });
        
        // mainview_btnGotoMap opens the place-message share screen; its width is also read by
        // adjustAddressTextViewRightMargin.
        mapBtn = ctx.findViewById(R.id.mainview_btnGotoMap);
        mapBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, PlaceMsgShareActivity.class);
                ctx.startActivity(intent);
            }
        });
        
        // The cache is copied while the lock is held and the copy is rendered, so entries are
        // taken from one consistent snapshot. On the first build the cache is empty and nothing is
        // drawn.
        synchronized (hashMapAllData) {
            if (hashMapAllData != null && hashMapAllData.size() > 0) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>(
                        hashMapAllData);
                populateAllData(hashMap);
            }
        }

        // If no page has been added, the tips placeholder fills the otherwise empty carousel.
        addPlaceHolderViewIfNeed();
    }

    /**
     * Both arrows share one click listener, and pageTurn tells them apart by identity. The arrows
     * are hidden unless there are at least two pages.
     */
    private void configArrows() {
        imageViewLeft = (ImageView) ctx.findViewById(R.id.left_arrow);
        imageViewRight = (ImageView) ctx.findViewById(R.id.right_arrow);

        imageViewLeft.setImageResource(R.drawable.main_menu_arrow_left);
        imageViewRight.setImageResource(R.drawable.main_menu_arrow_right);

        imageViewLeft.setOnClickListener(arrowOnClickListener);
        imageViewRight.setOnClickListener(arrowOnClickListener);

        updateArrowVisibility();
    }

    private void configViewFlipper() {
        viewFlipper = (CustomViewFlipper) ctx.findViewById(R.id.flipper);
        
        OnGestureListener listener = new SimpleOnGestureListener() {

            // A fling turns the page only when the finger travels farther horizontally than the
            // converted threshold. Vertical movement and velocity are ignored. A move to the right
            // shows the previous page and a move to the left shows the next one. For example, with
            // a 200 px threshold a 250 px move to the left shows the next page and a 150 px move
            // changes nothing. In both cases the timer is stopped and started again, so the 5
            // second countdown restarts after every fling.
            public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                    final float velocityX, final float velocityY) {
                stopFlipperTimer();
                final int xThreshold = Utilities.dipToPix(ctx, X_THRESHOLD);
                if (e2.getX() - e1.getX() > xThreshold) {// Fling right
                    // A page turns only after the previous slide has finished, so a fling made
                    // during an animation is dropped rather than queued.
                    if (hasAnimationEnded()) {
                        viewFlipper.setInAnimation(slideRightIn);
                        viewFlipper.setOutAnimation(slideRightOut);
                        viewFlipper.showPrevious();
                        checkViewOfTips();
                        adjustIndicator();
                    }
                } else if (e2.getX() - e1.getX() < -xThreshold) { // Fling Left
                    if (hasAnimationEnded()) {
                        viewFlipper.setInAnimation(slideLeftIn);
                        viewFlipper.setOutAnimation(slideLeftOut);
                        viewFlipper.showNext();
                        checkViewOfTips();
                        adjustIndicator();
                    }
                }
                startFlipperTimer();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                // A confirmed single tap opens the search behind the page now shown.
                openContent();
                return true;
            }

            // A press stops auto-advance; a tap, fling, scroll or long press restarts it.
            @Override
            public boolean onDown(final MotionEvent e) {
                stopFlipperTimer();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                startFlipperTimer();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Starts the timer only when it is stopped, because startFlipperTimer creates a
                // new Timer on every call.
                if (flipperTimer == null) {
                    startFlipperTimer();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                    float distanceX, float distanceY) {
                if (flipperTimer == null) {
                    startFlipperTimer();
                }
                // Returning false leaves the scroll unconsumed by this listener while still
                // restarting auto-advance if it was stopped.
                return false;
            }
        };

        viewFlipper.setGestureDetector(new GestureDetector(listener));

        // A click on the flipper also opens the shown page's content, the same as a confirmed tap.
        viewFlipper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openContent();
            }
        });

        viewFlipper.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On the first build configViewFlipper runs before configArrows, so the arrow
                // fields can still be null here; the check skips that case. While the flipper has
                // focus the arrows show their "on" images.
                if(imageViewLeft == null || imageViewRight == null) {
                    return;
                }
                if(hasFocus) {
                    imageViewLeft.setImageResource(R.drawable.left_arrow_on);
                    imageViewRight.setImageResource(R.drawable.right_arrow_on);
                }else {
                    imageViewLeft.setImageResource(R.drawable.main_menu_arrow_left);
                    imageViewRight.setImageResource(R.drawable.main_menu_arrow_right);
                }
            }
        });
        viewFlipper.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad left and right are sent through the arrows' click handling, so they follow
                // the same animation check as taps. performClick returns true when a click
                // listener ran, which marks the key as handled. Every other key returns false and
                // gets default handling.
                boolean performClick = false;
                switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    performClick = imageViewLeft.performClick();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    performClick = imageViewRight.performClick();
                    break;
                }
                return performClick;
            }
        });
    }

    private OnClickListener arrowOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A click made while a slide is still running does nothing.
            if(hasAnimationEnded()) {
                pageTurn(v);
            }
        }
    };

    /**
     * @param key is the carousel code of the view to open.
     * @return the base callback object.
     */
    private BaseCallback getCallBack(String key) {
        // Builds one of four callbacks by code: fuel, movie, weather, or any other code, which is
        // treated as an event category. Each OnResult reads the key from the KeyReply. A key of
        // -999 brings up the no-results alert, and any other key opens the matching list through
        // the UI engine. cancelRequest sends the matching cancel command with the callback as its
        // listener. The dialog hooks show or remove dialogs on the activity, which builds them
        // through onCreateDialog.
        BaseCallback callback;
        if (key.equals("CAROUSEL_VALUE_FUEL")) {
            callback = new BaseCallback(ctx,mHandler) {

                @Override
                protected void OnResult(int cmd, ISdkReply reply) {
                    int mResultKey = ((KeyReply) reply).getKey();
                    if (mResultKey == -999) {
                        UiUtilities.showAlertDialog(ctx, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
                    } else {
                        UiEngine.getInstance(ctx).handleUiCmd(
                                Constant.SearchCmd.OPEN_GAS_LIST,
                                new Object[] {mResultKey}, null);
                    }
                }
                @Override
                protected void onFinishCancel() {
                    // Do nothing here.
                }
                @Override
                protected void cancelRequest() {
                    // The cancel request carries request type 6, the same value the movie and
                    // event cancels set.
                    FuelSearchRequest req = new FuelSearchRequest();
                    req.setRequestType(6);
                    UiEngine.getInstance(ctx).handleUiCmd(
                            Constant.SearchCmd.SEARCH_FUELSEARCH_CANCEL, 
                            new Object[] { req }, this);
                }
                @Override
                protected void showDemandDialog(int dialog) {
                    ctx.showDialog(dialog);
                }
                @Override
                protected void dismissDemandDialog(int dialog) {
                    ctx.removeDialog(dialog);
                }
            };
        } else if (key.equals("CAROUSEL_VALUE_MOVIE")) {
            callback = new BaseCallback(ctx,mHandler) {
                @Override
                protected void OnResult(int cmd, ISdkReply reply) {
                    // This local key hides the method parameter of the same name inside this
                    // callback.
                    int key = ((KeyReply) reply).getKey();
                    if (key == -999) {
                        UiUtilities.showAlertDialog(ctx, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
                    } else {
                    UiEngine.getInstance(ctx).handleUiCmd(
                            Constant.SearchCmd.OPEN_MOVIE_LIST,
                            new Object[] { key }, null);
                    }
                }
                @Override
                protected void onFinishCancel() {
                }
                @Override
                protected void cancelRequest() {
                    EventSearchRequest req = new EventSearchRequest(
                            1009);
                    req.setRequestType(6);
                    UiEngine.getInstance(ctx).handleUiCmd(
                            Constant.SearchCmd.SEARCH_MOVIESEARCH_CANCEL, 
                            new Object[] { req }, this);
                }
                @Override
                protected void showDemandDialog(int dialog) {
                    ctx.showDialog(dialog);
                }
                @Override
                protected void dismissDemandDialog(int dialog) {
                    ctx.removeDialog(dialog);
                }
            };
        } else if (key.equals("CAROUSEL_VALUE_WEATHER")) {
            callback = new BaseCallback(ctx,mHandler) {
                @Override
                protected void OnResult(int cmd, ISdkReply reply) {
                    int key = ((KeyReply) reply).getKey();
                    if (key == -999) {
                        UiUtilities.showAlertDialog(ctx, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
                    } else {
                        UiEngine.getInstance(ctx).handleUiCmd(
                                Constant.SearchCmd.OPEN_WEATHER_BY_KEY, 
                                new Object[] { key, UiEngine.getInstance().getFeatureEngine().getLastKnownLocation() }, null);
                    }
                }
                @Override
                protected void onFinishCancel() {
                    // Do nothing here.
                }
                @Override
                protected void cancelRequest() {
                    // Unlike the other three cases, the weather cancel sends an empty argument
                    // array.
                    UiEngine.getInstance(ctx).handleUiCmd(
                            Constant.SearchCmd.SEARCH_WEATHERSEARCH_CANCEL, 
                            new Object[] { }, this);
                }
                @Override
                protected void showDemandDialog(int dialog) {
                    ctx.showDialog(dialog);
                }
                @Override
                protected String getProgressMessage(int streetType,
                        int mUpdate) {
                    String strMessage;
                    // The progress text is the getting-weather string plus the ellipsis string,
                    // with the percentage added once mUpdate is above 0. For example, mUpdate 40
                    // gives that text followed by "40%", and 0 or less adds no number.
                    if (mUpdate <= 0) {
                        strMessage = context.getString(R.string.IDS_GETTING_WEATHER) + context.getString(R.string.IDS_ELLIPSIS);
                    } else {
                        strMessage = context.getString(R.string.IDS_GETTING_WEATHER) + context.getString(R.string.IDS_ELLIPSIS) + mUpdate + "%"; 
                    }
                    return strMessage;
                }
                @Override
                protected void dismissDemandDialog(int dialog) {
                    ctx.removeDialog(dialog);
                }
            };
        } else {
            callback = new BaseCallback(ctx,mHandler) {
                @Override
                protected void OnResult(int cmd, ISdkReply reply) {
                    int key = ((KeyReply) reply).getKey();
                    if (key == -999) {
                        UiUtilities.showAlertDialog(ctx, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
                    } else {
                    UiEngine.getInstance(ctx).handleUiCmd(
                            Constant.SearchCmd.OPEN_EVENT_LIST,
                            new Object[] { key }, null);
                }
                }
                @Override
                protected void onFinishCancel() {
                    // Do nothing here.
                }
                @Override
                protected void cancelRequest() {
                    EventSearchRequest req = new EventSearchRequest(
                            1005);
                    req.setRequestType(6);
                    UiEngine.getInstance(ctx).handleUiCmd(
                            Constant.SearchCmd.SEARCH_EVENTSEARCH_CANCEL, 
                            new Object[] { req }, this);
                }
                @Override
                protected void showDemandDialog(int dialog) {
                    ctx.showDialog(dialog);
                }
                @Override
                protected void dismissDemandDialog(int dialog) {
                    ctx.removeDialog(dialog);
                }
            };
        }

        return callback;
    }

    /**
     * @param view the arrow that was clicked.
     */
    private void pageTurn(View view) {
        // Any arrow click restarts the 5 second countdown, because the timer is stopped before the
        // turn and started after it. The left arrow moves back using the right-slide animations,
        // and the right arrow moves forward using the left-slide ones. A view that is neither
        // arrow still refreshes the tips and the dots.
        stopFlipperTimer();
        if (view.equals(imageViewLeft)) {
            viewFlipper.setInAnimation(slideRightIn);
            viewFlipper.setOutAnimation(slideRightOut);
            viewFlipper.showPrevious();
        } else if (view.equals(imageViewRight)) {
            viewFlipper.setInAnimation(slideLeftIn);
            viewFlipper.setOutAnimation(slideLeftOut);
            viewFlipper.showNext();
        }
        checkViewOfTips();
        adjustIndicator();
        startFlipperTimer();
    }

    /**
     * Colours the dots by position only: the dot at the displayed index turns white and all others
     * grey (0xFF777777). It walks the flipper's child count and skips missing dots. For example,
     * with 4 pages and page 2 showing, dots 0, 1 and 3 are grey and dot 2 is white.
     */
    private void adjustIndicator() {
        if(indicatorContainer != null) {
            int count = viewFlipper.getChildCount();
            int index = viewFlipper.getDisplayedChild();
            for (int i = 0; i < count; i++) {
                View view = indicatorContainer.getChildAt(i);
                if (view != null) {
                    if (i == index) {
                        view.setBackgroundColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(0XFF777777);
                    }
                }
            }
        }

    }

    /**
     * Runs after each page change. If the page now shown is tagged as tips, the next tip replaces
     * its text, wrapping to the first tip after the last. For example, with 3 tips an index of 2
     * steps to 0. Because tipsIndex is shared, the text moves on each time the tips page comes
     * back into view.
     */
    private void checkViewOfTips() {
        View disView = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
        if (disView != null) {
            Object obj = disView.getTag();
            if (obj != null) {
                Object[] intArr = (Object[]) obj;
                if ("CAROUSEL_VALUE_TIPS".equals(intArr[0])) {
                    TextView textView = (TextView) disView
                            .findViewById(R.id.mainview_product_tips_content);
                    tipsIndex++;
                    if (tipsIndex >= tips.length) {
                        tipsIndex = 0;
                    }
                    textView.setText(tips[tipsIndex]);
                }
            }
        }
    }

    /**
     * Replies may come from a non-UI thread; all view work goes through runOnUiThread in the
     * helpers. Only status 6 is acted on. 4005 replaces the whole data set, and 4008 replaces a
     * single code with result[1]. Address values are stored only once their views
     * exist. The placeholder check runs after every reply, including ignored ones.
     */
    public void onStatusChanged(int cmd, int status, Object[] result) {
        switch (cmd) {
        // The incoming map replaces the cache while the lock is held, but the rebuild reads the
        // reply's own map outside the lock.
        case Constant.MainViewCmd.MAINVIEW_UPDATE_ALL_DATA:
            if (status == STATUS_GET_RESULT) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> allData = (HashMap<String, Object>) result[0];
                synchronized (hashMapAllData) {
                    hashMapAllData.clear();
                    hashMapAllData.putAll(allData);
                }
                populateAllData(allData);
            }
            break;
        case Constant.MainViewCmd.MAINVIEW_GEOCODE_GPS:
            if (status == STATUS_GET_RESULT && textViewStreet != null) {
                // result[0] is the address array that updateAddress reads: either street then
                // area, or a single line.
                String[] address = (String[]) result[0];

                synchronized (hashMapAllData) {
                    hashMapAllData.put("ADDRESS", address);
                }

                updateAddress(address);
            }
            break;
        case Constant.MainViewCmd.MAINVIEW_ROAMING_MODE:
            if (status == STATUS_GET_RESULT) {
                String roaming = (String) result[0];
                synchronized (hashMapAllData) {
                    hashMapAllData.put("ROAMING", roaming);
                }
                // "ROAMING" is both the cache key and the page tag, so a new roaming reply
                // replaces the old roaming page.
                updateRomingMode("ROAMING", roaming);
            }
            break;
        case Constant.MainViewCmd.MAINVIEW_GET_CONTENT:
            if (status == STATUS_GET_RESULT) {
                String code = (String) result[0];
                // This update keeps the lock while updateView reads from the shared cache. Each
                // insert method takes its value at call time and builds the page later on the UI
                // thread.
                synchronized (hashMapAllData) {
                    hashMapAllData.put(code, result[1]);
                    updateView(hashMapAllData, code);
                }
            }
            break;
        default:
            // Any other command is only logged; the placeholder check below still runs.
            Nimlog.e(this, "Bad command in onStatusChanged(int cmd, int status, Object[] result)");
        }
        addPlaceHolderViewIfNeed();
    }

    /**
     * Skips the placeholder when the launching intent carries SHUTDOWN_APP set to true. Otherwise
     * the check is posted to the UI thread after any page work queued before it from a background
     * thread. It adds the tips placeholder only if the flipper is still empty.
     */
    private void addPlaceHolderViewIfNeed() {
        // Check to see if we need to shutdown. If so, don't show a placeholder
        Intent intent = ctx.getIntent();
        if (intent.getExtras() != null) {
            Boolean isNeedShutdown = intent.getExtras().getBoolean(
                    "SHUTDOWN_APP", Boolean.FALSE);
            if (isNeedShutdown) {
                return;
            }
        }

        ctx.runOnUiThread(new Runnable() {

            public void run() {
                // If nothing has been loaded yet, show a tips view as a
                // placeholder
                if (viewFlipper.getChildCount() == 0) {
                    insertTipsAsPlaceHolder();
                }
            }
        });
    }

    /**
     * Works out the map button's width, falling back to the width of the main_map drawable while
     * the button reports 0 because it has not been laid out, and adds its left and right margins.
     * For example, a 48 px button with 6 px margins on each side gives 60.
     */
    private void adjustAddressTextViewRightMargin() {
        if (mapBtn != null) {
            int margin = 0;
            int btnWidth = 0;
            if (mapBtn.getWidth() != 0) {
                btnWidth = mapBtn.getWidth();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
                        R.drawable.main_map);
                if (bitmap != null) {
                    btnWidth = bitmap.getWidth();
                }
            }

            int margin_left_right = 0;
            ViewGroup.LayoutParams lp = mapBtn
                    .getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                margin_left_right = mlp.rightMargin + mlp.leftMargin;
            }
            margin = btnWidth + margin_left_right;
        }
    }

    private void updateAddress(final String[] address) {
        adjustAddressTextViewRightMargin();
        // The margin work runs on the calling thread and the text changes run on the UI thread.
        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView neartv = (TextView) ctx.findViewById(R.id.mainview_near);
                TextView colontv = (TextView)ctx.findViewById(R.id.mainview_colon);
                View mapButton = ctx.findViewById(R.id.btn2);
                // With two or more entries, the street comes from the first and the area from the
                // second. A second entry equal to "outofbox" in any letter case disables btn2 and
                // hides the near and colon labels, and the state text keeps its old value. A
                // single entry is shown as the state line with an empty street. An empty array
                // only hides the labels and leaves both texts unchanged.
                if (address.length >= 2) {
                    textViewStreet.setText(address[0]);
                    if(address[1].equalsIgnoreCase("outofbox")) {
                        mapButton.setEnabled(false);
                        neartv.setVisibility(View.GONE);
                        colontv.setVisibility(View.GONE);
                    } else {
                        textViewState.setText(address[1]);
                        neartv.setVisibility(View.VISIBLE);
                        neartv.setText(R.string.IDS_NEAR);
                        colontv.setVisibility(View.VISIBLE);
                        colontv.setText(R.string.IDS_COLON);
                        mapButton.setEnabled(true);
                    }
                    
                } else if (address.length == 1) {
                    textViewStreet.setText("");
                    textViewState.setText(address[0]);
                    neartv.setVisibility(View.GONE);
                    colontv.setVisibility(View.GONE);
                    mapButton.setEnabled(true); 
                } else {
                    neartv.setVisibility(View.GONE);
                    colontv.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Called from the update-location menu item. It shows the updating-location text until the
     * next geocode reply passes through updateAddress. It touches views directly, so it must run
     * on the UI thread.
     */
    private void resetAddress() {
        textViewState.setText(ctx.getString(R.string.IDS_UPDATING_LOCATION));
        textViewStreet.setText("");
        ctx.findViewById(R.id.mainview_near).setVisibility(View.GONE);
        ctx.findViewById(R.id.mainview_colon).setVisibility(View.GONE);
    }

    /**
     * Builds the roaming page from the tips layout, sets the roaming text and gives it a one-entry
     * tag, so it never counts as the placeholder and openContent ignores taps on it. Any earlier
     * roaming page is removed first. Nothing happens before initView sets the inflater.
     */
    private void updateRomingMode(final String cmd, final String roaming) {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inflater != null) {
                    View view;
                    view = inflater.inflate(R.layout.mainview_product_tips_layout, null);
                    view.setTag(new Object[] { cmd });
                    TextView textView = (TextView) view
                            .findViewById(R.id.mainview_product_tips_content);
                    textView.setText(roaming);
                    checkSameViewInsert(cmd, viewFlipper);
                    addToViewFlipper(cmd, view);
                }
            }
        });
    }

    /**
     * Returns the hour of day at the weather place. The local time since midnight is converted to
     * milliseconds, so 14:30:05.250 gives 52,205,250. That value and today's date go to
     * TimeZone.getOffset (era 1 is AD) to get the local offset including daylight time. The
     * current time is then shifted by minus that offset plus the place's utcOffset, which is in
     * seconds. For example, with a local offset of +1 h and a place offset of -18000 s, the time
     * moves back by 3,600,000 + 18,000,000 ms. The text before the first colon of the formatted
     * time is parsed as the hour.
     */
    private int getHourFromWeatherCondition(WeatherCondition wc) {
        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.HOUR_OF_DAY) * 60
                + cal.get(Calendar.MINUTE);
        offset = offset * 60 + cal.get(Calendar.SECOND);
        offset = offset * 1000 + cal.get(Calendar.MILLISECOND);
        int zoneOffset = cal.getTimeZone().getOffset(1,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.DAY_OF_WEEK), offset);
        long time = System.currentTimeMillis() - zoneOffset + wc.utcOffset
                * 1000;
        Nimlog.i(this, "time: " + time);
        String hour = Utilities.formatDate(time, 8)
                .split(":")[0];
        return Integer.valueOf(hour);
    }

    // get bitmap
    private Bitmap getWeatherBitmap(String imageID, String size, int hour) {
        // Hours 4 to 17 use the day icon set and every other hour uses the night set, with the
        // size suffix added. For example, hour 18 with "_big" asks the config engine for
        // "night_icon_big" of the condition's image.
        String daytime;
        if (hour < 18 && hour >= 4) {
            daytime = "day_icon";
        } else {
            daytime = "night_icon";
        }
        daytime = daytime.concat(size);
        Bitmap bmp = UiEngine.getInstance().getConfigEngine() 
                .getBitmapByWeatherItem(imageID, daytime);

        return bmp;
    }

    private ArrayList<String> parseWeatherForecast(WeatherPlace wp) {
        // Collects at most three forecast days, with three strings each: the formatted day
        // followed by a colon, then the high and low temperatures with "--" passed as the fallback
        // text. The loop stops after index 2, so 5 forecasts give 9 strings and 2 forecasts give
        // 6.
        ArrayList<String> forecastList = new ArrayList<String>();
        for (int i = 0; i < wp.getWeatherForecastCount(); i++) {
            WeatherForecast wf = wp.getWeatherForecastFor(i);
            // Every forecast date is converted with the UTC offset of the place's current
            // condition.
            long time = DateTimeUtil.getJavaTimeFromGPSTime(wf.date,
                    wp.getWeatherCondition().utcOffset);
            String strWeek = Utilities.formatDate(time,
                    5)
                    + ":";
            forecastList.add(strWeek);
            String strHighTemp = Utilities.formatTemperature(wf.highTemperature,
                    ctx, "--");
            String strLowTemp = Utilities.formatTemperature(wf.lowTemperature,
                    ctx, "--");
            forecastList.add(strHighTemp);
            forecastList.add(strLowTemp);
            if (i >= 2) {
                break;
            }
        }
        return forecastList;
    }

    /**
     * @param cmd the weather carousel code.
     * @param result the cached weather search result.
     */
    private void insertWeather(final String cmd, final Object result) {
        // If any piece is missing (the cache entry, weather POI, place or current condition), the
        // existing weather page is removed and nothing is added in its place.
        ctx.runOnUiThread(new Runnable() {

            public void run() {
                if (result == null) {
                    Nimlog.e(this, "cache for weather is null");
                    checkSameViewInsert(cmd, viewFlipper);

                } else {
                    CacheManager.ResultCacheInfo resultCacheInfo = (CacheManager.ResultCacheInfo) result;

                    Hashtable<Integer, Object> mDataSet = resultCacheInfo
                            .getResultData();

                    View relativeLayout = null;
                    
                    // The weather result is read from key 0 of the cached data set.
                    WeatherSearchInformation weatherResult = (WeatherSearchInformation) mDataSet.get(0);
                    WeatherPOI weatherPOI = weatherResult.getWeatherPOI();
                    if (weatherPOI == null) {
                        checkSameViewInsert(cmd, viewFlipper);
                        return;
                    }
                    WeatherPlace weatherPlace = weatherPOI.getWeatherPlace();
                    if (weatherPlace == null) {
                        checkSameViewInsert(cmd, viewFlipper);
                        return;
                    } else {
                        WeatherCondition wc = weatherPlace.getWeatherCondition();
                        if (wc == null) {
                            checkSameViewInsert(cmd, viewFlipper);
                            return;
                        } else {
                            relativeLayout = inflater
                                    .inflate(R.layout.mainview_weather_layout, null);
                            relativeLayout.setTag(new Object[] {
                                    cmd
                            });
                            TextView weatherTitle = (TextView) relativeLayout
                                    .findViewById(R.id.mainview_weather_title);
                            weatherTitle
                                    .setText(ctx.getText(R.string.IDS_LOCAL_WEATHER) + ":");

                            TextView textViewTempNow = (TextView) relativeLayout
                                    .findViewById(R.id.mainview_weather_temperature_now);
                            String currentTemp = Utilities
                                    .formatTemperatureWithDegree(wc.temperature,
                                            ctx,
                                            "--");
                            textViewTempNow.setText(currentTemp);

                            TextView textViewTempHi = (TextView) relativeLayout
                                    .findViewById(R.id.temperature_hi);
                            TextView textViewTempLow = (TextView) relativeLayout
                                    .findViewById(R.id.temperature_low);
                            String currentTempMax = Utilities
                                    .formatTemperatureWithUnit(wc.maxTempIn24Hours,
                                            ctx,
                                            "--");
                            String currentTempMin = Utilities
                                    .formatTemperatureWithUnit(wc.minTempIn24Hours,
                                            ctx,
                                            "--");
                            textViewTempHi.setText(" " + currentTempMax + " ");
                            textViewTempLow.setText(" " + currentTempMin);

                            // The forecast is only shown when the screen is
                            // taller than it is wide
                            WindowManager wm = (WindowManager) ctx
                                    .getSystemService(Context.WINDOW_SERVICE);
                            if (wm.getDefaultDisplay().getHeight() > wm
                                    .getDefaultDisplay().getWidth()) {
                                ArrayList<String> arrayList = parseWeatherForecast(weatherPlace);
                                LinearLayout linearLayout = (LinearLayout) relativeLayout
                                        .findViewById(R.id.mainview_weather_broadcast);
                                int count = linearLayout.getChildCount();
                                // Forecast rows are filled only when there is at least one string
                                // for each text view in mainview_weather_broadcast. With fewer
                                // strings, such as 6 strings for 9 views, every row keeps its
                                // layout text.
                                if (arrayList.size() >= count) {
                                    for (int i = 0; i < count; i++) {

                                        TextView textView = (TextView) linearLayout
                                                .getChildAt(i);
                                        textView.setText(arrayList.get(i) + " ");
                                    }
                                }

                            }

                            ImageView imageView = (ImageView) relativeLayout
                                    .findViewById(R.id.weather_today_image);
                            // The icon set follows the place's local hour, not the device's.
                            int hour = getHourFromWeatherCondition(wc);

                            String imageID = String.valueOf(wc.conditionCode);
                            Bitmap img = getWeatherBitmap(imageID, "_big", hour);

                            imageView.setImageBitmap(img);

                            if (viewFlipper.getChildCount() > 0) {
                                viewFlipper.setDisplayedChild(viewFlipper
                                        .getDisplayedChild());
                            }
                            checkSameViewInsert(cmd, viewFlipper);
                            addToViewFlipper(cmd, relativeLayout);
                        }
                    }
                }
            }

        });
    }

    private void insertMovie(final String cmd, final Object result) {
        // A null cache entry only removes the movie page. Otherwise the page lists up to
        // getMaxSize movies from the cached data set, read from key 0 upward.
        ctx.runOnUiThread(new Runnable() {

            public void run() {
                if (result == null) {
                    Nimlog.e(this, "cache for movie is null");
                    checkSameViewInsert(cmd, viewFlipper);
                } else {
                    CacheManager.ResultCacheInfo resultCacheInfo = (CacheManager.ResultCacheInfo) result;
                    
                    Hashtable<Integer, Object> mDataSet = resultCacheInfo
                            .getResultData();

                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                            R.layout.mainview_movie_layout, null);

                    linearLayout.setTag(new Object[] { cmd });

                    LinearLayout listLinearLayout = (LinearLayout) linearLayout
                            .findViewById(R.id.movie_list);
                    populateMovieList(listLinearLayout, mDataSet);
                    if (viewFlipper.getChildCount() > 0) {
                        viewFlipper.setDisplayedChild(viewFlipper
                                .getDisplayedChild());
                    }
                    checkSameViewInsert(cmd, viewFlipper);
                    addToViewFlipper(cmd, linearLayout);
                }
            }
        });
    }

    private void populateMovieList(LinearLayout listLinearLayout,
            Hashtable<Integer, Object> mDataSet) {
        // Rows come from keys 0 up to the row limit, with a divider before every row except the
        // first, so 3 movies give row, divider, row, divider, row. Keys must run from 0 without
        // gaps, since each value is cast and read directly.
        int maxSize = getMaxSize(mDataSet.size());
        for (int i = 0; i < maxSize; i++) {
            View view = getMovieListItemView((EventContent) mDataSet.get(i));
            if (i != 0) {
                ImageView imageView = new ImageView(ctx);
                imageView.setImageResource(R.drawable.divider);
                imageView.setScaleType(ScaleType.FIT_XY);
                listLinearLayout.addView(imageView,
                        dividerLinearLayoutParams);
            }
            listLinearLayout.addView(view, itemLinearLayoutParams);
        }
    }

    /**
     * @param eventContent is the movie item in the searched result.
     * @return the view showing the information associated with movie.
     */
    private View getMovieListItemView(EventContent eventContent) {
        // Each movie row shows the name, the MPAA rating text and a star rating converted by
        // Utilities.getRating.
        View convertView = inflater.inflate(
                R.layout.mainview_movie_item_layout, null);
        TextView tvMovieName = (TextView) convertView
                .findViewById(R.id.movie_name);
        TextView tvMovieL = (TextView) convertView
                .findViewById(R.id.movie_level);
        RatingBar ratingBar = (RatingBar) convertView
                .findViewById(R.id.movie_rating);

        String movieName = eventContent.getName();

        String mpaaRating = eventContent.getMPAARating();
        float rating = Utilities.getRating(eventContent.getRatingStar());

        tvMovieName.setText(movieName);
        tvMovieL.setText(mpaaRating);
        ratingBar.setRating(rating);
        return convertView;
    }

    /**
     * @param size is the real size in the search result.
     * @return the Max size to be displayed.
     */
    private int getMaxSize(int size) {
        int maxSize;
        // Caps the row count by orientation. For example, 7 results give 5 rows in portrait and 3
        // in landscape, and 2 results give 2 in either orientation.
        int orientation = ctx.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxSize = MAX_ITEM_IN_LANDSCAPE;
        } else {
            maxSize = MAX_ITEM_IN_PORTRAIT;
        }
        return (size > maxSize) ? maxSize : size;
    }

    /**
     * @param cmd is the gas carousel code.
     * @param result is the cached fuel search result.
     */
    private void insertGas(final String cmd, final Object result) {
        // The title shows the low and average prices only when both cached values are nonzero. If
        // either is missing or 0, both show the empty-distance placeholder string, so low 3.10
        // with avg 0 still shows placeholders for both. The currency string, which is empty when
        // absent, goes before each price.
        ctx.runOnUiThread(new Runnable() {

            public void run() {
                if (result == null) {
                    Nimlog.e(this, "cache for fuel is null");
                    checkSameViewInsert(cmd, viewFlipper);
                } else {
                    CacheManager.ResultCacheInfo resultCacheInfo = (CacheManager.ResultCacheInfo) result;
                    CharSequence gasTitle = ctx.getText(R.string.IDS_GAS_PRICES);
                    Object obj = resultCacheInfo
                            .getExtra("FULE_SEARCH_LOW0");
                    double low = 0;
                    if (obj != null) {
                        low = (Double) obj;
                    } 
                    obj = resultCacheInfo
                            .getExtra("FULE_SEARCH_AVG0");
                    double avg = 0;
                    if (obj != null) {
                        avg = (Double) obj;
                    }

                    obj = resultCacheInfo
                            .getExtra("FULE_SEARCH_CURRENCY0");
                    String currency = "";
                    if (obj == null) {
                        currency = "";
                    } else {
                        currency = (String) obj;
                    }
                    
                    String lowAndAvg = "";
                    if(low != 0 && avg != 0) {
                        lowAndAvg = ctx.getString(R.string.IDS_LOW)
                                + " " + currency + Utilities.formatPrice(low) + ", " + ctx.getString(R.string.IDS_AVG)
                                + " " + currency + Utilities.formatPrice(avg);
                    } else {
                        lowAndAvg = ctx.getString(R.string.IDS_LOW)
                                + " " + ctx.getString(R.string.IDS_EMPTY_DISTANCE_NAV) + ", " + ctx.getString(R.string.IDS_AVG)
                                + " " + ctx.getString(R.string.IDS_EMPTY_DISTANCE_NAV);
                    }
                    gasTitle = gasTitle + ":" + " " + lowAndAvg;

                    Hashtable<Integer, Object> mDataSet = resultCacheInfo
                            .getResultData();

                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                            R.layout.mainview_gas_layout, null);
                    
                    linearLayout.setTag(new Object[] { cmd });

                    TextView textView = (TextView) linearLayout
                            .findViewById(R.id.mainview_gas_layout_title);
                    textView.setText(gasTitle);
                    LinearLayout listLinearLayout = (LinearLayout) linearLayout
                            .findViewById(R.id.gas_list);
                    
                    populateGasList(listLinearLayout, mDataSet);
                    if (viewFlipper.getChildCount() > 0) {
                        viewFlipper.setDisplayedChild(viewFlipper
                                .getDisplayedChild());
                    }
                    checkSameViewInsert(cmd, viewFlipper);
                    addToViewFlipper(cmd, linearLayout);
                }
            }
        });
    }

    private void populateGasList(LinearLayout listLinearLayout,
            Hashtable<Integer, Object> mDataSet) {
        // Same layout rule as the movie list: up to getMaxSize rows from keys 0 upward, with
        // dividers only between rows.
        int maxSize = getMaxSize(mDataSet.size());
        for (int i = 0; i < maxSize; i++) {
            View view = getGasListItemView((POI) mDataSet.get(i));
            if (i != 0) {
                ImageView imageView = new ImageView(ctx);
                imageView.setImageResource(R.drawable.divider);
                imageView.setScaleType(ScaleType.FIT_XY);
                listLinearLayout.addView(imageView,
                        dividerLinearLayoutParams);
            }
            listLinearLayout.addView(view, itemLinearLayoutParams);
        }
    }

    /**
     * @param poi is an instance of FuelPOI.
     * @return the view showing the information associated with gas.
     */
    private View getGasListItemView(POI poi) {
        // Every entry must be a FuelPOI, since the address and fuel data are read through that
        // cast. The price comes from the first fuel entry and is prefixed with the currency symbol
        // for its code; with no fuel entries the placeholder string is shown. The price and name
        // each get a trailing comma and space.
        View convertView = inflater.inflate(
                R.layout.mainview_gas_item_layout, null);

        TextView tvDistance = (TextView) convertView
                .findViewById(R.id.gas_address_distance);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.gas_price);
        TextView tvName = (TextView) convertView.findViewById(R.id.gas_name);
        TextView tvAddress = (TextView) convertView
                .findViewById(R.id.gas_address);

        String destance = Utilities.getDistanceByPreference(ctx, poi.getDistance()); 
        Utilities.formatLocation(poi.getPlace().getLocation());
        String name = poi.getPlace().getName();
        String address = Utilities
                .formatLocation(((FuelPOI) poi).getFuelPlace().getLocation());
        String sPrice = "";

        if (((FuelPOI) poi).getFuelPlace().getFuelCount() > 0) {

            Price pri = ((FuelPOI) poi).getFuelPlace().getFuel(0).getFuelPrice();
            double value = pri.getValue();
            String currency = Utilities
                    .getCurrencySymbolByCode(pri.getCurrency());
            sPrice = currency + Utilities.formatPrice(value);
        } else {
            sPrice = ctx.getString(R.string.IDS_EMPTY_DISTANCE_NAV);
        }
        tvPrice.setText(sPrice + ", ");
        tvDistance.setText(destance);
        tvAddress.setText(address);
        tvName.setText(name + ", ");

        return convertView;
    }

    /**
     * @param cmd is the event category code.
     * @param eventList is the list of events to show.
     */
    private void insertEvent(String cmd, HashMap<Integer, ExtendedEvent> eventList) {
        // The category name is looked up on the calling thread before the page is built; the page
        // itself is built on the UI thread.
        final String event_code = cmd;
        final String event_name = UiEngine.getInstance(ctx).getResourceEngine()
                .getEventCategoryByCode(event_code).getName();
        final HashMap<Integer, ExtendedEvent> eventPOIList = eventList; 
        ctx.runOnUiThread(new Runnable() {

            public void run() {
                
                // The old page for this category is removed before the size check, so an empty
                // result leaves the category with no page at all.
                checkSameViewInsert(event_code, viewFlipper);

                int size = eventPOIList.size();
                if (size == 0) {
                    Nimlog.i(ctx, "event search error");
                    return;
                }
                if (viewFlipper.getChildCount() > 0) {
                    viewFlipper.setDisplayedChild(viewFlipper
                            .getDisplayedChild());
                }

                populateEventView(event_code, 0, event_name,
                        eventPOIList);
            }
        });
    }

    private void populateEventView(String event_code, int index, String event_name,
            HashMap<Integer, ExtendedEvent> eventPOIList) {

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(
                R.layout.mainview_event_layout, null);
        
        // The tag holds the category code and index 0. Its second entry is an Integer, not the
        // tempTips marker, so addToViewFlipper never mistakes an event page for the placeholder.
        linearLayout.setTag(new Object[] { event_code, index });
        TextView textView = (TextView) linearLayout
                .findViewById(R.id.mainview_event_layout_title);
        CharSequence eventTitle = ctx.getString(R.string.IDS_EVENTS) +
                ctx.getString(R.string.IDS_COLON) + " " + event_name;
        textView.setText(eventTitle);
        LinearLayout listLinearLayout = (LinearLayout) linearLayout
                .findViewById(R.id.event_list);
        populateEventList(listLinearLayout, eventPOIList);
        addToViewFlipper(event_code, linearLayout);
    }

    private void populateEventList(LinearLayout listLinearLayout,
            HashMap<Integer, ExtendedEvent> summaryTable) {
    
        // Rows are read by keys 0 upward up to getMaxSize, with a divider between rows.
        int maxSize = getMaxSize(summaryTable.size());
        for (int i = 0; i < maxSize; i++) {
            View view = getEventListItemView(summaryTable.get(i));
            if (i != 0) {
                ImageView imageView = new ImageView(ctx);
                imageView.setImageResource(R.drawable.divider);
                imageView.setScaleType(ScaleType.FIT_XY);
                listLinearLayout.addView(imageView,
                        dividerLinearLayoutParams);
            }
            listLinearLayout.addView(view, itemLinearLayoutParams);
        }
    }
    
    private View getEventListItemView(ExtendedEvent eventInfo) {

        // Each event row shows the distance, formatted through getDistanceByPreference, and the
        // event name in the address field.
        View convertView = inflater.inflate(
                R.layout.mainview_event_item_layout, null);
        TextView eventDistance = (TextView) convertView
                .findViewById(R.id.event_distance);
        TextView eventAddress = (TextView) convertView
                .findViewById(R.id.event_address);

        String distance = Utilities.getDistanceByPreference(ctx, eventInfo.mDistance);

        eventDistance.setText(distance);
        eventAddress.setText(eventInfo.mEvent.getName());

        return convertView;
    }

    private void insertTipsAsPlaceHolder() {
        // Reached only through addPlaceHolderViewIfNeed on the UI thread. It loads the product
        // tips, starts at the first tip and tags the page with the tips code plus the tempTips
        // marker. The code lets checkViewOfTips rotate the text, and the marker lets
        // addToViewFlipper remove the page once a real page arrives. The tips array needs at least
        // one entry.
        this.tips = UiEngine.getInstance(ctx).getResourceEngine()
                .getProductTips();
        this.tipsIndex = 0;
        String cmd = "CAROUSEL_VALUE_TIPS";
        View view = inflater.inflate(R.layout.mainview_product_tips_layout,
                null);
        view.setTag(new Object[] {
                cmd, tempTips
        });
        TextView textView = (TextView) view
                .findViewById(R.id.mainview_product_tips_content);
        textView.setText(tips[tipsIndex]);
        checkSameViewInsert(cmd, viewFlipper);
        addToViewFlipper(cmd, view);
    }

    private void insertTips(final String cmd, final String[] tips) {
        // The fields are set on the calling thread and read on the UI thread. Unlike the
        // placeholder, this page has a one-entry tag, so it stays when other pages are added.
        this.tips = tips;
        this.tipsIndex = 0;
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inflater != null) {
                    View view;
                    view = inflater.inflate(R.layout.mainview_product_tips_layout, null);
                    view.setTag(new Object[] { cmd });
                    TextView textView = (TextView) view
                            .findViewById(R.id.mainview_product_tips_content);
                    textView.setText(tips[tipsIndex]);
                    if (viewFlipper.getChildCount() > 0) {
                        viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild());
                    }
                    checkSameViewInsert(cmd, viewFlipper);
                    addToViewFlipper(cmd, view);
                }
            }
        });
    }

    private void clearAll() {
        // Removes all pages and dots on the UI thread; populateAllData calls this before it
        // rebuilds anything.
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewFlipper != null) {
                    viewFlipper.removeAllViews();
                }
                if (indicatorContainer != null) {
                    indicatorContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * @param hashMap is the overall data need to displayed in the mainview.
     */
    private void populateAllData(HashMap<String, Object> hashMap) {
        // Clear everything first.
        clearAll();
        // Codes in the carousel preference list come first, in preference order, followed by the
        // remaining keys in HashMap order, which is unspecified. For example, preferences
        // [CAROUSEL_VALUE_FUEL, CAROUSEL_VALUE_WEATHER] with data for weather, "ADDRESS" and one
        // event code put weather first, then "ADDRESS" and the event code in either order. Keys
        // that are not pages, such as "ADDRESS", also go through updateView.
        HashMap<String, Object> tmpMap = new HashMap<String, Object>(
                hashMap);

        String[] stateCode = PreferenceEngine.getInstance(ctx).getCarouselPreference(true);
        ArrayList<String> viewList = new ArrayList<String>();

        for (String code : stateCode) {
            if (hashMap.containsKey(code)) {
                viewList.add(code);
                tmpMap.remove(code);
            }
        }

        viewList.addAll(tmpMap.keySet());

        for (String code : viewList) {
            updateView(hashMap, code);
        }
    }   

    @SuppressWarnings("unchecked")
    private void updateView(HashMap<String, Object> hashMap, String code) {
        // Routes a code to its builder by exact match. "ADDRESS" is used only once the address
        // views exist, and tips ignore the cached value and reload the product tips. Any other
        // code is treated as an event category, so its value must be a HashMap of ExtendedEvent
        // keyed from 0.
        if (code.equals("ADDRESS")) {
            if (textViewStreet != null) {
                updateAddress((String[]) hashMap.get(code));
            }
        } else if (code.equals("ROAMING")) {
            updateRomingMode(code, (String) hashMap.get(code));
        } else if (code.equals("CAROUSEL_VALUE_WEATHER")) {
            insertWeather(code, hashMap.get(code));
        } else if (code.equals("CAROUSEL_VALUE_MOVIE")) {
            insertMovie(code, hashMap.get(code));
        } else if (code.equals("CAROUSEL_VALUE_FUEL")) {
            insertGas(code, hashMap.get(code));
        } else if (code.equals("CAROUSEL_VALUE_TIPS")) {
            insertTips(code, UiEngine.getInstance(ctx).getResourceEngine().getProductTips());
        } else {
            insertEvent(code, (HashMap<Integer, ExtendedEvent>) hashMap.get(code));
        }
    }

    /**
     * Adds a page. If the placeholder is the only page, it is removed first. The new page goes at
     * its preference index when that index already exists among the pages, and otherwise at the
     * end. For example, with preferences [weather, movie] and two pages present, a weather page
     * goes to the front; with no pages, even a preferred page is appended. Each add also refreshes
     * the arrows and appends one dot.
     */
    private void addToViewFlipper(String cmd, View view) {
        if (viewFlipper != null) {

            // Check to see if need to remove the PlaceHolder view before adding
            // this one
            if (viewFlipper.getChildCount() == 1) {
                View v = viewFlipper.getChildAt(0);
                Object tag = v.getTag();

                if (tag != null) {
                    Object[] tags = (Object[]) tag;
                    // Only the placeholder has a two-entry tag whose second entry equals tempTips;
                    // event pages also have two entries, but their second entry is an Integer.
                    if (tags.length == 2 && tags[1].equals(tempTips)) {
                        // Remove this PlaceHolder view since we are adding
                        // other views.
                        viewFlipper.removeView(v);
                        if (indicatorContainer.getChildCount() > 0) {
                            indicatorContainer.removeView(indicatorContainer.getChildAt(0));
                            adjustIndicator();
                        }
                    }
                }
            }

            int carouselIndex = -1;
            // Get the carousel preferences.
            String[] stateCode = PreferenceEngine.getInstance(ctx).getCarouselPreference(true);

            // Check to see if the view we are adding is set in the preferences,
            // and if it is, we need to add it to the specified index that is
            // defined there.
            for (int i = 0; i < stateCode.length; i++) {
                if (stateCode[i].equals(cmd)) {
                    carouselIndex = i;
                    break;
                }
            }
            FrameLayout.LayoutParams viewFlipperLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                    Gravity.CENTER_HORIZONTAL);

            // Check to see if the carouselIndex is higher than the childCount,
            // which can happen if the user has set them in an order that is
            // different than the view order.
            if (carouselIndex < viewFlipper.getChildCount()
                    && carouselIndex != -1) {
                viewFlipper.addView(view, carouselIndex,
                        viewFlipperLayoutParams);
            } else {
                viewFlipper.addView(view, viewFlipperLayoutParams);
            }
            updateArrowVisibility();
            addIndicator();
        }
    }

    private void updateArrowVisibility() {
        // The arrows keep their space in the layout but are invisible while there are fewer than
        // two pages.
        if (viewFlipper.getChildCount() > 1) {
            imageViewLeft.setVisibility(View.VISIBLE);
            imageViewRight.setVisibility(View.VISIBLE);
        } else {
            imageViewLeft.setVisibility(View.INVISIBLE);
            imageViewRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param cmd is the view code.
     * @param viewFlipper is the viewer in mainview.
     */
    private void checkSameViewInsert(String cmd, ViewFlipper viewFlipper) {
        // Removes every page whose tag starts with cmd. After each removal, i and count step back
        // so the page that moves into the freed slot is still checked: with pages [A, B, C] and B
        // removed at i = 1, the loop next looks at C. One dot, always the first, is removed per
        // page, which keeps the dot count equal to the page count because dots are coloured by
        // position.
        if (viewFlipper != null) {
            int count = viewFlipper.getChildCount();
            for (int i = 0; i < count; i++) {
                View disView = viewFlipper.getChildAt(i);
                if (disView != null) {
                    Object obj = disView.getTag();
                    if (obj != null) {
                        Object[] intArr = (Object[]) obj;
                        if (cmd.equals(intArr[0])) {
                            viewFlipper.removeView(disView);
                            i--;
                            count--;
                            indicatorContainer.removeView(indicatorContainer.getChildAt(0));
                            adjustIndicator();
                        }
                    }
                }
            }
        }
    }
    
    private void addIndicator() {
        // Appends an 8 dp square dot with 4 dp side margins and 2 dp top and bottom margins. It
        // runs after the page is added, so the count is at least 1 and the dot starts grey;
        // adjustIndicator then recolours every dot, including this one.
        if (indicatorContainer != null) {
            int count = viewFlipper.getChildCount();
            View view = new View(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utilities
                    .dipToPix(ctx, 8), Utilities.dipToPix(ctx,
                    8));
            params.setMargins(Utilities.dipToPix(ctx, 4), Utilities
                    .dipToPix(ctx, 2), Utilities.dipToPix(ctx,
                    4), Utilities.dipToPix(ctx, 2));
            if (count == 0) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundColor(0XFF777777);
            }
            indicatorContainer.addView(view, params);
            adjustIndicator();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        ctx.getMenuInflater().inflate(R.menu.carousel_menu, menu);
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit shows the confirm dialog, and the ASR item opens the ASR activity with this
        // activity as its argument. Update location resets the address text and then sends
        // MAINVIEW_UPDATE_LOCATION. Unknown items return false.
        switch (item.getItemId()) {
            case R.id.map_menu_exit:
                ctx.showDialog(Constant.EXIT_CONFIRM_DIALOG);
                return true;
            case R.id.grid_asr:
                UiEngine.getInstance().handleUiCmd(Constant.ASRCmd.OPEN_ASR_ACTIVITY, new Object[] { ctx }, null);
                return true;
            case R.id.grid_update_location:
                resetAddress();
                UiEngine.getInstance().handleUiCmd(Constant.MainViewCmd.MAINVIEW_UPDATE_LOCATION, null, null);
                return true;
            default:
                return false;
        }
    }

    /**
     * Add dialog by different dialog key
     */
    public Dialog onCreateDialog(int id) {

        // The progress, timeout and error dialogs come from the callback stored by the latest
        // openContent; other ids give null.
        Dialog dialog = null;
        switch (id) {
            case Constant.EXIT_CONFIRM_DIALOG:
                dialog = UiUtilities.getExitConfirmDialog(ctx);
                break;
            case Constant.BaseCallbackDialogIDs.PROGRESS_DIALOG_ID:
                dialog = searchCallBack.getProgressDialog();
                break;
            case Constant.BaseCallbackDialogIDs.TIMEOUT_DIALOG_ID:
                dialog = searchCallBack.getTimeOutDialog();
                break;
            case Constant.BaseCallbackDialogIDs.ERROR_DIALOG_ID:
                dialog = searchCallBack.getErrorDialog();
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * @return the indicate the left or right animation has ended or not.
     */
    private boolean hasAnimationEnded() {
        // True when neither animation is set. Otherwise both must be set and finished, so an
        // in-animation on its own, or either animation still running, gives false.
        return (viewFlipper.getInAnimation() == null
                && viewFlipper.getOutAnimation() == null) ? true
                : (viewFlipper.getInAnimation() != null
                        && viewFlipper.getOutAnimation() != null
                        && viewFlipper.getInAnimation().hasEnded()
                        && viewFlipper.getOutAnimation().hasEnded());
    }

    public void onDestory() {

    }

    public boolean onPrepareOptionsMenu(Menu menu) {

        // The exit item is made visible every time the menu is prepared.
        MenuItem item = menu.findItem(R.id.map_menu_exit);
        item.setVisible(true);
        return true;
    }

    @Override
    public void onStop() {

    }

    private void openContent() {
        // Uses the code in the shown page's tag to pick the callback, and tips and roaming pages
        // do nothing. The callback is stored in searchCallBack before the open command is sent, so
        // any dialog it requests can be built in onCreateDialog.
        if (viewFlipper.getCurrentView() == null) {
            return;
        }

        Object obj = viewFlipper.getCurrentView().getTag();
        if (obj != null) {
            Object[] objects = (Object[]) obj;
            String cmd = (String) objects[0];
            // If this is the Tips or Romaing Mode view, then do nothing.
            if (cmd.equals("CAROUSEL_VALUE_TIPS")
                    || cmd.equals("ROAMING")) {
                return;
            }

            // The user clicked on a carousel view, handle this request to open
            // up that particular view here.
            searchCallBack = getCallBack(cmd);

            UiEngine.getInstance(ctx).handleUiCmd(
                    Constant.MainViewCmd.MAINVIEW_OPEN_RESULT,
                    new Object[] { cmd }, searchCallBack);
        }
    }

}
