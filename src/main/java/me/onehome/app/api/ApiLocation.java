/*
 * Resolves names and ids in a four-level country, province, city and district hierarchy. Each
 * level is fetched from the server on first use and cached in a process-wide singleton. The list
 * getters POST to the location endpoints and parse the named array from resultJSONObject into
 * ApiLocationData entries. They keep the lists in fields, keyed by parent id below country level.
 * The name and search methods go through those getters, so any lookup may trigger a network
 * request. Country search compares names exactly, while lower levels use a loose match meant for
 * names read from a map. The class also builds static map image URLs and asks the server which map
 * display to use.
 */
package me.onehome.app.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.onehome.app.common.select_country.CountryItem;
import me.onehome.app.common.select_country.widget.ContactItemInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 位置类的api请求
 */
public class ApiLocation extends ApiBase {
    /**
     * Defaults mark missing data: id -1, coordinates 0 when none are sent, and levelCount is
     * filled only by the country parser, from addressLevel.
     */
    public static class ApiLocationData {
        public int id = -1;
        public double lat = 0;
        public double lng = 0;
        public int levelCount = 0;
        public String chnName = "";
    }

    /**
     * Country cache; an empty list counts as not loaded, so a failed fetch is retried on the next
     * call.
     */
    ArrayList<ApiLocationData> mCountryList;
    /**
     * Separate cache of the same country endpoint shaped as CountryItem for phone prefix
     * selection, filled by its own request independently of mCountryList.
     */
    List<ContactItemInterface> countryList;
    /**
     * Lists keyed by the parent level's id; a key is stored only after the whole response parsed
     * without an exception, so a failed request is retried next time.
     */
    Map<Integer, ArrayList<ApiLocationData>> mProvinceListMap;
    Map<Integer, ArrayList<ApiLocationData>> mCityListMap;
    Map<Integer, ArrayList<ApiLocationData>> mDistrictListMap;

    /**
     * Linear scan by id over the cached list; returns null when nothing matches, including when
     * the fetch failed and the list is empty.
     */
    public String getCountryName(int country) {
        String countryName = null;

        ArrayList<ApiLocationData> mCountryList = getCountryList();
        for(int i = 0; i < mCountryList.size(); i++) {
            if (mCountryList.get(i).id == country) {
                countryName = mCountryList.get(i).chnName;
                break;
            }
        }

        return countryName;
    }

    /**
     * Same scan one level down over the given country's provinces; the city and district lookups
     * repeat the pattern with their parent id.
     */
    public String getProvinceName(int country, int province) {
        String provinceName = null;

        ArrayList<ApiLocationData> mProvinceList = getProvinceList(country);
        for(int i = 0; i < mProvinceList.size(); i++) {
            if (mProvinceList.get(i).id == province) {
                provinceName = mProvinceList.get(i).chnName;
                break;
            }
        }

        return provinceName;
    }

    public String getCityName(int province, int city) {
        String cityName = null;

        ArrayList<ApiLocationData> mCityList = getCityList(province);
        for(int i = 0; i < mCityList.size(); i++) {
            if (mCityList.get(i).id == city) {
                cityName = mCityList.get(i).chnName;
                break;
            }
        }

        return cityName;
    }

    public String getDistrictName(int city, int district) {
        String districtName = null;

        ArrayList<ApiLocationData> mDistrictList = getDistrictList(city);
        for(int i = 0; i < mDistrictList.size(); i++) {
            if (mDistrictList.get(i).id == district) {
                districtName = mDistrictList.get(i).chnName;
                break;
            }
        }

        return districtName;
    }

    /**
     * Exact, case-sensitive comparison; chnName is never null because both its default and the
     * parse fallback are empty strings, so a null argument simply yields null.
     */
    public ApiLocationData searchCountry(String countryName) {
        ApiLocationData apiLocationData = null;

        ArrayList<ApiLocationData> mCountryList = getCountryList();
        for(int i = 0; i < mCountryList.size(); i++) {
            if (mCountryList.get(i).chnName.equals(countryName)) {
                apiLocationData = mCountryList.get(i);
                break;
            }
        }

        return apiLocationData;
    }

