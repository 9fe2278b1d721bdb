/*
 * Shows the "me" tab: a login placeholder when no user is logged in, otherwise the avatar,
 * nickname and certification badge taken from OneHomeGlobals.userBean. In init it registers itself
 * in OneHomeGlobals as the listener for face, nickname and certification changes, so the edit and
 * certification screens can update it in place. updateUserInfo reloads the user from the server in
 * the background, stores it as the global user and redraws through updateUi. Most click handlers
 * check the network first and, when offline, open the no-network screen with a caption naming the
 * feature.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.hm.ActivityHmMain_;
import me.onehome.app.activity.me.ActivityMeCertificationV2;
import me.onehome.app.activity.me.ActivityMeCertificationV2_;
import me.onehome.app.activity.me.ActivityMeFavorite_;
import me.onehome.app.activity.me.ActivityMeSetting_;
import me.onehome.app.activity.me.ActivityMeUserInfoEdit;
import me.onehome.app.activity.me.ActivityMeUserView_;
import me.onehome.app.activity.order.ActivityOrderCalendar_;
import me.onehome.app.activity.order.ActivityOrderOwner_;
import me.onehome.app.activity.wallet.ActivityWalletMain_;
import me.onehome.app.api.ApiBrowse;
import me.onehome.app.bean.BeanOrder;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_me)
public class ViewHomeMe extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener , ActivityMeUserInfoEdit.RefreshUserFaceListener , ActivityMeUserInfoEdit.RefreshUserNickNameListener , ActivityMeCertificationV2.RefreshUserCertificationListener{


	/**
	 * An Activity is kept because the click handlers start activities from it and pass it to
	 * ActivityShareNoNetwork.
	 */
	Activity context;

	@ViewById ImageView iv_user_head;
	@ViewById TextView tv_user_name;
	@ViewById LinearLayout bt_identity;
	@ViewById ImageView iv_certification_waiting;
	@ViewById ImageView iv_certification_success;
	@ViewById ImageView iv_certification_waiting_very;
	@ViewById TextView tv_certification_text;
	@ViewById LinearLayout rl_landlord_order;
	@ViewById LinearLayout bt_personage_info;
	View loginView;


	public ViewHomeMe(Activity context) {
		super(context);
		this.context = context;
	}

	@Click void ll_me_setting(){
		context.startActivity(  new Intent(context,ActivityMeSetting_.class));
	}

	 @AfterViews void init(){
		 // Each assignment overwrites any earlier listener, so only the most recently initialised
		 // ViewHomeMe receives these callbacks.
		 OneHomeGlobals.refreshUserFaceListener = this;
		 OneHomeGlobals.refreshUserNickNameListener = this;
		 OneHomeGlobals.refreshUserCertificationListener = this;
		 switchView();
	}


	public void switchView(){
		if(OneHomeGlobals.userBean == null){
			loginView = ViewHomeNeedLogin_.build(context,ViewHomeNeedLogin.Type_CAPTION_ME);
			addView(loginView);
		}else{
			if(loginView != null)
				removeView(loginView);
	       // Redraws from the cached global user without a network call.
	       updateUi(true);
		}
	}



	public void updateUserInfo(){
		getUserInfoBackground();
	}

	@Background void getUserInfoBackground() {
		// Needs a logged-in user, since it reads userBean._id.
		BeanUser beanUser = new ApiBrowse().browseUser(OneHomeGlobals.userBean._id);
		if(beanUser ==null)
			updateUi(false);
		else{
			// The fetched user gets the current sid before it replaces the global, so the session
			// id carries over.
			beanUser.sid = OneHomeGlobals.userBean.sid;
			OneHomeGlobals.userBean  = beanUser;
			updateUi(true);
		}
	}


	/**
	 * Does nothing unless isSuccess is true and a user exists, so a failed fetch leaves the
	 * previous header, name and badge in place.
	 */
	@UiThread void updateUi(boolean isSuccess){
		if(isSuccess && OneHomeGlobals.userBean!= null){
			// An empty or null faceUrl falls back to the bundled default avatar; otherwise the
			// "medium" size URL is loaded.
			if(TextUtils.isEmpty(OneHomeGlobals.userBean.faceUrl)){
				iv_user_head.setImageResource(R.drawable.pic_default_header);
			}else{
				ImageLoaderUtil.displayImage(OneHomeGlobals.userBean.composeUserHeadUrl("medium"), iv_user_head);
			}
			tv_user_name.setText(OneHomeGlobals.userBean.nickName);
			// Each known status shows exactly one of the three icons. Not-uploaded and rejected
			// look identical, both inviting a new upload. An unknown status leaves the icons and
			// text as they were.
			switch (OneHomeGlobals.userBean.certStatus) {
				case BeanUser.CERTIFICATE_STATUS_UN_UPLOAD:
					iv_certification_waiting.setVisibility(View.VISIBLE);
					iv_certification_waiting_very.setVisibility(View.GONE);
					iv_certification_success.setVisibility(View.GONE);
					tv_certification_text.setText("身份认证");
					break;
				case BeanUser.CERTIFICATE_STATUS_WAITING_VERY:
					iv_certification_waiting.setVisibility(View.GONE);
					iv_certification_waiting_very.setVisibility(View.VISIBLE);
					iv_certification_success.setVisibility(View.GONE);
					tv_certification_text.setText("身份审核中");
					break;
				case BeanUser.CERTIFICATE_STATUS_VERY_THROUGH:
					iv_certification_waiting.setVisibility(View.GONE);
					iv_certification_waiting_very.setVisibility(View.GONE);
					iv_certification_success.setVisibility(View.VISIBLE);
					tv_certification_text.setText("身份已认证");
					break;
				case BeanUser.CERTIFICATE_STATUS_VERY_UN_THROUGH:
					iv_certification_waiting.setVisibility(View.VISIBLE);
					iv_certification_waiting_very.setVisibility(View.GONE);
					iv_certification_success.setVisibility(View.GONE);
					tv_certification_text.setText("身份认证");
					break;
				default:
					break;
			}
		}
	}

	@Click void ll_me_favorite(){
        // Offline, the caption passed to the no-network screen names the feature the user tapped.
        if(AppUtil.networkCheck()){
        	context.startActivity(new Intent(context,ActivityMeFavorite_.class));
        }else{
        	ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "收藏");
        }
	}

	@Click void ll_me_journey(){
		if(AppUtil.networkCheck()){
			   Intent intent = new Intent(context,ActivityOrderOwner_.class);
			   // Both booking entries open ActivityOrderOwner_; only the userRole extra differs,
			   // RoleUser here and RoleOwner for landlord orders.
			   intent.putExtra("userRole", BeanOrder.RoleUser);
		 	   context.startActivity(intent);
		}else{
               ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "我的预定");
		}
	}

	@Click void rl_landlord_order(){
		if(AppUtil.networkCheck()){
			Intent intent = new Intent(context,ActivityOrderOwner_.class);
			intent.putExtra("userRole", BeanOrder.RoleOwner);
			context.startActivity(intent);
		}else{
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "订单管理");
		}
	}

	@Click void ll_owner_calendar(){
		if(AppUtil.networkCheck()){
			context.startActivity( new Intent(context,ActivityOrderCalendar_.class));
		}else
		{
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "日历");
		}
	}

	@Click void ll_me_house(){
		if(AppUtil.networkCheck()){
			context.startActivity(  new Intent(context, ActivityHmMain_.class));
		}else{
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "我的房源");
		}

	}


	@Click void ll_owner_wallet(){
		if(AppUtil.networkCheck()){
			context.startActivity(new Intent(context,ActivityWalletMain_.class));
		}else{
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "钱包");
		}
	}

	/**
	 * The avatar and the personal-info button both open ActivityMeUserView_ with the same offline
	 * fallback.
	 */
	@Click void iv_user_head(){
       if(AppUtil.networkCheck()){
    	   	context.startActivity( new Intent(context, ActivityMeUserView_.class));
		}else{
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "个人资料");
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Click void bt_personage_info(){
		if(AppUtil.networkCheck()){
			 context.startActivity( new Intent(context, ActivityMeUserView_.class));
		}else{
			ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "个人资料");
		}
	}


	@Click void bt_identity(){
		// Reads the global user's status directly. Not-uploaded and rejected open the
		// certification screen, while waiting and passed only show a toast.
		switch (OneHomeGlobals.userBean.certStatus) {
			case BeanUser.CERTIFICATE_STATUS_UN_UPLOAD:
				 context.startActivity( new Intent(context, ActivityMeCertificationV2_.class));
				break;
			case BeanUser.CERTIFICATE_STATUS_WAITING_VERY:
				ToastUtil.showShort(context, "您好，认证正在审核中，请耐心等待");
				break;
			case BeanUser.CERTIFICATE_STATUS_VERY_THROUGH:
				ToastUtil.showShort(context, "已经通过身份验证");
				break;
			case BeanUser.CERTIFICATE_STATUS_VERY_UN_THROUGH:
				 context.startActivity( new Intent(context, ActivityMeCertificationV2_.class));
				break;
			default:
				break;
		}

	}

	@Override
	public void refreshUserFace() {
		// Unlike updateUi, this skips the empty-faceUrl check and always loads the composed URL.
		ImageLoaderUtil.displayImage(OneHomeGlobals.userBean.composeUserHeadUrl("medium"), iv_user_head);
	}

	@Override
	public void refreshUserNickName() {
		tv_user_name.setText(OneHomeGlobals.userBean.nickName);
	}

	@Override
	public void refreshUserCertification() {
       // The waiting badge is switched on without a server round trip.
       iv_certification_waiting.setVisibility(View.GONE);
	   iv_certification_waiting_very.setVisibility(View.VISIBLE);
	   tv_certification_text.setText("身份审核中");
	   // Setting the status here makes a later bt_identity tap show the pending toast instead of
	   // reopening certification.
	   OneHomeGlobals.userBean.certStatus = BeanUser.CERTIFICATE_STATUS_WAITING_VERY;
	}
}
