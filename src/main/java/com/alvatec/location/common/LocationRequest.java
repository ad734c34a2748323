/*
 * Base for a single location request that runs a GPS provider and a network provider and reports
 * to one listener. Each subclass implements start, obtains its providers, and routes provider
 * callbacks into UpdateLocation and UpdateError. The shared flags mbNetworkLocationFailed and
 * mbGPSLocationFailed let UpdateError report an error only once both sources have failed. Timing
 * values come from getters that read the location configuration on every call. cancel stops the
 * timer and providers and clears the listener, and every path that notifies the listener checks it
 * for null first.
 */
package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationConfig;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Top level class for receiving location requests
 */
public abstract class LocationRequest
{
  /**
   * GPS source, assigned by a subclass's init. cancel stops its fix and then drops the reference.
   */
  protected IGPSLocationProvider mGPSProvider = null;

  /**
   * Network source. cancel calls its cancel only while isInProgress reports true, then drops it.
   */
  protected INetworkLocationProvider mNetworkProvider = null;

  /**
   * Receives every result and error. It stays null when the constructor gets a null argument, and
   * cancel clears it, so each notify path tests it first.
   */
  protected LocationListener mListener = null;

  /**
   * Latest fix, set by a provider callback or by getRecentResult. mUpdateLocation delivers
   * whatever this holds at the moment it runs, not at the moment it was posted.
   */
  protected Location mLastLocationFix = null;

  protected NBIContext mContext = null;

  /**
   * Wall-clock milliseconds of the last fix. DoTimer compares its age against mDelay.
   */
  protected long mLastFixTime = 0; 
  
  protected boolean mbTracking = false;
  
  protected LocationListener mOuterListener = null;
  
  protected boolean mbNetworkLocationFailed = false;
  
  protected boolean mbGPSLocationFailed = false;
  
  /**
   * Milliseconds, set by each subclass constructor from configuration. DoTimer redelivers a held
   * fix only when that fix is older than this.
   */
  protected long mDelay = 0;
  
  protected Timer mTimer = null;
  
  protected boolean mbStopTracking = false;
  
  /**
   * Posted to the main loop so the listener is called there rather than on a Timer thread.
   */
  protected final Runnable mUpdateLocation = new Runnable() 
  {
    public void run()
    {
      if (mListener != null)
      {
        mListener.locationUpdated(mLastLocationFix);
      }
    }
  };
  
  /**
   * Goes through UpdateError, so code 9030 reaches the listener only when both failure flags are
   * already set.
   */
  protected final Runnable mUpdateError = new Runnable() 
  {
    public void run()
    {
      UpdateError(9030); 
    }
  };

  /**
   * If either argument is null, both fields stay null and the request never notifies anyone.
   */
  public LocationRequest(NBIContext context, LocationListener listener)
  {
    if (context != null && listener !=null)
    {
      mContext = context;
      mListener = listener;
    }
  }

