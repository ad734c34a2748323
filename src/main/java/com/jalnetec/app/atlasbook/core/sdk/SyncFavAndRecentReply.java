package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Outcome of a favourites and recents sync: the counts synced and the lists that were full
 * (1 favourites, 0 recents).
 */
public class SyncFavAndRecentReply implements ISdkReply {
	private int favoriteCount;
	private int recentCount;
	private Integer[] fullFlag;

	public SyncFavAndRecentReply(int favoriteCount, int recentCount, Integer[] fullFlag) {
		this.favoriteCount = favoriteCount;
		this.recentCount = recentCount;
		this.fullFlag = fullFlag;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public int getRecentCount() {
		return recentCount;
	}

	public Integer[] getFullFlag() {
		return fullFlag;
	}
}
