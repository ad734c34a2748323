/*
 * Accurate request that starts network and GPS location together and favours the GPS fix. A cached
 * fix younger than the normal SGPS age ends it at once. A GPS fix is delivered immediately and
 * ends the request. A network fix is held in mLastLocationFix and is delivered at once only if GPS
 * is disabled or the GPS fix timer has already expired. When that timer fires, it posts whatever
 * fix is being held. Errors from both sources meet in UpdateError.
 */
package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Start accurate location
 */
public class LocationRequestAccurate extends LocationRequest
{
  /**
   * Set only by DoGPSFixTimer. Once it is true, a later network fix is delivered at once.
   */
  private boolean mGpsTimedOut = false;
  
  private Timer mWifiTimer = null;

  private Timer mGPSFixTimer = null;

  public LocationRequestAccurate(NBIContext context, LocationListener listener)
  {
    super(context, listener);
    // mDelay is the accurate SGPS fix timeout.
    mDelay = get_TSGPS3_TIME();
  }

  public boolean start()
  {
    boolean ret = true;
    // When the cached fix qualifies, start returns true and the fix arrives later through the main
    // loop.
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
              
              // In Wi-Fi state 2 a scan is requested before the network fix; in any other state
              // the fix is requested alone. With no monitor, no network fix is requested at all.
              IWifiStatusMonitor monitor = LocationClassLoader.getWifiStatusMonitor(mContext);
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
              
              IGPSStatusMonitor gpsMonitor = LocationClassLoader.getGPSStatusMonitor(mContext);
              if (gpsMonitor != null)
              {
                if (mGPSProvider != null)
                {
                  bGpsSuccess = mGPSProvider.requestLocationFix();
                  // The fix timer starts even when requestLocationFix returned false.
                  startGPSFixTimer();
                }
                else
                {
                  bGpsSuccess = false;
                }                
              }

              // A missing monitor marks its source failed up front, so a single error from the
              // other source completes UpdateError's both-failed condition.
              if (monitor == null)
              {
                mbNetworkLocationFailed = true;
              }
              if (gpsMonitor == null)
              {
                mbGPSLocationFailed = true;
              }

              // The listener gets 9030 directly only when neither request was accepted. The
              // providers are left as they are.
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
   * Both providers are required. An exception or a missing provider returns false, and start then
   * returns false without notifying the listener.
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

  /**
   * The first non-null GPS fix is delivered and the request is cancelled. Because cancel clears
   * the listener, any later fixes go nowhere.
   */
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

        // The network fix is final if GPS is disabled or has timed out. Otherwise it waits in
        // mLastLocationFix for a GPS fix or for DoGPSFixTimer, including when the GPS monitor is
        // null.
        IGPSStatusMonitor monitor = LocationClassLoader.getGPSStatusMonitor(mContext);
        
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

  /**
   * Both timers are stopped before the base class cancel so neither fires after cancellation.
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
        UpdateError(2000);
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    if (!mNetworkProvider.requestLocationFix())
    {
      UpdateError(2000);
      return false;
    }
    return true;
  }

  /**
   * Runs on the Timer thread. It marks GPS as timed out and posts any held fix to the main loop.
   * It does not cancel the request, so a later GPS or network fix can still be delivered.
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
    // Any earlier timer is cancelled first, so only one fix timer is ever pending. The delay is
    // the accurate SGPS timeout in milliseconds.
    cancelGPSFixTimer();
    mGPSFixTimer = new Timer();
    mGPSFixTimer.schedule(new DoGPSFixTimer(), get_TSGPS3_TIME());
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
