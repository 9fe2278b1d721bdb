/*
 * Holds app-wide static state that screens read and write directly: the logged-in user
 * (ActivityHome and ActivityBrowseHouse treat null as logged out), the application Context, the
 * image type codes, the push registration values and three listener slots typed by screens in the
 * me package.
 */
package me.onehome.app;

import android.content.Context;

import me.onehome.app.activity.me.ActivityMeCertificationV2;
import me.onehome.app.activity.me.ActivityMeUserInfoEdit;
import me.onehome.app.bean.BeanUser;

/**
 * 全局变量
 */
public class OneHomeGlobals {
	/** 当前登录用户, null 表示未登录 */
	public static BeanUser userBean = null;
	public static int userId = 0;
	public static String vsid = null;
	/** 应用 Context, 由 OneHomeApplication 设置 */
	public static Context context = null;

	/** 图片类型 (上传和 get.php 的 pt 参数) */
	public static int imgHouser = 1;
	public static int imgUserHeader = 2;
	public static int imgCertificate = 3;

	/** 百度推送 */
	public static boolean BaiduPushBindFlag = false;
	public static String BaiduPushClientAppId = null;
	public static String BaiduPushClientUserId = null;
	public static String BaiduPushClientChannelId = null;

	public static ActivityMeUserInfoEdit.RefreshUserFaceListener refreshUserFaceListener = null;
	public static ActivityMeUserInfoEdit.RefreshUserNickNameListener refreshUserNickNameListener = null;
	public static ActivityMeCertificationV2.RefreshUserCertificationListener refreshUserCertificationListener = null;
}
