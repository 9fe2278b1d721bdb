/*
 * Edits the location part of the house bean passed in as an extra. It has four place levels chosen
 * one after another from server lists, plus free text for street, suite and coordinates. A tap on
 * a level runs getList on a background thread and hands the list to showList on the UI thread. A
 * pick there clears that level and every level below, stores the choice, then opens the next
 * level's dialog, so one pass runs country, province, city, district. tv_next copies the text
 * fields into the same bean, records their attribute names, then returns the bean or passes it to
 * the next creation step.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiLocation;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 房源位置：国家、省份、城市、区县，街道地址和经纬度。
 * creationTag 为空时为编辑环境下；不为空时为创建环境下。
 */
@EActivity(R.layout.activity_hm_detail_location)
public class ActivityHmDetailLocation extends ActivityBase {
    /**
     * AndroidAnnotations binds each of these views by its field name, so a renamed field needs the
     * matching layout id.
     */
    @ViewById
    TextView tv_select_country, tv_select_province, tv_select_city, tv_select_district;
    @ViewById
    EditText et_street, et_suite, et_latitude, et_longitude;
    @ViewById
    TextView tv_next;

    /**
     * Every pick and the final save write into this one object, and it is what gets returned or
     * sent on; init reads it at once, so it must be supplied.
     */
    @Extra
    BeanHouseV2 houseExtra;
    @Extra
    String creationTag;

    /**
     * The values must rise from top to bottom of the hierarchy, because clearFrom walks from a
     * level up to LEVEL_DISTRICT to clear everything beneath it.
     */
    static final int LEVEL_COUNTRY = 1, LEVEL_PROVINCE = 2, LEVEL_CITY = 3, LEVEL_DISTRICT = 4;

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        // An id of -1 (or 0 from a house without it) means the level is unset.
        if (houseExtra.countryId > 0) tv_select_country.setText(houseExtra.countryName);
        if (houseExtra.provinceId > 0) tv_select_province.setText(houseExtra.provinceName);
        if (houseExtra.cityId > 0) tv_select_city.setText(houseExtra.cityName);
        if (houseExtra.districtId > 0) tv_select_district.setText(houseExtra.districtName);
        et_street.setText(houseExtra.street);
        et_suite.setText(houseExtra.suite);
        // A house read without a position holds NaN.
        if (!Double.isNaN(houseExtra.latitude)) et_latitude.setText(String.valueOf(houseExtra.latitude));
        if (!Double.isNaN(houseExtra.longitude)) et_longitude.setText(String.valueOf(houseExtra.longitude));
        // The label tells the user which of the two tv_next branches a tap will take.
        tv_next.setText(creationTag == null ? "保存" : "下一步");
    }

    @Click
    void tv_select_country() {
        // A country has no parent, so the 0 passed here is not used by getList.
        getList(LEVEL_COUNTRY, 0);
    }

    @Click
    void tv_select_province() {
        // The stored country id is passed even when no country is set, in which case it is -1 or
        // 0.
        getList(LEVEL_PROVINCE, houseExtra.countryId);
    }

    @Click
    void tv_select_city() {
        getList(LEVEL_CITY, houseExtra.provinceId);
    }

    @Click
    void tv_select_district() {
        getList(LEVEL_DISTRICT, houseExtra.cityId);
    }

    /**
     * Fetches the places of one level under parentId, the id picked at the level above.
     */
    @Background
    void getList(int level, int parentId) {
        ApiLocation apiLocation = ApiLocation.getInstance();
        List<ApiLocation.ApiLocationData> list;
        if (level == LEVEL_COUNTRY) {
            list = apiLocation.getCountryList();
        } else if (level == LEVEL_PROVINCE) {
            list = apiLocation.getProvinceList(parentId);
        } else if (level == LEVEL_CITY) {
            list = apiLocation.getCityList(parentId);
        } else {
            list = apiLocation.getDistrictList(parentId);
        }
        // showList is annotated to run on the UI thread, so the dialog is posted there from this
        // background call.
        showList(level, list);
    }

    /**
     * A pick sets this level, clears the ones below and opens the next level; cancelling clears
     * this level and the ones below.
     */
    @UiThread
    void showList(final int level, final List<ApiLocation.ApiLocationData> list) {
        Dialog dlg = DialogFactory.createDialog(this, list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is used as an index straight into list.
                ApiLocation.ApiLocationData data = list.get(which);
                // Clearing first drops any choice below that belonged to the old parent. For
                // example, picking a new province (level 2) resets province, city and district to
                // -1 and "", then stores the new province.
                clearFrom(level);
                setLevel(level, data.id, data.chnName);
                // District is the last level, so picking one opens no further dialog.
                if (level == LEVEL_COUNTRY) {
                    tv_select_province();
                } else if (level == LEVEL_PROVINCE) {
                    tv_select_city();
                } else if (level == LEVEL_CITY) {
                    tv_select_district();
                }
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the city dialog after choosing a province leaves country and province
                // set, while city and district become -1 with empty names.
                clearFrom(level);
            }
        });
        dlg.show();
    }

    /**
     * Resets every level from this one down to district, giving each an id of -1 and an empty
     * name.
     */
    void clearFrom(int level) {
        for (int i = level; i <= LEVEL_DISTRICT; i++) {
            setLevel(i, -1, "");
        }
    }

    /**
     * The id, the name and the label are written together, so the screen always shows what the
     * bean holds.
     */
    void setLevel(int level, int id, String name) {
        if (level == LEVEL_COUNTRY) {
            houseExtra.countryId = id;
            houseExtra.countryName = name;
            tv_select_country.setText(name);
        } else if (level == LEVEL_PROVINCE) {
            houseExtra.provinceId = id;
            houseExtra.provinceName = name;
            tv_select_province.setText(name);
        } else if (level == LEVEL_CITY) {
            houseExtra.cityId = id;
            houseExtra.cityName = name;
            tv_select_city.setText(name);
        } else {
            houseExtra.districtId = id;
            houseExtra.districtName = name;
            tv_select_district.setText(name);
        }
    }

    @Click
    void tv_next() {
        // Typed values reach the bean only here; leaving with backtrack keeps the level picks
        // already written but drops any typed text.
        houseExtra.street = et_street.getText().toString();
        houseExtra.suite = et_suite.getText().toString();
        // An unreadable field is stored as 0, not NaN, so a later init shows "0.0".
        houseExtra.latitude = toDouble(et_latitude);
        houseExtra.longitude = toDouble(et_longitude);
        String[] names = {"countryId", "provinceId", "cityId", "districtId", "street", "suite", "latitude", "longitude"};
        // The contains check keeps each name in attrList once, even when tv_next is tapped several
        // times.
        for (String name : names) {
            if (!houseExtra.attrList.contains(name)) {
                houseExtra.attrList.add(name);
            }
        }

        if (creationTag == null) {// 编辑环境下。
            Intent intent = new Intent();
            intent.putExtra("houseExtra", houseExtra);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {// 创建环境下。
            // This screen is not finished here, so it stays below the next step.
            Intent it = new Intent(this, ActivityHmDetailRoomAndBed_.class);
            it.putExtra("houseExtra", houseExtra);
            // The next step receives creationTag "on", the value the creation branch is keyed on.
            it.putExtra("creationTag", "on");
            startActivity(it);
        }
    }

    /**
     * An empty or unreadable field gives 0.
     */
    double toDouble(EditText et) {
        try {
            return Double.parseDouble(et.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
