package com.jalnetec.app.atlasbook.core;

import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncInformation;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.ab.sync.SyncParameters;
import com.jalnetec.ab.sync.SyncStatusHandler;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlaceMgr;
import com.jalnetec.app.atlasbook.core.persistence.RecentSearchMgr;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.SyncFavAndRecentReply;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Syncs favourites and recents with the server (commands 20024, 20025): one sync request with
 * the "favorites" and "recents" lists, each carrying the last generation and id seen and the ids
 * deleted here since, the favourites list also the favourites the server has no id for yet; the
 * server's ids for those are written back, and the other places the server sends back are stored. The caller gets
 * 6 {0, SyncFavAndRecentReply} with the counts stored and the lists that were full (1 favourites,
 * 0 recents), then 1; 3/5 {0, NimExceptionReply} on error or timeout; 0 on cancel.
 */
public class SyncFavAndRecController implements SyncListener {

	static final String SYNC_FAVORITES = "favorites";

	static final String SYNC_RECENTS = "recents";

	/** The error a timed out request is reported with. */
	private static final int ERROR_TIMEOUT = 2003;

	private UiEngine engine;

	private SyncHandler syncHandler;

	private UiEngine.UiCallBack listener;

	private int command;

	private String[] sentFavoriteIds;

	private String[] sentRecentIds;

	SyncFavAndRecController(UiEngine engine) {
		this.engine = engine;
	}

	void syncFavouriteAndRecent(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		command = cmd;
		listener = callback;
		PreferenceEngine pref = PreferenceEngine.getInstance(engine.getAppContenxt());
		SyncData favorites = new SyncData(SYNC_FAVORITES, pref.getSyncFavoriteLastGen(), pref
				.getSyncFavoriteLastID());
		String[] ids = pref.getChangedSyncItems(PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE);
		sentFavoriteIds = ids;
		for (int i = 0; i < ids.length; i++) {
			favorites.addSyncItem(new SyncItem(ids[i]));
		}
		ArrayList<FavoritePlace> added = engine.getDBEngine().getFavoritePlaceManager().fetchNullSyncItemId();
		for (int i = 0; i < added.size(); i++) {
			FavoritePlace fav = added.get(i);
			favorites.addSyncItem(new SyncItem(String.valueOf(fav.getStoreID()), fav));
		}
		SyncData recents = new SyncData(SYNC_RECENTS, pref.getSyncRecentLastGen(), pref
				.getSyncRecentLastID());
		ids = pref.getChangedSyncItems(PreferenceEngine.DELETED_SYNC_ITEM_RECENT);
		sentRecentIds = ids;
		for (int i = 0; i < ids.length; i++) {
			recents.addSyncItem(new SyncItem(ids[i]));
		}
		syncHandler = SyncHandler.getHandler(this, engine.getNBContext());
		syncHandler.startRequest(new SyncParameters(new SyncData[] { favorites, recents }));
	}

	void cancelsyncFavouriteAndRecent(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		if (syncHandler != null && syncHandler.isRequestInProgress()) {
			listener = callback;
			command = cmd;
			syncHandler.cancelRequest();
		}
	}

	private void report(int status, Object[] result) {
		if (listener != null) {
			listener.onStatusChanged(command, status, result);
		}
	}

