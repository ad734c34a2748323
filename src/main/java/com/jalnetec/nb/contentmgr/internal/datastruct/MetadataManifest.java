/*
 * Query side of the content store: it builds file names and download URLs for data items and
 * answers questions about cities, dataset ids and sizes. It also reports whether an item is
 * available, selected, consistent or due for an update, and exposes destroy and masterClear.
 * MetadataManifestImpl implements it together with MetadataManifestUpdater. Code that only reads
 * can hold this narrower view while the same object receives updates.
 */
package com.jalnetec.nb.contentmgr.internal.datastruct;

import com.jalnetec.nb.contentmgr.EnhancedDataCityInformation;
import com.jalnetec.nb.contentmgr.EnhancedDataStorageStats;
import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

public interface MetadataManifest {

    /**
     * Prefix for log messages; MetadataManifestImpl inherits it and writes it ahead of its info
     * lines.
     */
    String debugTag = "[MM] ";

    String buildFileName(DataItemIdentifier dataItemId);
    
    String buildItemUrl(DataItemIdentifier dataItemId);

    void destroy();

    Box getCityBoundingBox(String cityName);

    EnhancedDataCityInformation getCityInformation(DataItemIdentifier did);

    EnhancedDataCityInformation[] getCityInformation();

    String getCitySummaryDisplay();

    Box[] getCityTileBoundingBoxes(String cityName);

    String getCommonTexturesDatasetId();

    long getContentSize(String dsid);

    DataItemIdentifier[] getDataItemIDs(byte dataType, String datasetId);

    int getDataItemSize(DataItemIdentifier did);

    EnhancedDataStorageStats getDownloadStats();

    DataItemIdentifier[] getForceDeletedItems();

    String getMetadataVersion(DataItemIdentifier did);

    String getMotorwayJunctionObjectsDatasetId();

    DataItemIdentifier getNextDatasetToUpdate();

    ProjectionParameters getProjectParameters(String cityId);

    String getRealisticSignsDatasetId();

    DataItemIdentifier[] getSelectedCities();

    boolean isDataItemAvailableForUse(DataItemIdentifier dataItemId);

    boolean isDataItemConsistent(DataItemIdentifier dataItemId);

    boolean isDataItemEnabledForDownload(DataItemIdentifier dataItemId);

    boolean isDatasetSelected(DataItemIdentifier dataItemId);
    
    boolean isManifestUpdateNeeded(DataItemIdentifier did);

    boolean isValid();

    void masterClear();
        
}
