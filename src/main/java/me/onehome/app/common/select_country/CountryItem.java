/*
 * Holds one country entry (id, name, phone prefix) plus a pinyin form of the name, which
 * getItemForIndex returns as the list's index and sort key. The entry can be written to a JSON
 * string and read back from a JSONObject using the same four keys.
 */
package me.onehome.app.common.select_country;

import me.onehome.app.common.select_country.widget.ContactItemInterface;
import me.onehome.app.common.select_country.widget.PinYin;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryItem implements ContactItemInterface {
    private int id;// id
    private String name;// 名称
    private String pyName; // 拼音
    private String phonePrefixNum; // 电话前缀

    public CountryItem() {
    }

    public CountryItem(int id, String name, String phonePrefixNum) {
        this.id = id;
        this.name = name;
        // The pinyin key is derived from the name only here, in convertPyName and in toJson; the
        // no-argument constructor and setName leave it unchanged.
        convertPyName(name);
        this.phonePrefixNum = phonePrefixNum;
    }

    @Override
    public String getItemForIndex() {
        return pyName;
    }

    @Override
    public String getPhonePrefixNum() {
        return phonePrefixNum;
    }

    @Override
    public String getDisplayInfo() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPyName() {
        return pyName;
    }

    public void setPyName(String pyName) {
        this.pyName = pyName;
    }

    public void setphonePrefixNum(String phonePrefixNum) {
        this.phonePrefixNum = phonePrefixNum;
    }

    public void convertPyName(String name) {
        pyName = PinYin.getPinYin(name);
    }

    public String getphonePrefixNum() {
        return phonePrefixNum;
    }

    public String toJson() {
        // The pinyin is recomputed from the current name before writing, so a name changed through
        // setName is serialized with a matching key.
        pyName = PinYin.getPinYin(name);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("phonePrefixNum", phonePrefixNum);
            jsonObject.put("pyName", pyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void fromJson(JSONObject jsonObject) {
        // Missing keys do not throw: optInt yields 0 and optString yields an empty string.
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        phonePrefixNum = jsonObject.optString("phonePrefixNum");
        pyName = jsonObject.optString("pyName");
    }

}
