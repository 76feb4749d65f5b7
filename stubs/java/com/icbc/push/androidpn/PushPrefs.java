package com.icbc.push.androidpn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push client's settings store (its push server is not rebuilt here): one
 * SharedPreferences file holding the push switch (pushSwitch), the bound mobile number
 * (pushBindMobile) and the binding's record id (pushRecordId). A device is bound while it holds a
 * bound mobile number.
 */
public final class PushPrefs {

	private PushPrefs() {
	}

	static SharedPreferences of(Context ctx) {
		return ctx.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
	}

	/** 保存推送配置：每个键值写入设置，null 值删除该键 */
	public static void saveConfig(HashMap<String, String> config, Context ctx) {
		SharedPreferences.Editor editor = of(ctx).edit();
		for (Map.Entry<String, String> entry : config.entrySet())
			editor.putString(entry.getKey(), entry.getValue());
		editor.commit();
	}

	public static boolean isMobileBound(Context ctx) {
		return of(ctx).getString("pushBindMobile", "").length() > 0;
	}
}
