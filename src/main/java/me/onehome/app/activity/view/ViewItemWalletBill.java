/*
 * Row for a wallet bill list, binding order number, house name, check-in and check-out text views
 * and a house picture. setData keeps the order and ignores position; initView writes nothing to
 * the views.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.bean.BeanOrder;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_wallet_bill)
public class ViewItemWalletBill extends LinearLayout {

	@ViewById
	TextView tv_order_no, tv_house_name, tv_house_checkInTime,
			tv_house_checkOutTime;
	@ViewById
	ImageView iv_house_image;

	Activity context;

	public ViewItemWalletBill(Activity context) {
		super(context);
		this.context = context;
	}

	BeanOrder beanOrder = null;

	public void setData(BeanOrder beanOrder, int position) {
		this.beanOrder = beanOrder;
	}

	public void initView() {

	}
}
