/*
 * Reads and writes string and boolean settings in one private preferences file named onehome. Each
 * write uses commit, which stores it before returning. The overloads without a Context use
 * OneHomeGlobals.context, so that must be set first.
 */
package me.onehome.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.onehome.app.OneHomeGlobals;

/**
 * 本地配置, 不带 Context 的方法使用 OneHomeGlobals.context
 */
public class SharedPreferencesUtils {

	private static final String PREFS_NAME = "onehome";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	/**
	 * A missing key reads as an empty string, not null.
	 */
	public static String getString(String key) {
		return getString(OneHomeGlobals.context, key, "");
	}

	/**
	 * Passing null as the value removes the key, as the preferences editor does for putString.
	 */
	public static void saveString(String key, String value) {
		getPrefs(OneHomeGlobals.context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void remove(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}
}
