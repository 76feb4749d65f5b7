/*
 * Creates and holds the app's single SQLite database. getDatabase builds the helper lazily on
 * first use, turns on write-ahead logging on API 11 and later, and returns the writable database.
 * Schema creation and upgrades run SQL scripts from the sqllite asset folder.
 */
package com.icbc.echannel.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.icbc.echannel.application.ICBCApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context, String dbname) {
		// Schema version 1 is passed here; raising it is what makes onUpgrade run.
		super(context, dbname, null, 1);
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (instance == null) {
			instance = new DatabaseHelper(ICBCApplication.getInstance(), "icbcechannel.db");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				instance.getWritableDatabase().enableWriteAheadLogging();
			}
		}

		// SQLiteOpenHelper keeps the opened database, so repeated calls return the same one, and a
		// closed one is reopened.
		return instance.getWritableDatabase();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		executeSqlScript(db, "init.sql");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (newVersion > oldVersion) {
			int versionDiff = newVersion - oldVersion;
			for (int i = 0; i < versionDiff; i++) {
				// Runs one script per version step; going from 1 to 3 runs update1_2.sql and then
				// update2_3.sql.
				executeSqlScript(db, "update" + (oldVersion + i) + "_"
						+ (oldVersion + i + 1) + ".sql");
			}
		}
	}

	private static void executeSqlScript(SQLiteDatabase db, String filename) {
		BufferedReader in = null;
		String s = null;
		String sql = "";

		// A missing or unreadable asset stops the script without raising an error, while SQL
		// errors from execSQL are not caught here.
		try {
			in = new BufferedReader(new InputStreamReader(ICBCApplication
					.getInstance().getAssets().open("sqllite/" + filename)));

			while ((s = in.readLine()) != null) {
				// Lines are joined with no separator, and every ";" is removed before running. A
				// statement must therefore not contain ";" in its text, and tokens split across
				// lines need a space at the break.
				sql += s;

				// A statement runs only once a line ends with ";", so text after the last one is
				// never run.
				if (s.trim().endsWith(";")) {
					db.execSQL(sql.replace(";", ""));
					sql = "";
				}
			}
		} catch (IOException e) {
			e.toString();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.toString();
				}
		}
	}

	public static synchronized void closeDatabase() {
		if (instance != null) {
			instance.getWritableDatabase().close();
		}
	}
}
