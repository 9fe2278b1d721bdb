/*
 * Wraps the backend's house, place, calendar, favourites, theme and exchange-rate endpoints as
 * methods on one ApiHouse object. Each method builds an ApiBaseParams JSON body and sends it
 * through the inherited runApi as a POST. It then reads resultJSONObject, or resultJOSNArray in
 * searchHouse, and copies the parsed data into a public field for the caller to read. The
 * constructor's data type decides which result field is allocated, so an instance must be built
 * with the type that matches the method it will call. Methods report a boolean success flag, and
 * result lists only ever grow, so one instance per request keeps results from mixing.
 */
package me.onehome.app.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.bean.BeanCalendar;
import me.onehome.app.bean.BeanExchangeRate;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.bean.BeanTopic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHouse extends ApiBase {
    /**
     * These selectors are passed to the constructor, and each value picks one result field to
     * allocate; DataTypeUnknow (0) and any value not listed here allocate none.
     */
    public final static int DataTypeBeanCalendar = 1;
    public final static int DataTypeHotCityList = 2;
    public final static int DataTypeBeanHouseList = 3;
    public final static int DataTypeUnknow = 0;
    public final static int DataTypeSearchedCityList = 4;
    public final static int DataTypeHouseId = 5;
    public final static int DataTypeIsCollect = 6;
    public final static int DataTypeBeanHouseV2 = 7;
    public final static int DataTypeBeanTopicList = 8;
    public final static int DataTypeSearchedPlaceList = 9;
    public final static int DataTypeHotPlaceList = 10;
    public final static int DataTypeBeanExchangeRateList = 11;
    /**
     * These result fields are filled by the methods below. Of the object and list fields, only the
     * one matching the constructor's data type is non-null; the rest stay null.
     */
    public List<City> hotCityList;
    public List<City> searchedCityList;
    public BeanCalendar beanCalendar;
    public List<BeanHouseItem> beanHouseList;
    /**
     * createHouse sets this from the integer "House" in the response.
     */
    public  int houseId;
    /**
     * isCollectByHouseId sets this; it reads 0 when the response lacks the key or holds a
     * non-numeric value.
     */
    public int isCollect;
    public  BeanHouseV2 beanHouseV2;
    public List<BeanTopic> beanTopicList;
    public List<Place> hotPlaceList;
    public List<Place> searchedPlaceList;

    /**
     * getExchangeRateList, getAllCurrencyList and getWithdrawCurrencyList all append to this list,
     * so calling more than one of them on the same instance concatenates their entries.
     */
    public List<BeanExchangeRate> beanExchangeRateList;

    /**
     * Allocates only the field that belongs to dataType. A method that adds to a list or fills a
     * bean therefore needs the instance built with the matching type; otherwise it reaches a null
     * field.
     */
    public ApiHouse(int dataType) {
        switch (dataType) {
            case DataTypeBeanCalendar:
                beanCalendar = new BeanCalendar();
                break;
            case DataTypeHotCityList:
                hotCityList = new ArrayList<City>();
                break;
            case DataTypeBeanHouseList:
                beanHouseList = new ArrayList<BeanHouseItem>();
                break;
            case DataTypeSearchedCityList:
                searchedCityList = new ArrayList<City>();
                break;
            // houseId and isCollect are primitive ints that already default to 0, so these types
            // need nothing allocated.
            case DataTypeHouseId:
                houseId = 0;
                break;
            case DataTypeIsCollect:
                isCollect = 0;
                break;
            case DataTypeBeanHouseV2:
                beanHouseV2 = new BeanHouseV2();
                break;
            case DataTypeBeanTopicList:
                beanTopicList = new ArrayList<>();
                break;

            case DataTypeSearchedPlaceList:
                searchedPlaceList = new ArrayList<>();
                break;
            case DataTypeHotPlaceList:
                hotPlaceList = new ArrayList<>();
                break;
            case DataTypeBeanExchangeRateList:
                beanExchangeRateList = new ArrayList<>();
                break;

            // An unknown type allocates nothing, which suits the methods that only send data and
            // read no result field, such as the update and collect calls.
            default:

                break;

        }
    }

    /**
     * Sends the house's attribute values and photo list. If either put fails, the exception is
     * only printed and the request still goes out with whatever keys were set. Returns true only
     * when the call succeeds and the response carries an integer "House", which becomes houseId; a
     * missing or non-numeric value makes getInt throw, and the result is false.
     */
    public boolean createHouse(BeanHouseV2 beanHouse) {
        boolean result = true;
        String baseUrl = "onehome/house/createHouse";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("attrValueList", beanHouse.getAttrValueList());
            params.put("pictureList", beanHouse.apiToPhotoJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ApiHouse","param="+params.toString());
        if (runApi(baseUrl, params, true, ApiQueryType.POST)) {
            try {
                this.houseId = resultJSONObject().getInt("House");
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Asks getHouseInfo for only the two invalid-date attributes and hands the returned
     * "houseInfo" object to beanCalendar, so the instance needs DataTypeBeanCalendar. Returns
     * false if the call fails, the result object is null or a JSONException is raised.
     */
    public boolean getHouseUnvalidDate(int houseId) {
        boolean result = true;
        String baseUrl = "onehome/house/getHouseInfo";
        ApiBaseParams params = new ApiBaseParams();
        JSONArray attrList = new JSONArray();
        attrList.put("invalidChooseDate");
        attrList.put("invalidDate");
        try {
            params.put("houseId", houseId);
            params.put("attrList", attrList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, params, true, ApiQueryType.POST)) {
            try {
                JSONObject jo = resultJSONObject();
                if (jo != null) {
                    // getJSONObject throws instead of returning null when "houseInfo" is absent or
                    // not an object, so that case lands in the catch below and sets false.
                    JSONObject houseInfo = resultJSONObject().getJSONObject("houseInfo");
                    if (houseInfo != null) {
                        beanCalendar.fromJSONObject(houseInfo);
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Fills hotPlaceList from the "levelList" array of getHotCityList. Returns true whenever
     * runApi succeeds, even if the array is missing or empty; in that case the list is left as it
     * was.
     */
    public boolean getHotPlaceList() {
        boolean result = false;
        String baseUrl = "onehome/house/getHotCityList";
        ApiBaseParams params = new ApiBaseParams();
        if (runApi(baseUrl,params, false, ApiQueryType.POST)) {
            JSONArray hotPlaceJsonArr = resultJSONObject().optJSONArray("levelList");
            if (hotPlaceJsonArr != null) {
                int hotPlaceNum = hotPlaceJsonArr.length();
                JSONObject hotPlaceJsonObj;
                // The opt getters keep one bad entry from stopping the loop. Non-object entries
                // are skipped, and missing fields become 0 or an empty name.
                for (int i = 0; i < hotPlaceNum; i++) {
                    hotPlaceJsonObj = hotPlaceJsonArr.optJSONObject(i);
                    if (hotPlaceJsonObj != null) {
                        // For example, the entry {"id":5,"name":"X"} gives Place(5, "X", 0),
                        // because optInt defaults the missing level to 0.
                        Place hotPlaceObj = new Place(hotPlaceJsonObj.optInt("id"), hotPlaceJsonObj.optString("name"), hotPlaceJsonObj.optInt("level"));
                        hotPlaceList.add(hotPlaceObj);
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Builds the hot city list from a fixed table of sixteen id/name pairs, with no network call,
     * and always returns true. Each call appends the same sixteen entries again, so calling twice
     * on one instance gives thirty-two.
     */
    public boolean getHotCityList(int hotCityNum) {

        hotCityList.add(new City(12, "北京"));
        hotCityList.add(new City(13, "上海"));
        hotCityList.add(new City(16, "广州"));
        hotCityList.add(new City(17, "深圳"));
        hotCityList.add(new City(129, "阜阳"));
        hotCityList.add(new City(31, "绍兴"));
        hotCityList.add(new City(26, "杭州"));
        hotCityList.add(new City(293, "开封"));
        hotCityList.add(new City(1, "石家庄"));
        hotCityList.add(new City(45, "成都"));
        hotCityList.add(new City(15, "重庆"));
        hotCityList.add(new City(55, "沈阳"));
        hotCityList.add(new City(256, "拉萨"));
        hotCityList.add(new City(221, "吉安"));
        hotCityList.add(new City(220, "赣州"));
        hotCityList.add(new City(14, "天津"));

        return true;
    }

    /**
     * Requests four summary attributes for one house and passes houseInfo, pictureList and
     * userInfo to beanHouseV2.apiFromJSON. The opt getters give null for any missing part. Needs
     * DataTypeBeanHouseV2, and returns true whenever runApi succeeds.
     */
    public boolean getHouseInfoById(int houseId){
        boolean result = false;
        String baseUrl = "onehome/house/getHouseInfo";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId",houseId);
            JSONArray attrListJson = new JSONArray();
            attrListJson.put("title");
            attrListJson.put("roomType");
            attrListJson.put("levelId2");
            attrListJson.put("pricePerNight");
            params.put("attrList",attrListJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (runApi(baseUrl, params, false, ApiQueryType.POST)) {
            JSONObject resultJsonObj = resultJSONObject();

            beanHouseV2.apiFromJSON(resultJsonObj.optJSONObject("houseInfo"),resultJsonObj.optJSONArray("pictureList"),resultJsonObj.optJSONObject("userInfo"));
            result = true;
        }
        return result;
    }

    /**
     * Sends the full filter set, with isCurrency fixed at 1 plus typeNum. The reply is read as a
     * top-level JSON array through resultJOSNArray, whereas the other house searches read
     * "houseList" from an object. Returns true whenever the call succeeds; a null array leaves
     * beanHouseList unchanged.
     */
    public boolean searchHouse(String keyword, JSONArray attrList, JSONObject range, JSONArray constrain, JSONArray order, int typeNum) {
        boolean result = true;
        String baseUrl = "onehome/house/searchHouse";
        ApiBaseParams params = new ApiBaseParams();

        try {

            params.put("keyword", keyword);
            params.put("attrList", attrList);
            params.put("range", range);
            params.put("constrain", constrain);
            params.put("order", order);
            params.put("isCurrency", 1);
            params.put("typeNum", typeNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ApiHouse", "URL:" + baseUrl);
        Log.e("ApiHouse", "Params:" + params.toString());
        if (runApi(baseUrl, params, false, ApiQueryType.POST)) {

            JSONArray houseListJson = resultJOSNArray();
            if (houseListJson != null) {
                BeanHouseItem beanHouse;
                int houseNum = houseListJson.length();
                // Each entry becomes a new BeanHouseItem appended in response order, so results
                // from repeated calls on one instance accumulate.
                for (int i = 0; i < houseNum; i++) {
                    beanHouse = new BeanHouseItem();
                    beanHouse.fromJSONObject(houseListJson.optJSONObject(i));
                    beanHouseList.add(beanHouse);
                }
            }
        } else {
            result = false;
        }


        return result;
    }

    /**
     * Takes the same filters as searchHouse except order. The reply must be an object containing
     * "houseList".
     */
    public boolean compoundSearchHouse(JSONArray attrList, JSONObject range, JSONArray constrain,  String keyword, int typeNum) {
        boolean result = false;
        String baseUrl = "onehome/house/compoundSearchHouse";
        ApiBaseParams params = new ApiBaseParams();

        try {

            params.put("attrList", attrList);
            params.put("range", range);
            params.put("constrain", constrain);
            params.put("keyword", keyword);
            params.put("typeNum", typeNum);
            params.put("isCurrency", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (runApi(baseUrl, params, false, ApiQueryType.POST)) {
            try {
                // getJSONArray throws when "houseList" is absent, before any item is added, so the
                // method returns false with beanHouseList untouched; result turns true only after
                // the loop finishes.
                JSONArray houseListJson = resultJSONObject().getJSONArray("houseList");
                if (houseListJson != null) {
                    BeanHouseItem beanHouse;
                    int houseNum = houseListJson.length();
                    for (int i = 0; i < houseNum; i++) {
                        beanHouse = new BeanHouseItem();
                        beanHouse.fromJSONObject(houseListJson.optJSONObject(i));
                        beanHouseList.add(beanHouse);
                    }
                }
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks up places for the keyword and appends them to searchedPlaceList. A failed call, or a
     * reply without a "levelList" array, returns false with nothing added.
     */
    public boolean searchPlaceByKeyword(String keyword) {
        boolean result = false;
        String baseUrl = "onehome/house/getLevelByKeywords";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, params, false, ApiQueryType.POST)) {
            try {
                JSONArray searchedPlaceJsonArr = resultJSONObject().getJSONArray("levelList");
                if (searchedPlaceJsonArr != null) {
                    int searchedPlaceNum = searchedPlaceJsonArr.length();
                    Place place;
                    for (int i = 0; i < searchedPlaceNum; i++) {
                        // Strict getters are used here, so an entry missing "id", "name" or
                        // "level" throws and ends the loop. For example, if the third of five
                        // entries lacks "level", the first two stay in the list, the last three
                        // are dropped and false is returned.
                        place = new Place(searchedPlaceJsonArr.optJSONObject(i).getInt("id"), searchedPlaceJsonArr.optJSONObject(i).getString("name"), searchedPlaceJsonArr.optJSONObject(i).getInt("level"));
                        searchedPlaceList.add(place);
                    }
                }
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the keyword under the plural key "keywords" and reads the reply array "City", whose
     * entries carry "id" and "cityName". Parsing is as strict as in searchPlaceByKeyword: a
     * malformed entry stops the loop, earlier cities stay in searchedCityList and the method
     * returns false.
     */
    public boolean searchCity(String keyword) {
        boolean result = false;
        String baseUrl = "onehome/house/searchCityWithKeywords";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("keywords", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (runApi(baseUrl, params, false, ApiQueryType.POST)) {
            try {
                JSONArray searchedCityListJson = resultJSONObject().getJSONArray("City");
                if (searchedCityListJson != null) {
                    int searchedCityNum = searchedCityListJson.length();
                    City city;
                    for (int i = 0; i < searchedCityNum; i++) {
                        city = new City(searchedCityListJson.optJSONObject(i).getInt("id"), searchedCityListJson.optJSONObject(i).getString("cityName"));
                        searchedCityList.add(city);
                    }
                }
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts houseId and dateStr to the order service's setInvalidTotalDate without checking the
     * string's format. No response data is read, so the result is exactly runApi's.
     */
    public boolean updateInvalidDates(int houseId, String dateStr) {
        boolean result = true;
        String baseUrl = "onehome/order/setInvalidTotalDate";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
            params.put("dateStr", dateStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Posts one price and the chooseDate string for the house to the house calendar service.
     * Nothing local changes, and success mirrors runApi.
     */
    public boolean updateSinglePrice(int houseId, int singlePrice, String dateStr) {
        boolean result = true;
        String baseUrl = "onehome/houseCalendar/setHouseCalendar";
        ApiBaseParams params = new ApiBaseParams();
        try {

            params.put("houseId", houseId);
            params.put("price", singlePrice);
            params.put("chooseDate", dateStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Reads calendar prices into beanCalendar and passes currency through to
     * fromJSONObjectForPrice. Returns false when the call fails, the result object is null, or
     * "HouseCalendar" is absent or not an array.
     */
    public boolean getSinglePrice(int houseId, boolean isOwner, String currency, int typeNum) {
        boolean result = true;
        String baseUrl = "onehome/houseCalendar/getHouseCalendar";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
            // An owner request names the user through OneHomeGlobals.userBean._id, so a user bean
            // must be set first. Otherwise the request sends the same isCurrency 1 and typeNum
            // pair that the search methods send.
            if (isOwner) {
                params.put("userId", OneHomeGlobals.userBean._id);
            } else {
                params.put("isCurrency", 1);
                params.put("typeNum", typeNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, params, false, ApiQueryType.POST)) {
            JSONObject jo = resultJSONObject();
            if (jo != null) {
                JSONArray houseCalendar = jo.optJSONArray("HouseCalendar");
                if (houseCalendar != null) {
                    beanCalendar.fromJSONObjectForPrice(houseCalendar, currency);
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Here currency is an int code, while getSinglePrice takes currency as a String. The result
     * mirrors runApi.
     */
    public boolean setHouseCurrency(int houseId, int currency) {
        boolean result = true;
        String baseUrl = "onehome/house/setHouseCurrency";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
            params.put("currency", currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Identifies the picture by url together with houseId. No response data is read, so success
     * mirrors runApi.
     */
    public boolean setMainPictrue(int houseId, String url) {
        boolean result = true;
        String baseUrl = "onehome/housePicture/setMainPicture";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
            params.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Sends only houseId, and the result mirrors runApi. No local field changes, so callers that
     * show the house must update or refetch it themselves.
     */
    public boolean cancelPublishHouse(int houseId) {
        boolean result = true;
        String baseUrl = "onehome/house/cancelPublishHouse";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Posts houseId and the picture url. No local bean is updated, so a screen that shows the
     * photo list must drop the picture or refetch it.
     */
    public boolean deleHousePicture(int houseId, String url) {
        boolean result = true;
        String baseUrl = "onehome/house/deleHousePicture";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
            params.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Stores the server's flag in isCollect. A successful reply without that key reads as 0, the
     * same as an explicit 0.
     */
    public boolean isCollectByHouseId(int userId, int houseId) {
        boolean result = true;
        String baseUrl = "onehome/collect/isCollectByHouseId";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("userId", userId);
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (runApi(baseUrl, params, true, ApiQueryType.POST)) {
            isCollect = resultJSONObject().optInt("isCollect");
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sends the same userId/houseId pair as isCollectByHouseId but leaves the isCollect field
     * alone, so callers that display the flag must update or query it again.
     */
    public boolean addCollect(int userId, int houseId) {
        boolean result = true;
        String baseUrl = "onehome/collect/addCollect";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("userId", userId);
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Mirrors addCollect with the cancel endpoint; the isCollect field is likewise left unchanged.
     */
    public boolean cancelCollect(int userId, int houseId) {
        boolean result = true;
        String baseUrl = "onehome/collect/cancelCollect";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("userId", userId);
            params.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Loads the collected houses of the user in OneHomeGlobals.userBean into beanHouseList. Items
     * are parsed with BeanHouseItem.apiFromJSON, while the search methods use fromJSONObject.
     */
    public boolean getfavoriteHouse(int typeNum) {
        boolean result = true;
        String baseUrl = "onehome/collect/getCollectListByUserId";
        ApiBaseParams apiBaseParams = new ApiBaseParams();
        try {
            apiBaseParams.put("userId", OneHomeGlobals.userBean._id);
            apiBaseParams.put("typeNum", typeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, apiBaseParams, true, ApiQueryType.POST)) {
            // collectList starts as an empty array, so a null result object gives an empty loop.
            // optJSONArray can still return null when "houseList" is missing, which is why the
            // second check is needed.
            JSONArray collectList = new JSONArray();
            if (resultJSONObject() != null) {
                collectList = resultJSONObject().optJSONArray("houseList");
            }
            if (collectList != null) {
                int arrCnt = collectList.length();
                for (int i = 0; i < arrCnt; i++) {
                    BeanHouseItem beanHouse  = new BeanHouseItem();
                    beanHouse.apiFromJSON(collectList.optJSONObject(i));
                    beanHouseList.add(beanHouse);
                }
            }
        } else {
            result = false;
        }

        return result;

    }

    /**
     * Requests one page of themes with a range object. For example, page 2 with pageSize 10 sends
     * {"range":{"page":2,"pageSize":10}}. Each "ThemeList" entry becomes a BeanTopic appended to
     * beanTopicList, and the method returns true whenever the call succeeds, even when the array
     * is missing.
     */
    public boolean getThemeList(int pageNo, int pageSize) {
        boolean result = false;
        String baseUrl = "onehome/theme/getThemeList";
        ApiBaseParams apiBaseParams = new ApiBaseParams();
        try {
            JSONObject rangeJsonObject = new JSONObject();
            rangeJsonObject.put("page", pageNo);
            rangeJsonObject.put("pageSize", pageSize);
            apiBaseParams.put("range", rangeJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, apiBaseParams, false, ApiQueryType.POST)) {
            JSONArray topicJsonArr = resultJSONObject().optJSONArray("ThemeList");
            if (topicJsonArr != null) {
                int arrCnt = topicJsonArr.length();
                for (int i = 0; i < arrCnt; i++) {
                    BeanTopic beanTopic = new BeanTopic();
                    beanTopic.getInfoFromJsonObject(topicJsonArr.optJSONObject(i));
                    beanTopicList.add(beanTopic);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Sends the topic id under "themeId", with the same paging range and the same
     * isCurrency/typeNum pair as the searches. A successful call appends the "houseList" entries
     * to beanHouseList and returns true even when that array is absent.
     */
    public boolean getHouseListByThemeId(int topicId, int pageNo, int pageSize, int typeNum) {
        boolean result = true;
        String baseUrl = "onehome/house/getHouseListByThemeId";
        ApiBaseParams apiBaseParams = new ApiBaseParams();
        try {
            apiBaseParams.put("themeId", topicId);
            JSONObject rangeJson = new JSONObject();
            rangeJson.put("page", pageNo);
            rangeJson.put("pageSize", pageSize);
            apiBaseParams.put("range", rangeJson);
            apiBaseParams.put("isCurrency",1);
            apiBaseParams.put("typeNum",typeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, apiBaseParams, false, ApiQueryType.POST)) {
            JSONArray houseJsonArr = resultJSONObject().optJSONArray("houseList");
            if (houseJsonArr != null) {
                int arrCnt = houseJsonArr.length();
                for (int i = 0; i < arrCnt; i++) {
                    BeanHouseItem beanHouse = new BeanHouseItem();
                    beanHouse.fromJSONObject(houseJsonArr.optJSONObject(i));
                    beanHouseList.add(beanHouse);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds the same request as getHouseListByThemeId, with "keyword" in place of "themeId"; here
     * the key is singular, while searchCity sends "keywords".
     */
    public boolean getHouseListByKeyword(String keyword, int pageNo, int pageSize,int typeNum) {
        boolean result = true;
        String baseUrl = "onehome/house/searchHouseListWithKeywords";
        ApiBaseParams apiBaseParams = new ApiBaseParams();
        try {
            apiBaseParams.put("keyword", keyword);
            JSONObject rangeJson = new JSONObject();
            rangeJson.put("page", pageNo);
            rangeJson.put("pageSize", pageSize);
            apiBaseParams.put("range", rangeJson);
            apiBaseParams.put("isCurrency",1);
            apiBaseParams.put("typeNum",typeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, apiBaseParams, false, ApiQueryType.POST)) {
            JSONArray houseJsonArr = resultJSONObject().optJSONArray("houseList");
            if (houseJsonArr != null) {
                int arrCnt = houseJsonArr.length();
                for (int i = 0; i < arrCnt; i++) {
                    BeanHouseItem beanHouse = new BeanHouseItem();
                    beanHouse.fromJSONObject(houseJsonArr.optJSONObject(i));
                    beanHouseList.add(beanHouse);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Takes the same id and level pair that a Place holds, plus paging and currency fields. result
     * starts false and turns true on any successful call, whether or not "houseList" is present.
     */
    public boolean searchHouseListWithLevel(int id, int level, int pageNo, int pageSize,int typeNum) {
        boolean result = false;
        String baseUrl = "onehome/house/searchHouseListWithLevel";
        ApiBaseParams apiBaseParams = new ApiBaseParams();
        try {
            apiBaseParams.put("id", id);
            apiBaseParams.put("level", level);
            JSONObject rangeJson = new JSONObject();
            rangeJson.put("page", pageNo);
            rangeJson.put("pageSize", pageSize);
            apiBaseParams.put("range", rangeJson);
            apiBaseParams.put("isCurrency", 1);
            apiBaseParams.put("typeNum",typeNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (runApi(baseUrl, apiBaseParams, false, ApiQueryType.POST)) {
            JSONArray houseJsonArr = resultJSONObject().optJSONArray("houseList");
            if (houseJsonArr != null) {
                int arrCnt = houseJsonArr.length();
                for (int i = 0; i < arrCnt; i++) {
                    BeanHouseItem beanHouse = new BeanHouseItem();
                    beanHouse.fromJSONObject(houseJsonArr.optJSONObject(i));
                    beanHouseList.add(beanHouse);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Posts the new description for the picture at url. Nothing local changes, and success mirrors
     * runApi.
     */
    public boolean editPhotoDesc(int houseId, String url, String description) {
        boolean result = true;
        String baseUrl = "onehome/housePicture/setPictureDesc";
        ApiBaseParams params = new ApiBaseParams();
        try {
            params.put("houseId", houseId);
            params.put("url", url);
            params.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!runApi(baseUrl, params, true, ApiQueryType.POST)) {
            result = false;
        }
        return result;
    }

    /**
     * Reads "CountryList" and keeps only the entries for which BeanExchangeRate.fromJSONObject
     * returns true, so rejected entries are dropped without affecting the result. Needs
     * DataTypeBeanExchangeRateList.
     */
    public boolean getExchangeRateList(){
        boolean result = true;
        String baseUrl = "onehome/exchangeRate/getExchangeRateList";
        ApiBaseParams params = new ApiBaseParams();
        if (runApi(baseUrl,params,true,ApiQueryType.POST)){
            JSONArray exchangeRateJsonArr = resultJSONObject().optJSONArray("CountryList");
            if (exchangeRateJsonArr != null){
                BeanExchangeRate beanExchangeRate ;
                for (int i = 0; i < exchangeRateJsonArr.length(); i++) {
                    beanExchangeRate = new BeanExchangeRate();
                    if (beanExchangeRate.fromJSONObject(exchangeRateJsonArr.optJSONObject(i))) {
                        beanExchangeRateList.add(beanExchangeRate);
                    }
                }
            }
        }else{
            result = false;
        }
        return result;
    }

    //获取币种列表
    public boolean getAllCurrencyList(){
        // Parses "CurrencyList" the same way getExchangeRateList parses "CountryList", into the
        // same beanExchangeRateList.
        boolean result = true;
        String baseUrl = "onehome/exchangeRate/getAllCurrencyList";
        ApiBaseParams params = new ApiBaseParams();
        if (runApi(baseUrl,params,true,ApiQueryType.POST)){
            JSONArray exchangeRateJsonArr = resultJSONObject().optJSONArray("CurrencyList");
            if (exchangeRateJsonArr != null){
                BeanExchangeRate beanExchangeRate ;
                for (int i = 0; i < exchangeRateJsonArr.length(); i++) {
                    beanExchangeRate = new BeanExchangeRate();
                    if (beanExchangeRate.fromJSONObject(exchangeRateJsonArr.optJSONObject(i))) {
                        beanExchangeRateList.add(beanExchangeRate);
                    }
                }
            }
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Calls the same endpoint as getAllCurrencyList but returns "CurrencyList" as raw JSON text
     * instead of parsing it. optString turns the array into its JSON string and gives "" when the
     * key is missing; a failed call returns null. Callers must tell null, a failed request, apart
     * from "", no list. No result field is touched, so any data type will do.
     */
    public String getAllCurrencyJsonStr(){
        String baseUrl = "onehome/exchangeRate/getAllCurrencyList";
        ApiBaseParams params = new ApiBaseParams();
        if (runApi(baseUrl,params,true,ApiQueryType.POST)){

            return  resultJSONObject().optString("CurrencyList");

        }else {
            return null;
        }
    }

    /**
     * Uses the same parsing as getAllCurrencyList on a different endpoint. Both write into
     * beanExchangeRateList, so separate instances keep the two lists apart.
     */
    public boolean getWithdrawCurrencyList(){
        boolean result = true;
        String baseUrl = "onehome/exchangeRate/getWithdrawCurrencyList";
        ApiBaseParams params = new ApiBaseParams();
        if (runApi(baseUrl,params,true,ApiQueryType.POST)){
            JSONArray exchangeRateJsonArr = resultJSONObject().optJSONArray("CurrencyList");
            if (exchangeRateJsonArr != null){
                BeanExchangeRate beanExchangeRate ;
                for (int i = 0; i < exchangeRateJsonArr.length(); i++) {
                    beanExchangeRate = new BeanExchangeRate();
                    if (beanExchangeRate.fromJSONObject(exchangeRateJsonArr.optJSONObject(i))) {
                        beanExchangeRateList.add(beanExchangeRate);
                    }
                }
            }
        }else{
            result = false;
        }
        return result;
    }

    /**
     * City is an inner, non-static class, so creating one needs an enclosing ApiHouse, which the
     * calls inside this class supply implicitly. It holds only an id and a display name.
     */
    public class City {
        public int id;
        public String cityName;

        public City(int id, String cityName) {
            this.id = id;
            this.cityName = cityName;
        }
    }

    /**
     * Place is static, so it can be built without an ApiHouse. toJson and fromJson use the same
     * three keys, so a Place survives a round trip through its JSON text.
     */
    public static class Place {
        public int id;
        public String name;
        public int level;

        /**
         * The no-argument constructor leaves id and level at 0 and name null until fromJson fills
         * them.
         */
        public Place() {}

        public Place(int id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
        }

        /**
         * JSONObject.put removes the key when given a null value, so a Place with a null name
         * serializes without "name"; fromJson then reads it back as an empty string.
         */
        public String toJson() {
            JSONObject placeObj = new JSONObject();
            try {
                placeObj.put("id", id);
                placeObj.put("name", name);
                placeObj.put("level", level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return placeObj.toString();
        }

        /**
         * Missing keys fall back to 0 and the empty string instead of throwing. For example,
         * {"id":7} gives id 7, name "" and level 0.
         */
        public void fromJson(JSONObject jsonObj) {
            id = jsonObj.optInt("id");
            name = jsonObj.optString("name");
            level = jsonObj.optInt("level");
        }
    }

}
