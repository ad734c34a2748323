/*
 * Write side of the object that serves MetadataManifest: download completion and failure, the
 * current location, data versions, fresh manifest and metadata, and the selected cities come in
 * through these calls. onDataUpdateComplete returns the next identifier to fetch, so a download
 * loop can chain its calls.
 */
package com.jalnetec.nb.contentmgr.internal.datastruct;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.contentmgr.EnhancedDataCityInformation;
import com.jalnetec.nb.contentmgr.internal.datasync.metadata.ManifestInformation;
import com.jalnetec.nb.contentmgr.internal.datasync.metadata.MetadataSourceInformation;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

public interface MetadataManifestUpdater {
    
    DataItemIdentifier onDataUpdateComplete(DataItemIdentifier did);

    void onDataUpdateFailed(DataItemIdentifier did, NBException exception);

    void setCurrentLocation(GPSPoint location);

    void updateDataVersion(DataItemIdentifier did, String dataVersion);
        
    void updateManifest(ManifestInformation manifestInfo);

    void updateMetadata(MetadataSourceInformation metadata);

    void updateSelectedCities(EnhancedDataCityInformation[] selectedCities);
    
}
