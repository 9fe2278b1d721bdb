/*
 * Builds request bodies for a property owner's listing operations: create, edit, release, page
 * through, view, add pictures, delete and reorder pictures. Each request goes as a POST through
 * the inherited runApi. Each method fills an ApiBaseParams, prints and swallows any JSONException
 * raised while filling it, then sends it. The reading methods parse resultJSONObject or
 * resultJOSNArray right after their own runApi call, so they depend on the base class holding that
 * call's reply.
 */
package me.onehome.app.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanHouseV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业主房源
 */
public class ApiHouseOwner extends ApiBase {

    /**
     * Sends only an empty pictureList and returns the integer under "House" in the reply; 0 covers
     * both a failed request and a missing or non-integer key, so callers cannot tell them apart.
     */
    public int createHouse() {
        String apiURL = "onehome/house/createHouse";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("pictureList", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.runApi(apiURL, params, true, ApiQueryType.POST)) {
            try {
                return resultJSONObject().getInt("House");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 更新房源属性值
     */
    public boolean updateHouse(BeanHouseV2 houseV2) {
        String apiURL = "onehome/house/editHouse";
        ApiBaseParams params = new ApiBaseParams();
        try {
            // The body is the house id plus whatever attribute values the bean serialises; the
            // reply content is not read, only runApi's success flag is returned.
            params.put("houseId", houseV2.id);
            params.put("attrValueList", houseV2.apiToJSONAttrValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("WXR", "id = " + params.toString());
        return this.runApi(apiURL, params, true, ApiQueryType.POST);
    }

    /**
     * Sends the house id with empty attribute and picture lists, so the release request carries no
     * field edits or pictures.
     */
    public boolean releaseHouse(BeanHouseV2 houseV2) {
        String apiURL = "onehome/house/releaseOldHouse";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseV2.id);
            JSONArray attrValues = new JSONArray();/*空属性值列表*/
            params.put("attrValueList", attrValues);
            JSONArray pictureList = new JSONArray();/*空图片列表*/
            params.put("pictureList", pictureList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ApiHouseOwner", "param=" + params.toString());
        return this.runApi(apiURL, params, true, ApiQueryType.POST);
    }  

    /**
     * 查询房源列表
     */
    public List<BeanHouseItem> downHouseListMine(int pageNo, int pageSize, boolean isRMB) {
        String apiURL = "onehome/house/getHouseList";
        List<BeanHouseItem> houseList;

        ApiBaseParams params = new ApiBaseParams();
        try {
            // The attribute list sent is built by BeanHouseItem, the same class that later parses
            // each returned entry.
            JSONArray attrArray = BeanHouseItem.apiToJSONAttr();
            params.put("attrList", attrArray);
            JSONObject range = getRange(pageNo, pageSize);
            params.put("range", range);
            // The isRMB key is sent, with value 1, only when the argument is false; when it is
            // true the key is omitted.
            if (!isRMB) {
                params.put("isRMB", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A failed call gives null, while success with a null or empty array gives an empty list,
        // so callers can tell an error from an empty page.
        if (this.runApi(apiURL, params, true, ApiQueryType.POST)) {
            JSONArray jsonHouseList = resultJOSNArray();
            houseList = new ArrayList<>();
            if (null != jsonHouseList && jsonHouseList.length() > 0) {
                for (int i = 0; i < jsonHouseList.length(); ++i) {
                    BeanHouseItem houseItem = new BeanHouseItem();
                    // Every array position adds one item, even when optJSONObject returns null for
                    // a non-object entry, keeping list indexes aligned with the reply.
                    houseItem.apiFromJSON(jsonHouseList.optJSONObject(i));
                    houseList.add(houseItem);
                }
            }
        } else {
            houseList = null;
        }

        return houseList;
    }

    /**
     * 查询房源详情
     */
    public BeanHouseV2 browseHouseDetail(long houseId, boolean isRMB) {
        // Never returns null: a failed request yields a fresh empty BeanHouseV2, otherwise one
        // filled from the houseInfo, pictureList and userInfo parts of the reply.
        String apiURL = "onehome/house/getHouseInfo";
        BeanHouseV2 houseDetail;
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
            JSONArray attrArray = BeanHouseV2.apiToJSONAttr();
            params.put("attrList", attrArray);
            if (!isRMB) {
                params.put("isRMB", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("ApiHouseOwner", "param=" + params.toString());
        if (this.runApi(apiURL, params, true, ApiQueryType.POST)) {
            houseDetail = new BeanHouseV2();
            JSONObject jsonHouse = resultJSONObject();
            JSONArray jsonPhoto = jsonHouse.optJSONArray("pictureList");
            // A missing pictureList becomes an empty array so apiFromJSON always gets a photo
            // array; houseInfo and userInfo are passed as optJSONObject returns them, possibly
            // null.
            if (jsonPhoto == null) {
                jsonPhoto = new JSONArray();
            }
            houseDetail.apiFromJSON(jsonHouse.optJSONObject("houseInfo"), jsonPhoto, jsonHouse.optJSONObject("userInfo"));
        } else {
            houseDetail = new BeanHouseV2();
        }

        return houseDetail;
    }

    /**
     * 房源新增图片
     */
    public boolean houseUpdatePhotos(int houseId, List<String> imgPnList) {
        String apiURL = "onehome/house/addHousePicture";
        ApiBaseParams params = new ApiBaseParams();
        JSONArray jsonArray = new JSONArray();
        try {
            // Each path becomes one picture object with an empty description and isMain set to the
            // string "0", so none is marked main; an empty list sends an empty pictureList.
            for (String imgPn : imgPnList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", imgPn);
                jsonObject.put("description", "");
                jsonObject.put("isMain", "0");
                jsonArray.put(jsonObject);
            }

            params.put("houseId", houseId);
            params.put("pictureList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this.runApi(apiURL, params, true, ApiQueryType.POST);
    }

    /**
     * 删除房源
     */
    public boolean houseDelete(int houseId) {
        String apiURL = "onehome/house/deleHouse";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this.runApi(apiURL, params, true, ApiQueryType.POST);
    }

    /**
     * 设置图片顺序
     */
    public boolean rankHousePic(int houseId,List<Object> photoData) {
        String apiURL = "onehome/housePicture/setRankForPicture";
        ApiBaseParams params = new ApiBaseParams();
        try {
            JSONArray picData = new JSONArray();
            // A null or empty list still sends an empty pictureList. Rank is the element's index,
            // so list order is the new picture order: three photos are sent with ranks 0, 1 and 2.
            if (photoData != null && photoData.size() > 0) {
                for (int i = 0; i < photoData.size(); i++) {
                    JSONObject pic = new JSONObject();
                    // Elements must be BeanHouseV2.BeanHousePhoto; any other type throws
                    // ClassCastException, which the JSONException handler does not catch.
                    pic.put("url", ((BeanHouseV2.BeanHousePhoto)photoData.get(i)).url);
                    pic.put("rank", i);
                    pic.put("isMain", ((BeanHouseV2.BeanHousePhoto)photoData.get(i)).isMain);
                    picData.put(pic);
                }
            }
            params.put("pictureList", picData);
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this.runApi(apiURL, params, true, ApiQueryType.POST);
    }
}
