/*
 * Feeds a ListView with the amenity items of one BeanHouseAmenities object and lets the user
 * toggle each item in place. getView reuses rows through Holder, shows a category header only
 * above the items whose code opens a category, and sets the check icon from isEnable. Tapping a
 * row flips isEnable on the shared AmenityItem and swaps the icon directly, so the bean itself
 * holds the selection.
 */
package me.onehome.app.activity.hm.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.bean.BeanHouseAmenities;

public class ActivityHmAmenitiesAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    BeanHouseAmenities mBeanHouseAmenities;

    public ActivityHmAmenitiesAdapter(Context context, BeanHouseAmenities beanHouseAmenities) {
        mContext = context;
        mBeanHouseAmenities = beanHouseAmenities;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        // A null bean yields zero rows; once a bean is set, its items list must be non-null.
        return null == mBeanHouseAmenities ? 0 : mBeanHouseAmenities.items.size();
    }

    @Override
    public BeanHouseAmenities.AmenityItem getItem(int position) {
        return mBeanHouseAmenities.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder finalHolder;
        Holder holder;

        // A row is inflated only when no recycled view is offered, and the Holder is kept as its
        // tag so recycled rows skip the findViewById lookups.
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.lv_item_amenity, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);

        } else
            holder = (Holder) convertView.getTag();

        final BeanHouseAmenities.AmenityItem amenityItem = mBeanHouseAmenities.items.get(position);
       // Each of these four codes marks the first item of a category and gets a header; for
       // example, an item with code "12" shows the extra label above its name. Any other code
       // hides the header, which also clears a header left visible on a recycled row.
       if ("0".equals(amenityItem.code)) {
            holder.ll_label_amenity_category.setVisibility(View.VISIBLE);
            holder.tv_label_amenity_category.setText(BeanHouseAmenities.AmenityCategory.common.toString());

        } else if ("12".equals(amenityItem.code)) {
            holder.ll_label_amenity_category.setVisibility(View.VISIBLE);
            holder.tv_label_amenity_category.setText(BeanHouseAmenities.AmenityCategory.extra.toString());
        } else if ("23".equals(amenityItem.code)) {
            holder.ll_label_amenity_category.setVisibility(View.VISIBLE);
            holder.tv_label_amenity_category.setText(BeanHouseAmenities.AmenityCategory.special.toString());
        } else if ("29".equals(amenityItem.code)) {
            holder.ll_label_amenity_category.setVisibility(View.VISIBLE);
            holder.tv_label_amenity_category.setText(BeanHouseAmenities.AmenityCategory.safety.toString());
        } else {

            holder.ll_label_amenity_category.setVisibility(View.GONE);
        }


        holder.tv_amenity_name.setText(amenityItem.chnName);
        // The icon is set in both states on every bind, because a recycled row may still show the
        // previous item's state.
        if (amenityItem.isEnable)
            holder.iv_selected.setImageResource(R.drawable.ic_at_hm_filled_on);
        else
            holder.iv_selected.setImageResource(R.drawable.ic_at_hm_filled_off);

        // The anonymous listener needs an effectively final holder. Each bind replaces the row's
        // listener, so a recycled row always toggles the item it currently shows.
        finalHolder = holder;
        holder.ll_item_amenity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amenityItem.isEnable) {
                    finalHolder.iv_selected.setImageResource(R.drawable.ic_at_hm_filled_off);
                    amenityItem.isEnable = false;
                } else {
                    finalHolder.iv_selected.setImageResource(R.drawable.ic_at_hm_filled_on);
                    amenityItem.isEnable = true;
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the five child views of one row, so each lookup by id happens once per inflated view.
     */
    class Holder {
        LinearLayout ll_label_amenity_category;
        LinearLayout ll_item_amenity;
        TextView tv_label_amenity_category;
        TextView tv_amenity_name;
        ImageView iv_selected;

        public Holder(View view) {
            ll_label_amenity_category = (LinearLayout) view.findViewById(R.id.ll_label_amenity_category);
            ll_item_amenity = (LinearLayout) view.findViewById(R.id.ll_item_amenity);
            tv_label_amenity_category = (TextView) view.findViewById(R.id.tv_label_amenity_category);
            tv_amenity_name = (TextView) view.findViewById(R.id.tv_amenity_name);
            iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }
}
