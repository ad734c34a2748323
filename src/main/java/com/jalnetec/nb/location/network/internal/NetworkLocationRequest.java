/*
 * Carries one network location query through the NBRequest lifecycle. loadTPSQuery fills the
 * outgoing query from the stored parameters. Each result callback logs when QA logging is on, then
 * passes the outcome to the listener together with the owning handler, then releases state.
 * Cancel, complete, error and timeout are terminal and end with clear(); progress only passes the
 * percentage on.
 */
package com.jalnetec.nb.location.network.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.location.network.NetworkLocationInformation;
import com.jalnetec.nb.location.network.NetworkLocationListener;
import com.jalnetec.nb.location.network.NetworkLocationParameters;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;

class NetworkLocationRequest extends NBRequest {

	NetworkLocationParameters cellIdParams;

	NetworkLocationListener listener;

	NetworkLocationHandlerImpl handler;

	NetworkLocationRequest(NetworkLocationParameters parameters,
			NetworkLocationListener locationListener,
			NetworkLocationHandlerImpl handlerImpl) {
		this.cellIdParams = parameters;
		this.handler = handlerImpl;
		this.listener = locationListener;
	}

	/**
	 * Resets the handler so it accepts a new request, then drops both references. This runs after
	 * the listener call, so inside a listener callback the handler still reports a request in
	 * progress, and startRequest called there would throw.
	 */
	private void clear() {
		this.handler.clear();
		this.handler = null;
		this.listener = null;
	}

	@Override
	protected String getType() {
		return "location";
	}

	@Override
	public void loadTPSQuery(MutableTPSElement queryElement) {
		NetworkLocationTPSAdapter.buildLocationQuery(queryElement,
				this.cellIdParams);
	}

	@Override
	public void requestCancelled(Request request) {
		if(BuildConfig.QA_LOGGING){
			NBQALogger.logCellIDReply(25);
		}
		super.requestCancelled(request);
		this.listener.onRequestCancelled(this.handler);
		clear();
	}

	@Override
	public void requestComplete(Request request, TPSElement tpsElement) {
		// A reply with a networklocation-position child counts as success. Any other reply is
		// treated as a failure and must carry a networklocation-error child, whose code goes to
		// onFailure.
		if (tpschild.exists(tpsElement, "networklocation-position")) {
			// success
			NetworkLocationInformation cellIDInformation = NetworkLocationTPSAdapter
					.parseLocationResult(tpschild.getone(tpsElement,
							"networklocation-position"));
			
			if(BuildConfig.QA_LOGGING){
				NBQALogger.logCellIDReply(cellIDInformation);
			}
			
			this.listener.onLocation(cellIDInformation, this.handler);
		} else {
			// failure
			int errorCode = NetworkLocationTPSAdapter
					.getCellIDError(tpschild.getone(tpsElement,
							"networklocation-error"));
			if(BuildConfig.QA_LOGGING){
				NBQALogger.logCellIDReply(errorCode);
			}
			this.listener.onFailure(NetworkLocationTPSAdapter
					.getCellIDError(tpschild.getone(tpsElement,
							"networklocation-error")), this.handler);
		}
		
		clear();
	}

	@Override
	public void requestError(Request request, NBException exception) {
		if(BuildConfig.QA_LOGGING){
			NBQALogger.logCellIDReply(exception.getErrorCode());
		}
		super.requestError(request, exception);
		this.listener.onRequestError(exception, this.handler);
		clear();
	}

	@Override
	public void requestProgress(Request request, int progress) {
		// Progress is not terminal, so the handler and listener are kept for the callbacks that
		// follow.
		super.requestProgress(request, progress);
		this.listener.onRequestProgress(progress, this.handler);
	}

	@Override
	public void requestTimedOut(Request request) {
		if(BuildConfig.QA_LOGGING){
			NBQALogger.logCellIDReply(4101);
		}
		super.requestTimedOut(request);
		this.listener.onRequestTimedOut(this.handler);
		clear();
	}
}
