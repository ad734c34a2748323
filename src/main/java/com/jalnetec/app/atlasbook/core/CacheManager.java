package com.jalnetec.app.atlasbook.core;

import java.util.Enumeration;
import java.util.Hashtable;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.EventPlace;
import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.geocode.GeocodeInformation;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;

/**
 * Holds the results the screens show, each under an int key with its cache type (Constant.CacheType).
 * Search replies become entries here (a new search makes a new entry, another page is appended
 * to the last entry of its type) and the screens page through an entry ten rows at a time.
 */
public class CacheManager {

	/** The key a reply without results is reported with. */
	public static final int NO_RESULT_KEY = -999;

	/** Rows shown on one page of a result list. */
	static final int PAGE_SIZE = 10;

	private Hashtable<Integer, ResultCacheInfo> caches = new Hashtable<Integer, ResultCacheInfo>();

	/** The last key made for each cache type. */
	private Hashtable<Byte, Integer> typeKeys = new Hashtable<Byte, Integer>();

	/** Keys start at 1: 0 is what an unset key field holds (NavigationDataLoader's saved state). */
	private int nextKey = 1;

	/**
	 * Stores data under a cache type. Operation 1 (create) makes a new entry, operation 0
	 * (append) adds the rows after those of the type's last entry, or makes one if there is none.
	 * 
	 * @return the key of the entry
	 */
	public synchronized int saveCache(byte type, Hashtable<Integer, Object> data, short op) {
		ResultCacheInfo info = null;
		if (op == Constant.CacheOperation.OPERATION_APPEND) {
			info = readCache(getKeyFromType(type));
		}
		if (info == null) {
			info = new ResultCacheInfo(type);
			int key = nextKey++;
			caches.put(Integer.valueOf(key), info);
			typeKeys.put(Byte.valueOf(type), Integer.valueOf(key));
			if (data != null) {
				info.resultData = data;
			}
			return key;
		}
		info.append(data);
		return getKeyFromType(type);
	}

	/**
	 * @return the entry under key, or null
	 */
	public synchronized ResultCacheInfo readCache(int key) {
		return caches.get(Integer.valueOf(key));
	}

	/**
	 * @return the key of the last entry of the type, or -999 when there is none
	 */
	public synchronized int getKeyFromType(byte type) {
		Integer key = typeKeys.get(Byte.valueOf(type));
		if (key == null || !caches.containsKey(key)) {
			return NO_RESULT_KEY;
		}
		return key.intValue();
	}

	/**
	 * Removes every entry of the type.
	 */
	public synchronized void clearCache(byte type) {
		Enumeration<Integer> keys = caches.keys();
		while (keys.hasMoreElements()) {
			Integer key = keys.nextElement();
			if (caches.get(key).cacheType == type) {
				caches.remove(key);
			}
		}
		typeKeys.remove(Byte.valueOf(type));
	}

	public synchronized void clearAllCache() {
		caches.clear();
		typeKeys.clear();
	}

	/**
	 * Removes every entry except the main view's (types above 20 and below 26).
	 */
	public synchronized void clearNonMainViewCache() {
		Enumeration<Integer> keys = caches.keys();
		while (keys.hasMoreElements()) {
			Integer key = keys.nextElement();
			byte type = caches.get(key).cacheType;
			if (type <= Constant.CacheType.MAINVIEW_CACHETYPE_MIN || type >= Constant.CacheType.MAINVIEW_CACHETYPE_MAX) {
				caches.remove(key);
				typeKeys.remove(Byte.valueOf(type));
			}
		}
	}

	/**
	 * Keeps the 0-based row last selected in the entry.
	 */
	public synchronized void storeCurrentHighlight(int key, int pos) {
		ResultCacheInfo info = readCache(key);
		if (info != null) {
			info.setCurrentHighLight(pos);
		}
	}

