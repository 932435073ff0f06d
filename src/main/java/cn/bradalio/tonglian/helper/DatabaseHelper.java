/*
 * Reads the cached child back. It opens the database through DatabaseManager, turns the first
 * babyInfo row into a JSON object keyed by column name, and builds a BabyInfo from it.
 */
package cn.bradalio.tonglian.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bradalio.tonglian.application.TApplication;
import cn.bradalio.tonglian.dao.DatabaseManager;
import cn.bradalio.tonglian.entity.BabyInfo;
import cn.bradalio.tonglian.utils.ExceptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper {
	private static final DatabaseHelper instance = new DatabaseHelper();

	public static DatabaseHelper getInstance() {
		return instance;
	}

	// 本地缓存的宝宝，没有则为null
	public BabyInfo getBabyInfoFromDB() {
		SQLiteDatabase db = new DatabaseManager(TApplication.getInstance(),
				TApplication.db_name).getReadableDatabase();
		// Only the first row is used, and an empty table yields null. Because major is not a
		// column, the result always has major 0.
		Cursor cursor = db.rawQuery("select * from babyInfo", null);
		try {
			if (cursor.moveToFirst()) {
				JSONObject json = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					json.put(cursor.getColumnName(i), cursor.getString(i));
				}
				return new BabyInfo(json);
			}
		} catch (JSONException e) {
			ExceptionUtil.handleException(e);
		} finally {
			// This also runs on the return path, so the cursor and database are closed before the
			// BabyInfo is handed back.
			cursor.close();
			db.close();
		}
		return null;
	}
}