  /**
   * Maximum age of Wi-Fi results
   */
  public int get_WF1_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getMaxWiFiAge();
  }

  /**
   * Timeout of network location request
   */
  public int get_TWF1_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getNetworkLocationTimeout();
  }

  /**
   * Timeout of Wi-Fi scan request
   */
  public int get_TWF2_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getWiFiNetworkScanTimeout();
  }

  /**
   * Maximum age of fast SGPS fix
   */
  public int get_SGPS1_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getMaxFastSGPSAge();
  }

  /**
   * Maximum age of normal SGPS fix
   */
  public int get_SGPS2_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getMaxNormalSGPSAge();
  }
  
  /**
   * Fast SGPS fix timeout
   */
  public int get_TSGPS1_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getFastSGPSFixTimeout();
  }

  /**
   * Normal SGPS fix timeout
   */
  public int get_TSGPS2_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getNormalSGPSFixTimeout();
  }

  /**
   * Accurate SGPS fix timeout
   */
  public int get_TSGPS3_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getAccurateSGPSFixTimeout();
  }
  
  /**
   * Cell ID TIMEOUT
   */
  public int get_TCELL_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getCellIDRequestTimer();
  }
  
  /**
   * Wi-Fi TIMEOUT
   */
  public int get_TWIFI_TIME()
  {
    LocationConfigImpl config = getLocationConfig();
    
    return config.getwiFiScanTimer();
  }

  /**
   * Prefers the configuration held by the shared provider instance. Any exception, including a
   * failed cast, or any null along the way falls through to creating a new configuration. Each
   * getter repeats this lookup.
   */
  private LocationConfigImpl getLocationConfig()
  {
    LocationConfigImpl config = null;
    try
    {
      LocationProviderImpl impl = (LocationProviderImpl)LocationProvider.getInstance(null, null);
      if (impl != null)
      {
        config = impl.getLocationConfig();
        if (config != null)
        {
          return config;
        }
      }
    }catch (Exception e)
    {
      
    }
    
    if (config == null)
    {
      config = (LocationConfigImpl)LocationConfig.createLocationConfig();
    }
    
    return config;
  }

  public abstract boolean start();

  /**
   * The last matching flag wins, so with both flags set the caller's code is replaced by 9033.
   * Example: the network fails first, so only mbNetworkLocationFailed is true and nothing is
   * reported. A later GPS error sets the second flag, err becomes 9033, the timer stops, the
   * listener gets 9033, and the request is cancelled.
   */
  public void UpdateError(int err)
  {
    if (mbNetworkLocationFailed)
    {
      err = 2000;
    }
    
    if (mbGPSLocationFailed)
    {
      err = 9033;
    }
    
    if (mbNetworkLocationFailed && mbGPSLocationFailed)
    {
      cancelTimer();
      if (mListener != null)
      {
        mListener.onLocationError(err);
      }
      cancel();
    }
  }
  
  /**
   * Null locations are dropped without notice.
   */
  public void UpdateLocation(Location location)
  {
    if (location != null && mListener != null)
    {
      mListener.locationUpdated(location);
    }
  }

  /**
   * Set an outer location listener
   * @param listener
   */
  public void setLocationListener(LocationListener listener)
  {
    mOuterListener = listener;
  }
  
  /**
   * Get outer location listener
   * @return
   */
  public LocationListener getLocationListener()
  {
    return mOuterListener;
  }

  /**
   * Returns true only when the monitor has a fix, that fix is younger than maxAge, and main-loop
   * posting is available. Delivery then happens later through mUpdateLocation. mLastLocationFix is
   * overwritten with the monitor's fix even when the result is false.
   */
  protected boolean getRecentResult(long maxAge)
  {
    IGPSStatusMonitor monitor = LocationClassLoader.getGPSStatusMonitor(mContext);
    if (monitor != null)
    {
      mLastLocationFix = monitor.getLastLocationFix();
      if ((monitor.getTimeSinceLastFix() < maxAge)
       && (mLastLocationFix != null))
      {
        MainLoopPosting post = MainLoopPosting.getInstance();
        if (post != null)
        {
          post.post(mUpdateLocation);
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Each step tests for null, so calling this again does nothing more. It always returns true.
   * Subclasses override it to stop their own timers before calling this.
   */
  public boolean cancel()
  {
    cancelTimer();
    
    mbStopTracking = true;
    
    if (mNetworkProvider != null && mNetworkProvider.isInProgress())
    {
      mNetworkProvider.cancel();
    }

    mNetworkProvider = null;
    if (mGPSProvider != null)
    {
      mGPSProvider.stopLocationFix();
    }
    
    mGPSProvider = null;
    mListener = null;
    return true;
  }
  
  /**
   * Clears the listener before cancelling so nothing is notified during collection.
   */
  protected void finalize()
  {
    mListener = null;
    cancel();
  }

  protected void startTimer()
  {
    cancelTimer();
  }

  /**
   * With no fix yet, it sends 9031 straight to the listener, bypassing UpdateError's both-failed
   * rule. With a fix older than mDelay, it redelivers that fix.
   */
  public class DoTimer extends TimerTask 
  {
    public void run()
    {
      cancelTimer();

      if (mLastLocationFix == null)
      {
        if (mListener != null)
        {
          mListener.onLocationError(9031);
        }
      }
      else if (System.currentTimeMillis() - mLastFixTime > mDelay)
      {
        UpdateLocation(mLastLocationFix);
      }
            
      if (!mbTracking)
      {
        this.cancel();
      }
    }
  }

  /**
   * Timer.cancel discards any scheduled tasks. Clearing the field makes repeated calls do nothing.
   */
  protected void cancelTimer()
  {
    if (mTimer != null)
    {
      mTimer.cancel();
      mTimer = null;
    }
  }
  
  protected int translateErrorCode(int err)
  {
    if (err == 9030)
    {
      err = 9030;
    }
    else if (err == 4003)
    {
      err = 4003;
    }
    
    return err;
  }
}
