/*
 * Keeps recently used places in one table capped at MAX_SAVE_ROWS rows. insert first looks for a
 * stored place with the same name and a matching location, and if it finds one it rewrites that
 * row. Otherwise it trims the oldest rows by clientModTime and adds a new one. Both delete
 * overrides go through recordDeleted, so every removal, trimming included, reports the rows' sync
 * item ids to PreferenceEngine before the SQL delete. Places are flattened into PlaceUtility blobs
 * in the same way as in the message table.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Data access for the Recents table: the places last searched or visited, at most MAX_SAVE_ROWS
 * (the least recently used row makes room). A place already kept (same name and location) is
 * touched instead of added again. Deleted rows that came from the server are recorded for the
 * next sync.
 */
public class RecentSearchMgr extends BaseDAO<Place> {

	private static final String KEY = "placeId";
	private static final String TABLE_NAME = "Recents";
	/**
	 * mapResultsToBean reads these positions by index and populateValues writes to them. Neither
	 * method touches column 8, so an update leaves a stored syncItemId as it was.
	 */
	private static final String[] TABLE_COLUMNS = new String[] { "placeId", "location",
			"phoneNumber", "categories", "name", "detail", "serverModTime", "clientModTime",
			"syncItemId" };
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS Recents ("
			+ "placeId INTEGER PRIMARY KEY AUTOINCREMENT, location BLOB, phoneNumber BLOB, "
			+ "categories BLOB, name VARCHAR, detail BLOB, serverModTime LONG, clientModTime LONG, "
			+ "syncItemId VARCHAR);";

	/**
	 * Trimming in insert removes rows so that at most this many remain after the new row is added.
	 */
	public final static int MAX_SAVE_ROWS = 100;

	private Context context;

	public RecentSearchMgr(Context context) {
		super(context, KEY);
		this.context = context;
		db.execSQL(CREATE_SQL);
	}

	/**
	 * @return the id of the row holding the place
	 */
	@Override
	public long insert(Place place) throws NimAppException {
		// The time is stamped before the lookup, so both the update and the new row carry the
		// current time, which later decides the trimming order.
		place.setClientModTime(System.currentTimeMillis());
		// String.valueOf turns a null name into the text "null", so a nameless place is not
		// matched against rows whose name is null.
		ArrayList<Place> same = fetchAllWithCriteria("name = ?",
				new String[] { String.valueOf(place.getName()) }, null, null, null);
		for (int i = 0; i < same.size(); i++) {
			Location l = same.get(i).getLocation();
			// A name match alone is not enough. Places with the same name at different locations
			// each keep their own row.
			if (l != null && l.sameLocation(place.getLocation())) {
				// The existing id is reused, so the place keeps its row and its stored sync item
				// id while its content and time are replaced.
				update(place, same.get(i).getId());
				return same.get(i).getId();
			}
		}
		ArrayList<Place> all = fetchAllByOrder("clientModTime", true);
		// With fewer than 100 rows the loop does not run. With 100 rows, i runs from 0 to 0 and
		// deletes the oldest row, leaving 99 before the insert makes 100 again. With 102 rows it
		// deletes the three oldest.
		for (int i = 0; i <= all.size() - MAX_SAVE_ROWS; i++) {
			// Goes through the overridden delete, so the sync item ids of trimmed rows are
			// recorded too.
			delete(all.get(i).getId());
		}
		return super.insert(place);
	}

	@Override
	public void delete(long id) {
		// Must run before the row is deleted; in the other order the query would find nothing to
		// record.
		recordDeleted(KEY + " = ?", new String[] { String.valueOf(id) });
		super.delete(id);
	}

	@Override
	public void delete() {
		// A null selection covers every row.
		recordDeleted(null, null);
		super.delete();
	}

	private void recordDeleted(String selection, String[] args) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = db.query(TABLE_NAME, new String[] { "syncItemId" }, selection, args, null,
				null, null);
		try {
			while (cursor.moveToNext()) {
				// Rows that were never synced have a null syncItemId and are skipped.
				if (!cursor.isNull(0)) {
					ids.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
		if (ids.size() > 0) {
			PreferenceEngine.getInstance(context).recordChangedSyncItems(
					ids.toArray(new String[ids.size()]), PreferenceEngine.DELETED_SYNC_ITEM_RECENT);
		}
	}

	/**
	 * orderBy must be a column name.
	 */
	public ArrayList<Place> fetchAllByOrder(String orderBy, boolean ASC) {
		// The direction is appended as text, so ("clientModTime", true) gives "clientModTime ASC".
		return fetchAllWithCriteria(null, null, null, null, orderBy + (ASC ? " ASC" : " DESC"));
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[] getColumnNames() {
		return TABLE_COLUMNS;
	}

	@Override
	protected Place mapResultsToBean(Cursor cursor) throws NimAppException {
		Place p = new Place();
		try {
			// A blob that cannot be parsed raises a NimAppException, and fetchAllWithCriteria
			// leaves that row out.
			p.setLocation(PlaceUtility.readLocation(new DataInputStream(new ByteArrayInputStream(
					cursor.getBlob(1)))));
			PlaceUtility.readPhoneNumber(new DataInputStream(new ByteArrayInputStream(cursor
					.getBlob(2))), p);
			PlaceUtility.readCategories(new DataInputStream(new ByteArrayInputStream(cursor
					.getBlob(3))), p);
			PlaceUtility.readPlaceDetail(new DataInputStream(new ByteArrayInputStream(cursor
					.getBlob(5))), p);
		} catch (IOException e) {
			throw new NimAppException(4, this, e);
		}
		// The id comes from placeId, and insert and delete use it to address the row.
		p.setId(cursor.getInt(0));
		p.setName(cursor.getString(4));
		p.setServerModTime(cursor.getLong(6));
		p.setClientModTime(cursor.getLong(7));
		return p;
	}

	@Override
	protected ContentValues populateValues(Place bean) throws NimAppException {
		// placeId is never put, so SQLite assigns it on insert and an update keeps the existing
		// key.
		ContentValues v = new ContentValues();
		try {
			ByteArrayOutputStream location = new ByteArrayOutputStream();
			PlaceUtility.writeLocation(new DataOutputStream(location), bean.getLocation());
			v.put(TABLE_COLUMNS[1], location.toByteArray());
			ByteArrayOutputStream phones = new ByteArrayOutputStream();
			PlaceUtility.writePhoneNum(new DataOutputStream(phones), bean);
			v.put(TABLE_COLUMNS[2], phones.toByteArray());
			ByteArrayOutputStream categories = new ByteArrayOutputStream();
			PlaceUtility.writeCategory(new DataOutputStream(categories), bean);
			v.put(TABLE_COLUMNS[3], categories.toByteArray());
			ByteArrayOutputStream detail = new ByteArrayOutputStream();
			PlaceUtility.writePlaceDetail(new DataOutputStream(detail), bean);
			v.put(TABLE_COLUMNS[5], detail.toByteArray());
		} catch (IOException e) {
			throw new NimAppException(5, e);
		}
		v.put(TABLE_COLUMNS[4], bean.getName());
		v.put(TABLE_COLUMNS[6], Long.valueOf(bean.getServerModTime()));
		v.put(TABLE_COLUMNS[7], Long.valueOf(bean.getClientModTime()));
		return v;
	}
}
