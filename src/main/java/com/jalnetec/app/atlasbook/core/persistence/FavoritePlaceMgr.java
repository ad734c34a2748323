/*
 * Keeps favorite places in the SQLite table Favorites and tracks which rows still need to be
 * synced with a server. Location, categories, phone numbers and detail are each serialized through
 * PlaceUtility into their own BLOB column by populateValues, and mapResultsToBean reads them back.
 * Name, times and phone number go into plain columns. saveFavor picks update or insert by matching
 * name plus location, and insert holds the table at MAX_SAVE_ROWS. Update and both deletes pass
 * the affected sync item ids to PreferenceEngine. The syncItemId and consistentWithServer columns
 * feed the fetch and count queries used for syncing.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FavoritePlaceMgr extends BaseDAO<FavoritePlace>{

	private static final String KEY = "placeId";
	/**
	 * Run on every construction; IF NOT EXISTS keeps existing rows and makes later calls no-ops.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+" Favorites" + " ("+
	KEY+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
	"location BLOB, " +
	"phoneNumber BLOB, " +
	"categories BLOB, " +
	"favname VARCHAR, "+	
	"detail BLOB, "+
	"serverModTime LONG, "+
	"clientModTime LONG, " +
	" phoneNum VARCHAR, " +
	" syncItemId VARCHAR, " +
	" consistentWithServer DEFAULT true " +	
	");";

	/**
	 * Must list the same columns as CREATE_SQL. Other methods address columns by position: 0 is
	 * placeId, 9 is syncItemId and 10 is consistentWithServer, so reordering this array changes
	 * what those queries select.
	 */
	private static final String[] TABLE_COLUMNS = new String[] {
		"placeId",
		"location",
		"phoneNumber",
		"categories", 
		"favname",
		"detail",
		"serverModTime",
		"clientModTime",
		"phoneNum",
		"syncItemId",
		"consistentWithServer"};

	/**
	 * Row cap enforced by insert: at 200 rows, one row is removed before the new one is added.
	 */
	public final static int MAX_SAVE_ROWS = 200;

	/**
	 * db is available only after the super constructor has run, so the table is created here
	 * rather than in a field initializer.
	 */
	public FavoritePlaceMgr(Context context) {
		super(context, KEY);
		db.execSQL(CREATE_SQL);
	}
	
	/**
	 * Returns the stored id (storeID, mapped from placeId) of the first row with the same name
	 * whose location passes sameLocation, or -1 when none does. Rows that share a name but differ
	 * in location do not match.
	 */
	public int favoriteAlreadyInDB(String favoriteName, Location loc) {
		List<FavoritePlace> favorites = fetchAllWithCriteria("favname =?", new String[] { favoriteName }, null, null, null);
		if (favorites.size() > 0) {
			for (FavoritePlace favoritePlace : favorites) {
				Location l = favoritePlace.getLocation();
				if (l.sameLocation(loc)) {
					return favoritePlace.getStoreID();
				}
			}
		}
		return -1;
	}	
	
	/**
	 * Upsert keyed by name plus location: a match is overwritten in place, and anything else
	 * becomes a new row through the capped insert below.
	 */
	public void saveFavor(FavoritePlace fav) throws NimAppException{
		int tempId = favoriteAlreadyInDB(fav.getName(), fav.getLocation());
		if(tempId!= -1){
			update(fav, tempId);
		}else{
			insert(fav);
		}
	}
	
	public long insert(FavoritePlace bean) throws NimAppException {
		//oldest deleted
		Cursor cursor = db.query(this.getTableName(), this.getColumnNames(), null, null, null, null, null);
		// With 200 rows present, the row this unordered query returns first is deleted through
		// delete(long), so its sync item id is still recorded. The insert then brings the count
		// back to 200.
		if (cursor.getCount() >= MAX_SAVE_ROWS ) {
			cursor.moveToFirst();
			int id =cursor.getInt(cursor.getColumnIndex(KEY));
			delete(id);
		}
		cursor.close();
		return super.insert(bean);
	}
	
	@Override
	public void update(FavoritePlace bean, long id) throws NimAppException {
		super.update(bean, id);
		//record changed sync item id
		final FavoritePlace fetchedFav = this.fetch(id);
		String[] syncItemIds = { fetchedFav.getSyncItemId()};
		// Reports the old sync item id with change type 1, in contrast to the delete code used in
		// delete(long).
		PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).recordChangedSyncItems(syncItemIds, 1);
		//clean the valid sync item id, will insert again after getting the sync item id by server
        String updateSQL = " update favorites set syncItemId=null where placeId = "+id;
        Cursor cur = db.rawQuery(updateSQL, null);
        // The statement is executed through rawQuery, so the cursor is moved to make it run before
        // it is closed.
        cur.moveToFirst();	
        cur.close();
	}
	
	public void delete(long id) {
		// The row is fetched before super.delete because its sync item id can no longer be read
		// once the row is gone.
		final FavoritePlace fetchedFav = this.fetch(id);
		String[] syncItemIds = { fetchedFav.getSyncItemId()};
		PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).recordChangedSyncItems(syncItemIds, PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE);
		super.delete(id);
	}
	
	/**
	 * Removes every favorite, first collecting all syncItemId values so they can be reported as
	 * deleted favorites.
	 */
	public void delete() {
		Cursor cursor = null;
		List<String> syncItemIds = new ArrayList<String>();
		try {
			cursor = db.query(this.getTableName(), new String[] { TABLE_COLUMNS[9] }, "", null, null, null, null);
			int arrayLength = cursor.getCount();
			cursor.moveToFirst();
			for ( int i = 0; i < arrayLength; i++) {
				syncItemIds.add(cursor.getString(0));
				Nimlog.v("deleteAllFavoritePlace", "fav sync item id=" + cursor.getString(0));				
				cursor.moveToNext();
			}						
		} catch (SQLException ex) { 
			Nimlog.e(this, ex.toString());							
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Nothing is reported when the table is empty.
		if (syncItemIds.size() > 0) {
			String[] strs = new String[syncItemIds.size()];
			strs = syncItemIds.toArray(strs);		
			PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).recordChangedSyncItems(strs, PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE);			
		}
		super.delete();
	}	

	/**
	 * Returns the placeId of the first row with this sync item id, or -1 when there is no match or
	 * the query fails.
	 */
	public long getIdBySyncItemId(String syncItemId) {
		Cursor cursor = null;
		long id = -1;
		if (syncItemId == null) {
			// a null sync item id matches no row
			return id;
		}
		try {
			cursor = db.query(getTableName(), new String[] { TABLE_COLUMNS[0] }, "syncItemId =?", new String[] { syncItemId }, null, null, null);
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);				
			}			
		} catch (SQLException ex) { 
			Nimlog.e(this, ex.toString());			
		} finally {
			if (cursor != null)
				cursor.close();
		}		
		return id;
	}

	/**
	 * Rows whose sync item id was never set or was cleared by update.
	 */
	public ArrayList<FavoritePlace> fetchNullSyncItemId() {
		String condition = TABLE_COLUMNS[9] + " is null ";
		return fetchByWhere(condition);		
	}
	
	/**
	 * consistentWithServer is compared as the text 'false'; writeBackSyncItemId stores 'true' the
	 * same way.
	 */
	public ArrayList<FavoritePlace> fetchInconsistency() {		
		String condition = TABLE_COLUMNS[10] + " = 'false'";
		return fetchByWhere(condition);
	}
	
	/**
	 * The condition is passed inline with no bound arguments, so callers must supply finished SQL.
	 */
	private ArrayList<FavoritePlace> fetchByWhere(String condition) {
		ArrayList<FavoritePlace> subs = new ArrayList<FavoritePlace>();
		Cursor cursor = null;
		try {
			cursor = db.query(this.getTableName(),this.getColumnNames() ,condition, null, null, null, null);			
			int arrayLength = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < arrayLength; i++) {
				FavoritePlace c = this.mapResultsToBean(cursor);			
				subs.add(c);
				cursor.moveToNext();
			}			
		} catch (SQLException ex) { 
			Nimlog.e(this, ex.toString());			
		} catch (NimAppException ne) {
			Nimlog.e(this, ne.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return subs;
	}	
	
	/**
	 * Counts the same rows that fetchInconsistency returns.
	 */
	public int countInconsistency() {
		String countColName = "counter";
		String sql = " select count(*) as " + countColName + " from Favorites where consistentWithServer = 'false' ";
		return count(sql, countColName);
	}

	public int countNullSyncItemId() {		
		String countColName = "counter";
		String sql = " select count(*) as " + countColName + " from Favorites where syncItemId is null ";
		return count(sql, countColName);
	}

	public int countTotal() {		
		String countColName = "counter";
		String sql = " select count(*) as " + countColName + " from Favorites ";		
		return count(sql, countColName);
	}
	
	/**
	 * Runs a count query and reads the aliased column from its single row; on an SQL error it logs
	 * and returns 0.
	 */
	private int count(String sqlCountFromWhere, String countColumnName) {
		Cursor cursor = null;
		int count = 0;		
		try {
			cursor = db.rawQuery(sqlCountFromWhere, null);			
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex(countColumnName));
		} catch (SQLException ex) { 
			Nimlog.e(this, ex.getMessage());			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}	
	
	/**
	 * Stores the server-assigned sync item id and marks the row consistent, which removes it from
	 * the null-id and inconsistency queries.
	 */
	public void writeBackSyncItemId(String placeId, String syncItemId) {
        String updateSQL = " update favorites set syncItemId = ?, consistentWithServer='true' where placeId = ?";
        Cursor cur = db.rawQuery(updateSQL, new String[] { String.valueOf(syncItemId), String.valueOf(placeId) });
        cur.moveToFirst();		
        cur.close();
	}
	
	/**
	 * orderBy is a column name that is concatenated into the ORDER BY clause; for example
	 * ("favname", false) gives "favname DESC".
	 */
	public  ArrayList<FavoritePlace> fetchAllByOrder(String orderBy, boolean ASC) {
		String order = null;
		if (ASC) {
			order = orderBy + " ASC";
		} else {
			order = orderBy + " DESC";
		}
		
		ArrayList<FavoritePlace> subs = new ArrayList<FavoritePlace>();
		Cursor cursor = null;
		try{
			cursor = db.query(this.getTableName(),this.getColumnNames() ,"", null, null, null, order);			
			int arrayLength = cursor.getCount();
			cursor.moveToFirst();
			for( int i = 0; i < arrayLength; i++ ) {
				FavoritePlace c = this.mapResultsToBean(cursor);			
				subs.add(c);
				cursor.moveToNext();
			}			
		}catch(SQLException ex){ 
			Nimlog.e(this, ex.toString());			
		} catch(NimAppException ne){
			Nimlog.e(this, ne.toString());
		}finally {
			if (cursor != null)
				cursor.close();
		}
		return subs;

	}
	
	public ArrayList<FavoritePlace> fetchAll() {
		ArrayList<FavoritePlace> subs = new ArrayList<FavoritePlace>();
		Cursor cursor = null;
		try {
			cursor = db.query(this.getTableName(),this.getColumnNames() ,"", null, null, null, null);
			int arrayLength = cursor.getCount();
			cursor.moveToFirst();
			for( int i = 0; i < arrayLength; i++ ) {
				FavoritePlace c = this.mapResultsToBean(cursor);
				subs.add(c);
				cursor.moveToNext();
			}			
		} catch(SQLException ex) { 
			Nimlog.e(this, ex.toString());			
		} catch(NimAppException ne) {
			Nimlog.e(this, ne.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return subs;
	}
	
	/**
	 * blurry search when second parame true
	 */
	public Hashtable<Integer, String> fetchByName(String placeName, boolean blurFlag) {
		ArrayList<FavoritePlace> subs = new ArrayList<FavoritePlace>();
		Hashtable<Integer, String> hashTab = new Hashtable<Integer, String>();
		
		// A fuzzy search wraps the name in wildcards, so "cafe" becomes "%cafe%" and matches any
		// name containing it; otherwise the name must match exactly.
		if (blurFlag) {
			subs = super.fetchAllWithCriteria("favname like ?", new String[] { "%" + placeName + "%" }, null, null, null);
		} else {
			subs = super.fetchAllWithCriteria("favname = ?", new String[] { String.valueOf(placeName) }, null, null, null);
		}
		
		for (FavoritePlace p : subs) {
			// The map is keyed by row id, so two favorites with the same name stay as separate
			// entries.
			hashTab.put(p.getId(), p.getName());
		}
		
		return hashTab;
	}
	
	@Override
	protected String[] getColumnNames() {
		return TABLE_COLUMNS;
	}

	@Override
	protected FavoritePlace mapResultsToBean(Cursor cursor)throws NimAppException {
		FavoritePlace p = new FavoritePlace();
		try{
			// Each BLOB is read from its own stream in the format PlaceUtility wrote it in
			// populateValues. The order is location, categories, phone numbers, detail.
			ByteArrayInputStream bais = new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex(TABLE_COLUMNS[1])));
			DataInputStream dais = new DataInputStream(bais);
			Location location = PlaceUtility.readLocation(dais);
			p.setLocation(location);
			ByteArrayInputStream bais2 = new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex(TABLE_COLUMNS[3])));
			DataInputStream dais2 = new DataInputStream(bais2);
			PlaceUtility.readCategories(dais2, p);
			ByteArrayInputStream bais3 = new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex(TABLE_COLUMNS[2])));
			DataInputStream dais3 = new DataInputStream(bais3);
			PlaceUtility.readPhoneNumber(dais3, p);
			ByteArrayInputStream bais4 = new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex(TABLE_COLUMNS[5])));
			DataInputStream dais4 = new DataInputStream(bais4);
			PlaceUtility.readPlaceDetail(dais4, p);
		} catch(IOException e) {
			// Any read failure becomes NimAppException code 4; callers such as fetchAll log it and
			// stop mapping.
			throw new NimAppException(4, this, e);
		}
		p.setClientModTime(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[7])));
		p.setServerModTime(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[6])));
		// Both id and storeID come from placeId; consistentWithServer is not mapped.
		p.setId(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[0])));
		p.setName(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
		p.setPhoneNum(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[8])));
		p.setStoreID(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[0])));
		p.setSyncItemId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[9])));
		return p;
	}

	@Override
	protected ContentValues populateValues(FavoritePlace bean)throws NimAppException {
		ContentValues v = new ContentValues();
		try {
			ByteArrayOutputStream location = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(location);
			PlaceUtility.writeLocation(dos, bean.getLocation());
			v.put(TABLE_COLUMNS[1],  location.toByteArray());
			ByteArrayOutputStream categories = new ByteArrayOutputStream();
			DataOutputStream dos2 = new DataOutputStream(categories);
			PlaceUtility.writeCategory(dos2, bean);
			v.put(TABLE_COLUMNS[3], categories.toByteArray());
			ByteArrayOutputStream phones = new ByteArrayOutputStream();
			DataOutputStream dos3 = new DataOutputStream(phones);
			PlaceUtility.writePhoneNum(dos3, bean);
			v.put(TABLE_COLUMNS[2], phones.toByteArray());
			ByteArrayOutputStream detail = new ByteArrayOutputStream();
			DataOutputStream dos4 = new DataOutputStream(detail);
			PlaceUtility.writePlaceDetail(dos4, bean);
			v.put(TABLE_COLUMNS[5], detail.toByteArray());
			
		} catch(IOException e) {
			// Serialization failure is wrapped as NimAppException code 5.
			throw new NimAppException(5, e);
		}

		v.put(TABLE_COLUMNS[4], bean.getName());
		v.put(TABLE_COLUMNS[6], bean.getServerModTime());
		v.put(TABLE_COLUMNS[7], bean.getClientModTime());
		v.put(TABLE_COLUMNS[8], bean.getPhoneNumber());
		
		return v;
	}

	@Override
	protected String getTableName() {
		return "Favorites";
	}
	
}
