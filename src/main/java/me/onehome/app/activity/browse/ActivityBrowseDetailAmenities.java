/*
 * Shows a house's amenities in a grid, keeping only the enabled ones. When the views are ready,
 * init first replaces the items of the amenities extra with a filtered list, then passes that
 * object to the shared adapter with the flag false, and only then attaches the adapter to the
 * grid.
 */
package me.onehome.app.activity.browse;

import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.hm.ActivityHmDetailAmenitiesAdapter;
import me.onehome.app.bean.BeanHouseAmenities;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_browse_detail_amenities)
public class ActivityBrowseDetailAmenities extends ActivityBase {
    @ViewById
    GridView gv_supporting;
    @Extra
    BeanHouseAmenities amenities;

    @Bean
    ActivityHmDetailAmenitiesAdapter adapter;

    @AfterViews
    void init() {
        // Filtering has to run before setData so the adapter only ever receives enabled items.
        filterIsVaildAmenities();
        adapter.setData(amenities, false);
        gv_supporting.setAdapter(adapter);
    }

    /**
     *  过滤出已启用（isEnable）的设施
     * */
    protected void filterIsVaildAmenities(){
        // A new list is built rather than removing from the old one while iterating it; a null
        // items list ends up as an empty list.
        List<BeanHouseAmenities.AmenityItem> newAmenity = new ArrayList<>();
        if (amenities!= null && amenities.items != null) {
            for(BeanHouseAmenities.AmenityItem item : amenities.items){
                if (item.isEnable) {
                    newAmenity.add(item);
                }
            }
        }
        amenities.items = newAmenity;
    }

    @Click
    void backtrack() {
        finish();
    }

}
