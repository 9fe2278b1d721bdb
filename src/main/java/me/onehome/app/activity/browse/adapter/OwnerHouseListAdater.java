/*
 * Backs a list of the owner's houses, drawing each row with a compact house view that is reused
 * when the list recycles rows.
 */
package me.onehome.app.activity.browse.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.activity.view.ViewItemHouseCompact;
import me.onehome.app.activity.view.ViewItemHouseCompact_;
import me.onehome.app.bean.BeanHouseItem;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class OwnerHouseListAdater extends BaseAdapter {
    /**
     * The injected root activity is used to build new row views.
     */
    @RootContext
    Activity context;
    private List<BeanHouseItem> beanHouseList;

    public void setData(List<BeanHouseItem> data){this.beanHouseList = data;}

    @Override
    public int getCount() {
        // setData must supply a non-null list before the list asks for a count, because the size
        // is read without a null check.
        return beanHouseList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanHouseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHouseCompact v;
        if (convertView == null) {
            v = ViewItemHouseCompact_.build(context);
        } else {
            v = (ViewItemHouseCompact) convertView;
        }
        // Reused views are re-initialised with the item at this position, so a recycled row shows
        // the new house and not the one it held before.
        v.initView(beanHouseList.get(position),true);
        return v;
    }
}
