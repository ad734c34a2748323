/*
 * Holds one wizard slot's state: the chosen Place, its list position, display text, and a resource
 * icon or a bitmap, with mImageType recording which of the two was set last. Clone and Copy
 * duplicate field by field but share the Place reference. backUpResult and resoteLastResult give
 * one level of undo that also restores the place's Location. setLocationResult tells the single
 * registered listener about the old and new Location before replacing it.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.graphics.Bitmap;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

public class LocWizardResult{

	public static final short FROM_RESOURCE = 0;
	public static final short FROM_BITMAP =  1;
	
	private Place mResult;
	private int mImgageRes;  // 显示的图像资源文件ID
	private String mResultText; // 文字说明
	private int mPosition; // 当前选项所在列表中的位置
	
	private byte mType;//navFrom,navTo,Loc
	
	private short mImageType = FROM_RESOURCE;
	
	private Bitmap mImageBitmap; // 显示的图片
	
	private LocWizardResult backupResult;
	
	private Location backupLocation;
	
	private OnLocationChangedListener mListener;
	
	public LocWizardResult Clone()
	{
		LocWizardResult temp = new LocWizardResult(mType);
		
		temp.setPosition(mPosition);
		temp.setPlaceResult(mResult);
		temp.setResultText(this.getResultText());
		// A bitmap set after a resource wins, because setImageBitmap runs last and switches the
		// clone to FROM_BITMAP.
		if (mImgageRes > 0)
		{
			temp.setLayout(mImgageRes, mResultText);
		}
		if (mImageBitmap != null)
		{
			temp.setLayout(mImageBitmap, mResultText);
		}
		return temp;
	}
	
	/**
	 * Only the image kind named by result's mImageType is copied; the other image field here keeps
	 * its old value.
	 */
	public void Copy(LocWizardResult result)
	{
		this.setPosition(result.getPosition());
		this.setPlaceResult(result.getPlaceResult());
		this.setResultText(result.getResultText());
		if (result.getImageType() == FROM_RESOURCE)
		{
			this.setLayout(result.getImgageRes(), result.getResultText());
		}
		else
		{
			this.setLayout(result.getImageBitmap(), result.getResultText());
		}
	}

	/**
	 * Returns false and keeps nothing when no place is set. The Location is saved separately
	 * because the clone shares the same Place object, which setLocationResult later mutates.
	 */
	public boolean backUpResult() {
		boolean backedUp;
		if (mResult != null)
		{
		    backupResult = this.Clone();
		    backupLocation = mResult.getLocation();
		    backedUp = true;
		}
		else
		{
		    backedUp = false;    
		}
		return backedUp;
		
	}
	
	public LocWizardResult(byte type)
	{
		mType = type;
	}
	
	interface OnLocationChangedListener{
		public void onLocationChanged(Location src, Location dest);
	}
	
	public int getPosition() {
		return mPosition;
	}
	public void setPosition(int position) {
		mPosition = position;
	}
	public Place getPlaceResult() {
		return mResult;
	}
	
	public void setPlaceResult(Place place) {
		mResult = place;
	}
	
	public void setLocationResult(Location location)
	{
	    // Guarantees a Place with a (0,0) Location, so the listener always gets a non-null source.
	    if (mResult == null)
	    {
	        mResult = new Place();
	        Location l = new Location();
	        l.setLatLon(0,0);
	        mResult.setLocation(l);
	    }
	    else
	    {
	        if (mResult.getLocation() == null)
	        {
	            Location l = new Location();
	            l.setLatLon(0,0);
	            mResult.setLocation(l);
	        }
	    }
	   
  	  
  	  
  			if (mListener != null)
            {
                mListener.onLocationChanged(mResult.getLocation(), location);
            }
	  			
	    	  	mResult.setLocation(location);
	    
	}
	public void setLayout(int img, String text) {
		this.setImgageRes(img);
		this.setResultText(text);
	}
	
	public void setLayout(Bitmap img, String text) {
		this.setImageBitmap(img);
		this.setResultText(text);
	}
	public int getImgageRes() {
		return mImgageRes;
	}
	public void setImgageRes(int imgageRes) {
		mImageType = FROM_RESOURCE;
		mImgageRes = imgageRes;
	}
	public Bitmap getImageBitmap() {
		return mImageBitmap;
	}
	public void setImageBitmap(Bitmap imageBitmap) {
		mImageType = FROM_BITMAP;
		mImageBitmap = imageBitmap;
	}
	public String getResultText() {
		return mResultText;
	}
	public void setResultText(String resultText) {
		mResultText = resultText;
	}
	
	public byte getComponentType() {
		return mType;
	}
	
	public short getImageType()
	{
		return mImageType;
	}
	
	public void unregisterListener()
	{
	}

	public void setOnLocationChangeListener(OnLocationChangedListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Copy brings back the same Place object, so its Location must be reset to the saved one;
	 * clearing the backup makes a second call do nothing.
	 */
	public void resoteLastResult() {
		if (backupResult != null)
	    {
	        this.Copy(backupResult);
	        mResult.setLocation(backupLocation);
	        backupResult = null;
	    }
	}

}
