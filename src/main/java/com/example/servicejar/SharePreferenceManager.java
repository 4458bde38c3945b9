package com.example.servicejar;

import android.content.Context;

/**
 * String values in named preference files; P_N keeps the app name of each downloaded package.
 */
public class SharePreferenceManager {
	public static final String P_N = "package_name";

	public static void saveBatchSharedPreference(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static Object getSharePreferenceValue(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
