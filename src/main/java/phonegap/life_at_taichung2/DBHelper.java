/*
 * Opens the SQLite file cacheData.db under Global.storagePath when constructed and exposes it
 * through getDB. If opening fails, the error is only logged and getDB returns null.
 */
package phonegap.life_at_taichung2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBHelper {
	private SQLiteDatabase db = null;
	public SQLiteDatabase getDB() {
		return db;
	}
	public DBHelper() {
		try {
			if (null == db) {
				db = SQLiteDatabase.openDatabase(Global.storagePath + "/cacheData.db",null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				Log.i("mydebug", "cacheDB is opened");
			}

		} catch (Exception ex) {
			Log.e("mydebug","error in initialize DBHelper:"+ex.toString());
		}
	}
	public void insertDB(String tablename,ContentValues values) {
		
		db.insert(tablename, null, values);
	}
	@Override
	public void finalize() {
		db.close();
	}
}
