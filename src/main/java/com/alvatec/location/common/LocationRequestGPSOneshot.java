/*
 * Single GPS fix request with no cached-result check, no network source and no timer. Provider
 * state changes are passed through to the listener. The first fix is delivered once, guarded by
 * fixReturned, and then the request is cancelled. GPS errors go through UpdateError.
 */
package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

/**
 * Start oneshot GPS location request
 */
public class LocationRequestGPSOneshot extends LocationRequest
{
  /**
   * Guards against delivering a second fix.
   */
  private boolean fixReturned = false;

  public LocationRequestGPSOneshot(NBIContext context, LocationListener listener)
  {
    super(context, listener);
    this.mDelay = super.get_TSGPS3_TIME();
  }

  public boolean start()
  {
    boolean ret = true;
    mbTracking = false;
    
    // init succeeds even if the provider is null. In that case bGpsSuccess stays false and the
    // listener gets 9031.
    ret = init();
    if (ret)
    {
      {
        boolean bGpsSuccess = false;

        IGPSStatusMonitor monitor = LocationClassLoader.getGPSStatusMonitor(mContext);
        // A fix is requested only when both the GPS monitor and the provider exist.
        if (monitor != null && mGPSProvider != null)
        {
          bGpsSuccess = mGPSProvider.requestLocationFix();                    
        }

        if (!bGpsSuccess)
        {
          if (mListener != null)
          {
            mListener.onLocationError(9031);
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
    }
    catch (Exception e)
    {
      return false;
    }
    
    return true;
  }
  
  private LocationListener mGpsLocationListener = new LocationListenerImpl()
  {
    // Unlike the other requests, this forwards provider state changes to the listener.
    public void providerStateChanged(int newState)
    {
      if (mListener != null)
      {
        mListener.providerStateChanged(newState);
      }
    }
    
    public void locationUpdated(Location location)
    {
      if (location != null)
      {
        mbGPSLocationFailed = false;
        
        if (!fixReturned)
        {
          fixReturned = true;
          UpdateLocation(location);
        }
        
        // Cancels on every non-null fix, whether or not one was already returned.
        cancel();
      }
    }
    
    public void onLocationError(int err)
    {
      mbGPSLocationFailed = true;
      UpdateError(err);  
    }
  };
}
