/*
 * Adapts a list of searched houses to rows that each hold their own photo pager. Recycled row
 * views are reused and re-bound to the item at their position.
 */
package me.onehome.app.activity.browse.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.activity.view.ViewItemHouseWithViewPager;
import me.onehome.app.activity.view.ViewItemHouseWithViewPager_;
import me.onehome.app.bean.BeanHouseItem;

public class SearchedHouseListAdapter extends BaseAdapter{

    Context context;
    LayoutInflater inflater;
    private List<BeanHouseItem> beanHouseList;
    /**
     * The context must be an Activity, because getView casts it before building a row.
     */
    public SearchedHouseListAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    public void setData(List<BeanHouseItem> data) {
        this.beanHouseList = data;
    }

    @Override
    public int getCount() {
        // A null list before setData shows no rows.
        return beanHouseList == null ? 0:beanHouseList.size();
    }

    @Override
    public BeanHouseItem getItem(final int position) {
        // Returns the typed item so callers need no cast; it needs setData to have supplied a
        // list.
        return beanHouseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewItemHouseWithViewPager v;
        if (convertView == null) {
            //通过AA基本都用inflate() , 避免自己还要字节写inflate
            v = ViewItemHouseWithViewPager_.build((Activity) context);
        } else {
            // A recycled view comes from an earlier getView call, so it is this row type.
            v = (ViewItemHouseWithViewPager) convertView;
        }
        v.initView(beanHouseList.get(position));
        return v;
    }


}
