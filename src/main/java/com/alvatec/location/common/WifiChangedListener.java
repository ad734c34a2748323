/*
 * Change listener whose OnChanged callback does nothing.
 */
package com.alvatec.location.common;

public class WifiChangedListener implements IChangeListener {
	@Override
	public void OnChanged(){
		//Do nothing
	}
}
