/*
 * Shows the house option screen for houseExtra; init has an empty body, so the layout shows as
 * inflated, and backtrack finishes with no result set.
 */
package me.onehome.app.activity.hm;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.bean.BeanHouseV2;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_hm_detail_option)
public class ActivityHmDetailOption extends ActivityBase {

    @Extra BeanHouseV2 houseExtra;
    @Extra boolean editable;

    @Click void backtrack() {
        finish();
    }

    @AfterViews void init() {

    }


}
