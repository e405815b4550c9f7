/*
 * Keeps one process-wide database accessor and offers an insert-or-replace and a query on any
 * named table. Both open the writable database through helper and signal failure by return value,
 * not exception: -1 for a write, null for a query.
 */
package cn.sharesdk.socialization.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class b {
	private static b instance = null;
	private Context context;
	private a helper;

	private b(Context context) {
		// The application context is kept so that the long-lived singleton does not hold on to an
		// activity passed in.
		this.context = context.getApplicationContext();
		helper = new a(this.context);
	}

	public static synchronized b a(Context context) {
		if (instance == null) {
			instance = new b(context);
		}
		return instance;
	}

	public long a(String table, ContentValues contentValues) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			return db.replace(table, null, contentValues);
		} catch (Exception e) {
			if (cn.sharesdk.socialization.c.a.debug) {
				Log.e("when insert database occur error table:%s,", table + e.getMessage());
			}
		}
		return -1;
	}

	public Cursor a(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		} catch (Exception e) {
			if (cn.sharesdk.socialization.c.a.debug) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
