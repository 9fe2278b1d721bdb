/*
 * Holds one topic entry (title, picture, button text, position, search key and value) that is read
 * from JSON and written back as a JSON string. getInfoFromJsonObject copies only the keys that are
 * present and mirrors id into the inherited _id. toJson writes id and the six fields under the
 * same key names, so its output can be parsed back by getInfoFromJsonObject.
 */
package me.onehome.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanTopic extends BeanBase {
    public static  final String TAG=BeanTopic.class.getSimpleName();

	/**
	 * The JSON methods spell these keys as literals, so renaming a key means changing it in both
	 * places.
	 */
	public static final String COL_ID = "id";
	public static final String COL_SEARCH_KEY = "searchKey";
	public static final String COL_SEARCH_VALUE = "searchValue";
	public static final String COL_TITLE = "title";
	public static final String COL_PICTURE_URL = "pictureUrl";
	public static final String COL_BTN_DESCRIPTION = "btnDescription";
	public static final String COL_POSITION = "position";

	public String searchKey;
	public String searchValue;
	public String title;
	public String pictureUrl;
	public String btnDescription;
	public int position;

    /**
     * Kept alongside the inherited _id; both start at 0 and getInfoFromJsonObject sets them
     * together.
     */
    public int id = 0;

	/**
	 * Strings start empty rather than null, so toJson writes "" for an unset field instead of
	 * dropping the key.
	 */
	public BeanTopic() {
		_id = 0;
		searchKey = "";
		searchValue = "";
		title = "";
		pictureUrl = "";
		btnDescription = "";
		position = 0;
	}

	public boolean getInfoFromJsonObject(JSONObject jsonObject) {

        if(jsonObject.has("id")) {
            id = jsonObject.optInt("id");
            _id = id;
        }

		if (jsonObject.has("searchKey"))
			searchKey = jsonObject.optString("searchKey");

		if (jsonObject.has("searchValue"))
			searchValue = jsonObject.optString("searchValue");

		if (jsonObject.has("title"))
			title = jsonObject.optString("title");

		if (jsonObject.has("pictureUrl"))
			pictureUrl = jsonObject.optString("pictureUrl");

		if (jsonObject.has("btnDescription"))
			btnDescription = jsonObject.optString("btnDescription");

		if (jsonObject.has("position"))
			position = jsonObject.optInt("position");

		return true;
	}

	public String toJson() {
		JSONObject jsonObject = new JSONObject();

		// On JSONException the keys added so far are still serialized and returned.
		try {
            jsonObject.put("id",id);
            jsonObject.put("searchKey", searchKey);
            jsonObject.put("searchValue", searchValue);
            jsonObject.put("title", title);
            jsonObject.put("pictureUrl", pictureUrl);
            jsonObject.put("btnDescription", btnDescription);
            jsonObject.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

		return jsonObject.toString();
	}
}
