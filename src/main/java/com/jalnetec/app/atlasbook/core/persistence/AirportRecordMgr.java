/*
 * Provides Location objects from a private SQLite airport database, which openDatabase opens
 * lazily before each query and reopens after it is closed, deleted or replaced by stored file
 * bytes. The list fetch methods all funnel into one query-and-map method. The Cursor methods leave
 * closing to the caller, who can convert rows with the cursor helpers. The distance search filters
 * coordinates in memory, then re-queries the matching ids ordered nearest first.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.util.Spatial;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class AirportRecordMgr {
    public static final int DATABASE_VERSION = 1;
    private Context ctx;
    private static final String TABLE_NAME = "Airport";
    public static final String[] TABLE_COLUMNS = {
        "_id",
        "Code",
        "Name",
        "City",
        "State",
        "IsoCode",
        "Latitude",
        "Longitude"
    };

    /**
     * Null until first opened and again after close; each query path calls openDatabase first.
     */
    protected SQLiteDatabase db;
    private final Object lock = new Object();
    protected String idColumnName = "_id";

    /**
     * Whole meters per mile, used by getAirportCursorByDistance to convert its radius.
     */
    private final int METERS_PER_MILE = 1609;

    public AirportRecordMgr(Context context) {
        this.ctx = context;
        openDatabase(ctx);
    }

    /**
     * Replaces the database file with the given bytes; I/O failures are only logged, so the caller
     * cannot tell whether the write succeeded.
     */
    public void storeAirportDB(byte[] airportDBContent) {
        try {
            // Closing first drops the handle on the file being overwritten; the next query reopens
            // it and sees the new contents.
            close();
            FileOutputStream fos = new FileOutputStream(ctx.getDatabasePath("airport.db"));
            try {
                fos.write(airportDBContent);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException fnfe) {
            Nimlog.e(this, "FileNotFoundException when store airport db. " + fnfe.toString());
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            Nimlog.e(this, "IOException when store airport db. " + ioe.toString());
            ioe.printStackTrace();
        }

    }

    public void close() {
        synchronized (lock) {
            if (db != null) {
                db.close();
                db = null;
            }
        }
    }

    /**
     * After deletion, a later query makes openDatabase create a new file of the same name with no
     * tables.
     */
    public void deleteDatabase(Context ctx) {
        synchronized (lock) {
            close();
            Nimlog.w(this, "Deleting : airport.db");
            ctx.deleteDatabase("airport.db");
        }
    }

    public synchronized ArrayList<Location> fetchAll() {
        return fetchAllWithCriteria(null, null, null, null);
    }

    public synchronized ArrayList<Location> fetchAllWithCriteria(String whereClause,
                                                                 String groupBy, String having, String orderby) {
        return fetchAllWithCriteria(whereClause, groupBy, having, orderby, Integer.MAX_VALUE);
    }

    public synchronized ArrayList<Location> fetchAllWithCriteria(String whereClause, String[] selectionArgs,
                                                                 String groupBy, String having, String orderby) {
        return fetchAllWithCriteria(whereClause, selectionArgs, groupBy, having, orderby, Integer.MAX_VALUE);
    }

    public synchronized ArrayList<Location> fetchAllWithCriteria(String whereClause,
                                                                 String groupBy, String having, String orderby, int limit) {
        return fetchAllWithCriteria(whereClause, null, groupBy, having, orderby, limit);
    }

    /**
     * Null arguments leave that clause out; any failure is logged and returns the rows mapped so
     * far, possibly none.
     */
    public synchronized ArrayList<Location> fetchAllWithCriteria(String whereClause, String[] selectionArgs,
                                                                 String groupBy, String having, String orderby, int limit) {
        ArrayList<Location> ret = new ArrayList<Location>();
        Cursor c = null;
        openDatabase(ctx);
        try {
            c = db.query(TABLE_NAME, getColumnNames(), whereClause, selectionArgs, groupBy, having, orderby);
            int numRows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                // The limit is applied while reading, not in SQL: with limit 3 and 10 matching
                // rows, only rows 0 to 2 are mapped.
                if (i < limit) {
                    Location t = mapResultsToBean(c);
                    ret.add(t);
                    c.moveToNext();
                } else {
                    break;
                }
            }
        } catch (Throwable t) {
            Nimlog.e(this + TABLE_NAME, t.toString());
            t.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Reads by position, so the cursor must use the TABLE_COLUMNS order; the _id at index 0 is
     * skipped.
     */
    private Location mapResultsToBean(Cursor c) {
        Location l = new Location();
        l.setAirport(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getDouble(6),
                c.getDouble(7));
        return l;
    }

    public static String[] getColumnNames() {
        return TABLE_COLUMNS;
    }

    /**
     * Cursors with this four-column projection cannot go through mapResultsToBean, which reads up
     * to index 7.
     */
    public static String[] getColumnNamesForList() {
        return new String[]{TABLE_COLUMNS[0], TABLE_COLUMNS[1], TABLE_COLUMNS[2], TABLE_COLUMNS[3]};
    }

    public static String[] getColumnNamesForLatLon() {
        return new String[]{TABLE_COLUMNS[0], TABLE_COLUMNS[6], TABLE_COLUMNS[7]};
    }

    /**
     * Re-checks db inside the lock so two threads that both saw null do not both open the file.
     */
    private void openDatabase(Context context) {
        if (db == null) {
            synchronized (lock) {
                if (db == null) {
                    db = context.openOrCreateDatabase("airport.db", Context.MODE_PRIVATE, null);
                }
            }
        }
    }

    protected final SQLiteDatabase getDB() {
        return db;
    }

    /**
     * Returns null if the query throws; the caller must close the cursor.
     */
    public final Cursor getAirportCursor() {
        Cursor c=null;
        openDatabase(ctx);
		try {
			c = db.query(TABLE_NAME,AirportRecordMgr.getColumnNames(), null, null, null, null, null);
		} catch (Throwable t) {
            Nimlog.e(this + TABLE_NAME, t.toString());
			t.printStackTrace();
		}
        return c;
    }

    /**
     * Prefix match on Code, Name or City plus an exact IsoCode, with bound arguments; "San"
     * becomes the pattern "San%".
     */
    public final Cursor getAirportCursorByFilterText(CharSequence airportName, CharSequence country) {
        Cursor c=null;
        openDatabase(ctx);
		try {
			String prefix = airportName + "%";
			c = db.query(TABLE_NAME,AirportRecordMgr.getColumnNames(), "(Code like ? or Name like ? or City like ?) and IsoCode = ?", new String[]{prefix, prefix, prefix, String.valueOf(country)}, null, null, null);
		} catch (Throwable t) {
            Nimlog.e(this + TABLE_NAME, t.toString());
			t.printStackTrace();
		}
        return c;
    }

    public final Cursor getAirportCursorByCountry(CharSequence country) {
        Cursor c=null;
        openDatabase(ctx);
		try {
			c = db.query(TABLE_NAME,AirportRecordMgr.getColumnNames(), "IsoCode = ?", new String[]{String.valueOf(country)}, null, null, null);
		} catch (Throwable t) {
            Nimlog.e(this + TABLE_NAME, t.toString());
			t.printStackTrace();
		}
        return c;
    }

    /**
     * The result is null if anything throws; the caller must close it.
     */
    public final Cursor getAirportCursorByDistance(int miles, Location centerPosition) {
        Cursor resCur = null;
        openDatabase(ctx);
		try {
			Cursor c = db.query(TABLE_NAME,AirportRecordMgr.getColumnNamesForLatLon(), null, null, null, null, null);
			boolean inboundRes = false;
			c.moveToFirst();
			//filter by longitude and latitude
			int dis = miles*METERS_PER_MILE/2;
			double metersPerDegree = 111319.5;
			double centerLat = centerPosition.getLatitude();
			double centerLon = centerPosition.getLongitude();
			double distanceY = dis/metersPerDegree;
			// Longitude degrees shrink with cos(latitude): at 60 degrees, 8045 m is about 0.0723
			// degrees of latitude but 0.1445 of longitude.
			double distanceX = dis/(metersPerDegree*Math.cos(Math.toRadians(centerLat)));
			double UpY = centerPosition.getLatitude()+distanceY;
			double DownY = centerPosition.getLatitude()-distanceY;
			double RightX = centerPosition.getLongitude()+distanceX;
			double LeftX = centerPosition.getLongitude()-distanceX;
			ArrayList<Object[]> arr = new ArrayList<Object[]>();
			while(!c.isAfterLast()){
				String id = c.getString(0);
				double lati = c.getDouble(1);
				double longti = c.getDouble(2);
				// Only points strictly inside the box get the costlier distance computation.
				if((lati < UpY)&&lati > DownY&&(longti < RightX)&&(longti > LeftX)){
					double realDistance = Spatial.losDistance(centerPosition.getLatitude(), centerPosition.getLongitude(), lati, longti,null);
					inboundRes = true;
					arr.add(new Object[]{id,new Double(realDistance)});
				}
				c.moveToNext();
			}
			c.close();
			if(inboundRes){
				// Sorting by the distance at index 1 gives the nearest airport rank 0 in the CASE
				// clause below.
				Collections.sort(arr, new Comparator<Object[]>() {

					@Override
					public int compare(Object[] o1, Object[] o2) {

						return 
						Double.compare((Double)o1[1], (Double)o2[1]);
					}
				});
				String sqlStatment = "";
				for(Object[] o:arr){
					if(sqlStatment.length()>0){
						sqlStatment += " or ";
					}
					// Builds an OR chain such as _id='12' or _id='7'.
					sqlStatment += idColumnName+"='"+o[0]+"'";
				}
				if(arr != null && arr.size() > 0) {
					// With groupBy, having and orderBy null, the selection ends the statement, so
					// this appended ORDER BY ranks rows by their sorted position, nearest first.
					sqlStatment = sqlStatment + " ORDER BY CASE " + idColumnName;
					for(int i = 0; i < arr.size(); i++) {
						Object[] o = arr.get(i);
						if(sqlStatment.length()>0) {
							sqlStatment += " WHEN '" + o[0] + "' THEN  " + i;
						}
					}
					sqlStatment += " END ";
				}
				Nimlog.i("AIRPORT", sqlStatment);
				resCur = db.query(TABLE_NAME,AirportRecordMgr.getColumnNames(), sqlStatment, null, null, null, null);
			}else{
				// An empty box still yields a full-projection cursor, not null; it has rows only
				// if some _id is '-1'.
				resCur = db.query(TABLE_NAME,AirportRecordMgr.getColumnNames(), idColumnName+"='-1'", null, null, null, null);
			}
		} catch (Throwable t) {
			Nimlog.e(this + TABLE_NAME, t.toString());
			t.printStackTrace();
		}
		return resCur;
	}
    /**
     * Needs the full TABLE_COLUMNS projection; the cursor is left open.
     */
    public final ArrayList<Location> getAirportEntityList(Cursor resCur){
        ArrayList<Location> arr = new ArrayList<Location>();
        resCur.moveToFirst();
        while(!resCur.isAfterLast()){
            arr.add(mapResultsToBean(resCur));
            resCur.moveToNext();
        }
        return arr;
    }

    public final Location getAirportEntity(Cursor resCur,int row) {
        resCur.moveToPosition(row);
        return mapResultsToBean(resCur);
    }

    /**
     * Maps each zero-based row position to that row's integer _id; on a distance cursor, key 0 is
     * the nearest airport.
     */
    public final Hashtable<Integer,Object> getAirortIDList(Cursor resCur){
        Hashtable<Integer,Object> arr = new Hashtable<Integer,Object>();
        resCur.moveToFirst();
        int i=0;
        while(!resCur.isAfterLast()){
            arr.put(i,resCur.getInt(0));
            i++;
            resCur.moveToNext();
        }
        return arr;
    }

    /**
     * Reads the first row unchecked, so id must exist; the cursor is closed before returning.
     */
    public final Location getAirportEntityByID(int id) {
        openDatabase(ctx);
        Cursor resCur = db.query(TABLE_NAME,AirportRecordMgr.getColumnNames(), idColumnName+"='"+id+"'", null, null, null, null);
        resCur.moveToFirst();
        Location l = mapResultsToBean(resCur);
        resCur.close();
        return l;
    }

}
