/*
 * Binds the device to push and builds the parts of a signed request. getSignStr hashes the method,
 * URL, parameters and secret key; joinParam builds the matching query string. Both take a TreeMap,
 * so parameters come in key order and the signature and the query agree on that order.
 */
package me.onehome.app.util;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import me.onehome.app.OneHomeGlobals;

/**
 * 百度推送
 */
public class BaiduPushUtil {

	private static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
	private static final String SECRET_KEY = "YOUR_BAIDU_PUSH_SECRET_KEY";

	/** 绑定百度推送, 结果回调 ChatMessageReceiver.onBind; 退出登录时据 BaiduPushBindFlag 解绑 */
	public static void startBindBdPush(Context context) {
		// The flag is set before the bind starts, so it is true even if the bind later fails.
		OneHomeGlobals.BaiduPushBindFlag = true;
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, API_KEY);
	}

	/**
	 * 签名: md5(urlencode(method + url + k1=v1k2=v2... + secretKey))
	 */
	public static String getSignStr(String httpMethod, String url, TreeMap<String, String> params)
			throws UnsupportedEncodingException {
		// For example, GET, url and {a=1, b=2} give GETurla=1b=2 followed by the secret key, with
		// no separators between pairs.
		StringBuilder sb = new StringBuilder(httpMethod).append(url);
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		sb.append(SECRET_KEY);
		// The whole joined string is URL-encoded before hashing; URLEncoder writes spaces as '+'.
		String encoded = URLEncoder.encode(sb.toString(), "UTF-8");
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(encoded.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 and written as two lower-case hex digits, giving
				// 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	/** k1=v1&k2=v2 (URL 编码) */
	public static String joinParam(TreeMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// '&' goes only between pairs; an empty map gives an empty string.
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are encoded one at a time here, while the signature encodes the
			// whole joined string.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
