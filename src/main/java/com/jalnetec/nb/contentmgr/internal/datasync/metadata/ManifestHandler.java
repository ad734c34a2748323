/*
 * Runs one manifest request at a time and forwards every request callback to a single listener.
 * startRequest creates a ManifestRequest that reports back to this handler, then starts it. The
 * completion, error, cancel and timeout callbacks clear the inProgress flag and then notify the
 * listener. That flag is the only state shared between starting and finishing a request, and it
 * stops a second request from starting while one is running.
 */
package com.jalnetec.nb.contentmgr.internal.datasync.metadata;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

/**
 * Handles Manifest requests to the server and reports their results to a ManifestListener.
 */
public class ManifestHandler implements NBHandler, IRequestListener
{
	private ManifestRequest request;
	private boolean inProgress;
	private ManifestListener listener;

    public ManifestHandler(ManifestListener manifestListener, NBContext context)
    {
        // The context is only checked for validity here; it is not kept.
        if (manifestListener == null || context ==null || context.isValid() == false)
        {
            throw new IllegalArgumentException("Input parameter is invalid");
        }
        listener = manifestListener;
    }

	public static ManifestHandler getHandler(ManifestListener manifestListener, NBContext context)
	{
		return new ManifestHandler(manifestListener, context);
	}

	public void cancelRequest()
	{
		// Does nothing when no request is running, so repeated calls are harmless.
		if (inProgress)
		{
		    inProgress = false;
			request.cancel();
		}
	}

	public boolean isRequestInProgress()
	{
		return inProgress;
	}

	public void requestCancelled(Request request)
	{
	    inProgress = false;
	    listener.onRequestCancelled(this);
	}

	public void requestComplete(Request request, TPSElement response)
	{
	    try
	    {
    	    inProgress = false;
    	    // The result comes from the stored ManifestRequest, not from the response argument.
    	    listener.onManifest(this.request.getResult(), this);
    	    listener.onRequestComplete(this);
	    }
	    catch (Exception e)
	    {
            // A failure in getResult, onManifest or onRequestComplete is reported as an error with
            // code 66. In that case the listener may already have received onManifest before
            // onRequestError.
            Debug.log("Internal exception on Manifest handling", Debug.DEBUG_SOURCE_METADATASOURCE, Debug.DEBUG_LEVEL_SEVERE);
            Debug.log(e.getMessage(), Debug.DEBUG_SOURCE_METADATASOURCE, Debug.DEBUG_LEVEL_SEVERE);
	        listener.onRequestError(new NBException(66, e), this);
	    }
	}

	public void requestError(Request request, NBException exception)
	{
	    inProgress = false;
	    listener.onRequestError(exception, this);
	}

	public void requestProgress(Request r, int bytesSent)
	{
	    // Progress leaves inProgress unchanged.
	    listener.onRequestProgress(bytesSent, this);
	}

	public void requestTimedOut(Request r)
	{
	    inProgress = false;
	    listener.onRequestTimedOut(this);
	}

	public void startRequest(ManifestParameters parameter)
	{
		if (inProgress)
		    throw new IllegalStateException("Another request is in progress");
		if (parameter == null)
		    throw new IllegalArgumentException("Invalid input parameter");

		request = new ManifestRequest(parameter, this);
		// The flag is set before onRequestStart runs, so a listener that calls startRequest from
		// that callback gets IllegalStateException.
		inProgress = true;
		listener.onRequestStart(this);
		request.start();
	}
}
