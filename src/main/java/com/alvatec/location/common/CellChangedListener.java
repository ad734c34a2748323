/*
 * Implements IChangeListener with an OnChanged callback that ignores every notification.
 */
package com.alvatec.location.common;

public class CellChangedListener implements IChangeListener
{
	public void OnChanged()
	{
	}
}
