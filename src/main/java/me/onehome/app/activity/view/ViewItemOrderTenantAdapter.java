/*
 * Feeds a list view with a tenant's orders. setData swaps in the list reference, and getView
 * reuses a recycled row when there is one. Every row is filled from the order at its position.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.bean.BeanOrder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Tenant order rows (ViewItemOrderTenant).
 */
@EBean
public class ViewItemOrderTenantAdapter extends BaseAdapter {

	@RootContext
	Activity context;

	public List<BeanOrder> lists;

	@AfterInject
	public void init() {
	}

	/**
	 * Only the reference is kept, and the view is not notified here.
	 */
	public void setData(List<BeanOrder> lists) {
		this.lists = lists;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null list, before setData, counts as no rows.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemOrderTenant item;
		if (convertView == null) {
			item = ViewItemOrderTenant_.build(context);
		} else {
			// Any recycled view is assumed to be a row this adapter built.
			item = (ViewItemOrderTenant) convertView;
		}
		item.initView(lists.get(position));
		return item;
	}
}