	/**
	 * Turns a search reply into rows of its cache type, stores them (new entry or appended page by
	 * the reply's operation) and reports {0, KeyReply(key)} with status 6; a reply without rows is
	 * reported with key -999.
	 */
	public void handleReply(int cmd, UiEngine.UiCallBack cb, ISdkReply reply) {
		int key = NO_RESULT_KEY;
		if (reply instanceof ISdkReply.BaseSearchReply) {
			ISdkReply.BaseSearchReply r = (ISdkReply.BaseSearchReply) reply;
			Hashtable<Integer, Object> rows = new Hashtable<Integer, Object>();
			Hashtable<String, Object> extras = new Hashtable<String, Object>();
			fillRows(r, rows, extras);
			SearchInformation result = r.getResult() instanceof SearchInformation
					? (SearchInformation) r.getResult() : null;
			boolean hasSuggestion = result != null && result.getSpellingSuggesion() != null
					&& result.getSpellingSuggesion().getSuggestionName() != null
					&& result.getSpellingSuggesion().getSuggestionName().length() > 0;
			if (rows.size() > 0 || hasSuggestion) {
				synchronized (this) {
					ResultCacheInfo info = null;
					if (r.getOperation() == Constant.CacheOperation.OPERATION_APPEND) {
						info = readCache(getKeyFromType(r.getSearchType()));
					}
					int start = info == null ? 0 : info.resultData.size();
					key = saveCache(r.getSearchType(), rows, r.getOperation());
					info = readCache(key);
					info.searchParam = r.getSearchParam();
					info.searchResult = result;
					info.hasMore = r.hasMore();
					info.useCurrentGPS = r.isUseCurrentGPS();
					Enumeration<String> names = extras.keys();
					while (names.hasMoreElements()) {
						String name = names.nextElement();
						info.putExtra(name + start, extras.get(name));
					}
				}
			}
		}
		if (cb != null) {
			cb.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { Integer.valueOf(0), new ISdkReply.KeyReply(key) });
		}
	}

	/**
	 * The rows of each result kind: POIs (fuel POIs with the page's low and average price), the
	 * weather result itself, geocoded locations, traffic incidents, and for events the summaries,
	 * the movies, or each event at each venue.
	 */
	private void fillRows(ISdkReply.BaseSearchReply reply, Hashtable<Integer, Object> rows,
			Hashtable<String, Object> extras) {
		Object result = reply.getResult();
		byte type = reply.getSearchType();
		if (result instanceof WeatherSearchInformation) {
			rows.put(Integer.valueOf(0), result);
		} else if (result instanceof GeocodeInformation) {
			GeocodeInformation geo = (GeocodeInformation) result;
			for (int i = 0; i < geo.getLocationCount(); i++) {
				rows.put(Integer.valueOf(i), geo.getLocation(i));
			}
		} else if (result instanceof TrafficSearchInformation) {
			TrafficSearchInformation traffic = (TrafficSearchInformation) result;
			for (int i = 0; i < traffic.getResultCount(); i++) {
				rows.put(Integer.valueOf(i), traffic.getTrafficIncident(i));
			}
		} else if (result instanceof EventSearchInformation) {
			EventSearchInformation events = (EventSearchInformation) result;
			if (type == Constant.CacheType.SEARCH_MOVIE || type == Constant.CacheType.MAINVIEW_SEARCH_MOVIE) {
				for (int i = 0; i < events.getEventContentCount(); i++) {
					rows.put(Integer.valueOf(i), events.getEventContent(i));
				}
			} else if (events.getEventSummaryCount() > 0) {
				for (int i = 0; i < events.getEventSummaryCount(); i++) {
					rows.put(Integer.valueOf(i), events.getEventSummary(i));
				}
			} else if (type == Constant.CacheType.SEARCH_VENUE) {
				for (int i = 0; i < events.getResultCount(); i++) {
					POI poi = events.getPOI(i);
					if (poi.getPlace() instanceof EventPlace) {
						EventPlace place = (EventPlace) poi.getPlace();
						for (int j = 0; j < place.getEventsCount(); j++) {
							rows.put(Integer.valueOf(rows.size()), new ExtendedEvent(place.getEvent(j),
									place, poi.getDistance()));
						}
					}
				}
			} else {
				putPOIs(events, rows);
			}
		} else if (result instanceof POISearchInformation) {
			putPOIs((POISearchInformation) result, rows);
			if (result instanceof FuelSearchInformation) {
				FuelSearchInformation fuel = (FuelSearchInformation) result;
				Fuel low = fuel.getLowFuel();
				Fuel avg = fuel.getAverageFuel();
				if (low != null && avg != null && low.getFuelPrice() != null
						&& avg.getFuelPrice() != null) {
					extras.put("FULE_SEARCH_LOW", Double.valueOf(low.getFuelPrice().getValue()));
					extras.put("FULE_SEARCH_AVG", Double.valueOf(avg.getFuelPrice().getValue()));
					extras.put("FULE_SEARCH_CURRENCY",
							Utilities.getCurrencySymbolByCode(low.getFuelPrice().getCurrency()));
				}
			}
		}
	}

	private void putPOIs(POISearchInformation pois, Hashtable<Integer, Object> rows) {
		for (int i = 0; i < pois.getResultCount(); i++) {
			rows.put(Integer.valueOf(i), pois.getPOI(i));
		}
	}

	/**
	 * One cache entry: rows keyed 0..n-1, the search that produced them, the page on screen and
	 * the selected row, plus named extras.
	 */
	public static class ResultCacheInfo {
		private byte cacheType;
		private Hashtable<Integer, Object> resultData = new Hashtable<Integer, Object>();
		private Hashtable<String, Object> extras = new Hashtable<String, Object>();
		private SearchParameters searchParam;
		private SearchInformation searchResult;
		private boolean hasMore;
		private boolean useCurrentGPS;
		private int currentHighLight;
		/** 1-based number of the first row of the page on screen. */
		private int pageFirst = 1;

		ResultCacheInfo(byte cacheType) {
			this.cacheType = cacheType;
		}

		private void append(Hashtable<Integer, Object> data) {
			if (data == null) {
				return;
			}
			int start = resultData.size();
			for (int i = 0; i < data.size(); i++) {
				Object row = data.get(Integer.valueOf(i));
				if (row != null) {
					resultData.put(Integer.valueOf(start + i), row);
				}
			}
		}

		public byte getCacheType() {
			return cacheType;
		}

		public Hashtable<Integer, Object> getResultData() {
			return resultData;
		}

		public void setResultData(Hashtable<Integer, Object> data) {
			resultData = data == null ? new Hashtable<Integer, Object>() : data;
		}

		public SearchParameters getSearchParam() {
			return searchParam;
		}

		public SearchInformation getSearchResult() {
			return searchResult;
		}

		/**
		 * @return whether the server holds rows after the cached ones
		 */
		public boolean hasMore() {
			return hasMore;
		}

		public boolean isUseCurrentGPS() {
			return useCurrentGPS;
		}

		public Object getExtra(String name) {
			return extras.get(name);
		}

		public void putExtra(String name, Object value) {
			if (value == null) {
				extras.remove(name);
			} else {
				extras.put(name, value);
			}
		}

		public int getCurrentHighLight() {
			return currentHighLight;
		}

		public void setCurrentHighLight(int pos) {
			currentHighLight = pos;
		}

		/**
		 * @return the 0-based row number shown for the row at pos
		 */
		public int getDisplayCurrentHighLight(int pos) {
			return pos;
		}

		/**
		 * @return the number of rows held
		 */
		public int getResultDisplayCount() {
			return resultData.size();
		}

		/**
		 * The page holding the selected row: {first, last, duration, resultStart, resultEnd}, all
		 * 1-based; last, resultEnd and duration are 0 with no rows.
		 */
		public int[] calculateRange() {
			int first = currentHighLight < 0 ? 1 : (currentHighLight / PAGE_SIZE) * PAGE_SIZE + 1;
			if (first > resultData.size() && resultData.size() > 0) {
				first = ((resultData.size() - 1) / PAGE_SIZE) * PAGE_SIZE + 1;
			}
			return range(first);
		}

		/**
		 * The page after the one on screen (the same page when no cached row follows); the
		 * selection moves to its first row.
		 */
		public int[] calculateNextRange() {
			int first = pageFirst + PAGE_SIZE;
			if (first > resultData.size()) {
				first = pageFirst;
			}
			currentHighLight = first - 1;
			return range(first);
		}

		/**
		 * The page before the one on screen (the first page stays); the selection moves to its
		 * first row.
		 */
		public int[] calculatePrevRange() {
			int first = pageFirst - PAGE_SIZE;
			if (first < 1) {
				first = 1;
			}
			currentHighLight = first - 1;
			return range(first);
		}

		/**
		 * @return whether the next page is not cached yet and the server holds more rows
		 */
		public boolean needRequestMore() {
			return hasMore && pageFirst + PAGE_SIZE > resultData.size();
		}

		private int[] range(int first) {
			pageFirst = first;
			int last = Math.min(first + PAGE_SIZE - 1, resultData.size());
			int duration = last >= first ? last - first + 1 : 0;
			return new int[] { first, last, duration, duration == 0 ? 0 : first, last };
		}
	}
}
