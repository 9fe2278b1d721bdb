/*
 * Performs a POST through HttpUtils_2.post and keeps both the raw body and the parsed JSONObject.
 * isOK reports whether the "code" field equals 1.
 */
package me.onehome.app.util;

import org.json.JSONObject;

public final class PostJSON {
    public String     result;
    public JSONObject json;

	public boolean isOK() {
		try {
			return json.has("code") && json.getInt("code") == 1;
		} catch (Exception e) {
			return false;
		}
	}

	public static PostJSON getInstance(String uri, String param) {
		PostJSON obj = new PostJSON();
		try {
			String result = HttpUtils_2.post(uri, param);
			obj.result = result;
			// A null or non-JSON result throws here; the exception is caught, json stays null, and
			// isOK then returns false.
			obj.json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
