/*
 * Sends POST requests to the server and keeps the reply for subclasses to read. runApi adds the
 * session sid when login is needed, builds the form body, posts it through HttpUtils_2.post and
 * hands the reply to parseApiStauts, which stores the parsed json and the status code.
 * resultJOSNArray, resultJSONObject and getPushMsgSuccessRet then read that stored json, so they
 * need a call whose reply parsed.
 */
package me.onehome.app.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;

import me.onehome.app.OneHomeApplication;
import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.HttpUtils_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBase {

	public static final String strErrorDefault = "API调用未知错误";
    public static final int INT_ERROR_TOKEN_INVALID = 200;

	enum ApiQueryType {
		POST, GET;
	};

	protected JSONObject json;
	protected String errorDesc;
	protected int errorCode;

	public ApiBase() {

	}

	/**
	 * True only when a POST reply parses and its status_code is 0. Otherwise false, with errorDesc
	 * set. A status_code of INT_ERROR_TOKEN_INVALID also sends the forced-offline broadcast.
	 */
	public boolean runApi(String strUrl, ApiBaseParams apiParams,boolean needLogin, ApiQueryType queryType) {
		
		// Cleared first so a failed request leaves no older reply behind. errorCode is not
		// cleared, so it keeps its last value until a new status_code is parsed.
		json = null;
		
		if(needLogin){
			if(OneHomeGlobals.userBean==null){
				errorDesc = "接口调用需要登录才允许";
				return false;
			}
			// A null params object is created here so the sid can still be sent.
			if(apiParams==null) apiParams = new ApiBaseParams();
			try {
				apiParams.put("sid", OneHomeGlobals.userBean.sid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (queryType == ApiQueryType.GET) {

		} else if (queryType == ApiQueryType.POST) {

			try {
				String strRet = null;
				String param = null;

				if (apiParams == null) {

					param = "";

				} else {

					// The body is param= followed by the URL-encoded JSON of all params, then
					// &systemParam={"deviceType":"android"}, which is left unencoded.
					param = "param=" + apiParams.getParamString();
					param += "&systemParam={\"deviceType\":\"android\"}";
				}

                strRet = HttpUtils_2.post(strUrl, param);

			Log.e("runApi-url", strUrl != null ? URLDecoder.decode(strUrl, "utf-8") : "\n");
			Log.e("runApi-result", strRet != null ? strRet : "ret is null");
				boolean ret = parseApiStauts(strRet);
				// A token-invalid status falls through to send the offline broadcast below. Any
				// other result, success or not, returns here with the errorDesc that
				// parseApiStauts set.
				if (errorCode != INT_ERROR_TOKEN_INVALID) return ret;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        if (errorCode == INT_ERROR_TOKEN_INVALID) {

            final Context context = OneHomeApplication.getAppContext();
            if (context != null) {
                Intent intent = new Intent();
                intent.setAction("me.onehome.app.offline_broadcast_receiver");
                context.sendBroadcast(intent);
            }
        }



		// Every path that reaches here, including token-invalid and caught exceptions, replaces
		// errorDesc with the default message.
		errorDesc = strErrorDefault;
		return false;
	}

	public JSONArray resultJOSNArray() {
		JSONArray jsonArray = null;
		
		try {
			jsonArray = json.getJSONArray("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonArray;
	}

	public JSONObject resultJSONObject() {

		return json.optJSONObject("result");
	}

	public JSONObject getRange(int begin, int count) {
		JSONObject jsonObj = new JSONObject();
		try {
            jsonObj.put("page", begin);
            jsonObj.put("pageSize", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	// return true if api call success
	// return false if api call fail
	public boolean parseApiStauts(String strRet) {

		try {
			json = new JSONObject(strRet);

			JSONObject jsonStatus = json.getJSONObject("status");
			if (jsonStatus == null) {
				errorDesc = "Api返回数据中未找到status数据段";
				return false;
			}

			// getJSONObject and getInt throw when status or status_code is missing, so the catch
			// below returns false without changing errorCode or errorDesc.
			errorCode = jsonStatus.getInt("status_code");
			
			if (errorCode != 0) {
				errorDesc = jsonStatus.getString("status_reason");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public JSONObject getPushMsgSuccessRet() {

		JSONObject jsonObj = null;

		try {

			jsonObj = json.getJSONObject("result").getJSONObject(
					"ReturnTimeAndMsgKey");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	public int getErrorCode() {

		return errorCode;
	}

	public String getErrorInfo() {

		// Only codes 10001 and 10002 have their own text; every other code keeps the default.
		String strErrorInfo = "未知错误";
		
		switch (errorCode) {
		case 10001:
			strErrorInfo = "该手机号码尚未注册";
			break;
		case 10002:
			strErrorInfo = "密码错误";
			break;
		}

		return strErrorInfo;
	}

}
