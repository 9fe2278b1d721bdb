/*
 * Static helpers for device and app information and for opening system features. networkCheck and
 * getVersionName read OneHomeGlobals.context, so that must be set before they are called; the
 * other helpers take a context or a view.
 */
package me.onehome.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import me.onehome.app.OneHomeGlobals;

public class AppUtil {

	/** 是否有可用网络 */
	public static boolean networkCheck() {
		ConnectivityManager cm = (ConnectivityManager) OneHomeGlobals.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, both give false.
		return info != null && info.isConnected();
	}

	/** 弹出软键盘 */
	public static void displaySoft(View view) {
		// The view is focused first, because soft input is shown for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT makes a request that the input method may ignore.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean is1080P(Context context) {
		// Uses the pixel width in the current orientation, so a 720-pixel-wide screen also passes
		// in landscape.
		return context.getResources().getDisplayMetrics().widthPixels >= 1080;
	}

	public static String getVersionName() {
		try {
			Context context = OneHomeGlobals.context;
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package is not found.
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 打电话: direct 为 true 直接拨出, 否则打开拨号界面
	 */
	public static void callup(Context context, String phone, boolean direct) {
		// ACTION_CALL dials at once and needs the call permission; ACTION_DIAL only fills in the
		// dialer.
		Intent intent = new Intent(direct ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
				Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	public static int dip2px(int dp) {
		// Uses the system density, rounded half up: 15 dp at density 1.5 gives (int)(22.5 + 0.5) =
		// 23.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
