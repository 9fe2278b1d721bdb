/*
 * Row for the tenant order list whose only behaviour is a tap on its container: with network it
 * opens the order detail screen, otherwise a no-network screen titled "订单详情" (order details).
 * Unlike the owner row, this intent carries no order id or role.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.order.ActivityOrderOwnerDetail_;
import me.onehome.app.bean.BeanOrder;
import me.onehome.app.util.AppUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.lv_item_order_tenant)
public class ViewItemOrderTenant extends LinearLayout {
	
    Activity context;
	public ViewItemOrderTenant(Activity context) {
		super(context);
		this.context = context;
	}
	@Click
	void ll_item_order_tenant() {
		if (AppUtil.networkCheck()) {
			Intent intent = new Intent(context, ActivityOrderOwnerDetail_.class);
			context.startActivity(intent);
		}else {
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "订单详情");
		}
	}

	public void initView(BeanOrder beanOrder) {
		
	}
}
