/*
 * Normal request: it works like the accurate request, but it asks for a GPS fix only when the GPS
 * monitor reports it warm. mGpsTimedOut starts true on each start, so a network fix is delivered
 * immediately when GPS is cold or has no monitor. It goes false only once a warm GPS fix is
 * requested. DoGPSFixTimer then sets it again after the normal SGPS timeout and posts any held
 * fix. A GPS fix is always delivered at once and ends the request.
 */
package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Start normal location
 */
public class LocationRequestNormal extends LocationRequest
{
  private boolean mGpsTimedOut = false;
  
  private Timer mWifiTimer = null;

  private Timer mGPSFixTimer = null;
  
  public LocationRequestNormal(NBIContext context, LocationListener listener)
  {
    super(context, listener);
    // mDelay is the larger of the network timeout and the normal SGPS timeout. For example, 10000
    // and 30000 give 30000.
    this.mDelay = (super.get_TWF1_TIME() > super.get_TSGPS2_TIME()) ? super.get_TWF1_TIME() : super.get_TSGPS2_TIME();
  }

  public boolean start()
  {
    boolean ret = true;
    // A cached fix must be younger than the normal SGPS age.
    if (getRecentResult(get_SGPS2_TIME()))
    {
      // Recent result acceptable
    }
    else
    {
      ret = init();

      if (ret)
      {
        startTimer();
              boolean bGpsSuccess = false;
              boolean bNetworkSuccess = false;
              
              IWifiStatusMonitor monitor = LocationClassLoader.getWifiStatusMonitor(mContext);
              // In Wi-Fi state 2 a scan is requested before the network fix; in any other state
              // the fix is requested alone. With no monitor, no network fix is requested at all.
              if (monitor != null)
              {
                if (monitor.getWifiState() == 2)
                {
                  monitor.requestWifiScan();
                  bNetworkSuccess = mNetworkProvider.requestLocationFix();
                }
                else
                {
                  bNetworkSuccess = mNetworkProvider.requestLocationFix();
                }
              }
              
              // True by default, so a network fix is final unless a warm GPS fix is actually
              // requested below.
              mGpsTimedOut = true;
              
              IGPSStatusMonitor gpsMonitor = LocationClassLoader.getGPSStatusMonitor(mContext);
              if (gpsMonitor != null)
              {
                if (mGPSProvider != null)
                {
                  if (gpsMonitor.isGpsWarm())
                  {
                    // Cleared only here, so network fixes are held until a GPS fix arrives or
                    // DoGPSFixTimer fires.
                    mGpsTimedOut = false;
                    
                    bGpsSuccess = mGPSProvider.requestLocationFix();
                    startGPSFixTimer();
                    
                  }
                  else
                  {
                    // A cold GPS gets only a warmup request and counts as failed, so a network
                    // error alone completes UpdateError's both-failed condition.
                    gpsMonitor.requestWarmupFix();
                    mbGPSLocationFailed = true;
                  }
                }
                else
                {
                  bGpsSuccess = false;
                }                
              }

              // A missing monitor marks its source failed, so an error from the other source alone
              // is enough to report.
              if (monitor == null)
              {
                mbNetworkLocationFailed = true;
              }
              if (gpsMonitor == null)
              {
                mbGPSLocationFailed = true;
              }

              // The listener gets 9030 directly only when neither source accepted a request.
              if (!bGpsSuccess && !bNetworkSuccess)
              {
                if (mListener != null)
                {
                  mListener.onLocationError(9030);
                }
                ret = false;
              }
              else
              {
                ret = true;
              }
      }
    }
      
    return ret;
  }
  
