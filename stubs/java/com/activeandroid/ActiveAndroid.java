// Stand-in for ActiveAndroid (not the real library): opens the app's SQLite database (name and
// version from the manifest meta-data AA_DB_NAME / AA_DB_VERSION) and wraps its transactions.
// Tables are created from the Model annotations the first time each Model class is used.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteOpenHelper helper;
	private static final Set<Class<?>> created = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String name = "Application.db";
		int version = 1;
		try {
			ApplicationInfo ai = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta != null) {
				if (meta.get("AA_DB_NAME") != null) name = String.valueOf(meta.get("AA_DB_NAME"));
				if (meta.get("AA_DB_VERSION") != null)
					version = Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")).trim());
			}
		} catch (PackageManager.NameNotFoundException | NumberFormatException ignored) {
		}
		// A repeat call closes and reopens the database and forgets which tables were created,
		// unlike ActiveAndroid, which ignores a second initialize.
		if (helper != null) {
			try {
				helper.close();
			} catch (RuntimeException ignored) {
			}
		}
		created.clear();
		helper = new SQLiteOpenHelper(app, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
		return helper.getWritableDatabase();
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}

	/** The database, with the table of the given Model class created if missing. */
	static synchronized SQLiteDatabase open(TableInfo table) {
		SQLiteDatabase db = getDatabase();
		if (!created.contains(table.type)) {
			db.execSQL(table.createSql());
			// Inside a transaction the CREATE may still be rolled back: remember it only outside one.
			if (!db.inTransaction()) created.add(table.type);
		}
		return db;
	}
}
