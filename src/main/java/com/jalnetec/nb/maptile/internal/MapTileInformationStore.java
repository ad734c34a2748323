/*
 * Holds, as a lazily created singleton, the source info for base, satellite and hybrid map tiles,
 * for route and traffic tiles, and the map access token. The constructor loads the saved values
 * from the "map-info" record store. A lifecycle listener saves them on exit and deletes them on a
 * cache reset. Each entry is one record that starts with a UTF key naming its slot, followed by
 * either the token string or the source fields in a fixed order (type, url, generation,
 * projection, internal flag). The setters change only memory, and storage is rewritten only by
 * save.
 */
package com.jalnetec.nb.maptile.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.GlobalLifeCycleListener;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.nb.maptile.MapTileSourceInformation;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MapTileInformationStore implements GlobalLifeCycleListener {

	/**
	 * Each record begins with one of these keys, which parseRecord uses to choose the field that
	 * the rest of the record fills.
	 */
	private static final String MAP_ENTRY_KEY = "ms"; //$NON-NLS-1$

	private static final String SATELLITE_MAP_ENTRY_KEY = "ss"; //$NON-NLS-1$

	private static final String HYBRID_MAP_ENTRY_KEY = "hs"; //$NON-NLS-1$

	private static final String ROUTE_ENTRY_KEY = "rs"; //$NON-NLS-1$

	private static final String TRAFFIC_ENTRY_KEY = "ts"; //$NON-NLS-1$

	private static final String TOKEN_ENTRY_KEY = "at"; //$NON-NLS-1$

	private static final String MAP_INFO_STORE = "map-info"; //$NON-NLS-1$

	private static MapTileInformationStore instance;

	/**
	 * Starts empty; load may replace it from storage, and clear sets it to null.
	 */
	private String mapAccessToken = ""; //$NON-NLS-1$

	private MapTileSourceInformation mapInfo;

	private MapTileSourceInformation satelliteMapInfo;

	private MapTileSourceInformation hybridMapInfo;

	private MapTileSourceInformation routeInfo;

	private MapTileSourceInformation trafficInfo;

	private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_MAP);

	/**
	 * Loading happens here, before getInstance registers the instance for lifecycle events.
	 */
	private MapTileInformationStore() {
		load();
	}

	public static synchronized MapTileInformationStore getInstance() {
		// Created on first use, once the SDK is up. Registers for lifecycle events so the store
		// can be cleared on a cache reset and saved on exit.
		if (instance == null) {
			instance = new MapTileInformationStore();
			NBInternal.getNBInternal().registerLifeCycleListener(instance);
		}
		return instance;
	}

	/**
	 * True only when every slot and the token are null; save then leaves the store deleted.
	 */
	private boolean infoEmpty() {
		return mapInfo == null && satelliteMapInfo == null && hybridMapInfo == null && routeInfo == null
				&& trafficInfo == null && mapAccessToken == null;
	}

	/**
	 * Records are parsed in enumeration order, so a later record with the same key overwrites an
	 * earlier one. A store error is logged and leaves the fields as they were; the store is closed
	 * in finally either way.
	 */
	private void load() {
		NimStore store = null;
		try {
			store = NimStore.openNimStore(MAP_INFO_STORE, false);
			NimRecordEnumerator enuRecords = store.enumerateRecords(null);
			while (enuRecords.hasNextElement()) {
				int recordID = enuRecords.nextRecordId();
				parseRecord(store.getRecord(recordID));
			}
		} catch (NimStoreException ex) {
			debug.info("Exception thrown when parsing map-info store");
		} finally {
			if (store != null) {
				try {
					store.closeNimStore();
				} catch (Exception e) {
					debug.error(e);
				}
			}
		}
	}

	/**
	 * Writes the slot key and then the source fields in the order readMapSourceInfo reads them.
	 * Returns null for a null info or on an IOException, and that slot is then not saved.
	 */
	private byte[] mapSourceInfoToByteArray(String key, MapTileSourceInformation info) {
		if (info == null) {
			return null;
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bOut);
		try {
			out.writeUTF(key);
			out.writeUTF(info.getType());
			out.writeUTF(info.getUrl());
			out.writeUTF(info.getGeneration());
			out.writeUTF(info.getProjection());
			out.writeBoolean(info.isInternalSource());
			return bOut.toByteArray();
		} catch (IOException e) {
			debug.severe(e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				debug.error(e);
			}
		}
		return null;
	}

	/**
	 * A record with an unknown key is ignored; a truncated or corrupt record is logged, and the
	 * fields read before the failure keep their new values.
	 */
	private void parseRecord(byte[] record) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		try {
			String key = in.readUTF();
			if (TOKEN_ENTRY_KEY.equals(key)) {
				mapAccessToken = in.readUTF();
			} else if (MAP_ENTRY_KEY.equals(key)) {
				mapInfo = readMapSourceInfo(in);
			} else if (SATELLITE_MAP_ENTRY_KEY.equals(key)) {
				satelliteMapInfo = readMapSourceInfo(in);
			} else if (HYBRID_MAP_ENTRY_KEY.equals(key)) {
				hybridMapInfo = readMapSourceInfo(in);
			} else if (TRAFFIC_ENTRY_KEY.equals(key)) {
				trafficInfo = readMapSourceInfo(in);
			} else if (ROUTE_ENTRY_KEY.equals(key)) {
				routeInfo = readMapSourceInfo(in);
			}
		} catch (IOException ex) {
			debug.severe(ex);
		} finally {
			try {
				in.close();
			} catch (Exception ex) {
				debug.error(ex);
			}
		}
	}

	/**
	 * The key has already been read by parseRecord; the fields follow in write order. On an
	 * IOException the result is null, so the matching slot is set to null.
	 */
	private MapTileSourceInformation readMapSourceInfo(DataInputStream in) {
		MapTileSourceInformation info = null;
		try {
			String type = in.readUTF();
			String url = in.readUTF();
			String generation = in.readUTF();
			String projection = in.readUTF();
			boolean internal = in.readBoolean();
			info = new MapTileSourceInformation(type, url, generation, projection, internal);
		} catch (IOException ex) {
			debug.severe("IOException when parsing map source information from store");
			debug.severe(ex);
		}
		return info;
	}

	/**
	 * The store is deleted first and then rebuilt from the current fields, so storage mirrors
	 * memory exactly; each non-null slot adds one record, token first.
	 */
	private void save() {
		NimStore store = null;
		try {
			NimStore.deleteNimStore(MAP_INFO_STORE);
			if (infoEmpty()) {
				return;
			}
			store = NimStore.openNimStore(MAP_INFO_STORE, true);
			byte[] tokenBytes = tokenToByteArray();
			if (tokenBytes != null) {
				store.addRecord(tokenBytes, 0, tokenBytes.length);
			}
			byte[] mapInfoBytes = mapSourceInfoToByteArray(MAP_ENTRY_KEY, mapInfo);
			if (mapInfoBytes != null) {
				store.addRecord(mapInfoBytes, 0, mapInfoBytes.length);
			}

			byte[] satelliteInfoBytes = mapSourceInfoToByteArray(SATELLITE_MAP_ENTRY_KEY, satelliteMapInfo);
			if (satelliteInfoBytes != null) {
				store.addRecord(satelliteInfoBytes, 0, satelliteInfoBytes.length);
			}

			byte[] hybridInfoBytes = mapSourceInfoToByteArray(HYBRID_MAP_ENTRY_KEY, hybridMapInfo);
			if (hybridInfoBytes != null) {
				store.addRecord(hybridInfoBytes, 0, hybridInfoBytes.length);
			}

			byte[] trafficInfoBytes = mapSourceInfoToByteArray(TRAFFIC_ENTRY_KEY, trafficInfo);
			if (trafficInfo != null) {
				store.addRecord(trafficInfoBytes, 0, trafficInfoBytes.length);
			}
			byte[] routeInfoBytes = mapSourceInfoToByteArray(ROUTE_ENTRY_KEY, routeInfo);
			if (routeInfo != null) {
				store.addRecord(routeInfoBytes, 0, routeInfoBytes.length);
			}
		} catch (NimStoreException ex) {
			debug.info("Exception thrown when saving map-info store");
		} finally {
			if (store != null) {
				try {
					store.closeNimStore();
				} catch (Exception e) {
					debug.error(e);
				}
			}
		}
	}

	/**
	 * Record layout: the token key, then the token; a null token produces no record.
	 */
	private byte[] tokenToByteArray() {
		if (mapAccessToken == null) {
			return null;
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bOut);
		try {
			out.writeUTF(TOKEN_ENTRY_KEY);
			out.writeUTF(mapAccessToken);
			return bOut.toByteArray();
		} catch (IOException e) {
			debug.severe(e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				debug.error(e);
			}
		}
		return null;
	}

	/**
	 * Clears memory and deletes the persistent store; a deletion error is only logged.
	 */
	public void clear() {
		mapInfo = null;
		satelliteMapInfo = null;
		hybridMapInfo = null;
		routeInfo = null;
		trafficInfo = null;
		mapAccessToken = null;

		try {
			NimStore.deleteNimStore(MAP_INFO_STORE);
		} catch (NimStoreException ex) {
			debug.info("Exception when deleting map information store");
		}
	}

	public String getMapAccessToken() {
		return mapAccessToken;
	}

	/**
	 * Covers only the three base map types; route and traffic have their own getters. Any other
	 * type logs a warning and returns null.
	 */
	public MapTileSourceInformation getMapSourceInfo(String mapType) {
		MapTileSourceInformation info;
		if (mapType.equals("base_map")) {
			info = mapInfo;
		} else if (mapType.equals("satellite")) {
			info = satelliteMapInfo;
		} else if (mapType.equals("hybrid")) {
			info = hybridMapInfo;
		} else {
			debug.warn("Unknown map tile source type: " + mapType);
			info = null;
		}
		return info;
	}

	public MapTileSourceInformation getRouteSourceInfo() {
		return routeInfo;
	}

	public MapTileSourceInformation getTrafficSourceInfo() {
		return trafficInfo;
	}

	/**
	 * Any other event code is ignored.
	 */
	public void onLifeCycleEvent(short event) {
		// 2: reset cache, 1: exiting
		if (event == 2) {
			clear();
		} else if (event == 1) {
			save();
		}
	}

	/**
	 * Changes only the field; it reaches storage on the next save.
	 */
	public void setMapAccessToken(String accessToken) {
		debug.info("Update map token: old = " + mapAccessToken + ", new = " + accessToken);
		mapAccessToken = accessToken;
	}

	/**
	 * An unknown type is logged and ignored, leaving every slot unchanged.
	 */
	public void setMapSourceInfo(MapTileSourceInformation info) {
		if (info.getType().equals("base_map")) {
			mapInfo = info;
		} else if (info.getType().equals("satellite")) {
			satelliteMapInfo = info;
		} else if (info.getType().equals("hybrid")) {
			hybridMapInfo = info;
		} else {
			debug.warn("Unknown map tile source type: " + info.getType());
		}
	}

	public void setRouteSourceInfo(MapTileSourceInformation info) {
		routeInfo = info;
	}

	public void setTrafficSourceInfo(MapTileSourceInformation info) {
		trafficInfo = info;
	}
}