	/**
	 * information[0] answers the favourites list and information[1] the recents list.
	 */
	public void onSync(SyncInformation[] information, SyncHandler handler) {
		PreferenceEngine pref = PreferenceEngine.getInstance(engine.getAppContenxt());
		ArrayList<Integer> full = new ArrayList<Integer>();
		int favoriteCount = 0;
		int recentCount = 0;
		if (information.length > 0) {
			favoriteCount = storeFavorites(information[0], full);
			pref.saveSyncFavoritePreference(information[0].getGeneration(), information[0].getId());
			if (Arrays.equals(pref.getChangedSyncItems(PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE), sentFavoriteIds)) {
				pref.clearChangedSyncItems(PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE);
			}
		}
		if (information.length > 1) {
			recentCount = storeRecents(information[1], full);
			pref.saveSyncRecentMsgPreference(information[1].getGeneration(), information[1].getId());
			if (Arrays.equals(pref.getChangedSyncItems(PreferenceEngine.DELETED_SYNC_ITEM_RECENT), sentRecentIds)) {
				pref.clearChangedSyncItems(PreferenceEngine.DELETED_SYNC_ITEM_RECENT);
			}
		}
		report(UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] {
				Integer.valueOf(0),
				new SyncFavAndRecentReply(favoriteCount,
						recentCount, full.toArray(new Integer[full.size()])) });
	}

	/**
	 * Stores the server's favourites not kept yet; a full table keeps the rest out. A favourite
	 * sent from here comes back with its client id and only gets its server id written back.
	 */
	private int storeFavorites(SyncInformation info, ArrayList<Integer> full) {
		FavoritePlaceMgr mgr = engine.getDBEngine().getFavoritePlaceManager();
		int stored = 0;
		for (int i = 0; i < info.getSyncCount(); i++) {
			SyncItem item = info.getSyncItem(i);
			if (item.getClientId() != null) {
				mgr.writeBackSyncItemId(item.getClientId(), item.getId());
				continue;
			}
			Place place = item.getPlaceMessageInfo() == null ? null : item.getPlaceMessageInfo()
					.getPlace();
			if (place == null || mgr.getIdBySyncItemId(item.getId()) != -1) {
				continue;
			}
			if (mgr.countTotal() >= FavoritePlaceMgr.MAX_SAVE_ROWS) {
				full.add(Integer.valueOf(Constant.SyncType.SYNC_FAVORITE));
				break;
			}
			try {
				long id = mgr.insert(new FavoritePlace(place));
				mgr.writeBackSyncItemId(String.valueOf(id), item.getId());
				stored++;
			} catch (NimAppException e) {
				Nimlog.e(this, e.toString());
			}
		}
		return stored;
	}

	/**
	 * Stores the server's recents; a full list keeps the rest out.
	 */
	private int storeRecents(SyncInformation info, ArrayList<Integer> full) {
		RecentSearchMgr mgr = engine.getDBEngine().getRecentSearchMgr();
		int stored = 0;
		for (int i = 0; i < info.getSyncCount(); i++) {
			SyncItem item = info.getSyncItem(i);
			Place place = item.getPlaceMessageInfo() == null ? null : item.getPlaceMessageInfo()
					.getPlace();
			if (place == null) {
				continue;
			}
			if (mgr.fetchAllByOrder("clientModTime", true).size() >= RecentSearchMgr.MAX_SAVE_ROWS) {
				full.add(Integer.valueOf(Constant.SyncType.SYNC_RECENT));
				break;
			}
			try {
				mgr.insert(place);
				stored++;
			} catch (NimAppException e) {
				Nimlog.e(this, e.toString());
			}
		}
		return stored;
	}

	public void onStatusUpdate(SyncStatusInformation[] information, SyncStatusHandler handler) {
		// only the sync request itself is sent
	}

	public void onRequestStart(NBHandler handler) {
		report(UiEngine.UiCallBack.STATUS_START, null);
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		report(UiEngine.UiCallBack.STATUS_IN_PROGRESS, new Object[] { Integer.valueOf(percentage) });
	}

	public void onRequestComplete(NBHandler handler) {
		report(UiEngine.UiCallBack.STATUS_COMPLETE, null);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		report(UiEngine.UiCallBack.STATUS_ERROR, new Object[] { Integer.valueOf(0), new NimExceptionReply(exception) });
	}

	public void onRequestTimedOut(NBHandler handler) {
		report(UiEngine.UiCallBack.STATUS_TIME_OUT, new Object[] { Integer.valueOf(0),
				new NimExceptionReply(new NBException(ERROR_TIMEOUT)) });
	}

	public void onRequestCancelled(NBHandler handler) {
		report(UiEngine.UiCallBack.STATUS_CANCELED, null);
	}
}
