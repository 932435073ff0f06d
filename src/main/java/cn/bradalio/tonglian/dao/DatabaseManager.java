/*
 * Owns the local SQLite file that caches the child record in one babyInfo table. Its eight columns
 * are declared without types and follow the columns array. addBabyInfo and updateBabyInfo both
 * take their values positionally in that order.
 */
package cn.bradalio.tonglian.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DatabaseManager extends SQLiteOpenHelper {
	private static final String[] columns = { "name", "sex", "birthday", "relationship",
			"className", "gradeName", "schoolName", "avatar" };

	public DatabaseManager(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table babyInfo (" + TextUtils.join(",", columns) + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 参数按columns的顺序
	public void addBabyInfo(Object... values) {
		getWritableDatabase().insert("babyInfo", null, values(values));
	}

	public void updateBabyInfo(Object... values) {
		// With no where clause, this overwrites every row of the table.
		getWritableDatabase().update("babyInfo", values(values), null, null);
	}

	private static ContentValues values(Object[] values) {
		ContentValues contentValues = new ContentValues();
		// Needs at least as many values as there are columns, or values[i] throws
		// ArrayIndexOutOfBoundsException; extra values are ignored. Each value is stored as text,
		// so a long birthday becomes its decimal digits and null becomes the text "null".
		for (int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], String.valueOf(values[i]));
		}
		return contentValues;
	}
}
