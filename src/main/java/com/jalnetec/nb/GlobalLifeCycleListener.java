package com.jalnetec.nb;

/**
 * <code>GlobalLifeCycleListener</code> receives the SDK's life-cycle events:
 * 1 when the SDK is destroyed, 2 on a master clear.
 */
public interface GlobalLifeCycleListener {

	/**
	 * @param event 1 exiting, 2 master clear
	 */
	public void onLifeCycleEvent(short event);
}
