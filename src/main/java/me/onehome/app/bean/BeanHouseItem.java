/*
 * Holds the summary of one house listing: owner, four-level location, type, price, currency,
 * coordinates and pictures. apiFromJSON fills it strictly from a server object and fails on the
 * first missing required key. fromJSONObject assigns only the keys that are present and appends
 * pictures. Both parse paths recompute beanExchangeRate from currency. getStepToPublish counts
 * unfilled required fields, and getStatusDesc uses that count when status is unreleased.
 */
package me.onehome.app.bean;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanHouseItem extends BeanBase {
	/**
	 * Number of fields checked by getStepToPublish. It is the starting count that each filled
	 * field decrements.
	 */
	public static final int StepToPublishMin = 5;
	public int userId;
	public String userNickName;
	public String userPhone;
	public String userFaceUrl;
	public int cityId, provinceId, countryId, districtId;
	public String cityName, provinceName, countryName, districtName;
	public int roomType;
	public int houseType;
	public String title;
	public String summary;
	public int commentNum;
	public int pricePerNight;
	public String commentCount;
	/**
	 * Defaults to 1, and fromJSONObject keeps this value when the JSON has no currency key.
	 */
	public int currency = 1;
	public BeanExchangeRate beanExchangeRate = new BeanExchangeRate(); // 默认汇率基准直接初始化
	
    public int status;
    
    public String mainPictureUrl;
    /**
     * Created lazily by fromJSONObject, so it stays null until that method runs.
     */
    public List<BeanHouseV2.BeanHousePhoto> pictureList;
    
	public double latitude;
	public double longitude;

	// 显示未完成的项目数量
	public int getStepToPublish() {
		// Example: a title and a positive price but no summary, country or picture gives 5 - 2 =
		// 3. The result is 0 when all five are filled.
		int count = StepToPublishMin;
		if (!TextUtils.isEmpty(title)) count--;
		if (!TextUtils.isEmpty(summary)) count--;
		if (pricePerNight>0) count--;
		if (!TextUtils.isEmpty(countryName)) count--;
		// The literal text "null" counts as no main picture.
		if (!TextUtils.isEmpty(mainPictureUrl) && !"null".equals(mainPictureUrl)) count--;
		return count;
	}
	
	/**
	 * Attribute names this bean expects, returned as a fresh JSONArray on each call.
	 */
	public static JSONArray apiToJSONAttr() {
		JSONArray jArray = new JSONArray();
		jArray.put("id");
		jArray.put("userId");
		jArray.put("status");
		jArray.put("title");
		jArray.put("roomType");
		jArray.put("houseType");
		jArray.put("levelId1");
		jArray.put("levelId2");
		jArray.put("levelId3");
		jArray.put("levelId4");
		jArray.put("commentNum");
		jArray.put("currency");
		jArray.put("pricePerNight");
		jArray.put("latitude");
		jArray.put("longitude");
		jArray.put("summary");
		return jArray;
	}

	@Override
	public boolean apiFromJSON(JSONObject js) {
		try {
			_id = js.getInt("id");
			userId = js.getInt("userId");
			status = js.getInt("status");
			title = js.getString("title");
			roomType = js.getInt("roomType");
			houseType = js.getInt("houseType");
			// levelId1..4 map to country, province, city and district in that order.
			// fromJSONObject uses the same mapping.
			countryId = js.getInt("levelId1");
			provinceId = js.getInt("levelId2");
			cityId = js.getInt("levelId3");
			districtId = js.getInt("levelId4");
			countryName = js.optString("levelName1");
			provinceName = js.optString("levelName2");
			cityName = js.optString("levelName3");
			districtName = js.optString("levelName4");
			commentNum = js.getInt("commentNum");
			mainPictureUrl = js.getString("mainPictureUrl");
			// The price arrives as a double and is rounded to the nearest whole number; for
			// example, 199.5 becomes 200.
			pricePerNight = (int)Math.round(js.getDouble("pricePerNight"));
			currency = js.getInt("currency");
			// Derived from currency, so it must follow the currency assignment.
			beanExchangeRate = Utils.getCurrencyByTypeNum(currency);
			latitude = js.getDouble("latitude");
			longitude = js.getDouble("longitude");
			userFaceUrl = js.getString("faceUrl");
			summary = js.getString("summary");
			Log.w("BeanHouseItem", "commentCount=" + js.optInt("commentCount"));
			commentCount = js.optString("commentCount");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Partial update: keys missing from js leave the current field values untouched, so it can be
	 * applied on top of an earlier parse.
	 */
	public boolean fromJSONObject(JSONObject js) {
		try {
			if (js.has("id")) _id = js.getInt("id");
			if (js.has("userId")) userId = js.getInt("userId");
			if (js.has("status")) status = js.getInt("status");
			if (js.has("title")) title = js.getString("title");
			if (js.has("roomType")) roomType = js.getInt("roomType");
			if (js.has("houseType")) houseType = js.getInt("houseType");
			if (js.has("levelId1")) countryId = js.getInt("levelId1");
			if (js.has("levelId2")) provinceId = js.getInt("levelId2");
			if (js.has("levelId3")) cityId = js.getInt("levelId3");
			if (js.has("levelId4")) districtId = js.getInt("levelId4");
			if (js.has("levelName1")) countryName = js.getString("levelName1");
			if (js.has("levelName2")) provinceName = js.getString("levelName2");
			if (js.has("levelName3")) cityName = js.getString("levelName3");
			if (js.has("levelName4")) districtName = js.getString("levelName4");
			if (js.has("commentNum")) commentNum = js.getInt("commentNum");
			if (js.has("mainPictureUrl")) mainPictureUrl = js.getString("mainPictureUrl");
			if (js.has("pricePerNight")) pricePerNight = (int)Math.round(js.getDouble("pricePerNight"));
			if (js.has("currency")) currency = js.getInt("currency");
			// Runs even without a currency key, which resets the rate to match the currency field
			// as it currently stands.
			beanExchangeRate = Utils.getCurrencyByTypeNum(currency);
			if (js.has("latitude")) latitude = js.getDouble("latitude");
			if (js.has("longitude")) longitude = js.getDouble("longitude");
			if (js.has("faceUrl")) userFaceUrl = js.getString("faceUrl");
			if (js.has("summary")) summary = js.getString("summary");
			if (js.has("commentCount")) commentCount = js.getString("commentCount");
			
			// The existing list is kept and new photos are appended, so calling this twice with
			// the same JSON yields each photo twice.
			if (pictureList == null) {
				pictureList = new ArrayList<BeanHouseV2.BeanHousePhoto>();
			}
			JSONArray picJsonArray = js.optJSONArray("pictureList");
			
			
			// The null check inside the loop condition skips the loop when pictureList is absent
			// or not an array. Missing photo fields default to 0 or "" through the opt getters.
			for(int i = 0; picJsonArray != null && i < picJsonArray.length(); i ++) {

				BeanHouseV2.BeanHousePhoto beanHousePhoto = new BeanHouseV2.BeanHousePhoto();
				JSONObject picJsonObj = picJsonArray.optJSONObject(i);

				beanHousePhoto.id = picJsonObj.optInt("id");
				beanHousePhoto.url = picJsonObj.optString("url");
				beanHousePhoto.description = picJsonObj.optString("description");
				beanHousePhoto.isMain = picJsonObj.optInt("isMain");
				beanHousePhoto.rank = picJsonObj.optInt("rank");

				pictureList.add(beanHousePhoto);				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds the owner avatar URL through the shared builder, using the user-header picture type.
	 */
	public String composeUserHeadUrl(String size) {
		Log.e("BeanUser", "userFaceUrl" + userFaceUrl);
		return composeUserHeadUrl_v2(userFaceUrl, OneHomeGlobals.imgUserHeader, size);
	}
	
	public String composeHousePictureUrl(String size) {
		Log.e("BeanUser", "mainPictureUrl:" + mainPictureUrl);
		return composeUserHeadUrl_v2(mainPictureUrl, OneHomeGlobals.imgHouser, size);
	}
	
	/**
	 * Builds a relative query string. For example, ("a.jpg", 2, "s") gives
	 * "get.php?pn=a.jpg&pt=2&st=s". A null pictureName appears as the text "null".
	 */
	public static String composeUserHeadUrl_v2(String pictureName, int pictureType, String size) {
		return "get.php?pn=" 
				+ pictureName 
				+ "&pt=" + pictureType
				+ "&st=" + size;
	}
	
    /**
     * The case labels are constants from BeanHouseV2. Only the unreleased state depends on other
     * fields, through getStepToPublish.
     */
    public String getStatusDesc() {
        String ret = "";
        switch (status) {
            case BeanHouseV2.StatusUnknow:
                ret = "未知状态";
                break;
            case BeanHouseV2.StatusUnReleased:
                int cnt = getStepToPublish();
                if (cnt == 0) {
                    ret = "您可立即发布房源";
                } else {
                    ret = "还差" + cnt + "步即可发布";
                }
                break;
            case BeanHouseV2.StatusHasReleased:
                ret = "等待OneHome审核";
                break;
            case BeanHouseV2.StatusHasVeried:
                ret = "已审核通过";
                break;
            case BeanHouseV2.StatusUnThroughVery:
                ret = "审核失败，请重新填写信息";
                break;
            // Any status code not listed above falls back to the same text as StatusUnknow.
            default:
                ret = "未知状态";
                break;
        }
        return ret;
    }
}
