/*
 * Runs the two-step fileset flow: a status request that works out which filesets must be fetched,
 * then a download request that fetches them, with each handler's callbacks relayed to an
 * UpdateListener or a DownloadListener. checkFilesetUpdate starts the status request.
 * onStatusUpdate fills filesetToDownload, and onRequestComplete hands that array to the update
 * listener. downloadFilesets starts the download, each finished fileset passes through
 * onFilesetDownloadEnd, and the end of the whole request reaches the download listener. The shared
 * callbacks pick a listener by handler type, and the flags wasCanceling and startDownloading
 * decide what those listeners hear.
 */
package com.jalnetec.app.atlasbook.fileset;

import android.content.Context;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetParameters;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetStatusHandler;
import com.jalnetec.ab.fileset.FilesetStatusListener;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.app.atlasbook.core.FilesetController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.io.InputStream;

/**
 * Both handlers get this instance as their listener and as their template reader, so every
 * callback below serves status and download requests alike.
 */
public class FilesetDownloader implements FilesetListener, FilesetStatusListener, FilesetTemplateReader {

    /**
     * Receives the outcome of a download request; in onRequestProgress the isDownload flag carries
     * the current startDownloading value.
     */
    public interface DownloadListener {
        public void FilesetsDownloadEnd();

        public void onFilesetRequestTimeout();

        public void onFilesetRequestError(NBException error);

        public void onRequestProgress(int percentage, boolean isDownload);

        public void onRequestCancel();
    }

    /**
     * Receives the outcome of a status check; onUpdateableFileset gets filesetToDownload, which is
     * null when no fileset needed fetching.
     */
    public interface UpdateListener {
        public void onUpdateableFileset(FilesetProperty[] properties);

        public void onRequestStart();

        public void onRequestError();
    }

    /**
     * Fetched again from FilesetHandler.getHandler on every downloadFileset call.
     */
    private FilesetHandler filestHandler;

    /**
     * Created on the first checkFilesetUpdate call and reused afterwards.
     */
    private FilesetStatusHandler filestStatusHandler;

    /**
     * Set by doCancelDownloadFileset and cleared by downloadFilesets and checkFilesetUpdate. While it is set,
     * onRequestComplete notifies neither listener.
     */
    private boolean wasCanceling;

    private Context context;

    private UpdateListener updateListener;

    private DownloadListener downloadListener;

    /**
     * Assigned only when onStatusUpdate finds at least one fileset to fetch. It is cleared when a
     * download starts, ends, is cancelled or fails, and when a status update begins.
     */
    private FilesetProperty[] filesetToDownload;

    /**
     * True once a download request has started and false again after a status request starts;
     * onRequestProgress forwards it as isDownload.
     */
    private boolean startDownloading = false;

    /**
     * Construct a new FilesetDownloader instance.
     * 
     * @param context
     *            The application context.
     */
    public FilesetDownloader(Context context) {
        super();
        this.context = context;
    }

    /**
     * Check a list of filesets for updates.
     * 
     * @param filesetToCheck
     *            The filesets to check
     * @param listener
     *            The listener to be notified when the operation is completed.
     */
    public void checkFilesetUpdate(FilesetProperty[] filesetToCheck, UpdateListener listener) {
        // Lazily obtain the status handler, with this object as listener and template source.
        if (filestStatusHandler == null) {
            filestStatusHandler = FilesetStatusHandler.getHandler(this, this, UiEngine.getInstance(context)
                    .getConfigEngine().getNBContext());
        }
        // A check made while another is running is only logged: the new listener is not stored and
        // hears nothing.
        if (filestStatusHandler.isRequestInProgress()) {
            Nimlog.e(this, "request in progress, stop continue");
        }
        else {
            this.updateListener = listener;
            this.wasCanceling = false;
            filestStatusHandler.startRequest(new FilesetParameters(filesetToCheck));
            // Cleared after the status request starts, so progress reports belong to a check
            // rather than a download.
            startDownloading = false;
        }

    }

    /**
     * Cancel all pending fileset download requests
     */
    public void doCancelDownloadFileset() {
        // Set before any cancel call and whether or not a request is running, so later completions
        // stay silent until the next check or download clears it.
        this.wasCanceling = true;
        if (filestStatusHandler != null && filestStatusHandler.isRequestInProgress()) {
            Nimlog.i(this, "filestStatusHandler canceling");
            filestStatusHandler.cancelRequest();
        }
        if (filestHandler != null && filestHandler.isRequestInProgress()) {
            Nimlog.i(this, "filestHandler canceling");
            filestHandler.cancelRequest();
        }
    }

    /**
     * Start download procedure for a list of filesets.
     * 
     * @param fileset
     *            The list of filesets to be downloaded.
     * @param downloadListener
     *            The download listener to be notified when download operation complete.
     */
    public void downloadFilesets(FilesetProperty[] fileset, DownloadListener downloadListener) {
        Nimlog.i(this, "downloadIfNecessary");
        this.downloadListener = downloadListener;
        // Drop any list left from an earlier status check before the new download starts.
        this.filesetToDownload = null;
        this.wasCanceling = false;
        downloadFileset(fileset);
    }

    /**
     * Start download procedure for a list of filesets.
     * 
     * @param fileset
     *            The list of filesets to be downloaded.
     */
    private void downloadFileset(FilesetProperty[] fileset) {
        // Unlike the status handler, the download handler is looked up on every call.
        filestHandler = FilesetHandler.getHandler(this, this, UiEngine.getInstance(context).getConfigEngine()
                .getNBContext());
        if (filestHandler.isRequestInProgress()) {
            Nimlog.e(this, "request in progress, stop continue");
            // A busy handler is reported to the listener as an error with code 19 instead of
            // queuing the request.
            downloadListener.onFilesetRequestError(new NBException(19));
        }
        else {
            try {
                filestHandler.startRequest(new FilesetParameters(fileset));
                // Set only after startRequest returns without throwing.
                startDownloading = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any failure while starting the request reaches the listener as error code 2000.
                downloadListener.onFilesetRequestError(new NBException(2000));
            }
        }
    }

