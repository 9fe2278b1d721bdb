/*
 * Fetches listing and user data through ApiBase.runApi and turns the replies into bean objects.
 * Each method fills an ApiBaseParams object, runs the POST, and on success builds the bean from
 * resultJSONObject or resultJOSNArray. On failure it returns null and leaves the reason in
 * getErrorDesc. The two house-detail calls differ in login: browseHouseDetail lets the caller
 * choose, while getHouseInfoForIM always requires it.
 */
package me.onehome.app.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.bean.BeanUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBrowse extends ApiBase {
    /**
     * begin and count go out as the page and pageSize fields from getRange, along with typeNum and
     * isCurrency=1. Returns null on failure, and an empty list when the reply has no result array.
     */
    public List<BeanHouseItem> downHouseList(int begin, int count, int typeNum) {
        String strUrl = "onehome/house/getHouseList";

        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("attrList", BeanHouseItem.apiToJSONAttr());
            apiParams.put("range", getRange(begin, count));
            apiParams.put("isCurrency", 1);
            apiParams.put("typeNum", typeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.runApi(strUrl, apiParams,false, ApiQueryType.POST)) {
            List<BeanHouseItem> houseList = new ArrayList<BeanHouseItem>();

            try {
                JSONArray jsonArray = this.resultJOSNArray();

                if (jsonArray != null) {
                    // A JSONException at index i stops the loop, but the houses added before i are
                    // still returned.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BeanHouseItem houseItem = new BeanHouseItem();
                        houseItem.apiFromJSON(jsonArray.getJSONObject(i));
                        houseList.add(houseItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return houseList;
        }

        return null;
    }

    public BeanUser browseUser(int userId) {
        String strUrl = "onehome/userInfo/getUserInfoById";

        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("userId", userId);
            apiParams.put("attrList", BeanUser.apiToJSONAttr());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ApiBrowse", "param=" + apiParams.toString());
        if (this.runApi(strUrl, apiParams,false, ApiQueryType.POST)) {
            BeanUser user = new BeanUser();

            try {
                // If the reply has no user object, the JSONException is caught and the BeanUser is
                // returned without apiFromJSON having run.
                JSONObject userJson = this.resultJSONObject().getJSONObject("user");
                user.apiFromJSON(userJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return user;
        }
        return null;
    }

    public BeanHouseV2 browseHouseDetail(long houseId, boolean isNeedLogin, boolean isRMB, int typeNum) {
        String strUrl = "onehome/house/getHouseInfo";

        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("houseId", houseId);
            apiParams.put("attrList", BeanHouseV2.apiToJSONAttr());
            // isRMB=1 is sent only when the isRMB argument is false; when it is true the key is
            // left out.
            if (!isRMB) apiParams.put("isRMB", 1);
            apiParams.put("isCurrency", 1);
            apiParams.put("typeNum", typeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("ApiBrowse", apiParams.toString());

        if (this.runApi(strUrl, apiParams,isNeedLogin, ApiQueryType.POST)) {
            BeanHouseV2 house = new BeanHouseV2();

            JSONObject resultJsonObj = this.resultJSONObject();

            Log.v("ApiBrowse", "result=" + resultJsonObj.toString());

            // House info, pictures and owner info come from three keys of the result object.
            // optJSONObject and optJSONArray pass null for any key that is absent.
            house.apiFromJSON(resultJsonObj.optJSONObject("houseInfo"),
                    resultJsonObj.optJSONArray("pictureList"),
                    resultJsonObj.optJSONObject("userInfo"));

            return house;
        }

        return null;
    }

    /**
     * Reads the same reply shape as browseHouseDetail but sends no attrList and always runs with
     * needLogin true, so it returns null when no user is logged in.
     */
    public BeanHouseV2 getHouseInfoForIM(int houseId, int typeNum) {
        String strUrl = "onehome/house/getHouseInfoForIM";

        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("houseId", houseId);
            apiParams.put("isCurrency", 1);
            apiParams.put("typeNum", typeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("ApiBrowse", apiParams.toString());

        if (this.runApi(strUrl, apiParams, true, ApiQueryType.POST)) {
            BeanHouseV2 house = new BeanHouseV2();

            JSONObject resultJsonObj = this.resultJSONObject();

            Log.v("ApiBrowse", "result=" + resultJsonObj.toString());

            house.apiFromJSON(resultJsonObj.optJSONObject("houseInfo"),
                    resultJsonObj.optJSONArray("pictureList"),
                    resultJsonObj.optJSONObject("userInfo"));

            return house;
        }

        return null;
    }
}