  /**
   * Both providers are required. An exception or a missing provider returns false without
   * notifying the listener.
   */
  private boolean init()
  {
    try
    {
      mGPSProvider = LocationClassLoader.getGPSLocationProvider(mContext, mGpsLocationListener);
      mNetworkProvider = LocationClassLoader.getNetworkLocationProvider(mContext, mNetworkLocationListener);
      if ((mNetworkProvider == null) || (mGPSProvider == null))
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    
    return true;
  }
  

  private LocationListener mGpsLocationListener = new LocationListenerImpl()
  {
    public void providerStateChanged(int newState)
    {
      
    }
    
    public void locationUpdated(Location location)
    {
      if (location != null)
      {
        mbGPSLocationFailed = false;
        mLastFixTime = System.currentTimeMillis();
        mLastLocationFix = location;
        // A GPS fix is always final: it is delivered and the request is cancelled, which clears
        // the listener.
        UpdateLocation(mLastLocationFix);
        
        cancel();
      }
    }
    
    public void onLocationError(int err)
    {
      mbGPSLocationFailed = true;
      UpdateError(err);  
    }
  };

  private LocationListener mNetworkLocationListener = new LocationListenerImpl()
  {
    public void locationUpdated(Location location)
    {
      if (location != null)
      {
        mLastFixTime = System.currentTimeMillis();
        mLastLocationFix = location;
        
        IGPSStatusMonitor monitor = LocationClassLoader.getGPSStatusMonitor(mContext);
        
        // The network fix is final if GPS is disabled or mGpsTimedOut is set. Otherwise it waits
        // in mLastLocationFix for a GPS fix or the timer.
        if (monitor != null && !monitor.isEnabled())
        {
          UpdateLocation(mLastLocationFix);
          cancel();
        }
        else if (mGpsTimedOut)
        {
          UpdateLocation(mLastLocationFix);
          cancel();
        }
      }
    }
    
    public void onLocationError(int err)
    {
      // The flag is set before UpdateError so the both-failed check sees it.
      mbNetworkLocationFailed = true;
      UpdateError(translateErrorCode(err));      
    }
  };
  
  private  void cancelWifiScanTimer()
  {
    if (mWifiTimer != null)
    {
      mWifiTimer.cancel();
      mWifiTimer = null;
    }
  }
  
  public class DoWifiScanTimer extends TimerTask 
  {
    public void run()
    {
      cancelWifiScanTimer();
      
      MainLoopPosting post = MainLoopPosting.getInstance();
      if (post != null)
      {
        post.post(mUpdateError);
      }
    }
  }
  

  /**
   * Both request timers are stopped before the base cancel, so neither fires after cancellation.
   */
  public boolean cancel()
  {
    cancelGPSFixTimer();
    cancelWifiScanTimer();
    return super.cancel();
  }

  private boolean startNetworkLocation()
  {
    try
    {
      if (mNetworkProvider != null && mNetworkProvider.isInProgress())
      {
        return true;
      }
      mNetworkProvider = null;

      mNetworkProvider = LocationClassLoader.getNetworkLocationProvider(mContext, mNetworkLocationListener);
      if (mNetworkProvider == null)
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    if (!mNetworkProvider.requestLocationFix())
    {
      UpdateError(9032);
      return false;
    }
    return true;
  }
  
  /**
   * Runs on the Timer thread. It lets later network fixes through at once and posts any held fix
   * to the main loop without cancelling the request.
   */
  public class DoGPSFixTimer extends TimerTask 
  {
    public void run()
    {
      cancelGPSFixTimer();

      mGpsTimedOut = true;

      if (mLastLocationFix != null)
      {
        MainLoopPosting post = MainLoopPosting.getInstance();
        if (post != null)
        {
          post.post(mUpdateLocation);
        }
      }
    }
  }

  private void startGPSFixTimer()
  {
    // Any earlier timer is cancelled first. The delay is the normal SGPS fix timeout in
    // milliseconds.
    cancelGPSFixTimer();
    mGPSFixTimer = new Timer();
    mGPSFixTimer.schedule(new DoGPSFixTimer(), get_TSGPS2_TIME());
  }
  
  private void cancelGPSFixTimer()
  {
    if (mGPSFixTimer != null)
    {
      mGPSFixTimer.cancel();
      mGPSFixTimer = null;
    }
  }
}