    public ApiLocationData searchProvince(String provinceName, int country) {

        // A null name returns null before any fetch; otherwise the first entry, in server order,
        // that passes fuzzyMatchLocationName wins.
        if (provinceName != null) {
            ArrayList<ApiLocationData> mProvinceList = getProvinceList(country);

            for (int i = 0; i < mProvinceList.size(); i++) {
                if (fuzzyMatchLocationName(mProvinceList.get(i).chnName, provinceName)) {
                    return mProvinceList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Same loose matching within one province's cities; among several similar names the earliest
     * listed is returned.
     */
    public ApiLocationData searchCity(String cityName, int province) {
        if (cityName != null) {
            ArrayList<ApiLocationData> mCityList = getCityList(province);

            for (int i = 0; i < mCityList.size(); i++) {
                if (fuzzyMatchLocationName(mCityList.get(i).chnName, cityName)) {
                    return mCityList.get(i);
                }
            }
        }

        return null;
    }

    public ApiLocationData searchDistrict(String districtName, int cityId) {
        if (districtName != null) {
            ArrayList<ApiLocationData> mDistrictList = getDistrictList(cityId);

            for (int i = 0; i < mDistrictList.size(); i++) {
                if (fuzzyMatchLocationName(mDistrictList.get(i).chnName, districtName)) {
                    return mDistrictList.get(i);
                }
            }
        }

        return null;
    }

    public ArrayList<ApiLocationData> getCountryList() {

        // Reloads whenever the cache is null or empty, so an empty server answer causes a new
        // request on every call.
        if (this.mCountryList == null || this.mCountryList.size() <= 0) {
            this.mCountryList = new ArrayList<>();

            String apiURL = "onehome/location/getCountryList";
            boolean ret = false;
            try {
                ret = this.runApi(apiURL, null, false, ApiQueryType.POST);
                if (ret == true) {

                    JSONObject resultObj = resultJSONObject();
                    if (resultObj != null) {
                        JSONArray contentArr = resultObj.getJSONArray("CountryList");

                        if (contentArr != null) {
                            for (int i = 0; i < contentArr.length(); i++) {
                                JSONObject object = contentArr.optJSONObject(i);

                                ApiLocationData pair = new ApiLocationData();
                                pair.id = object.optInt("id", -1);
                                pair.chnName = object.optString("name", "");
                                String lat = object.optString("latitude");
                                String lng = object.optString("longitude");
                                pair.levelCount = object.optInt("addressLevel");//行政级别数
                                // Coordinates arrive as strings; empty ones keep the 0 default,
                                // and a non-numeric one throws NumberFormatException, which the
                                // outer catch handles by ending the loop with the entries added so
                                // far kept in the cache.
                                if (!TextUtils.isEmpty(lat)) {
                                    pair.lat = Double.valueOf(lat);
                                }
                                if (!TextUtils.isEmpty(lng)) {
                                    pair.lng = Double.valueOf(lng);
                                }

                                this.mCountryList.add(pair);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.mCountryList;
    }

    public List<ContactItemInterface> getCountryListForSelectPhonePre() {

        // Reads the same CountryList array as getCountryList but through its own request and
        // cache, so using both getters costs two requests.
        if (this.countryList == null || this.countryList.size() <= 0) {
            this.countryList = new ArrayList<>();

            String apiURL = "onehome/location/getCountryList";
            boolean ret = false;
            try {
                ret = this.runApi(apiURL, null, false, ApiQueryType.POST);
                if (ret) {

                    JSONObject resultObj = resultJSONObject();
                    if (resultObj != null) {
                        JSONArray contentArr = resultObj.getJSONArray("CountryList");

                        if (contentArr != null) {
                            for (int i = 0; i < contentArr.length(); i++) {
                                JSONObject object = contentArr.optJSONObject(i);

                                int id = object.optInt("id", -1);
                                String chnName = object.optString("name", "");
                                String phonePrefixNum = object.optString("phonePrefixNum", "");

                                // Only id, name and phonePrefixNum are kept; coordinates and
                                // addressLevel are not read here.
                                CountryItem pair = new CountryItem(id, chnName, phonePrefixNum);
                                this.countryList.add(pair);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.countryList;
    }

    public ArrayList<ApiLocationData> getProvinceList(int countryId) {
        if (mProvinceListMap == null) {
            mProvinceListMap = new HashMap<>();
        }

        ArrayList<ApiLocationData> mProvinceList = mProvinceListMap.get(countryId);
        if (mProvinceList == null) {
            mProvinceList = new ArrayList<>();

            String apiURL = "onehome/location/getProvinceByCountry";
            boolean ret = false;
            try {
                ApiBaseParams params = new ApiBaseParams();
                // The parent id is sent as a string, not a number.
                params.put("countryId", Integer.toString(countryId));

                ret = this.runApi(apiURL, params, false, ApiQueryType.POST);
                if (ret == true) {

                    JSONObject resultObj = resultJSONObject();
                    if (resultObj != null) {
                        JSONArray contentArr = resultObj.getJSONArray("ProvinceList");

                        if (contentArr != null) {
                            for (int i = 0; i < contentArr.length(); i++) {
                                JSONObject object = contentArr.optJSONObject(i);

                                ApiLocationData pair = new ApiLocationData();
                                // Unlike the country parser, id and provinceName are required:
                                // getInt or getString throws on a missing key, ending the parse
                                // before the map put, so the partial list is returned this once
                                // and refetched on the next call.
                                pair.id = object.getInt("id");
                                pair.chnName = object.getString("provinceName");
                                String lat = object.optString("latitude");
                                String lng = object.optString("longitude");
                                if (!TextUtils.isEmpty(lat)) {
                                    pair.lat = Double.valueOf(lat);
                                }
                                if (!TextUtils.isEmpty(lng)) {
                                    pair.lng = Double.valueOf(lng);
                                }
                                mProvinceList.add(pair);
                            }

                            // Stored only after the loop completes, so a valid but empty array is
                            // cached and not requested again.
                            mProvinceListMap.put(countryId, mProvinceList);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mProvinceList;
    }

    /**
     * Same fetch and cache steps as getProvinceList, keyed by province id and reading CityList
     * entries with cityName.
     */
    public ArrayList<ApiLocationData> getCityList(int provinceId) {
        if (mCityListMap == null) {
            mCityListMap = new HashMap<>();
        }

        ArrayList<ApiLocationData> mCityList = mCityListMap.get(provinceId);
        if (mCityList == null) {
            mCityList = new ArrayList<>();

            String apiURL = "onehome/location/getCityByProvince";
            boolean ret = false;
            try {
                ApiBaseParams params = new ApiBaseParams();
                params.put("provinceId", Integer.toString(provinceId));
                ret = this.runApi(apiURL, params, false, ApiQueryType.POST);
                if (ret == true) {

                    JSONObject resultObj = resultJSONObject();
                    if (resultObj != null) {
                        JSONArray contentArr = resultObj.getJSONArray("CityList");

                        if (contentArr != null) {
                            for (int i = 0; i < contentArr.length(); i++) {
                                JSONObject object = contentArr.optJSONObject(i);

                                ApiLocationData pair = new ApiLocationData();
                                pair.id = object.getInt("id");
                                pair.chnName = object.getString("cityName");
                                String lat = object.optString("latitude");
                                String lng = object.optString("longitude");
                                if (!TextUtils.isEmpty(lat)) {
                                    pair.lat = Double.valueOf(lat);
                                }
                                if (!TextUtils.isEmpty(lng)) {
                                    pair.lng = Double.valueOf(lng);
                                }
                                mCityList.add(pair);
                            }

                            mCityListMap.put(provinceId, mCityList);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mCityList;
    }

    public ArrayList<ApiLocationData> getDistrictList(int cityId) {
        if (mDistrictListMap == null) {
            mDistrictListMap = new HashMap<>();
        }

        ArrayList<ApiLocationData> mDistrictList = mDistrictListMap.get(cityId);
        if (mDistrictList == null) {
            mDistrictList = new ArrayList<>();

            String apiURL = "onehome/location/getDistrictByCity";
            boolean ret = false;
            try {
                ApiBaseParams params = new ApiBaseParams();
                params.put("cityId", Integer.toString(cityId));
                ret = this.runApi(apiURL, params, false, ApiQueryType.POST);
                if (ret == true) {

                    JSONObject resultObj = resultJSONObject();
                    if (resultObj != null) {
                        JSONArray contentArr = resultObj.getJSONArray("DistrictList");

                        if (contentArr != null) {
                            for (int i = 0; i < contentArr.length(); i++) {
                                JSONObject object = contentArr.optJSONObject(i);

                                ApiLocationData pair = new ApiLocationData();
                                pair.id = object.getInt("id");
                                pair.chnName = object.getString("districtName");
                                String lat = object.optString("latitude");
                                String lng = object.optString("longitude");
                                if (!TextUtils.isEmpty(lat)) {
                                    pair.lat = Double.valueOf(lat);
                                }
                                if (!TextUtils.isEmpty(lng)) {
                                    pair.lng = Double.valueOf(lng);
                                }
                                mDistrictList.add(pair);
                            }
                        }
                        // getJSONArray throws rather than returning null, so this put runs under
                        // the same conditions as the province and city puts despite sitting
                        // outside the array check.
                        mDistrictListMap.put(cityId, mDistrictList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mDistrictList;
    }

    private static ApiLocation sInstance = null;

    private ApiLocation() {
    }

    /**
     * Lazily creates the one shared instance, so all callers share the same location caches for
     * the life of the process.
     */
    public static ApiLocation getInstance() {
        if (sInstance == null) {
            synchronized (ApiLocation.class) {
                if (sInstance == null) {
                    sInstance = new ApiLocation();
                }
            }
        }

        return sInstance;
    }

    public String getBaiDuMapImg(double lat, double lng) {
        String baseUrl = "http://api.map.baidu.com/staticimage?";

        // Longitude comes first in center: lat 31.2 and lng 121.5 give
        // center=121.5,31.2&width=500&height=300&zoom=17.
        String url = baseUrl + "center=" + lng + "," + lat + "&width=500&height=300&zoom=17";
        return url;
    }

    public String getMapBoxImg(double lat, double lng) {
        String baseUrl = "http://api.tiles.mapbox.com/v4/";

        // Also ordered longitude then latitude, followed by zoom 13 and a 500x300 image size.
        String url = baseUrl + "onehome.le2beae6/" + lng + "," +
                lat + ",13/500x300.png?access_token=YOUR_MAPBOX_ACCESS_TOKEN";
        return url;
    }

    private boolean fuzzyMatchLocationName(String nameInDb, String nameFromMap) {

        // True when the map name contains the stored name, or both have at least two characters
        // and their first two match. For stored "Hebei Province" and map name "Hebei", containment
        // fails but the shared "He" prefix matches. A null on either side gives false.
        return nameFromMap != null && nameInDb != null && (nameFromMap.contains(nameInDb)
                || (nameFromMap.length() >= 2 && nameInDb.length() >= 2 &&
                        nameFromMap.substring(0, 2).equals(nameInDb.substring(0, 2)))
                );
    }

    /**
     * 判断当前地图类型
     * @return mapType 为 1 时 false，其余情况（含无返回）为 true
     */
    public boolean displayMapType() {
        String apiURL = "onehome/location/getMapType";
        // Starts true, so a failed request or a missing Map object keeps true; a missing mapType
        // reads as 0 through optInt, which getMapType also maps to true.
        boolean type = true;
        if (runApi(apiURL, null, false, ApiQueryType.POST)) {
            JSONObject jsonObject = resultJSONObject();
            if (jsonObject != null) {
                JSONObject mapTypeJson = jsonObject.optJSONObject("Map");
                if (mapTypeJson != null) {
                    int mapType = mapTypeJson.optInt("mapType");
                    type = getMapType(mapType);
                }
            }
        }

        return type;
    }

    /**
     * Only the value 1 yields false; every other integer, including 0, yields true.
     */
    public boolean getMapType(int type) {
        boolean result = true;
        switch (type) {
            case 1:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }
}
