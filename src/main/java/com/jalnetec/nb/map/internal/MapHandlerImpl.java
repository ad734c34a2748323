/*
 * Runs one raster map request at a time and relays its outcome to a RasterMapListener.
 * startRequest builds a MapRequest with this handler as its callback target, marks the handler
 * busy, tells the listener the request started, then starts it. MapRequest passes each network
 * callback back here. Every terminal callback clears inProgress before notifying the listener, so
 * the listener can start a new request from inside its callback.
 */
package com.jalnetec.nb.map.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.map.RasterMapHandler;
import com.jalnetec.nb.map.RasterMapListener;
import com.jalnetec.nb.map.RasterMapParameters;
import com.jalnetec.nb.search.traffic.internal.TrafficSearchResultImpl;
import com.jalnetec.tps.TPSElement;

public class MapHandlerImpl extends RasterMapHandler implements IRequestListener
{

	private MapRequest request;
	private RasterMapListener listener;
	/**
	 * Guards startRequest against overlap; set only by startRequest, and cleared by cancel,
	 * completion, error and timeout but not by progress.
	 */
	private boolean inProgress;
	
	public MapHandlerImpl(RasterMapListener listener,NBContext context)
	{
		super();
		if(context == null || !context.isValid())
		{
			throw new IllegalArgumentException("Invalid Context");
		}
		if(listener == null)
		{
			throw new IllegalArgumentException("Map listener cannot be null");
		}
		this.listener = listener;
	}

	public void cancelRequest()
	{
		// Does nothing when no request is running, so a second call returns at once; the flag is
		// cleared before the request is asked to cancel.
		if(inProgress)
		{
			inProgress = false;
			request.cancel();
		}
	}

	public void discard()
	{
		
	}

	public boolean isRequestInProgress()
	{
		return inProgress;
	}

	public void requestCancelled(Request reqt)
	{
		inProgress = false;
		listener.onRequestCancelled(this);
	}

	public void requestComplete(Request reqt, TPSElement element)
	{
		try
		{
			inProgress = false;
			// The result is ready here because MapRequest fills it in before forwarding
			// completion. The listener gets the map, its POI search information and the traffic
			// incidents in one call, then a separate completion notice.
			MapResultImpl rst = request.getResult();
			listener.onMap(rst,rst.getSearchInformation(),
					new TrafficSearchResultImpl(rst.trafficIncidents),this);
			listener.onRequestComplete(this);	
		}
		catch(Exception e)
		{
			// Any exception raised in the try block, the listener's own callbacks included, is
			// logged and then reported as an NBException with code 66 wrapping it.
			Debug.log("Internal Exception on Map Handling", Debug.DEBUG_SOURCE_MAP, Debug.DEBUG_LEVEL_SEVERE);
		    Debug.log(e.getMessage(), Debug.DEBUG_SOURCE_MAP, Debug.DEBUG_LEVEL_SEVERE);
		    listener.onRequestError(new NBException(66,e),this);
		}
		
	}

	public void requestError(Request reqt, NBException e)
	{
		inProgress = false;
		listener.onRequestError(e,this);
	}

	public void requestProgress(Request reqt, int nPercentComplete)
	{
		listener.onRequestProgress(nPercentComplete,this);
	}

	public void requestTimedOut(Request reqt)
	{
		inProgress = false;
		listener.onRequestTimedOut(this);
	}

	public void startRequest(RasterMapParameters parameters)
	{
		// Checked before the null test, so a busy handler throws IllegalStateException even for
		// null parameters.
		if(inProgress)
		{
			throw new IllegalStateException("Another request is in progress");
		}
		if(parameters == null)
		{
			throw new IllegalArgumentException("Map parameter cannot be null");
		}
		request = new MapRequest(parameters,this);
		inProgress = true;
		listener.onRequestStart(this);
		request.start();
	}
}
