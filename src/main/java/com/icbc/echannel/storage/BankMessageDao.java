/*
 * Stores bank messages in the User_BankMessageDetail table and reads them back as string maps for
 * the message list. Each call runs in its own transaction and reports failures only by returning
 * fewer rows or writing nothing.
 */
package com.icbc.echannel.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class BankMessageDao extends BaseDao<Void> {
	public static ArrayList<HashMap<String, String>> loadBankMessages() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		Cursor cursor;

		openSession();
		beginTransaction();

		try {
			// For values in the fixed-width yyyyMMddHHmmss form that formatDate parses, this
			// descending text order puts the newest first.
			cursor = query("User_BankMessageDetail", new String[] { "BankMessageId", "BankMessageInfo", "BankMessageType",
					"BankMessageDate" }, "BankMessageDate desc");

			while (cursor.moveToNext()) {
				// A row that fails to convert is skipped, and the remaining rows are still
				// returned.
				try {
					HashMap<String, String> oneMsg = new HashMap<String, String>();
					oneMsg.put("BankMessageId", cursor.getString(0));
					oneMsg.put("BankMessageInfo", cursor.getString(1));
					oneMsg.put("BankMessageType", cursor.getString(2));
					oneMsg.put("BankMessageDate", formatDate(cursor.getString(3)));
					result.add(oneMsg);
				} catch (Exception ignored) {
				}
			}
			cursor.close();

			// If the query fails, the rollback path returns result empty or holding the rows read
			// so far.
			commitTransaction();
		} catch (Exception e) {
			rollbackTransaction();
		} finally {
			closeSession();
		}

		return result;
	}

	public static void insertBankMessage(String messageId, String messageInfo, String messageType, String messageDate) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("BankMessageId", messageId);
		contentValues.put("BankMessageInfo", messageInfo);
		contentValues.put("BankMessageType", messageType);
		contentValues.put("BankMessageDate", messageDate);

		openSession();
		beginTransaction();

		try {
			insert("User_BankMessageDetail", contentValues);

			commitTransaction();

		} catch (Exception e) {
			rollbackTransaction();
		} finally {
			closeSession();
		}
	}

	private static String formatDate(String originalDate) {
		try {
			// Parses yyyyMMddHHmmss and rewrites it as a date and a time on two lines; a value
			// that does not parse is returned unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = sdf.parse(originalDate);
			sdf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
			originalDate = sdf.format(date);
		} catch (Exception e) {
		}

		return originalDate;
	}
}
