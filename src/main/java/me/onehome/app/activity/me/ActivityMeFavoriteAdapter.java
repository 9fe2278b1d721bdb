/*
 * Feeds a list view with favourite houses. setData swaps in the list reference, getCount and
 * getItem read from it, and getView builds a row only when there is none to reuse. Every row is
 * filled from the item at its position.
 */
package me.onehome.app.activity.me;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.activity.view.ViewItemHouseLarge;
import me.onehome.app.activity.view.ViewItemHouseLarge_;
import me.onehome.app.bean.BeanHouseItem;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Favourite houses. Rows are ViewItemHouseLarge of the type set by setType.
 */
@EBean
public class ActivityMeFavoriteAdapter extends BaseAdapter {

	@RootContext
	Activity context;

	/**
	 * Used only when a new row is built. Rows passed back as convertView keep the type they were
	 * built with, so setType must be called before rows first appear.
	 */
	private int type = 0;

	public List<BeanHouseItem> lists;

	@AfterInject
	public void init() {
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only the reference is kept, and the adapter does not notify its view; the caller must ask
	 * for a refresh after setting data.
	 */
	public void setData(List<BeanHouseItem> lists) {
		this.lists = lists;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public int getCount() {
		// Until setData is called, the list shows no rows.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemHouseLarge item;
		if (convertView == null) {
			item = ViewItemHouseLarge_.build(context, type);
		} else {
			// Any recycled view is assumed to be a row this adapter built.
			item = (ViewItemHouseLarge) convertView;
		}
		item.initView(lists.get(position));
		return item;
	}
}
