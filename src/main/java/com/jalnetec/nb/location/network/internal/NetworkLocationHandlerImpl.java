/*
 * Runs at most one network location request at a time: startRequest builds a
 * NetworkLocationRequest bound to this handler and its listener, and that request calls clear()
 * when it ends, which frees the handler for the next one.
 */
package com.jalnetec.nb.location.network.internal;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.location.network.NetworkLocationHandler;
import com.jalnetec.nb.location.network.NetworkLocationListener;
import com.jalnetec.nb.location.network.NetworkLocationParameters;

public class NetworkLocationHandlerImpl extends NetworkLocationHandler {

	private boolean inProgress;
	
	private NetworkLocationRequest request;
	
	private NetworkLocationListener listener;
	
	public NetworkLocationHandlerImpl(NetworkLocationListener listener) {
		this.listener = listener;
	}
	
	public void cancelRequest() {
		if (inProgress) {
			inProgress = false;
			request.cancel();
			request =null;
		}
	}
	
	void clear() {
		inProgress = false;
		request = null;
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	/**
	 * Throws while a request runs. inProgress is set just before start(), so a clear() fired from
	 * within start() still leaves the handler idle.
	 */
	public void startRequest(NetworkLocationParameters parameters)
			throws IllegalStateException {
		if (inProgress)
			throw new IllegalStateException("Another request in progress");
		request = new NetworkLocationRequest(parameters, listener, this);
		if(BuildConfig.QA_LOGGING){
		NBQALogger.logCellIDRequest(parameters);
		}
		inProgress = true;
		request.start();
	}

}
