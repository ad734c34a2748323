package com.alvatec.location.common;

/**
 * Told when a monitored radio state (cell tower, Wi-Fi scan) changes.
 */
public interface IChangeListener
{
	public void OnChanged();
}
