/*
 * Keeps a single saved menu string in User_MenuStorage together with the time it was saved.
 * saveMenuInfo replaces the row with the fixed Id "001" inside a transaction, and getMenuInfo
 * returns its MenuInfo or "".
 */
package com.icbc.echannel.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MenuDao extends BaseDao<Void> {
	public static String getMenuInfo() {
		Cursor cursor;

		String menuInfo = "";

		openSession();

		try {
			cursor = query("User_MenuStorage", new String[] { "MenuInfo" }, "TimeStamp DESC");

			// Only exactly one row counts; no rows, or more than one, gives "".
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				menuInfo = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception ex) {
		} finally {
			closeSession();
		}

		return menuInfo;
	}

	public static String[] saveMenuInfo(String menuInfo) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		ContentValues contentValues = new ContentValues();
		contentValues.put("Id", "001");
		contentValues.put("TimeStamp", timeStamp);
		contentValues.put("MenuInfo", menuInfo);

		openSession();
		beginTransaction();

		try {
			delete("User_MenuStorage", "Id=?", new String[] { "001" });
			insert("User_MenuStorage", contentValues);

			commitTransaction();
		} catch (Exception ex) {
			rollbackTransaction();
		} finally {
			closeSession();
		}

		// The timestamp and menu are returned even if the write was rolled back.
		return new String[] { timeStamp, menuInfo };
	}
}
