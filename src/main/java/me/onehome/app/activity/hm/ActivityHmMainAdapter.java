/*
 * Draws each house in the list passed to setData as a ViewItemHouseMine row, reusing recycled
 * rows. It keeps the caller's list itself, so edits to that list appear after
 * notifyDataSetChanged.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.activity.view.ViewItemHouseMine;
import me.onehome.app.activity.view.ViewItemHouseMine_;
import me.onehome.app.bean.BeanHouseItem;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ActivityHmMainAdapter extends BaseAdapter {

	@RootContext
    Activity context; 
	
	public List<BeanHouseItem> houseList;
	
	@AfterInject
	public void init() {
	}
	
	/**
	 * Stores the reference, so the activity's later clear and addAll calls act on the list this
	 * adapter reads.
	 */
	public void setData(List<BeanHouseItem> data) {
		houseList = data;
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
		return houseList != null ? houseList.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewItemHouseMine item = null;
        if (convertView == null) {
        	item = ViewItemHouseMine_.build(context);  
		} else {
			item = (ViewItemHouseMine) convertView;
		}
        // A reused row is filled again with the item at position, so no data from its previous
        // item remains.
        item.initView(houseList.get(position));
		return item;
	}

}
