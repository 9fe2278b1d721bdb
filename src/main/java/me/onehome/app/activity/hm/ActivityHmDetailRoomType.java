/*
 * Lets the host pick one of three rental types for the shared house bean, stores it as roomType 1,
 * 2 or 3 and lists roomType in attrList once. nextStep then either continues the creation flow to
 * the house type screen or returns the bean to the caller in edit mode, depending on creationTag.
 */
package me.onehome.app.activity.hm;

import android.content.Intent;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.bean.BeanHouseV2;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * 出租类型
 */
@EActivity(R.layout.activity_hm_detail_home_type)
public class ActivityHmDetailRoomType extends ActivityBase {

    @Extra
    BeanHouseV2 houseExtra;
    @Extra
    String creationTag;

    /**
     * The full-lease option stores 1; the one-room and shared-room options below store 2 and 3.
     */
    @Click
    void ll_leasetype_full() {
        houseExtra.roomType = 1;
        if (!houseExtra.attrList.contains("roomType")) {
            houseExtra.attrList.add("roomType");
        }
        nextStep();
    }

    @Click
    void ll_leasetype_oneroom() {
        houseExtra.roomType = 2;
        if (!houseExtra.attrList.contains("roomType")) {
            houseExtra.attrList.add("roomType");
        }
        nextStep();
    }

    @Click
    void ll_leasetype_shareroom() {
        houseExtra.roomType = 3;
        if (!houseExtra.attrList.contains("roomType")) {
            houseExtra.attrList.add("roomType");
        }
        nextStep();
    }

    /**
     * Create mode passes the bean on with creationTag set to on, so the house type screen also
     * runs in create mode, and this screen stays open; edit mode returns the bean as the result
     * and finishes.
     */
    void nextStep() {
        if (creationTag != null) { // 创建模式。
            Intent it = new Intent(this, ActivityHmDetailHouseType_.class);
            it.putExtra("houseExtra", houseExtra);
            it.putExtra("creationTag", "on");
            startActivity(it);
        } else {// 修改模式。
            Intent intent = new Intent();
            intent.putExtra("houseExtra", houseExtra);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Click
    void backtrack() {
        finish();
    }

}
