/*
 * Keeps the user's recent searches, each a search term with an optional category code, in the
 * SQLite table MySearches, capped at MAX_SAVE_ROWS. Inserting a search that is already stored
 * refreshes its clientModTime instead of adding a row. When the table is full, the row with the
 * smallest clientModTime is evicted, or the insert is refused. The fetch methods map rows back
 * into MySearchItem beans through mapResultsToBean.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;
import java.util.Hashtable;

public class MySearchMgr extends BaseDAO<MySearchItem>{

	private static final String KEY = "placeId";
	private static final String TABLE_NAME = "MySearches";
	private static final String[] TABLE_COLUMNS = new String[] {
		"placeId",
		"searchTerm",
		"categoryCode", 
		"clientModTime"
	};
	/**
	 * The table name here and in deleteAll is written out literally, so it must stay equal to
	 * TABLE_NAME.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+" MySearches" + " ("+
	KEY+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
	"searchTerm VARCHAR, "+
	"categoryCode VARCHAR, "+
	"clientModTime LONG " +	
	");";

	
	/**
	 * At 100 rows, insert either evicts the least recently used row or refuses the new one.
	 */
	private final static int MAX_SAVE_ROWS = 100;


	public MySearchMgr(Context context) {
		super(context, KEY);
		db.execSQL(CREATE_SQL);
	}
	
	/**
	 * Plain inserts always evict when the table is full.
	 */
	@Override
	public final long insert(MySearchItem bean) throws NimAppException {
		return insert(bean, true);
	}

	/**
	 * Returns the new row id, the reused row id, or -1 when the term is null or blank or when the
	 * table is full and whenFull is false.
	 */
	public final long insert(MySearchItem bean, boolean whenFull) throws NimAppException {
		long ret = -1;
		int oldId = -1;
		String searchTerm = bean.getSearchTerm();
		if (searchTerm != null && !searchTerm.trim().equals("")) {
			//reuse the row of an identical search
			Hashtable<Integer, String> temp = fetchByItem(bean, false);
			if (temp.size() > 0) {
				// Takes one key from the exact matches; if several rows match, which one is reused
				// is not defined by the Hashtable.
				oldId = temp.keys().nextElement();
			}
	
			if (oldId == -1) {
				// Sorted by clientModTime ascending, so the first row is the one used least
				// recently.
				Cursor cursor = db.query(this.getTableName(), this.getColumnNames(), null, null, null, null, "clientModTime ASC");
				if (cursor.getCount() >= MAX_SAVE_ROWS) {
					if (!whenFull) {
						//do not allow to insert if full space
						cursor.close();
						return -1;
					}
					// Example: with 100 rows and whenFull true, the row with the smallest
					// clientModTime is deleted and the new row brings the count back to 100.
					cursor.moveToFirst();
					int id =cursor.getInt(cursor.getColumnIndex(KEY));
					delete(id);
				}
				cursor.close();
				
				// The timestamp is set before the write because populateValues copies it from the
				// bean.
				bean.setClientModTime(System.currentTimeMillis());
				ret = super.insert(bean);
			} else {
				// Reusing the row and refreshing its time moves the search to the most recent end
				// of the eviction order.
				bean.setClientModTime(System.currentTimeMillis());
				super.update(bean, oldId);

				ret = oldId;
			}
			
		}
		
		return ret;
	}
	
	/**
	 * orderBy is concatenated into ORDER BY; for example ("clientModTime", false) lists the newest
	 * searches first.
	 */
	public final ArrayList<MySearchItem> fetchAllByOrder(String orderBy, boolean ASC) {
		String order = null;
		if (ASC) {
			order = orderBy + " ASC";
		} else {
			order = orderBy + " DESC";
		}
		
		ArrayList<MySearchItem> subs = new ArrayList<MySearchItem>();
		Cursor cursor = null;
		try {
			cursor = db.query(this.getTableName(),this.getColumnNames() ,"", null, null, null, order);			
			int arrayLength = cursor.getCount();
			cursor.moveToFirst();
			for( int i = 0; i < arrayLength; i++ ) {
				MySearchItem c = this.mapResultsToBean(cursor);			
				subs.add(c);
				cursor.moveToNext();
			}			
		} catch(SQLException ex) { 
			Nimlog.e(this, ex.toString());			
		} catch(NimAppException ne){
			Nimlog.e(this, ne.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return subs;
	}
	
	/**
	 * Mapping errors end the loop, and the rows read so far are returned.
	 */
	public final ArrayList<MySearchItem> fetchAll() {
		ArrayList<MySearchItem> subs = new ArrayList<MySearchItem>();
		Cursor cursor = null;
		try {
			cursor = db.query(this.getTableName(),this.getColumnNames() ,"", null, null, null, null);
			int arrayLength = cursor.getCount();
			cursor.moveToFirst();
			for( int i = 0; i < arrayLength; i++ ) {
				MySearchItem c = this.mapResultsToBean(cursor);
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
	 * With substringMatch true, the match is a substring match. The equals filter below still keeps only
	 * rows whose term equals the item's term exactly.
	 */
	private Hashtable<Integer, String> fetchByItem(MySearchItem item, boolean substringMatch) {
		ArrayList<MySearchItem> subs = new ArrayList<MySearchItem>();
		Hashtable<Integer, String> hashTab = new Hashtable<Integer, String>();
		
		if (substringMatch) {
			subs = super.fetchAllWithCriteria("searchTerm like ?", new String[] { "%" + item.getSearchTerm() + "%" }, null, null, null);
		} else if (item.getCategoryCode() == null) {
			subs = super.fetchAllWithCriteria("searchTerm = ? and categoryCode is null", 
					new String[] { String.valueOf(item.getSearchTerm()) }, null, null, null);
		} else {
			subs = super.fetchAllWithCriteria("searchTerm = ? and categoryCode = ?", 
					new String[] { String.valueOf(item.getSearchTerm()), String.valueOf(item.getCategoryCode()) }, null, null, null);
		}
		
		for (MySearchItem p : subs) {
			// Drops rows whose term differs in Java string equality, for example substring hits.
			if (p.getSearchTerm().equals(item.getSearchTerm())) {
				hashTab.put(p.getId(), p.getSearchTerm());
			}
		}
		
		return hashTab;
	}
	
	/**
	 * Removes every stored search; any failure is logged and the table is left unchanged.
	 */
	public void deleteAll(){	
        Cursor cur = null;
        try{
        	cur = db.rawQuery("DELETE FROM MySearches", null);
            // rawQuery executes the DELETE only when the cursor is moved.
            cur.moveToFirst();			
        }catch (Exception e) {
            Nimlog.e(this, e.getMessage());
            return;
        } finally {
        	if (cur != null)
        		cur.close();
        }
	}
	
	@Override
	protected final String[] getColumnNames() {
		return TABLE_COLUMNS;
	}

	@Override
	protected final MySearchItem mapResultsToBean(Cursor cursor) throws NimAppException {
		MySearchItem item = new MySearchItem();
		// The id is read from placeId; no category code is stored as null.
		item.setId(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[0])));
		item.setSearchTerm(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[1])));
		item.setCategoryCode(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
		item.setClientModTime(cursor.getLong(cursor.getColumnIndex(TABLE_COLUMNS[3])));
		return item;
	}

	@Override
	protected final ContentValues populateValues(MySearchItem bean) throws NimAppException {
		ContentValues v = new ContentValues();
		
		String searchTerm = bean.getSearchTerm();
		v.put(TABLE_COLUMNS[1], searchTerm);
		v.put(TABLE_COLUMNS[2], bean.getCategoryCode());
		
		v.put(TABLE_COLUMNS[3], bean.getClientModTime());
		
		return v;
	}

	@Override
	protected final String getTableName() {
		return TABLE_NAME;
	}
}
