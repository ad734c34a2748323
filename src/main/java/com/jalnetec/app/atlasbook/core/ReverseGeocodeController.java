/*
 * Queues reverse geocode requests and runs them one at a time through the SDK's
 * ReverseGeocodeHandler, reporting each outcome to that request's own callback. requestRevGeocode
 * starts work only when the queue was empty; otherwise it only enqueues. Cancel, error and timeout
 * callbacks notify the current listener, and the completion callback does not. All four then clear
 * the listener and call handleQueue, which removes the finished head and starts the next queued
 * request.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.geocode.ReverseGeocodeHandler;
import com.jalnetec.nb.geocode.ReverseGeocodeInformation;
import com.jalnetec.nb.geocode.ReverseGeocodeListener;
import com.jalnetec.nb.geocode.ReverseGeocodeParameters;

import java.util.LinkedList;
import java.util.Queue;

/**
 * TO issue reverse geocode request.
 * 
 */
public class ReverseGeocodeController implements ReverseGeocodeListener {
	/**
	 * Runs one request at a time. The head of pendingRequests is the running request until a final
	 * callback polls it.
	 */
	private int command;
	/**
	 * Callback of the running request. It is null after a final callback so that events arriving
	 * later are not forwarded.
	 */
	private UiEngine.UiCallBack listener;
	private ReverseGeocodeHandler revgeocodeHandler;
	private ReverseGeocodeParameters rPara;
	private UiEngine engine;
	
	private Queue<RequestStructure> pendingRequests = new LinkedList<RequestStructure>();

	ReverseGeocodeController(UiEngine engine){
		this.engine =engine;
	}

	/**
	 * params[0] is the latitude and params[1] the longitude, both as Double. commandID is used
	 * only when the queue was empty; a request that waits in the queue later reports under
	 * SEARCH_REVGEOCODE.
	 */
	public synchronized void requestRevGeocode(int commandID, Object[] params, UiEngine.UiCallBack callBack) {
		if(pendingRequests.size() == 0){
			Location l = new Location();
			l.setLatLon((Double)params[0],(Double)params[1]);
			pendingRequests.offer(new RequestStructure(l, callBack));
			this.command = commandID;
			this.listener = callBack;
			doReverseGeocode((Double)params[0],(Double)params[1]);
		}else if(pendingRequests.size() > 0){
			Location l = new Location();
			l.setLatLon((Double)params[0],(Double)params[1]);
			pendingRequests.offer(new RequestStructure(l, callBack));
		}

	}
	
	/**
	 * The given command and callback replace the current ones, so the cancellation report goes to
	 * this callBack. Queued requests stay in place and start after onRequestCancelled.
	 */
	public void cancelRevGeoRequest(int commandID, Object[] params, UiEngine.UiCallBack callBack){
		this.command = commandID;
		this.listener = callBack;
		cancelReverseGeoRequest();
	}

	private void doReverseGeocode(double latitude, double longitude){
		rPara = new ReverseGeocodeParameters(latitude, longitude);
		// A new handler is obtained for each request, with this controller as its listener.
		revgeocodeHandler = ReverseGeocodeHandler.getHandler(this, engine.getNBContext());
		revgeocodeHandler.startRequest(rPara);

	}

	private void cancelReverseGeoRequest(){
		if (revgeocodeHandler != null) {
			revgeocodeHandler.cancelRequest();
		}
	}

	/**
	 * The listener is kept, because the queue advances only on completion, cancellation, error or
	 * timeout.
	 */
	public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeHandler handler){
		Nimlog.i(ReverseGeocodeController.this,"on reverse geo code result");
		RevGeocodeReply reply= new RevGeocodeReply(information.getLocation());
		if(listener!=null){
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[]{0,reply});
		}
	}

	public void onRequestCancelled(com.jalnetec.nb.NBHandler handler){
		Nimlog.i(ReverseGeocodeController.this,"on request cancelled");
		if(listener!=null){
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_CANCELED, null);
		}
		listener = null;
		handleQueue();
	}

	private void handleQueue() {
		// drop the finished request; the next one stays queued while it runs
		pendingRequests.poll();
		if(pendingRequests.size()>0){
			RequestStructure request = pendingRequests.peek();
			// Queued requests always report under this command, whatever command they were
			// submitted with.
			command = Constant.SearchCmd.SEARCH_REVGEOCODE;
			this.listener = request.callBack;
			doReverseGeocode(request.loc.getLatitude(), request.loc.getLongitude());
		}
	}

	public void onRequestComplete(com.jalnetec.nb.NBHandler handler){
		// No callback here; the result was already delivered in onReverseGeocode.
		listener =null;
		handleQueue();
	}

	public void onRequestError(com.jalnetec.nb.NBException exp, com.jalnetec.nb.NBHandler handler){
		Nimlog.i(ReverseGeocodeController.this,"on request error");
		NimExceptionReply reply = new NimExceptionReply(exp);
		if(listener != null){
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_ERROR, new Object[]{0, reply});
		}
		listener = null;
		handleQueue();
	}

	public void onRequestProgress(int progress, com.jalnetec.nb.NBHandler handler){
		Nimlog.i(ReverseGeocodeController.this,"on request progress:"+progress);
	}

	public void onRequestStart(com.jalnetec.nb.NBHandler handler){
		Nimlog.i(ReverseGeocodeController.this,"on request start");
		if(listener!=null){
			listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_START, null);
		}
	}

	public void onRequestTimedOut(com.jalnetec.nb.NBHandler handler){
		Nimlog.i(ReverseGeocodeController.this,"on request timeout");
		if(listener!=null)listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_TIME_OUT, null);
		listener = null;
		handleQueue();
	}
	
	private class RequestStructure {
		Location loc;
		UiEngine.UiCallBack callBack;
		RequestStructure(Location loc, UiEngine.UiCallBack callBack){
			this.loc = loc;
			this.callBack = callBack;
		}
	}

}
