/*
 * Runs one metadata-source request at a time and relays its outcome to a MetadataSourceListener.
 * startRequest creates a MetadataSourceRequest with this handler as its IRequestListener, so the
 * request's network callbacks return here. Cancel, error, timeout and completion clear the
 * in-progress flag before the listener is told. On completion, the parsed
 * MetadataSourceInformation is read from the request and passed to the listener.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

public class MetadataSourceHandler implements NBHandler, IRequestListener {
	
	private MetadataSourceListener listener;	
	private MetadataSourceRequest request;
	private boolean inProgress;
	
	public MetadataSourceHandler(MetadataSourceListener listener, NBContext context) { 
		// The context is only validated; it is not stored.
		if (listener == null || context == null || !context.isValid()) 
			throw new IllegalArgumentException("Input parameter is invalid");		
		this.listener = listener;
	}
	
	public static MetadataSourceHandler getHandler(MetadataSourceListener l, NBContext c) {
		return new MetadataSourceHandler(l, c);		
	}

	/**
	 * The flag is cleared before cancel is called, so a repeated call does nothing. When nothing
	 * is running, the method also does nothing.
	 */
	public void cancelRequest() {
        if (inProgress) {
		    inProgress = false;
            request.cancel();
        }
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	public void requestCancelled(Request r) {
		inProgress = false;
		listener.onRequestCancelled(this);
	}

	/**
	 * Any exception from getResult or from the listener callbacks is reported through
	 * onRequestError with NBException code 66. If onMetadataSource throws, onRequestComplete is
	 * not called.
	 */
	public void requestComplete(Request r, TPSElement response) {
		try {
			inProgress = false;
			MetadataSourceInformation msInfo = request.getResult();
			listener.onMetadataSource(msInfo, this);
			listener.onRequestComplete(this);
		}		
		catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Debug.log("MSH Internal exception on MetadataSource handling",
                          Debug.DEBUG_SOURCE_METADATASOURCE, Debug.DEBUG_LEVEL_SEVERE);
                Debug.log(e, Debug.DEBUG_SOURCE_METADATASOURCE, Debug.DEBUG_LEVEL_SEVERE);
            }
			listener.onRequestError(new NBException(66, e), this);
		}
	}

	public void requestError(Request r, NBException e) {
		inProgress = false;
		listener.onRequestError(e, this);
	}

	/**
	 * Progress does not change the in-progress flag.
	 */
	public void requestProgress(Request r, int value) {
		listener.onRequestProgress(value, this);
	}

	public void requestTimedOut(Request r) {
		inProgress = false;
		listener.onRequestTimedOut(this);
	}
	
	/**
	 * A busy handler is checked before params. The flag is set before onRequestStart, so the
	 * listener already sees isRequestInProgress as true, and start is called last.
	 */
	public void startRequest(MetadataSourceParameters params) {
		if (inProgress) 
			throw new java.lang.IllegalStateException("Another request is in progress");
		
		if (params == null) 
			throw new java.lang.IllegalArgumentException("Invalid input parameter");

		request = new MetadataSourceRequest(params, this);
		inProgress = true;
		listener.onRequestStart(this);
		request.start();
	}
}
