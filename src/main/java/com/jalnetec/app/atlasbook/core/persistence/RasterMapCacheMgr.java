package com.jalnetec.app.atlasbook.core.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the MapCache table of the application database, which the data wipe clears.
 */
public class RasterMapCacheMgr {

	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS MapCache ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, tile BLOB);";

	public RasterMapCacheMgr(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(BaseDAO.DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		db.execSQL(CREATE_SQL);
		db.close();
	}
}
