/*
 * Lists a house's amenities from the amenities extra through an ActivityHmAmenitiesAdapter. In
 * read-only mode the confirm button is hidden; otherwise tv_ok returns the same amenities object
 * under "amenities" with RESULT_OK, and backtrack finishes with no result.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.hm.adpter.ActivityHmAmenitiesAdapter;
import me.onehome.app.bean.BeanHouseAmenities;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_detail_accessory)
public class ActivityHmDetailAmenities extends ActivityBase {
    @ViewById ListView lv_supporting;
    @ViewById TextView tv_ok;

    @Extra BeanHouseAmenities amenities;
    @Extra boolean editable;

    ActivityHmAmenitiesAdapter adapter;

    @Click void backtrack() {
        finish();
    }

    @Click void tv_ok() {
        Intent intent = new Intent();
        // The key "amenities" matches the extra this activity reads, so a caller can feed the
        // result straight back in as input.
        intent.putExtra("amenities", amenities);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @AfterViews void init() {
        adapter = new ActivityHmAmenitiesAdapter(this, amenities);
        lv_supporting.setAdapter(adapter);

        if( ! editable) {
            tv_ok.setVisibility(View.GONE);
        }
    }
}
