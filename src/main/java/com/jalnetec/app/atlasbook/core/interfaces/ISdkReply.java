package com.jalnetec.app.atlasbook.core.interfaces;

import com.jalnetec.nb.search.SearchParameters;

/**
 * Marker for every answer a controller hands back to a screen through UiCallBack.
 */
public interface ISdkReply {

	/**
	 * Names the CacheManager entry that holds a search result; key -999 means no results.
	 */
	public static class KeyReply implements ISdkReply {
		private int key;

		public KeyReply(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}
	}

	/**
	 * Base of the search replies that CacheManager turns into a cache entry: the result, the
	 * parameters it answered, whether the server holds more, the cache type and whether it starts
	 * a new entry (operation 1) or adds a page to the last one (operation 0).
	 */
	public static abstract class BaseSearchReply implements ISdkReply {
		private Object result;
		private SearchParameters searchParam;
		private boolean hasMore;
		private boolean useCurrentGPS;
		private byte searchType;
		private short operation = 1;

		protected BaseSearchReply(Object result) {
			this.result = result;
		}

		public Object getResult() {
			return result;
		}

		protected void setResultObject(Object result) {
			this.result = result;
		}

		public SearchParameters getSearchParam() {
			return searchParam;
		}

		public void setSearchParam(SearchParameters searchParam) {
			this.searchParam = searchParam;
		}

		public boolean hasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public boolean isUseCurrentGPS() {
			return useCurrentGPS;
		}

		public void setUseCurrentGPS(boolean useCurrentGPS) {
			this.useCurrentGPS = useCurrentGPS;
		}

		public byte getSearchType() {
			return searchType;
		}

		public void setSearchType(byte searchType) {
			this.searchType = searchType;
		}

		public short getOperation() {
			return operation;
		}

		public void setOperation(short operation) {
			this.operation = operation;
		}
	}
}
