/*
 * Reads and writes the shared LocWizardResult for one component type, kept in
 * LocWizardDropDownBtn's static fields and created on first access. One static instance exists at
 * a time; getInstance replaces it whenever a different type is asked for. Store methods return the
 * static INSTANCE rather than this, so after a later getInstance with another type, chaining
 * continues on that other helper.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;

import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

public class LocWizardResultHelper{


	// Returns the shared result for the current component type, creating it on first use.
	private LocWizardResult fetchDemandObject(){
	    LocWizardResult mResult = null;
	    switch (mType)
	    {
	        case 3:
	            if (LocWizardDropDownBtn.mNavStartResult == null)
	            {
	                LocWizardDropDownBtn.mNavStartResult = new LocWizardResult(mType);
	            }
	            mResult = LocWizardDropDownBtn.mNavStartResult;
	            break;
	        case 4:
	            if (LocWizardDropDownBtn.mNavDestinationResult == null)
	            {
	                LocWizardDropDownBtn.mNavDestinationResult = new LocWizardResult(mType);
	            }
	            mResult = LocWizardDropDownBtn.mNavDestinationResult;
	            break; 
	        case 2:
	        case 5:
	            if (LocWizardDropDownBtn.mMessageResult == null)
	            {
	                LocWizardDropDownBtn.mMessageResult = new LocWizardResult(mType);
	            }
	            mResult = LocWizardDropDownBtn.mMessageResult;
	            break;
	        case 1:
                if (LocWizardDropDownBtn.mSearchResult == null)
                {
                    LocWizardDropDownBtn.mSearchResult = new LocWizardResult(mType);
                }
                mResult = LocWizardDropDownBtn.mSearchResult;
                break;
	        // Every store and get method dereferences this result, so a type outside 1 to 5 throws
	        // NullPointerException.
	        default:
	            mResult = null;
	            break;
	    }

		return mResult;
	}
	
	private LocWizardResultHelper(Context context)
	{
		this.context = context;
	}
	
	private static LocWizardResultHelper INSTANCE;
	
	
	private Context context;
	
	private byte mType;
	
	public static LocWizardResultHelper getInstance(Context context, byte componentType)
	{
		// A repeat call with the same type keeps the first context: getInstance(a, 1) then
		// getInstance(b, 1) still uses a.
		if (INSTANCE == null || INSTANCE.mType != componentType)
		{
			INSTANCE = new LocWizardResultHelper(context);
			INSTANCE.mType = componentType;
		}
		return INSTANCE;
	}
	
	public LocWizardResultHelper storeSelectedPos(int position)
	{
		fetchDemandObject().setPosition(position);
		return INSTANCE;
	}

	public LocWizardResultHelper storeLayout(int img, String text)
	{
		this.fetchDemandObject().setLayout(img, text);
		return INSTANCE;
	}
	
	
	/**
	 * Goes through setLocationResult, so the slot's location listener hears the change.
	 */
	public LocWizardResultHelper storeLocation(double lat, double lon)
	{
		Location location = new Location();
		location.setLatLon(lat, lon);
		fetchDemandObject().setLocationResult(location);
		return INSTANCE;
	}
	
	public LocWizardResultHelper storeLocation(double lat, double lon, String countryCode)
    {
        Location location = new Location();
        location.setLatLon(lat, lon);
        location.setCountry(countryCode);
        fetchDemandObject().setLocationResult(location);
        return INSTANCE;
    }
	
		
	public LocWizardResultHelper storePlace(Place place)
	{
	    // The stored place is a fresh copy, separate from the argument, and a FavoritePlace stays
	    // a FavoritePlace; the recent list is given the original argument.
	    if (place instanceof FavoritePlace)
	    {
	        Place p = new FavoritePlace((FavoritePlace)place);
	        fetchDemandObject().setPlaceResult(p);
	    }
	    else
	    {
    	    Place p = new Place();
    	    p.copy(place);
    		fetchDemandObject().setPlaceResult(p);
	    }
		    MenuHelper.savePlaceToRecent(context, place);
	    
		return INSTANCE;
	}
	
	//use storeLocation supercede this
	@Deprecated 
	public LocWizardResultHelper stroeLocation(Location location)
	{
		fetchDemandObject().setLocationResult(location);
		return INSTANCE;
	}
	
	
	int getSelection(int defValue)
	{
		return fetchDemandObject().getPosition();
	}
	
	int getLayoutIcon(int defValue)
	{
	    return fetchDemandObject().getImgageRes();
	}
	
	public String getLayoutString()
	{
		return this.fetchDemandObject().getResultText();
	}
	
	public Place getResultPlace()
	{
	    return fetchDemandObject().getPlaceResult();
	}
	
	public LocWizardResult getResult()
	{
		return fetchDemandObject();
	}
	
}
