package com.jalnetec.nb.contentmgr;

import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.GPSPoint;

/**
 * A city with enhanced city models: its version, size, area and center, whether the user selected
 * it, and how far its models and textures have been downloaded.
 */
public class EnhancedDataCityInformation {

	private String cityId;

	private String version;

	private int size;

	private String displayName;

	private Box boundingBox;

	private GPSPoint center;

	private boolean selected;

	private String textureVersion = "";

	private int textureDataSize;

	private int downloadedCityModelDataSize;

	private int downloadedTextureDataSize;

	private byte cityModelStatus = 1;

	private byte textureStatus = 1;

	public EnhancedDataCityInformation(String cityId, String version, int size, String displayName,
			Box boundingBox, GPSPoint center) {
		this.cityId = cityId;
		this.version = version == null ? "" : version;
		this.size = size;
		this.displayName = displayName;
		this.boundingBox = boundingBox;
		this.center = center;
	}

	public String getCityID() {
		return cityId;
	}

	public String getVersion() {
		return version;
	}

	public Box getBoundingBox() {
		return boundingBox;
	}

	public GPSPoint getCenter() {
		return center;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelection(boolean selected) {
		this.selected = selected;
	}

	public String getTextureVersion() {
		return textureVersion;
	}

	public void setTextureVersion(String version) {
		this.textureVersion = version == null ? "" : version;
	}

	public int getTextureDataSize() {
		return textureDataSize;
	}

	public void setTextureDataSize(int size) {
		this.textureDataSize = size;
	}

	/** @return the size of the city models in bytes */
	public int getEnhancedCityModelDataSize() {
		return size;
	}

	public int getDownloadedEnhancedCityModelDataSize() {
		return downloadedCityModelDataSize;
	}

	public void setDownloadedEnhancedCityModelDataSize(int size) {
		this.downloadedCityModelDataSize = size;
	}

	public int getDownloadedTextureDataSize() {
		return downloadedTextureDataSize;
	}

	public void setDownloadedTextureDataSize(int size) {
		this.downloadedTextureDataSize = size;
	}

	/**
	 * @param status 0 current, 1 new, 2 changed
	 */
	public void setEnhancedCityModelStatus(byte status) {
		this.cityModelStatus = status;
	}

	/**
	 * @param status 0 current, 1 new, 2 changed
	 */
	public void setTextureStatus(byte status) {
		this.textureStatus = status;
	}

	/**
	 * Deselects the city and marks its models and textures new with nothing downloaded.
	 */
	public void reset() {
		selected = false;
		cityModelStatus = 1;
		textureStatus = 1;
		downloadedCityModelDataSize = 0;
		downloadedTextureDataSize = 0;
	}

	/**
	 * @return true when models and textures are fully downloaded
	 */
	public boolean isDataCompleted() {
		return downloadedCityModelDataSize >= size && downloadedTextureDataSize >= textureDataSize;
	}

	public String toString() {
		return "City[" + cityId + " (" + displayName + ") v" + version + " " + downloadedCityModelDataSize + "/" + size
				+ ", textures v" + textureVersion + " " + downloadedTextureDataSize + "/"
				+ textureDataSize + ", status " + cityModelStatus + "/" + textureStatus
				+ (selected ? ", selected" : "") + "]";
	}
}
