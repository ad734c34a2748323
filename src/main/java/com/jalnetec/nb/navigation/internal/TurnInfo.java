package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.navigation.StreetInfo;

/**
 * used to store the information associated with a single turn
 */
public class TurnInfo {
	/**
	 * Fields are assigned only in the constructor and there are no setters, so a TurnInfo never
	 * changes after creation.
	 */
	private StreetInfo streetInfo;
	private double distance;
	private FormattedTextBlock text;
	private String imageId;
	private String imageSmallId;
	private double latitude;
	private double longitude;
	private double heading;


	/**
	 * creates a new TurnInfo object
	 */
	public TurnInfo(StreetInfo streetInfo, double distance, 
			FormattedTextBlock text, String imageId, 
			String imageSmallId, double latitude, double longitude, 
			double heading) {
		// No argument is checked. Null references and any numeric values are stored as passed.
		this.streetInfo = streetInfo;
		this.distance = distance;
		this.text = text;
		this.imageId = imageId;
		this.imageSmallId = imageSmallId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.heading = heading;
	}


	/**
	 * @return distance of this turn
	 */
	public double getDistance() {
		return distance;
	}


	/**
	 * @return heading
	 */
	public double getHeading() {
		return heading;
	}


	/**
	 * Image Id
	 * 
	 * @return Image Id
	 */
	public String getImageId() {
		return imageId;
	}


	/**
	 * Small Image Id
	 * 
	 * @return small image id
	 */
	public String getImageSmallId() {
		return imageSmallId;
	}


	/**
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}


	/**
	 * @return longitude
	 */
	public double getLongitude() {
		return longitude;
	}


	/**
	 * StreetInfo
	 * 
	 * @return street info
	 */
	public StreetInfo getStreetInfo() {
		return streetInfo;
	}


	/**
	 * This is the text for this turn.
	 * 
	 * @return formatted text block.
	 */
	public FormattedTextBlock getText() {
		return text;
	}

}
