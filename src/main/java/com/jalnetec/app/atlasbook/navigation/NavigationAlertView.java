/*
 * Shows at most one navigation alert in a strip: a no-GPS warning, a speed camera, or a traffic
 * incident or congestion ahead. Callers pass the trip plus a GPS flag through refresh, show or
 * hide; update() then picks the alert by fixed priority (GPS, then camera, then traffic) unless
 * the hidden flag forces the view to GONE. Child views are looked up lazily on first use, so the
 * layout must already hold them. The incident alert is tappable and opens the incident detail; the
 * other alerts clear the click listener.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.TrafficRegion;
import com.jalnetec.nb.navigation.CameraState;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.TrafficInformation;

public class NavigationAlertView extends LinearLayout {
	public static final byte ALERT_NONE = 0;
	public static final byte ALERT_CAMERA = 1;
	public static final byte ALERT_INCIDENT = 2;
	public static final byte ALERT_CONGESTION = 3;
	// gps alert is a temporary alert
	public static final byte ALERT_GPS = 0;

	private Context context;
	private TextView mAlertDetail;
    private ImageView mAlertIcon;
    private TextView mAlertText;
    private View mAlertMain;
    
    // ALERT_GPS(temporary), ALERT_NONE, ALERT_CAMERA, ALERT_INCIDENT and ALERT_CONGESTION
	private byte mAlert = ALERT_NONE;
	/**
	 * While set, every update leaves the view GONE, whatever alert applies.
	 */
	private boolean isHide = false;
	
	// gps alert is a temporary alert
	private boolean isGPSAlert = false;
	private boolean isShowSpeeding = true;
	/**
	 * When false, traffic incidents and congestion hide the view instead of showing.
	 */
	private boolean showTraffic = true;
	
	public NavigationAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public NavigationAlertView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		
	}
	
	void setShowTraffic(boolean show) {
		showTraffic = show;
	}
	
	/**
	 * Looks up children that must already be in this layout; a missing id leaves the field null.
	 */
	void getViews() {
        mAlertMain  = this.findViewById(R.id.navigator_alert_main);
        mAlertIcon  = (ImageView) this.findViewById(R.id.navigator_alert_icon);
        mAlertText    = (TextView) this.findViewById(R.id.navigator_alert_text);
        mAlertDetail = (TextView) this.findViewById(R.id.navigator_alert_detail);
	}
	
	void refresh(ITrip trip, boolean isGPSAlert) {
		this.isGPSAlert = isGPSAlert;
		update(trip);
	}
	
	void setIsShowSpeeding(boolean show) {
        isShowSpeeding = show;
    }
    
	private void update(ITrip trip) {
		// mAlertMain is used as the sign that the lookups have not been done yet.
		if (mAlertMain == null) {
			getViews();
		}
		
		if(this.isHide) {
			this.setVisibility(View.GONE);
		}else {
			// Priority order: GPS warning, then speed camera, then traffic; the first match wins.
			if (isAlertGPS()) {
				showGPSAlert(true);
			} else if (hasSpeedCamera(trip)) {
				alertSpeedCamera(trip);
			} else if (hasTrafficIncident(trip) || hasCongestion(trip)) {
				alertTrafficIncident(trip);
			} else {
				alertNothing();
			}
		}
	}
	
	private boolean hasCongestion(ITrip trip) {
	    return TripUtils.hasCongestion(trip);
	}

	private void alertTrafficIncident(final ITrip trip) {
	    
		if(!this.isHide) {
			try {
			    if(!showTraffic) {
			        this.setVisibility(View.GONE);
                    return ;
			    }
			    
			    this.setBackgroundColor(Color.TRANSPARENT);

                mAlert = ALERT_NONE;
                TrafficInformation ti = trip.getTrafficInfo();
				// Position is measured from the trip start, the same base as the region's start,
				// so their difference is the distance ahead.
				final double position = TripUtils.getCurrentPositionToStartPoint(trip);
				
                TrafficRegion tr = ti.getTrafficRegion(position);
                final TripUtils.IncidentState is = TripUtils.getTrafficIncidentState(context, trip);
                
                //decide which alert should be shown
                if (tr != null && is != null) {
                    // The nearer hazard wins: at position 2000 with congestion starting at 5000
                    // (3000 ahead) and an incident 1200 ahead, 3000 > 1200 selects the incident;
                    // equal distances select congestion.
                    if ((tr.getStartFromTrip() - position) > is.distance) {
                        mAlert = ALERT_INCIDENT;
                    } else {
                        mAlert = ALERT_CONGESTION;
                    }
                } else if(tr != null) {
                    mAlert = ALERT_CONGESTION;
                } else if(is != null) {
                    mAlert = ALERT_INCIDENT;
                } else {
                    mAlert = ALERT_NONE;
                }

                if(mAlert == ALERT_INCIDENT) {
                    // The incident is shown only when flagged and at most 10000 away, the same
                    // limit used for congestion.
                    if (is != null && is.has && is.distance <= 10000) {
                        mAlertMain.setBackgroundColor(Color.TRANSPARENT);
                        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_alert_bg));
                        mAlertIcon.setImageResource(is.background);
                        mAlertIcon.setVisibility(View.VISIBLE);
                        mAlertText.setText(is.disStr);
                        mAlertText.setTextColor(Color.BLACK);
                        // hide the detail of speed limit
                        mAlertDetail.setVisibility(View.GONE);
                        
                        setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // The incident index is a string counted from 1; subtracting one
                                // gives the position the detail view expects.
                                NavigationMenuHelper.showTrafficIncidentDetail((NavigationMainActivity) context, Integer.parseInt(is.index)-1, trip);
                            }
                        });
                        this.setVisibility(View.VISIBLE);
                    } else {
                        this.setVisibility(View.GONE);
                    }
                } else if(mAlert == ALERT_CONGESTION) {
                    // Negative when the trip is already inside the region; for example, a start of
                    // 4800 at position 5000 gives -200, which is clamped to 0 below.
                    double dis = tr.getStartFromTrip() - position;
                    if(dis > 10000) {
                        this.setVisibility(View.GONE);
                    } else {
                        if(dis < 0) {
				        	dis = 0;
				        }
                        String disStr = Utilities.getDistanceByPreference(context, dis);
                        
                        int background = TripUtils.getTrafficCongestionIconBySeverity(tr.getCongestionStatus());
                        
                        mAlertMain.setBackgroundColor(Color.TRANSPARENT);
                        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_alert_bg));
                        mAlertIcon.setImageResource(background);
                        mAlertIcon.setVisibility(View.VISIBLE);
                        mAlertText.setText(disStr);
                        mAlertText.setTextColor(Color.BLACK);
                        mAlertDetail.setVisibility(View.GONE);
                        this.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Nimlog.i(this, "Error ocurr when refresh incident " + e.toString());
                e.printStackTrace();
            }
		}
	}
	
	private boolean hasTrafficIncident(ITrip trip) {
	    return TripUtils.hasTrafficIncident(trip);
	}
	
	private void alertSpeedCamera(ITrip trip){
	    mAlert = ALERT_CAMERA;
	    if(!this.isHide) {
	        this.setBackgroundResource(android.R.color.darker_gray); 
            mAlertMain.setBackgroundResource(R.color.eden_light); 
            mAlertIcon.setImageResource(R.drawable.speed_camera);
            mAlertIcon.setVisibility(View.VISIBLE);
            // Without a camera state, the distance text keeps its previous value.
            CameraState cState = trip.getCameraState();
            if(cState!=null){
                String dest =
        			Utilities.getDistanceByPreference(context,
        											  cState.getSpeedCameraRemainDistance());
                
                mAlertText.setText(dest);
                mAlertText.setTextColor(Color.BLACK);
        	}
            
            // Speed limit show depends on preference
            Nimlog.i("ALERT", "isShowSpeeding="+isShowSpeeding+" cState.getAllowedSpeed()="+cState.getAllowedSpeed());
            // The speed limit appears only when the preference is on and the allowed speed is
            // positive, in red while speeding and blue otherwise.
            if (isShowSpeeding && cState.getAllowedSpeed() > 0) {
                String speedLimit = Utilities.formatSpeed(context, cState.getAllowedSpeed(), 0);
                mAlertDetail.setText(speedLimit);
                // change color when speeding
                if (trip.getNavigationState().isSpeeding()) {
                    mAlertDetail.setBackgroundResource(R.color.red);
                } else {
                    mAlertDetail.setBackgroundResource(R.color.blue_sky);
                }
                mAlertDetail.setVisibility(View.VISIBLE);
            } else {
                mAlertDetail.setVisibility(View.GONE);
            }
            // Removes any incident click handler left over from an earlier traffic alert.
            setOnClickListener(null);
            this.setVisibility(View.VISIBLE);
        }
	}
		
	private void alertNothing() {
		this.setVisibility(View.GONE);
		setOnClickListener(null);
		mAlert = ALERT_NONE;
	}
	
	private boolean hasSpeedCamera(ITrip trip) {
		return trip.getCameraState() != null
				&& trip.getCameraState().isShowSpeedCamera();
	}
	
	/**
	 * query function to see if the current alert is GPS alert
	 */
	boolean isAlertGPS() {
		return isGPSAlert;
	}
	
	/**
	 * query function to see if the alert view is hidden 
	 */
	boolean isHide() {
		return isHide;
	}
	
	/**
	 * show GPS warning as an temporary alert 
	 * @param alert : whether has GPS alert or not
	 */
	void showGPSAlert(boolean alert) {
		// The flag is stored even while hidden, so the next show() or refresh uses it.
		this.isGPSAlert = alert;
		if(this.isHide) {
			this.setVisibility(View.GONE);
		} else {
			if(this.isGPSAlert){
				if (mAlertMain == null) {
					getViews();
				}
		        // The text carries the warning, so the icon is set but kept GONE.
		        mAlert = ALERT_GPS;
		        setBackgroundColor(Color.TRANSPARENT);
		        mAlertMain.setBackgroundColor(Color.TRANSPARENT);
				setBackgroundDrawable(context.getResources().getDrawable(R.drawable.nav_no_gps_alert_bg));
		        mAlertIcon.setImageResource(R.drawable.gps_amber);
		        mAlertIcon.setVisibility(View.GONE); // icon is not needed , the text has contains the warning message
		        mAlertText.setText(R.string.IDS_NO_GPS);
		        mAlertText.setTextColor(Color.WHITE);
		        mAlertDetail.setVisibility(View.GONE);
		        setOnClickListener(null);
		        
		        this.setVisibility(View.VISIBLE);
			} else {
				alertNothing();
			}
		}
	}
	
	void hide(ITrip trip, boolean isGPSAlert) {
		// Marks the view hidden and redraws, which makes it GONE.
		this.isHide = true;
		this.isGPSAlert = isGPSAlert;
		update(trip);
	}
	
	void show(ITrip trip, boolean isGPSAlert) {
		// Clears the hidden flag and redraws with the alert chosen by priority.
		this.isHide = false;
		this.isGPSAlert = isGPSAlert;
		update(trip);
	}
	
	byte getAlertType() {
		return mAlert;
	}
}
