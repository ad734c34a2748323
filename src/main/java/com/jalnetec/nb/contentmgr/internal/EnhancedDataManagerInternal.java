package com.jalnetec.nb.contentmgr.internal;

import com.jalnetec.nb.contentmgr.EnhancedDataManager;
import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

/**
 * What navigation asks of the enhanced content manager: whether items are on the device and
 * current, their data and paths, downloads of missing items, and the city and dataset facts
 * from the metadata.
 */
public interface EnhancedDataManagerInternal extends EnhancedDataManager {

	/** @return whether the item is stored on the device */
	public boolean isDataAvailable(DataItemIdentifier id);

	/** @return whether the item is stored and current, so it may be drawn */
	public boolean isDataAvailableForUse(DataItemIdentifier id);

	/** @return whether the textures of the city are stored and current */
	public boolean isCityTextureAvailableForUse(String cityId);

	/** Queues the items for download on demand. */
	public void requestDataDownload(DataItemIdentifier[] ids);

	/** Records the version the route needs of the item. */
	public void updateDataVersion(DataItemIdentifier id, String version);

	/**
	 * @param wait whether to wait for an item still being downloaded
	 * @return the item's bytes, or null when not stored
	 */
	public byte[] getData(DataItemIdentifier id, boolean wait);

	/** @return the file path of the stored item */
	public String getPath(DataItemIdentifier id);

	public String getRealisticSignsDatasetId();

	public String getMotorwayJunctionObjectsDatasetId();

	public ProjectionParameters getProjectionParameters(String datasetId);

	public Box getCityBoundingBox(String cityId);

	public Box[] getCityTileBoundingBoxes(String cityId);
}
