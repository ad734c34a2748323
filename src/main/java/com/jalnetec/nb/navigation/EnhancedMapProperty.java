package com.jalnetec.nb.navigation;

import com.jalnetec.util.internal.Logger;

/**
 * Map property for enhanced close-ups. It holds a preview and an enroute camera parameter set and
 * picks one of them.
 */
public class EnhancedMapProperty extends MapProperty
{

    /** # of sec, we will wait for enrouteCloseup before we show it. */
    private int showECMWaitTime;
    
    private CameraProjectionParameters currentCameraProjectionParameters;
    
    /** Maximum distance difference between the route position and matched location that is accepted by the MJO. */
    private int maxMJOViewDist;
    
    public EnhancedMapProperty(Preferences preferences)
    {
        super(preferences);
        initInternal(preferences);
    }
    
    private void initInternal(Preferences pref)
    {       
        showECMWaitTime = pref.getShowECMWaitTime();
        
        maxMJOViewDist = pref.getMaxMJOViewDist();
    }

    
    /**
     * Falls back to the preference default for the policy when no parameters are configured, and
     * logs the slot index.
     */
    private void setCameraProjectionParameters(Preferences pref, byte paramIndex, byte cameraPolicy)
    {
        cameraParams[paramIndex] = pref.getCameraProjectionParameters(cameraPolicy);
        if (cameraParams[paramIndex] == null)
        {
            // use default settings
            cameraParams[paramIndex] = pref.getDefaultCameraSetting(cameraPolicy);
            Logger.navInfo("Camera projection parameters not set for type:" + paramIndex + ". Using default parameters");
        }
    }
    
    /**
     * Sets the current camera parameters that should be used by 3D EnhancedCloseUps.
     * 
     * @param useEnrouteView - if set the parameters should be applicable for enroute view, otherwise - for preview.
     */
    public void process(boolean useEnrouteView)
    {
        // Slot 0 holds preview and slot 1 enroute, matching the policies assigned in init.
        int index = useEnrouteView? 1 : 0;
        
        currentCameraProjectionParameters = cameraParams[index];
    }
    
    public CameraProjectionParameters getCurrentCameraParameters()
    {
        return currentCameraProjectionParameters;
    }
    
    public int getMaxMJOViewDist()
    {
        return maxMJOViewDist;
    }
    
    /**
     * Stored as int seconds and widened to double.
     */
    public double getShowECMWaitTime()
    {
        return showECMWaitTime;
    }

    /**
     * Both slots must be filled first, because the prefetch sizes below read them.
     */
    protected void init(Preferences pref)
    {
        setCameraProjectionParameters(pref, (byte) 0, (byte) 4);
        setCameraProjectionParameters(pref, (byte) 1, (byte) 5);
        
        prefetchTolerance = pref.getPrefetchTolerance();

        CameraProjectionParameters nextAvatarMap = cameraParams[0];
        // Prefetch extends the segment by the avatar-to-horizon distance times the tolerance. For
        // example, 800 × 1.5 gives 1200.
        segPrefetchExtLength = nextAvatarMap.getAvatarToHorizonHorizontalMeters() *prefetchTolerance;
        
        CameraProjectionParameters nextAvatarCard = cameraParams[1];
        // Half the view width at the horizon, times the tolerance. For example, 0.5 × 1000 × 1.2
        // gives 600.
        segPrefetchWindowWidth = nextAvatarCard.getTanhhfov() * nextAvatarCard.getCameraToHorizonDistance()
            * prefetchTolerance;
    }
}
