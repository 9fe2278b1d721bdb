/*
 * Renders one booking row in an order list for either party and turns taps on it into chat, house
 * browsing, a phone call, a profile view or the order detail screen. The adapter calls setUserRole
 * and setData before initView, and initView and every click handler read beanOrder and userRole.
 * The role decides whether the counterpart is the tenant (user fields) or the owner (owner
 * fields). Calling is gated on getAfterPayed and on the counterpart not being the signed-in user.
 * The detail screen is started for a result, carrying the row position.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.browse.ActivityBrowseOwner_;
import me.onehome.app.activity.order.ActivityOrderOwner;
import me.onehome.app.activity.order.ActivityOrderOwnerDetail_;
import me.onehome.app.bean.BeanOrder;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_order_owner)
public class ViewItemOrderOwner extends LinearLayout {
	/**
	 * Each field is bound to the view whose id matches its name.
	 */
	@ViewById
	TextView tv_user_role, tv_user_nickName, tv_order_status, tv_house_name,
			tv_house_checkInTime, tv_house_checkOutTime, tv_order_no;
	@ViewById
	ImageView iv_house_image, iv_journey_phone, iv_chat_msg, iv_user_head_two;
	// 1: the viewer is the owner and sees the tenant; 2: the viewer is the tenant and sees the owner
	private int userRole;
	
	public void setUserRole(int userRole){
		this.userRole = userRole;
	}

	/**
	 * Kept as an Activity, not a plain Context, because the row click needs
	 * startActivityForResult.
	 */
	Activity context;
	public ViewItemOrderOwner(Activity context) {
		super(context);
		this.context = context;
	}
	/**
	 * Null until setData runs; initView and every click handler dereference it, so setData must
	 * come first.
	 */
	BeanOrder beanOrder = null;
	private int position = 0;

	/**
	 * A tenant (RoleUser) chats with the owner and an owner with the tenant; any other role value
	 * does nothing.
	 */
	@Click
	void iv_chat_msg() {
		if (userRole == BeanOrder.RoleUser) {
			Utils.startChatDetail(context, beanOrder.ownerId,
					beanOrder.houseId, beanOrder.ownerNickName, beanOrder.ownerUrl);
		} else if (userRole == BeanOrder.RoleOwner) {
			Utils.startChatDetail(context, beanOrder.userId,
					beanOrder.houseId, beanOrder.userNickName, beanOrder.userUrl);
		}
	}

	/**
	 * Both branches open the same house page and differ only in isOwnerBrowse, true for the owner;
	 * other roles open nothing.
	 */
	@Click
	void iv_house_image() {
		if (userRole == BeanOrder.RoleOwner) {
			Intent intent = new Intent(context,ActivityBrowseHouse_.class);
			intent.putExtra("id", beanOrder.houseId);
			intent.putExtra("isOwnerBrowse", true);
			context.startActivity(intent);
		} else if (userRole == BeanOrder.RoleUser) {
			Intent intent = new Intent(context,ActivityBrowseHouse_.class);
			intent.putExtra("id", beanOrder.houseId);
			intent.putExtra("isOwnerBrowse", false);
			context.startActivity(intent);
			
		}
	}

	/**
	 * Checks run in order: role, then not the viewer's own number, then payment; e.g. an owner on
	 * an unpaid order gets a toast saying the tenant can be called only after payment.
	 */
	@Click
	void iv_journey_phone() {
		if (userRole == BeanOrder.RoleOwner) {
			if (beanOrder.userId != OneHomeGlobals.userBean._id) {
				if (beanOrder.getAfterPayed()) {
					AppUtil.callup(context, beanOrder.userPhone, false);
				} else {
					ToastUtil.showShort(context, "付款后才能拨打房客电话");
				}
			} else {
				ToastUtil.showShort(context, "这是您自己的手机号");
			}

		} else if (userRole == BeanOrder.RoleUser) {
			if (beanOrder.ownerId != OneHomeGlobals.userBean._id) {
				if (beanOrder.getAfterPayed()) {
					AppUtil.callup(context, beanOrder.ownerPhone, false);
				} else {
					ToastUtil.showShort(context, "付款后才能拨打房东电话");
				}
			} else {
				ToastUtil.showShort(context, "这是您自己的手机号");
			}
		}
	}

	/**
	 * The intent is built before the role check, so an unknown role still starts the profile
	 * screen, just without an "id" extra.
	 */
	@Click
	void iv_user_head_two() {
		
		Intent intent = new Intent(context,ActivityBrowseOwner_.class);
		if (userRole == BeanOrder.RoleOwner) {
			intent.putExtra("id", beanOrder.userId);
		} else if (userRole == BeanOrder.RoleUser) {
			intent.putExtra("id", beanOrder.ownerId);
		}
		context.startActivity(intent);
	}
	/**
	 * Offline, a no-network screen titled "订单详情" (order details) opens instead of the detail
	 * screen.
	 */
	@Click
	void ll_item_order_tenant() {
		if (AppUtil.networkCheck()) {
			Intent intent = new Intent(context, ActivityOrderOwnerDetail_.class);
			intent.putExtra("orderId", beanOrder._id);
			intent.putExtra("userRole", userRole);
			intent.putExtra("isForResult", true);
			// Carries this row's index into the detail screen together with request code
			// REQ_IS_CHANGED.
			intent.putExtra("position", position);
			context.startActivityForResult(intent, ActivityOrderOwner.REQ_IS_CHANGED);
		} else{
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "订单详情");
		}
	}
	/**
	 * Only stores; nothing is redrawn until initView is called.
	 */
	public void setData(BeanOrder beanOrder,int position) {
		this.beanOrder = beanOrder;
		this.position = position;
	}

	/**
	 * Overwrites every bound view for the current row, which matters because the adapter reuses
	 * row views.
	 */
	public void initView() {
		Log.e("ViewItemOrder", "I am in order item!");
		tv_order_status.setText(beanOrder.getStatusStr(userRole));
		tv_order_no.setText(beanOrder.orderNo);
		// The house picture asks for the "large" variant, avatars for "small".
		ImageLoader.getInstance().displayImage(beanOrder.getHouseMainPictureUrl("large"), iv_house_image);
		tv_house_name.setText(beanOrder.houseTitle);
		tv_house_checkInTime.setText("入住时间 "
				+ DateUtil.dateToString1(beanOrder.startDate));
		tv_house_checkOutTime.setText("退房时间 "
				+ DateUtil.dateToString1(beanOrder.endDate));
		// An owner sees the tenant labelled "房客", a tenant sees the owner labelled "房主"; any other
		// role shows "未知" and leaves avatar and nickname untouched.
		if (userRole == BeanOrder.RoleOwner){
			tv_user_role.setText("房客");
			  // A null or empty avatar URL falls back to the default header drawable.
			  if (TextUtils.isEmpty(beanOrder.userUrl)) {
				  iv_user_head_two.setImageResource(R.drawable.pic_default_header);
              } else {
                  ImageLoader.getInstance().displayImage(beanOrder.getUserUrl("small"), iv_user_head_two);
              }
			tv_user_nickName.setText(beanOrder.userNickName);
		} else if (userRole == BeanOrder.RoleUser){
			tv_user_role.setText("房主");
			
			  if (TextUtils.isEmpty(beanOrder.ownerUrl)) {
				  iv_user_head_two.setImageResource(R.drawable.pic_default_header);
              } else {
                  ImageLoader.getInstance().displayImage(beanOrder.getOwnerUrl("small"), iv_user_head_two);
              }
			tv_user_nickName.setText(beanOrder.ownerNickName);
		} else {
			tv_user_role.setText("未知");
		}
		// The phone icon follows the same getAfterPayed check the call handler uses.
		if (beanOrder.getAfterPayed()){
			iv_journey_phone.setImageResource(R.drawable.travel_phone);
		} else {
			iv_journey_phone.setImageResource(R.drawable.ic_phone_off);
		}
	}
}
