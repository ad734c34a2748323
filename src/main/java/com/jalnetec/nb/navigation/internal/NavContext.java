/*
 * Declares the accessors through which navigation classes reach shared collaborators: the vector
 * map handler and processor, the enhanced data manager, navigation status, preferences and
 * guidance information, so one object can carry them all.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.contentmgr.internal.EnhancedDataManagerInternal;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.MapProcessor;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.VectorMapHandler;

/**
 * Gives access to the common context data of the different NB classes.
 */
public interface NavContext
{
	public abstract VectorMapHandler getVectorMapHandler();

	public abstract MapProcessor getVectorMapProcessor();

	public abstract EnhancedDataManagerInternal getDataManager();

	public abstract NavStatus getNavStatus();

	public abstract Preferences getNavPreferences();

	public abstract GuidanceInformation getGuidanceInformation();
}
