/*
 * Adapts the shared house list into compact house rows. setData keeps the caller's list reference,
 * so the activity's later addAll and clear appear after notifyDataSetChanged. Tapping a row opens
 * the calendar setup screen for that house, passing its id, nightly price and currency, if the
 * network check passes. Otherwise it opens the no-network screen.
 */
package me.onehome.app.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.view.ViewItemBase;
import me.onehome.app.activity.view.ViewItemHouseCompact;
import me.onehome.app.activity.view.ViewItemHouseCompact_;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.util.AppUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ActivityOrderCalendarAdapter extends BaseAdapter {
    @RootContext Activity context;
    public List<BeanHouseItem> lists;

	@AfterInject
	public void init(){}

	public void setData(List<BeanHouseItem> data)
    {
        this.lists = data;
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
	public int getCount() {
		// A null list, as before setData, reports zero rows.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewItemHouseCompact item = null;
		if (convertView == null) {
			item = ViewItemHouseCompact_.build(context);
		} else {
			// Recycled rows are cast to ViewItemHouseCompact, the only view type this adapter
			// builds.
			item = (ViewItemHouseCompact) convertView;
		}

		item.initView(lists.get(position), true);

        // A new listener is made on every bind and captures this row's position, so a recycled
        // view opens the house it currently shows.
        item.setOnClickItemListener(new ViewItemBase.OnClickItemListener() {
            @Override
            public void onClick(Context v) {
                if (AppUtil.networkCheck()) {
                    Intent intent = new Intent(context, ActivityOrderCalendarSetNoSelected_.class);
                    intent.putExtra("id", lists.get(position)._id);
                    intent.putExtra("single_price", lists.get(position).pricePerNight);
                    intent.putExtra("currency", lists.get(position).currency);
                    v.startActivity(intent);
                } else {
                    ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "日历");
                }
            }
        });
		return item;
	}
}
