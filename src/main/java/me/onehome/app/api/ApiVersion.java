/*
 * Fetches the newest published version record into public fields and compares it with the
 * installed app's version code to decide whether an update exists.
 */
package me.onehome.app.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import me.onehome.app.util.AppUtil;
import me.onehome.app.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 版本管理

public class ApiVersion extends ApiBase {

	public String version;
	public String description;
	public String path;
	public Date createdAt;

	/**
	 * 获取最新版本信息
	 */
	public boolean getNewVersionInfo() {
		String url = "onehome/version/getLastVersion";
		// On a parse error the fields keep their earlier values, yet true is still returned.
		if (runApi(url, null, false, ApiQueryType.POST)) {
			try {
				JSONObject versionInfo = resultJSONObject().getJSONObject(
						"Version");
				version = versionInfo.optString("version");
				description = versionInfo.optString("description");
				path = versionInfo.optString("path");
				createdAt = DateUtil.strToDate1(versionInfo
						.optString("createdAt"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * 检查版本更新
	 */
	public boolean checkVersion(Context context) {
		if (getNewVersionInfo() && !TextUtils.isEmpty(version)) {
			// version must be a decimal integer string; otherwise Integer.valueOf throws
			// NumberFormatException, which is not caught here. For example, an installed code of
			// 12 with server version 13 gives true, while server version 12 gives false.
			int newVersionCode = Integer.valueOf(version);
			int oldVersionCode = AppUtil.getVersionCode(context);
			if (oldVersionCode < newVersionCode) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