    public void onFilesetDownloadEnd(Fileset fileset, FilesetHandler handler) {
        Nimlog.i(this, "onFilesetDownloadEnd");
        this.filesetToDownload = null;
        // Only the fileset whose name equals the configured fileset name at index 6 gets extra
        // work: its "airport.db" data goes to the airport record manager and its cache is then
        // cleared.
        if (fileset.getProperty().getName().equals(
                UiEngine.getInstance().getConfigEngine().getFilesetName(6))) {
            try {
                byte[] airportDB = fileset.getFileData("airport.db");
                UiEngine.getInstance(context).getDBEngine().getAirportRecordMgr().storeAirportDB(airportDB);
                fileset.clearCache();
            }
            catch (IndexOutOfBoundsException e) {
                // The exception is only printed, and clearCache is skipped in that case.
                e.printStackTrace();
            }
        }

    }

    public boolean onFilesetDownloadStart(FilesetProperty property, FilesetHandler handler) {
        Nimlog.i(this, "On Fileset download start");
        // Returns true for every property.
        return true;
    }

    public void onStatusUpdate(FilesetProperty[] properties, FilesetStatusHandler statusHandler) {
        Nimlog.i(this, "onStatusUpdate");
        // Example: A needs an update, B is current and stored, and C is not stored; count becomes
        // 2, filesetToDownload becomes [A, C], A's stored copy is deleted, and C has none to
        // delete.
        int count = 0;
        int i = 0;
        filesetToDownload = null;
        FilesetController controller = UiEngine.getInstance().getFilesetController();
        // Count filesets that need an update or are not stored yet
        for (i = 0; i < properties.length; i++) {
            if (properties[i].isUpdateRequired() || !controller.hasWantedStore(properties[i]))
                count++;
        }
        // Counting first sizes the array exactly, so the condition in both loops must stay
        // identical or j overruns the array or leaves null slots.
        if (count > 0) {
            filesetToDownload = new FilesetProperty[count];
            // This handler comes from the controller, not from filestHandler.
            FilesetHandler handler = controller.getFilesetHandler();
            int j = 0;
            for (i = 0; i < properties.length; i++) {
                if (properties[i].isUpdateRequired() || !controller.hasWantedStore(properties[i])) {
                    filesetToDownload[j] = properties[i];
                    // Remove the outdated stored copy
                    if (controller.hasWantedStore(properties[i])) {
                        try {
                            handler.getFileset(properties[i]).delete();
                        }
                        catch (Exception e) {
                            // A failed delete is only logged; the fileset stays in the list.
                            Nimlog.e(this, e.getMessage());
                        }
                    }
                    j++;
                }
            }
        }
    }

    public void onRequestCancelled(NBHandler handler) {
        Nimlog.i(this, "On Request cancelled");
        // Called for either handler; only the download listener is told, and only if one was set.
        if (downloadListener != null) {
            downloadListener.onRequestCancel();
        }
        this.filesetToDownload = null;

    }

    public void onRequestComplete(NBHandler handler) {
        // After a cancel, neither listener hears that a request completed.
        if (!wasCanceling) {
            if (handler instanceof FilesetStatusHandler) {
                Nimlog.i(this, "On Request complete: is FilesetStatusHandler");
                // The array may be null when onStatusUpdate found nothing to fetch.
                updateListener.onUpdateableFileset(filesetToDownload);
            }
            if (handler instanceof FilesetHandler) {
                Nimlog.i(this, "On Request complete: is FilesetHandler");
                downloadListener.FilesetsDownloadEnd();
            }
        }

    }

    public void onRequestError(NBException exception, NBHandler handler) {
        Nimlog.i(this, "On Request error" + exception.getErrorCode());
        // Status errors reach the update listener without the exception; download errors reach the
        // download listener with it and clear the pending list.
        if (handler instanceof FilesetStatusHandler) {
            updateListener.onRequestError();
        }
        else {
            downloadListener.onFilesetRequestError(exception);
            this.filesetToDownload = null;
        }

    }

    public void onRequestProgress(int percentage, NBHandler handler) {
        Nimlog.i(this, "percentage " + percentage);
        // Only download progress is forwarded, tagged with startDownloading.
        if (handler instanceof FilesetHandler) {
            downloadListener.onRequestProgress(percentage, startDownloading);
        }

    }

    public void onRequestStart(NBHandler handler) {
        // Only a starting status request is reported; starting downloads go unreported.
        if (handler instanceof FilesetStatusHandler)
            updateListener.onRequestStart();

        Nimlog.i(this, "On Req Start");
    }

    public void onRequestTimedOut(NBHandler handler) {
        Nimlog.i(this, "On Req time out");
        // Timeouts are split by handler type in the same way as errors.
        if (handler instanceof FilesetStatusHandler) {
            updateListener.onRequestError();
        }
        else {
            downloadListener.onFilesetRequestTimeout();
        }
    }

    public InputStream getFilesetTemplateStream() {
        InputStream inStream = null;
        try {
            // If the asset cannot be opened, null is returned.
            inStream = context.getAssets().open("data/n2");
        }
        catch (Exception e) {
            // Missing template asset: return null
        }

        return inStream;
    }

}
