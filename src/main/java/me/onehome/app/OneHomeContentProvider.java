package me.onehome.app;

import android.net.Uri;

/**
 * 数据表 Uri, 与 DataHelper 设置的 URI 相同
 */
public class OneHomeContentProvider {

	public static Uri getTableUri(Class<?> c) {
		return Uri.parse("content://me.onehome.app.data.DataProvider/" + c.getSimpleName());
	}
}
