package com.vellalor.balance.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values live in the "com.vellalor.balance" preferences file that the activities also read
 * directly. A Boolean value is stored as a boolean, any other as a String.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "com.vellalor.balance";

	public static void setParam(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	public static Object getParam(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		}
		return sp.getString(key, (String) defaultValue);
	}
}
