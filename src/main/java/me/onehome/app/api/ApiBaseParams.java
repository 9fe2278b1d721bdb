/*
 * Holds API parameters as a JSONObject and turns them into UTF-8 URL-encoded JSON text for the
 * request body.
 */
package me.onehome.app.api;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ApiBaseParams extends JSONObject {

	public ApiBaseParams() {

	}

	public String getParamString() {

		return URLEncoder(toString());
	}

	// urlEncoder string using UTF-8
	public static String URLEncoder(String strSource) {

		String strEncode = null;

		try {
			strEncode = new String(URLEncoder.encode(strSource,
					"UTF-8"));
		} catch (Exception e) {

		}

		return strEncode;
	}

}
