package com.jalnetec.nb.contentmgr.internal;

import com.jalnetec.nb.contentmgr.EnhancedDataStorageStats;

/**
 * Four storage figures in bytes: downloaded and total size of the primary content (city models,
 * or a dataset on disk), then of the secondary content (textures).
 */
public class EnhancedDataStorageStatsImpl implements EnhancedDataStorageStats {

	private long downloaded;

	private long total;

	private long secondaryDownloaded;

	private long secondaryTotal;

	public EnhancedDataStorageStatsImpl(long downloaded, long total, long secondaryDownloaded,
			long secondaryTotal) {
		this.downloaded = downloaded;
		this.total = total;
		this.secondaryDownloaded = secondaryDownloaded;
		this.secondaryTotal = secondaryTotal;
	}

	public String toString() {
		return downloaded + "/" + total + ", " + secondaryDownloaded + "/" + secondaryTotal;
	}
}
