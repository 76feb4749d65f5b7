package com.icbc.push.androidpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the push client's utilities: this device's machine id and the binding held in the
 * push settings store (see PushPrefs).
 */
public final class PushUtil {

	private PushUtil() {
	}

	/** 本机标识：ANDROID_ID；没有时生成一个并存入设置，此后不变 */
	public static String getMachineId(Context ctx) {
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0)
			return androidId;
		SharedPreferences prefs = PushPrefs.of(ctx);
		String id = prefs.getString("pushMachineId", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("pushMachineId", id).commit();
		}
		return id;
	}

	public static boolean isBound(Context ctx) {
		return PushPrefs.isMobileBound(ctx);
	}

	public static String getRecordId(Context ctx) {
		return PushPrefs.of(ctx).getString("pushRecordId", "");
	}

	public static String getBindMobile(Context ctx) {
		return PushPrefs.of(ctx).getString("pushBindMobile", "");
	}

	public static void saveSettings(HashMap<String, String> settings, Context ctx) {
		PushPrefs.saveConfig(settings, ctx);
	}
}
