/*
 * Keeps string settings as Key/Value rows in User_Config. Each setter deletes the key's row and
 * inserts the new one inside one transaction, so a failure rolls back to the old value. Getters
 * return "" or false when the key is absent or the read fails.
 */
package com.icbc.echannel.storage;

import android.content.ContentValues;

public final class ConfigDao extends BaseDao<Void> {
	public static void setConfig(String key, String value) {
		// A null value returns before any write, leaving the stored value as it was.
		if (value == null) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put("Key", key);
		cv.put("Value", value);

		openSession();
		beginTransaction();

		try {
			delete("User_Config", "Key=?", new String[] { key });
			insert("User_Config", cv);
			commitTransaction();
		} catch (Exception e) {
			rollbackTransaction();
		} finally {
			closeSession();
		}
	}

	public static void setBooleanConfig(String key, boolean value) {
		ContentValues cv = new ContentValues();
		cv.put("Key", key);
		// Stored as the text "true" or "false", which getBooleanConfig parses back.
		cv.put("Value", String.valueOf(value));

		openSession();
		beginTransaction();

		try {
			delete("User_Config", "Key=?", new String[] { key });
			insert("User_Config", cv);
			commitTransaction();
		} catch (Exception e) {
			rollbackTransaction();
		} finally {
			closeSession();
		}
	}

	public static String getConfig(String key) {
		String value = "";
		openSession();
		beginTransaction();

		try {
			value = (String) queryValue(String.class, "User_Config", new String[] { "Value" }, "Key=?", new String[] { key });
			// A missing key gives null from queryValue, which becomes "".
			value = (value == null) ? "" : value;
			commitTransaction();
		} catch (Exception e) {
			rollbackTransaction();
		} finally {
			closeSession();
		}

		return value;
	}

	public static boolean getBooleanConfig(String key) {
		boolean value = false;

		openSession();
		beginTransaction();

		try {
			// Boolean.valueOf is true only for "true" in any case, so a missing key (null) or any
			// other text gives false.
			value = Boolean.valueOf((String) queryValue(String.class, "User_Config", new String[] { "Value" }, "Key=?", new String[] { key }));
			commitTransaction();
		} catch (Exception e) {
			rollbackTransaction();
		} finally {
			closeSession();
		}

		return value;
	}
}
