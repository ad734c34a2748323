/*
 * Keeps two persisted structures and sends each query or update to one of them, chosen by whether
 * an identifier names a whole dataset or a single item. The metadata describes content sources per
 * data type and dataset, and the manifest lists individual data items. The constructor loads both
 * from persistent copies; when only metadata exists, it builds a manifest from that metadata.
 * Every public method is synchronized on this object, so callers never see updateMetadata or
 * updateManifest half done. Several getters return null, false or 0 when a structure is missing,
 * while others call metadata directly and so expect isValid() to be true.
 */
package com.jalnetec.nb.contentmgr.internal.datastruct;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.contentmgr.EnhancedDataCityInformation;
import com.jalnetec.nb.contentmgr.EnhancedDataStorageStats;
import com.jalnetec.nb.contentmgr.internal.datasync.metadata.ManifestInformation;
import com.jalnetec.nb.contentmgr.internal.datasync.metadata.MetadataSourceInformation;
import com.jalnetec.nb.data.Box;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.ProjectionParameters;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.util.StringUtil;
import com.jalnetec.util.internal.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetadataManifestImpl implements MetadataManifest, MetadataManifestUpdater {

    /**
     * Source information per data type; null until a persistent copy loads or updateMetadata
     * supplies one, which is exactly what isValid reports.
     */
    private MetadataSourceInformation metadata;
    /**
     * Item-level manifest; stays null when neither a persisted copy nor metadata was available at
     * construction.
     */
    private ManifestInformation manifest;
    /**
     * Indexed by the data type byte, so data types 0 to 4 each need an entry.
     */
    private String[] fileExtensions;
    /**
     * Substituted for the $fmtv placeholder in item URLs.
     */
    private String NBGMVersion;

    public MetadataManifestImpl(String[] fileExtensions, String NBGMVersion) {
        // buildFileName and buildItemUrl index this array by data type, and getContentSize and
        // getForceDeletedItems loop over types 0 to 4, so fewer than five entries are rejected up
        // front.
        if (fileExtensions == null || fileExtensions.length < 5) {
            throw new IllegalArgumentException("Needs more file extensions");
        }
        if (NBGMVersion == null) {
            throw new IllegalArgumentException("NBGM Version is not set");
        }
        this.fileExtensions = fileExtensions;
        this.NBGMVersion = NBGMVersion;
        
        metadata = MetadataSourceInformation.getPersistentCopy();
        if (metadata == null) {
            Logger.edmInfo(debugTag + "No valid persitent copy of Metadata available");
        } else {
            Logger.edmInfo(debugTag + "Loaded persistent copy of Metadata: " + metadata);
        }
        
        manifest = ManifestInformation.getPersistentCopy();
        if (BuildConfig.DEBUG_VERBOSE) { 
            if (manifest == null) {
                Logger.edmInfo(debugTag + "No valid persitent copy of Manifest available");
            } else {
                Logger.edmInfo(debugTag + "Loaded persistent copy of Manifest: " + manifest);
            }
        }
        // With metadata present, a loaded manifest feeds its downloaded sizes back into metadata;
        // without a manifest, a new one is created through createMJOAndSARManifest. If metadata is
        // null, the manifest is left as loaded, possibly null.
        if (metadata != null) { 
            if (manifest != null) {
                metadata.updateDownloadedSize(manifest);
            } else {
                manifest = new ManifestInformation();
                manifest.createMJOAndSARManifest(metadata);               
            }
        } 
    }

    @Override
    public synchronized String buildFileName(DataItemIdentifier dataItemId) {
        // A dataset is named by its dataset id and an item by its own item id, with the extension
        // chosen by data type. For example, type 2 with dataset id "X" gives "X." followed by
        // fileExtensions[2].
        if (dataItemId.isDataset()) { // dataset ID
            return dataItemId.getDatasetId() + "." + fileExtensions[dataItemId.getDataType()];
        } else {
            return dataItemId.getDataItemId() + "." + fileExtensions[dataItemId.getDataType()];
        }
    }
    
    @Override
    public synchronized String buildItemUrl(DataItemIdentifier dataItemId) {
        // Finds the content source for the item's dataset among the sources of its data type, so
        // metadata must be loaded and must know that dataset.
        MetadataSourceInformation.ContentSource cs = (MetadataSourceInformation.ContentSource) metadata
            .getContentSources(dataItemId.getDataType()).get(dataItemId.getDatasetId());
        // placeholders are substituted in the argument template only, not in the base URL
        String url = cs.getUrlArgTemplate().getTemplate();
        url = StringUtil.replace(url, "$id", dataItemId.getDataItemId());
        url = StringUtil.replace(url, "$ds", dataItemId.getDatasetId());
        url = StringUtil.replace(url, "$fmtv", NBGMVersion);
        url = StringUtil.replace(url, "$mv", cs.getUrlArgTemplate().getMetadata().getManifestVersion());
        // $fmt is substituted after $fmtv because "$fmt" is a prefix of "$fmtv"; doing it first
        // would consume part of that longer placeholder if replace matches substrings.
        url = StringUtil.replace(url, "$fmt", fileExtensions[dataItemId.getDataType()]);
        // The base URL is prepended without any substitution.
        return cs.getBaseUrl() + url;
    }
    
    @Override
    public synchronized void destroy() {
    }

    @Override
    public synchronized Box getCityBoundingBox(String cityName) {
        return metadata.getBoundingBox(cityName);
    }

    @Override
    public synchronized EnhancedDataCityInformation getCityInformation(DataItemIdentifier did) {
        return metadata.getCityInformation(did);
    }

    @Override
    public synchronized EnhancedDataCityInformation[] getCityInformation() {
        return metadata.getCityListInOriginalOrder();
    }

    @Override
    public synchronized String getCitySummaryDisplay() {
        return metadata != null? metadata.getCitySummaryDisplay() : null;
    }

    @Override
    public synchronized Box[] getCityTileBoundingBoxes(String cityName) {
        return manifest != null? manifest.getAllTileInfoByCity(cityName) : null;
    }

    @Override
    public synchronized String getCommonTexturesDatasetId() {
        return metadata != null? metadata.getCommonTexturesDatasetId() : null;
    }

    @Override
    public synchronized long getContentSize(String dsid) {
        // Adds up the sizes reported by dsid's content source in each of the five data types, 0
        // through 4, so every type must have a source for dsid.
        byte dataType = 0;
        long totalSize = 0;
        while (dataType < 5) {
            totalSize += ((MetadataSourceInformation.ContentSource) metadata.getContentSources(dataType).get(dsid))
                .getUrlArgTemplate().getMetadata().getSize();
            dataType++;
        }
        return totalSize; 
    }

    @Override
    public synchronized DataItemIdentifier[] getDataItemIDs(byte dataType, String datasetId) {
        // A type 0 dataset expands into the item ids the manifest lists for it; any other type is
        // treated as a single item identified by the dataset itself.
        return dataType == 0?
            manifest.getDataItemIDs(datasetId) : new DataItemIdentifier[] {DataItemIdentifier.create(dataType, datasetId)};
    }

    @Override
    public synchronized int getDataItemSize(DataItemIdentifier did) {
        // Dataset sizes come from metadata and item sizes from the manifest; if the structure that
        // applies is missing, the size is 0.
        if (did.isDataset()) { 
            if (metadata != null) { 
                return metadata.getDataItemSize(did);
            }
        } else { 
            if (manifest != null) {
                return manifest.getDataItemSize(did);
            }
        }
        return 0;
    }

    @Override
    public synchronized EnhancedDataStorageStats getDownloadStats() {
        return metadata.getDownloadStats();
    }

    @Override
    public synchronized DataItemIdentifier[] getForceDeletedItems() {
        // This local shadows the field of the same name, so the field is reached as this.metadata
        // below.
        MetadataSourceInformation.Metadata metadata;
        Vector<DataItemIdentifier> vector = new Vector<DataItemIdentifier>();       
        // Walks every content source of types 0 to 4 and collects each source whose metadata is
        // flagged for forced deletion, identified by its type and its metadata id.
        for (byte dataType = 0; dataType < 5; dataType++) {
            Hashtable contents = this.metadata.getContentSources(dataType);
            if (contents != null) {
                Enumeration enumeration = contents.elements();
                while (enumeration.hasMoreElements()) {
                    metadata = ((MetadataSourceInformation.ContentSource) enumeration.nextElement())
                        .getUrlArgTemplate().getMetadata();
                    if (metadata.isForceDelete()) {
                       vector.addElement(DataItemIdentifier.create(dataType, metadata.getId()));
                    }
                }
            }
        }
        DataItemIdentifier identifiers[];
        // Nothing flagged yields null rather than an empty array, so callers must check for null.
        if (vector.size() == 0) {
            identifiers = null;
        } else {
            identifiers = new DataItemIdentifier[vector.size()];
            vector.copyInto(identifiers);
        }
        return identifiers;
        
    }
    
    @Override
    public synchronized String getMetadataVersion(DataItemIdentifier did) {
        // A null identifier yields null; any other identifier needs metadata loaded.
        return did != null? metadata.getManifestVersion(did.getDataType(), did.getDatasetId()) : null;
    }

    @Override
    public synchronized String getMotorwayJunctionObjectsDatasetId() {
        return metadata != null? metadata.getMotorwayJunctionObjectsDatasetId() : null;
    }

    @Override
    public synchronized DataItemIdentifier getNextDatasetToUpdate() {
        return metadata.getNextDatasetToUpdate();
    }

    @Override
    public synchronized ProjectionParameters getProjectParameters(String cityId) {
        return metadata.getProjectParameters(cityId);
    }

    @Override
    public synchronized String getRealisticSignsDatasetId() {
        return metadata != null? metadata.getRealisticSignsDatasetId() : null;
    }

    @Override
    public synchronized DataItemIdentifier[] getSelectedCities() {
        return metadata.getSelectedCities();
    }

    @Override
    public synchronized boolean isDataItemAvailableForUse(DataItemIdentifier did) {
        boolean avail = false;
        // An item is available once the structure that applies no longer reports it as needing an
        // update; a missing structure counts as unavailable and is logged as a warning.
        if (did.isDataset()) { 
            if (metadata != null) {
                avail = !metadata.isUpdateNeeded(did);
            } else {
                avail = false;
                Logger.edmWarning("No metadata available");
            }
        } else { 
            if (manifest != null) {
                avail = !manifest.isUpdateNeeded(did);
            } else {
                avail = false;
                Logger.edmWarning("No manifest available");
            }
        }
        return avail;
    }

    @Override
    public synchronized boolean isDataItemConsistent(DataItemIdentifier did) {
        // Only datasets are checked against metadata; individual items are always reported as
        // consistent.
        return did.isDataset()? metadata.isDatasetValid(did) : true;
    }

    @Override
    public synchronized boolean isDataItemEnabledForDownload(DataItemIdentifier did) {
        return metadata != null? metadata.isDataItemEnabledForDownload(did) : false;
    }

    @Override
    public synchronized boolean isDatasetSelected(DataItemIdentifier dataItemId) {
        return metadata != null? metadata.isDatasetSelected(dataItemId) : false;
    }

    @Override
    public synchronized boolean isManifestUpdateNeeded(DataItemIdentifier did) {
        // Compares, ignoring case, the type 0 version that metadata expects for the dataset with
        // the version the manifest recorded. A missing manifest or a null version means an update
        // is needed. For example, "A1" in metadata and "a1" in the manifest gives false.
        if (manifest !=null) {
            String mfver = metadata.getManifestVersion((byte) 0, did.getDatasetId());
            String ver = manifest.getManifestVersion(did);
            if (mfver != null && ver != null) {
                return !ver.equalsIgnoreCase(mfver);
            }
        }
        return true;
    }

    @Override
    public synchronized boolean isValid() {
        return metadata != null;
    }

    @Override
    public synchronized void masterClear() {
        // Each structure clears itself only if it exists; the references are kept, not set to
        // null.
        if (metadata != null) {
            metadata.masterClear();
        }

        if (manifest != null) {
            manifest.masterClear();
        }
    }

    @Override
    public synchronized DataItemIdentifier onDataUpdateComplete(DataItemIdentifier did) {
        // A finished dataset is marked complete in metadata directly. A finished item counts only
        // if the manifest still expects it. When manifest.onDataUpdateComplete returns true,
        // metadata records the whole dataset as complete; otherwise metadata records that single
        // item with its manifest size.
        if (did.isDataset()) { 
            metadata.onDatasetUpdateComplete(did);
        } else { 
            if (manifest != null) {
                if (manifest.isUpdateNeeded(did)) {
                    if (manifest.onDataUpdateComplete(metadata, did)) {
                        metadata.onDatasetUpdateComplete(did);
                    } else {
                        metadata.onDataitemUpdateComplete(did, manifest.getDataItemSize(did));                        
                    }
                } else {
                    Logger.edmInfo(debugTag + "Ignore item that has already been downloaded: " + did);
                }
            } else {
                Logger.edmWarning("No manifest available");
            }
        }
        
        // Whichever branch ran, the caller gets the next dataset to fetch, which lets a download
        // loop chain completions.
        return getNextDatasetToUpdate();
    }

    @Override
    public synchronized void onDataUpdateFailed(DataItemIdentifier did, NBException e) {
    }

    @Override
    public synchronized void setCurrentLocation(GPSPoint currentLocation) {
        metadata.setCurrentLocation(currentLocation);
    }

    @Override
    public synchronized String toString() {
        // Separates the class label and the two structures with carriage returns.
        return "MetadataManifestImpl: \r" + metadata + "\r" + manifest;
    }

    @Override
    public synchronized void updateDataVersion(DataItemIdentifier did, String ver) {
        // Versions are routed like sizes: datasets to metadata, items to the manifest, and nothing
        // is done when that structure is missing.
        if (did.isDataset()) { 
            if (metadata != null) {
                metadata.updateDataVersion(did, ver);
            }
        } else { 
            if (manifest != null) {
                manifest.updateDataVersion(did, ver);
            }
        }
    }
    

    @Override
    public synchronized void updateManifest(ManifestInformation other) {
        // The incoming manifest first takes dataset versions and createMJOAndSARManifest entries
        // from the current metadata, so metadata must be loaded here.
        other.setDatasetVersions(this.metadata);
        other.createMJOAndSARManifest(this.metadata);
        // The first manifest is adopted as it is; a later one merges state from the current
        // manifest through preserve, and the merged downloaded sizes are pushed back into
        // metadata.
        if (this.manifest == null) {
            this.manifest = other;
        } else {
            this.manifest = other.preserve(this.manifest);
            if (metadata != null && this.manifest != null) {
                metadata.updateDownloadedSize(this.manifest);
            }
        }
    }

    @Override
    public synchronized void updateMetadata(MetadataSourceInformation other) {
        // New metadata replaces the old, but preserve carries the old state into it.
        if (this.metadata == null) {
            this.metadata = other;
        } else {
            this.metadata = other.preserve(this.metadata);
        }
        // The manifest is always rebuilt from the new metadata, keeping prior state through
        // preserve, so its createMJOAndSARManifest entries follow the new metadata.
        if (this.manifest == null) {
            manifest = new ManifestInformation();
            manifest.createMJOAndSARManifest(this.metadata);
        } else {
            ManifestInformation mi = new ManifestInformation();
            mi.createMJOAndSARManifest(this.metadata);
            this.manifest = mi.preserve(this.manifest);
        }
        
        // Runs last, after the merge, so it works on the combined manifest against the new
        // metadata.
        this.manifest.removeDeletedManifests(this.metadata);
    }

    @Override
    public synchronized void updateSelectedCities(EnhancedDataCityInformation[] selectedCities) {
        // The manifest is updated first, while metadata still holds the previous selection;
        // metadata records the new selection afterwards.
        if (manifest != null) {
            manifest.updateSelectedCities(selectedCities, metadata);
        }
        metadata.updateSelectedCities(selectedCities);
    }

}
