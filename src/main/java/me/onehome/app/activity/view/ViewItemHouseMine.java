/*
 * A list row for houses in the user's own management list, showing the main picture, title and a
 * status text. initView binds the bean. A tap calls an injected item listener when one is set, or
 * otherwise opens the house-management detail screen with the house id. Unlike the compact row,
 * the network check comes first, so even the listener runs only while online.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.hm.ActivityHmDetail_;
import me.onehome.app.api.ApiUpload;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_house_mine)
public class ViewItemHouseMine extends ViewItemBase {

	@ViewById
	TextView tv_house_name;

	@ViewById
	LinearLayout ll_item_house_compact;

	@ViewById
	ImageView iv_house_image;

	@ViewById
	TextView tv_house_status;
	protected BeanHouseItem house;

	Activity context;

	public ViewItemHouseMine(Activity context) {
		super(context);
		this.context = context;
	}

	@Click
	void ll_item_house_compact() {
		// Offline, the no-network screen opens and neither the listener nor the default navigation
		// runs.
		if (AppUtil.networkCheck()) {
			if (onClickItemListener != null) {
				onClickItemListener.onClick(context);
			} else {
				if (house == null || !canClick) {
					return;
				}
				Intent intent = new Intent(context, ActivityHmDetail_.class);
				intent.putExtra("houseId", house._id);
				context.startActivity(intent);
			}
		} else {
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "订单详情");
		}
	}

	/**
	 * Changed through enableClick; it gates only the default navigation, not an injected listener.
	 */
	private boolean canClick = true;

	public void enableClick(boolean canClick) {
		this.canClick = canClick;
	}

	public void initView(BeanHouseItem house) {
		this.house = house;

		// The URL is built by ApiUpload from mainPictureUrl at "large" size, not by the bean's own
		// compose method.
		ImageLoaderUtil.displayImage(ApiUpload.composeHouseImgUrl(house.mainPictureUrl, "large"), iv_house_image);

		// A null or empty title clears any earlier text, so the hint shows in reused rows.
		if (house.title != null && !house.title.equals("")) {
			tv_house_name.setText(house.title);
		} else {
			tv_house_name.setText("");
			tv_house_name.setHint("您还未给房源设置标题");
		}

		// The status text comes from the bean's getStatusDesc.
		tv_house_status.setText(house.getStatusDesc());
	}

	/**
	 * Skips the parent drawing in a layout editor, where isInEditMode returns true.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			super.onDraw(canvas);
		}
	}
}
