package com.alvatec.location.common;

/**
 * Process-wide cache object for cell tower data, handed out by LocationClassLoader.
 */
public class CellTowerCache
{
	private static CellTowerCache sInstance = null;

	private CellTowerCache()
	{
	}

	public static synchronized CellTowerCache getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new CellTowerCache();
		}
		return sInstance;
	}
}
