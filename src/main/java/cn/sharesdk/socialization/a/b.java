package cn.sharesdk.socialization.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class b {
	private static b c = null;
	private Context a_3;
	private a b;

	private b(Context context) {
		// Only the application context is kept, so the singleton does not hold an activity.
		this.a_3 = context.getApplicationContext();
		b = new a(this.a_3);
	}

	/**
	 * A lazily created singleton. The context matters only on the first call.
	 */
	public static synchronized b a(Context context) {
		if (c == null) {
			c = new b(context);
		}
		return c;
	}

	public long a(String table, ContentValues contentValues) {
		SQLiteDatabase db = b.getWritableDatabase();
		try {
			// replace() removes any conflicting row and then inserts, returning the row id. Both
			// failure paths return -1.
			return db.replace(table, null, contentValues);
		} catch (Exception e) {
			if (cn.sharesdk.socialization.c.a.a_3) {
				Log.e("when insert database occur error table:%s,", table + e.getMessage());
			}
		}
		return -1;
	}

	public Cursor a(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = b.getWritableDatabase();
		try {
			return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		} catch (Exception e) {
			if (cn.sharesdk.socialization.c.a.a_3) {
				e.printStackTrace();
			}
		}
		// Returns null on failure. The caller must close a returned cursor.
		return null;
	}
}
