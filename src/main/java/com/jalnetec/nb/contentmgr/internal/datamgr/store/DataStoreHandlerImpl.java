/*
 * Keeps data items as files under one root directory, with paths built from the item's dataset and
 * a file name supplied by the DataStoreListener. storeDataItem writes a download to a
 * TMP_-prefixed file and renames it over the old file; for two item types it then unpacks it as a
 * zip archive, and progress and errors flow back to the listener. In on-demand mode with a
 * non-zero limit, a byte count shared with a background PruneThread triggers deletion of the
 * oldest top-level files once the limit is passed. Dataset removal marks directories and deletes
 * them on a DeleteThread, while full deletion runs on the caller's thread.
 */
package com.jalnetec.nb.contentmgr.internal.datamgr.store;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.pal.store.IFileFactory;
import com.jalnetec.pal.store.NBFileOperationException;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;
import com.jalnetec.util.internal.Logger;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class DataStoreHandlerImpl extends DataStoreHandler {
    /**
     * Floor for a non-zero on-demand limit, 2097152 bytes (2 MiB); smaller requests are raised to
     * it in the constructor.
     */
    private static final int MINIMUM_CACHE_SIZE = 2097152;
    private static final String debugTag = "[DSH] ";
    private final byte dataItemType;
    private final DataStoreListener listener;
    private final int maxStorageSize;
    private final boolean onDemand;
    private final String rootPath;
    private final IFileFactory fileMgr = NBInternal.getNBInternal().getPAL().getFileFactory();
    /**
     * Bytes counted against maxStorageSize. It is loaded from disk only in on-demand mode with a
     * non-zero limit, and changed only through updateCurrentStorageUsage, because store calls and
     * PruneThread both adjust it.
     */
    private long currentStorageUsage;
    /**
     * Non-null while a prune runs; it is read and written under this handler's lock, so at most
     * one PruneThread runs at a time.
     */
    private PruneThread pruneThread;

    /**
     * Deletes top-level files in rootPath, oldest last-update time first, until the shared usage
     * count is at or below the target. Subdirectories are not collected as candidates, so this
     * thread never deletes dataset directories.
     */
    class PruneThread extends Thread {
        private final DataStoreHandlerImpl handler = DataStoreHandlerImpl.this;
        private long targetPrunedStorageSize;

        class FileInfo {
            public String fileName;
            public long fileSize;
            public long lastModified;

            private FileInfo(String fileName, long fileSize, long lastModified) {
                this.fileName = fileName;
                this.fileSize = fileSize;
                this.lastModified = lastModified;
            }
        }

        public PruneThread(long maxStorageSize) {
            super("Prune Thread");
            this.targetPrunedStorageSize = maxStorageSize;
        }

        public void run() {
            Logger.edmInfo(new StringBuffer().append(debugTag).append("PruneThread: entering for ").append(this.handler.rootPath).append(", target usage is ").append(this.targetPrunedStorageSize).append(" bytes").toString());
            String[] fileNames = this.handler.fileMgr.list(this.handler.rootPath);
            Vector files = new Vector();
            // A file whose size or time cannot be read is logged and left out of pruning.
            for (int i = 0; i < fileNames.length; i++) {
                try {
                    String pathName = new StringBuffer().append(this.handler.rootPath).append("/").append(fileNames[i]).toString();
                    if (!this.handler.fileMgr.isDirectory(pathName)) {
                        files.addElement(new FileInfo(fileNames[i], this.handler.fileMgr.getFileSize(pathName), this.handler.fileMgr.lastUpdate(pathName)));
                    }
                } catch (Exception err) {
                    Logger.edmError(err);
                }
            }
            // Oldest files first, so they are pruned before newer ones
            HeapSort.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((FileInfo) o1).lastModified <= ((FileInfo) o2).lastModified ? -1 : 1;
                }
            });
            // Example with a 2097152-byte limit and usage 2500000: deleting a 300000-byte oldest
            // file leaves 2200000, still over, so the next oldest of 200000 bytes goes too,
            // leaving 2000000 and ending the loop.
            long curStorageSize = 0;
            Enumeration filesToDelete = files.elements();
            while (filesToDelete.hasMoreElements()) {
                FileInfo fileInfo = (FileInfo) filesToDelete.nextElement();
                String fullFileName = new StringBuffer().append(this.handler.rootPath).append("/").append(fileInfo.fileName).toString();
                // A failed delete leaves the count unchanged, and the loop moves on to the next
                // newer file.
                if (this.handler.fileMgr.removeFile(fullFileName)) {
                    Logger.edmInfo(new StringBuffer().append(DataStoreHandlerImpl.debugTag).append("PruneThread: deleted ").append(fullFileName).toString());
                    curStorageSize = this.handler.updateCurrentStorageUsage(-fileInfo.fileSize);
                    if (curStorageSize <= this.targetPrunedStorageSize) {
                        break;
                    }
                } else {
                    Logger.edmInfo(new StringBuffer().append(DataStoreHandlerImpl.debugTag).append("PruneThread: failed deleting ").append(fullFileName).toString());
                }
            }
            Logger.edmInfo(new StringBuffer().append(DataStoreHandlerImpl.debugTag).append("PruneThread: exiting for ").append(this.handler.rootPath).append(", updated usage is ").append(curStorageSize).append(" bytes").toString());
            // Clears pruneThread so a later overflow in storeDataItem can start a new prune.
            this.handler.finishBackgroundPrune();
        }
    }

    /**
     * Runs deleteDirectories on directories the file factory has already marked, so removing
     * datasets does not block the caller.
     */
    private class DeleteThread extends Thread {
        private final DataStoreHandlerImpl handler;
        private Vector markedDirectories;

        public DeleteThread(Vector directories) {
            super("Delete Thread");
            this.handler = DataStoreHandlerImpl.this;
            this.markedDirectories = directories;
        }

        public void run() {
            Logger.edmInfo("[DSH] DeleteThread: entering");
            this.handler.deleteDirectories(this.markedDirectories);
            // Drops the reference once the list has been processed.
            this.markedDirectories = null;
            Logger.edmInfo("[DSH] DeleteThread: exiting");
        }
    }

    /**
     * In on-demand mode, a maxStorageSize of 0 disables pruning and leaves usage uncounted. Any
     * other value below MINIMUM_CACHE_SIZE, for example 1000000, is stored as 2097152. Outside
     * on-demand mode the value is kept as given and is never consulted when storing.
     */
    public DataStoreHandlerImpl(byte dataItemType, String rootPath, DataStoreListener listener, int maxStorageSize, boolean onDemand) {
        this.dataItemType = dataItemType;
        this.rootPath = rootPath;
        this.listener = listener;
        this.onDemand = onDemand;
        if (this.onDemand) {
            if (maxStorageSize == 0) {
                Logger.edmInfo(new StringBuffer().append(debugTag).append("on demand cache pruning for data type ").append(dataItemType).append(" DISABLED").toString());
            } else {
                if (maxStorageSize < MINIMUM_CACHE_SIZE) {
                    Logger.edmInfo(new StringBuffer().append(debugTag).append("maximum on demand cache size increased from requested ").append(maxStorageSize).append(" to ").append(MINIMUM_CACHE_SIZE).append(" bytes").toString());
                    maxStorageSize = MINIMUM_CACHE_SIZE;
                }
                // Starts the count from what is already on disk, recursing into subdirectories.
                this.currentStorageUsage = getDirectoryTotalSize(this.rootPath);
                Logger.edmInfo(new StringBuffer().append(debugTag).append(this.rootPath).append(" cache sizes: curr ").append(this.currentStorageUsage).append(" bytes, max ").append(maxStorageSize).append(" bytes").toString());
            }
        }
        this.maxStorageSize = maxStorageSize;
    }

    /**
     * Returns rootPath/ for every type except 0, including zip types 2 and 3, and
     * rootPath/datasetId/ for type 0 only. The trailing slash lets callers append a file name
     * directly.
     */
    private String buildDataItemDirectory(DataItemIdentifier diid) {
        StringBuffer itemDirectory = new StringBuffer();
        if (!isDatasetSpecific() || isZipCompressed()) {
            itemDirectory.append(this.rootPath);
        } else {
            itemDirectory.append(buildDatasetRootDirectory(diid.getDatasetId()));
        }
        itemDirectory.append('/');
        return itemDirectory.toString();
    }

    /**
     * The temporary target sits in the same directory as the final file, so the completed download
     * can be moved into place by a rename.
     */
    private String buildDataItemDownloadFullPath(DataItemIdentifier diid) {
        return new StringBuffer(buildDataItemDirectory(diid)).append("TMP_").append(this.listener.onBuildItemFileName(diid)).toString();
    }

    private String buildDataItemFullPath(DataItemIdentifier diid) {
        return new StringBuffer(buildDataItemDirectory(diid)).append(this.listener.onBuildItemFileName(diid)).toString();
    }

    private String buildDatasetRootDirectory(String datasetId) {
        return new StringBuffer().append(this.rootPath).append('/').append(datasetId).toString();
    }

    /**
     * Each directory is deleted independently: a failure is logged and the rest are still
     * attempted. A null list does nothing.
     */
    private void deleteDirectories(Vector markedDirectories) {
        if (markedDirectories != null) {
            for (int i = 0; i < markedDirectories.size(); i++) {
                String directory = (String) markedDirectories.elementAt(i);
                try {
                    this.fileMgr.deleteDir(directory, null);
                    Logger.edmInfo(new StringBuffer().append(debugTag).append("Deleting directory: ").append(directory).toString());
                } catch (Exception err) {
                    Logger.edmError(err);
                }
            }
        }
    }

    /**
     * Synchronized with startBackgroundPrune so that clearing and testing pruneThread cannot
     * interleave.
     */
    private synchronized void finishBackgroundPrune() {
        this.pruneThread = null;
    }

    /**
     * Sums file sizes recursively; a path that is not a directory yields its own file size.
     */
    private long getDirectoryTotalSize(String rootDirectory) {
        long totalSize = 0;
        if (this.fileMgr.isDirectory(rootDirectory)) {
            String[] files = this.fileMgr.list(rootDirectory);
            for (int i = 0; i < files.length; i++) {
                String pathName = new StringBuffer().append(rootDirectory).append("/").append(files[i]).toString();
                if (this.fileMgr.isDirectory(pathName)) {
                    totalSize += getDirectoryTotalSize(pathName);
                } else {
                    totalSize += (long) this.fileMgr.getFileSize(pathName);
                }
            }
        } else {
            totalSize = this.fileMgr.getFileSize(rootDirectory);
        }
        return totalSize;
    }

    /**
     * Types 0, 2 and 3 keep items per dataset; isZipCompressed picks out 2 and 3 as the zip
     * subset.
     */
    private boolean isDatasetSpecific() {
        return this.dataItemType == (byte) 0 || this.dataItemType == (byte) 2 || this.dataItemType == (byte) 3;
    }

    private boolean isZipCompressed() {
        return this.dataItemType == (byte) 2 || this.dataItemType == (byte) 3;
    }

    /**
     * Logs the message, then passes the same message, wrapped in an NBException with the given
     * code, to the listener.
     */
    private void reportFileError(int operation, DataItemIdentifier diid, int nbErrorCode, String errorMessage) {
        Logger.edmError(new StringBuffer().append(debugTag).append(errorMessage).toString());
        this.listener.onDataStoreError(operation, diid, new NBException(nbErrorCode, errorMessage));
    }

    /**
     * A null or empty list starts no thread.
     */
    private void startBackgroundDelete(Vector markedDirectories) {
        if (markedDirectories != null && markedDirectories.size() > 0) {
            new DeleteThread(markedDirectories).start();
        }
    }

    /**
     * Does nothing while a prune is already running; a new thread's target is the current
     * maxStorageSize.
     */
    private synchronized void startBackgroundPrune() {
        if (this.pruneThread == null) {
            this.pruneThread = new PruneThread(this.maxStorageSize);
            this.pruneThread.start();
        }
    }

    /**
     * Maps file-operation codes to NB error codes: 0 stays 0, 2 becomes 25, and 10 to 17 become
     * 6500 to 6507 (for example 13 gives 6503). Any other code falls back to 12.
     */
    private int translateFileOperationErrorCode(int pfec) {
        int rc = 12;
        switch (pfec) {
            case 0:
                rc = 0;
                break;
            case 2:
                rc = 25;
                break;
            case 10:
                rc = 6500;
                break;
            case 11:
                rc = 6501;
                break;
            case 12:
                rc = 6502;
                break;
            case 13:
                rc = 6503;
                break;
            case 14:
                rc = 6504;
                break;
            case 15:
                rc = 6505;
                break;
            case 16:
                rc = 6506;
                break;
            case 17:
                rc = 6507;
                break;
        }
        return rc;
    }

    /**
     * Synchronized because store callers and PruneThread change the count from different threads.
     * It returns the new total, so callers compare against the value they just produced without a
     * second read.
     */
    private synchronized long updateCurrentStorageUsage(long usageDelta) {
        this.currentStorageUsage += usageDelta;
        return this.currentStorageUsage;
    }

    /**
     * Unlike removeDataset, this deletes the marked directories on the calling thread before
     * returning.
     */
    public void deleteAllStoredData() {
        Logger.edmInfo(new StringBuffer().append(debugTag).append("deleteAllStoredData(): synchronous delete of ").append(this.rootPath).toString());
        deleteDirectories(this.fileMgr.markAsDelete(this.rootPath));
    }

    /**
     * Checks each subdirectory of rootPath, using its name as an identifier of this handler's
     * type. If the listener reports it invalid, the subdirectory is deleted at once. Plain files
     * are left alone.
     */
    public void deleteInconsistentStoredData() {
        Logger.edmInfo(new StringBuffer().append(debugTag).append("deleteInconsistentStoredData(): checking consistency of stored items in ").append(this.rootPath).toString());
        String[] localDirectories = this.fileMgr.list(this.rootPath);
        if (localDirectories != null) {
            for (int i = 0; i < localDirectories.length; i++) {
                String pathName = new StringBuffer().append(this.rootPath).append("/").append(localDirectories[i]).toString();
                if (this.fileMgr.isDirectory(pathName) && !this.listener.isDataItemValid(DataItemIdentifier.create(this.dataItemType, localDirectories[i]))) {
                    Logger.edmInfo(new StringBuffer().append(debugTag).append("deleting inconsistent subdirectory ").append(localDirectories[i]).toString());
                    this.fileMgr.deleteDir(pathName, null);
                }
            }
        }
    }

    /**
     * Returns null when the file factory returns no contents. In on-demand mode a successful read
     * also touches the file; PruneThread orders files by their last-update time.
     */
    public byte[] getDataItem(DataItemIdentifier diid) {
        byte[] fileContents = null;
        String fullPath = buildDataItemFullPath(diid);
        fileContents = this.fileMgr.getFile(fullPath);
        if (fileContents == null) {
            Logger.edmInfo(new StringBuffer().append(debugTag).append("getDataItem(").append(diid.toString()).append("): no data on file").toString());
        } else {
            Logger.edmInfo(new StringBuffer().append(debugTag).append("getDataItem(").append(diid.toString()).append("): returning ").append(fileContents.length).append(" bytes").toString());
            if (this.onDemand) {
                Logger.edmInfo(new StringBuffer().append(debugTag).append("touchFile(").append(fullPath).append("): ").append(this.fileMgr.touchFile(fullPath) ? "SUCCESS" : "FAILURE").toString());
            }
        }
        return fileContents;
    }

    public String getDataItemPath(DataItemIdentifier diid) {
        return buildDataItemFullPath(diid);
    }

    /**
     * A dataset identifier is measured as its whole dataset directory; any other item as its
     * single file, or 0 when it is absent. The availability check may touch the file in on-demand
     * mode.
     */
    public long getDataItemStorage(DataItemIdentifier diid) {
        long storageSize = 0;
        if (diid.isDataset()) {
            storageSize = getDatasetStorage(diid.getDatasetId());
        } else if (isDataItemAvailable(diid)) {
            storageSize = this.fileMgr.getFileSize(buildDataItemFullPath(diid));
            Logger.edmInfo(new StringBuffer().append(debugTag).append("getDataItemStorage(").append(diid.toString()).append("): ").append(storageSize).append(" bytes").toString());
        }
        return storageSize;
    }

    public long getDatasetStorage(String datasetId) {
        long storageSize = getDirectoryTotalSize(buildDatasetRootDirectory(datasetId));
        Logger.edmInfo(new StringBuffer().append(debugTag).append("getDatasetStorage(").append(datasetId).append("): ").append(storageSize).append(" bytes").toString());
        return storageSize;
    }

    /**
     * For zip types this checks the dataset root directory instead of the item file, because
     * storeDataItem removes the archive after unpacking it.
     */
    public boolean isDataItemAvailable(DataItemIdentifier diid) {
        boolean fileExists;
        String fullPath = isZipCompressed() ? buildDatasetRootDirectory(diid.getDatasetId()) : buildDataItemFullPath(diid);
        fileExists = this.fileMgr.hasFile(fullPath);
        if (this.onDemand && fileExists) {
            Logger.edmInfo(new StringBuffer().append(debugTag).append("touchFile(").append(fullPath).append("): ").append(this.fileMgr.touchFile(fullPath) ? "SUCCESS" : "FAILURE").toString());
        }
        Logger.edmInfo(new StringBuffer().append(debugTag).append("isDataItemAvailable(").append(diid.toString()).append("): ").append(fileExists ? "YES" : "NO").toString());
        return fileExists;
    }

    /**
     * Returns at once; the marked directories are deleted on a DeleteThread.
     */
    public void removeDataset(String datasetId) {
        startBackgroundDelete(this.fileMgr.markAsDelete(buildDatasetRootDirectory(datasetId)));
    }

    /**
     * Collects the marked directories of all given datasets so a single DeleteThread deletes them;
     * datasets that yield no marks add nothing.
     */
    public void removeDatasets(String[] datasetIds) {
        Vector markedDirectories = new Vector();
        for (String datasetId : datasetIds) {
            Vector datasetMarkedDirectories = this.fileMgr.markAsDelete(buildDatasetRootDirectory(datasetId));
            if (datasetMarkedDirectories != null) {
                for (int i = 0; i < datasetMarkedDirectories.size(); i++) {
                    markedDirectories.addElement(datasetMarkedDirectories.elementAt(i));
                }
            }
        }
        startBackgroundDelete(markedDirectories);
    }

    /**
     * Returns true only when the download is saved, the rename succeeds and, for zip types,
     * unpacking succeeds. The listener receives progress 0 from onStart, then running byte counts,
     * and file-operation errors through onError with translated codes.
     */
    public boolean storeDataItem(final int operation, final DataItemIdentifier diid, InputStream inputStream) {
        String tmpDownloadFileName = buildDataItemDownloadFullPath(diid);
        // The target directory, such as rootPath/datasetId for type 0, may not exist yet.
        this.fileMgr.mkDirs(buildDataItemDirectory(diid));
        boolean rc = false;
        // saveStreamToFile returns 0 on success; any other result takes the failed-download
        // branch.
        if (this.fileMgr.saveStreamToFile(tmpDownloadFileName, inputStream, new IFileFactory.FileOperationStatusListener() {
            public void onCancel() {
            }

            public void onComplete() {
            }

            public void onError(NBFileOperationException fileOperationException) {
                DataStoreHandlerImpl.this.listener.onDataStoreError(operation, diid, new NBException(DataStoreHandlerImpl.this.translateFileOperationErrorCode(fileOperationException.getErrorCode()), fileOperationException.getMessage(), fileOperationException));
            }

            public void onProgress(long bytesDownloadedSoFar) {
                DataStoreHandlerImpl.this.listener.onDataStoreProgress(operation, diid, bytesDownloadedSoFar);
            }

            public void onStart() {
                DataStoreHandlerImpl.this.listener.onDataStoreProgress(operation, diid, 0);
            }
        }) == 0) {
            Logger.edmInfo(new StringBuffer().append(debugTag).append("storeDataItem(").append(diid.toString()).append(") saved to ").append(tmpDownloadFileName).toString());
            String fullFileName = buildDataItemFullPath(diid);
            // Any previous copy is removed so the rename can take its name; a counted copy's size
            // leaves usage with it.
            long oldFileSize = this.fileMgr.hasFile(fullFileName) ? (long) this.fileMgr.getFileSize(fullFileName) : 0;
            // Example: with a 3000000-byte limit and usage 2900000, replacing a counted
            // 100000-byte file first drops usage to 2800000.
            if (this.fileMgr.removeFile(fullFileName) && !isZipCompressed() && this.onDemand && this.maxStorageSize > 0) {
                updateCurrentStorageUsage(-oldFileSize);
            }
            rc = this.fileMgr.renameFile(tmpDownloadFileName, fullFileName);
            if (rc) {
                Logger.edmInfo(new StringBuffer().append(debugTag).append(tmpDownloadFileName).append(" renamed to ").append(fullFileName).toString());
                int unzipFileRetCode;
                // The archive is unpacked into rootPath and then removed whether or not unpacking
                // worked. Zip contents are never added to the usage count.
                if (isZipCompressed()) {
                    unzipFileRetCode = this.fileMgr.unZipFile(this.rootPath, fullFileName);
                    if (unzipFileRetCode == 0) {
                        Logger.edmInfo(new StringBuffer().append(debugTag).append("unzipped ").append(fullFileName).toString());
                    } else {
                        rc = false;
                        reportFileError(operation, diid, translateFileOperationErrorCode(unzipFileRetCode), new StringBuffer().append("error unzipping ").append(fullFileName).toString());
                    }
                    if (!this.fileMgr.removeFile(fullFileName)) {
                        reportFileError(operation, diid, 6506, new StringBuffer().append("error removing ").append(fullFileName).toString());
                    }
                } else if (this.onDemand && this.maxStorageSize > 0) {
                    // Continuing the example, a new 250000-byte file raises usage to 3050000,
                    // which is over the limit, so a prune back to 3000000 starts in the
                    // background.
                    long curStorageSize = updateCurrentStorageUsage(this.fileMgr.getFileSize(fullFileName));
                    if (curStorageSize > this.maxStorageSize) {
                        startBackgroundPrune();
                    }
                }
            } else {
                // On a failed rename the error is reported with code 6507 and the temporary file
                // is removed, so it does not linger in the item directory.
                reportFileError(operation, diid, 6507, new StringBuffer().append("error renaming ").append(tmpDownloadFileName).append(" to ").append(fullFileName).toString());
                this.fileMgr.removeFile(tmpDownloadFileName);
            }
        } else {
            Logger.edmError(new StringBuffer().append(debugTag).append("storeDataItem(").append(diid.toString()).append(") error downloading to ").append(tmpDownloadFileName).toString());
            // A failed download leaves no temporary file behind, and the method returns false.
            this.fileMgr.removeFile(tmpDownloadFileName);
        }
        return rc;
    }
}
