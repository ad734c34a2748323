/*
 * Fast request that always asks for a network fix and uses GPS only when the monitor reports it
 * warm. The first fix from either source is delivered and ends the request. When GPS is cold or
 * its monitor is missing, a warmup is requested and GPS counts as failed, so one network error is
 * enough to report. The GPS fix timer uses the fast SGPS timeout and, when it fires, treats GPS as
 * failed.
 */
package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Start fast location
 */
public class LocationRequestFast extends LocationRequest
{
  private Timer mGPSFixTimer = null;
  
  public LocationRequestFast(NBIContext context, LocationListener listener)
  {
    super(context, listener);
    // mDelay is the network location timeout.
    this.mDelay = this.get_TWF1_TIME();
  }

  public boolean start()
  {
    boolean ret = true;
    // A cached fix must be younger than the fast SGPS age.
    if (getRecentResult(get_SGPS1_TIME()))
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
              // The network fix is requested before any GPS decision. init guarantees the provider
              // is not null here.
              boolean bNetworkSuccess = mNetworkProvider.requestLocationFix();
              
              IGPSStatusMonitor monitor = LocationClassLoader.getGPSStatusMonitor(mContext);
              if (monitor != null)
              {
                if (monitor.isGpsWarm())
                {
                  if (mGPSProvider != null)
                  {
                    bGpsSuccess = mGPSProvider.requestLocationFix();
                    startGPSFixTimer();
                  }
                  else
                  {
                    bGpsSuccess = false;
                  }
                }
                else
                {
                  // Only a warmup is requested for a cold GPS. Marking GPS as failed lets a
                  // network error alone reach the listener.
                  monitor.requestWarmupFix();
                  mbGPSLocationFailed = true;
                }
              }
              else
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
   * The timeout is routed through UpdateError as 9031, so it reaches the listener only if the
   * network has already failed.
   */
  public class DoGPSFixTimer extends TimerTask 
  {
    public void run()
    {
      cancelGPSFixTimer();

      mbGPSLocationFailed = true;
      UpdateError(9031);
    }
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
        
        // Unlike the accurate and normal requests, a network fix here ends the request at once.
        UpdateLocation(mLastLocationFix);
        
        cancel();
      }
    }
    
    public void onLocationError(int err)
    {
      mbNetworkLocationFailed = true;
      UpdateError(translateErrorCode(err));      
    }
  };
  
  public boolean cancel()
  {
    cancelGPSFixTimer();
    return super.cancel();
  }
  
  private void startGPSFixTimer()
  {
    mGPSFixTimer = new Timer();
    // The delay is the fast SGPS fix timeout in milliseconds.
    mGPSFixTimer.schedule(new DoGPSFixTimer(), get_TSGPS1_TIME());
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
