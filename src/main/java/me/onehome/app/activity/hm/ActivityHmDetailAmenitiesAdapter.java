/*
 * Supplies one ViewItemAmenity row per item in a BeanHouseAmenities list to a ListView. As an
 * AndroidAnnotations @EBean it gets the activity context injected, and setData must supply the
 * amenities before the list asks for rows; until then getCount reports 0 and no rows are drawn.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import me.onehome.app.R;
import me.onehome.app.activity.view.ViewItemAmenity;
import me.onehome.app.activity.view.ViewItemAmenity_;
import me.onehome.app.bean.BeanHouseAmenities;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ActivityHmDetailAmenitiesAdapter extends BaseAdapter {

    @RootContext Activity context;
    protected BeanHouseAmenities accessory;
    protected boolean editable;

    /**
     * Only stores the references; a ListView already showing this adapter sees new data after
     * notifyDataSetChanged.
     */
    public void setData(BeanHouseAmenities data, boolean edit) {
        accessory = data;
        editable = edit;
    }

    @AfterInject
    public void init() {
    }

    @Override
    public int getCount() {
        return accessory != null ? accessory.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // accessory is non-null here because a ListView requests rows only while getCount is above
        // 0, which needs accessory set.
        BeanHouseAmenities.AmenityItem item = accessory.items.get(position);
        ViewItemAmenity viewItem;
        if(convertView == null) {
            viewItem = ViewItemAmenity_.build(context);
        } else {
            // reuse the view only if it is an amenity item
            if( convertView.findViewById( R.id.iv_onoff ) != null) {
                viewItem = (ViewItemAmenity)convertView;
            } else {
                viewItem = ViewItemAmenity_.build(context);
            }
        }
        // Binding runs for fresh and reused rows alike, so a recycled row never keeps the previous
        // item's state.
        viewItem.initView(item);
        return viewItem;
    }
}
