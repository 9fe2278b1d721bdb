/*
 * Shows the signed-in user's profile and a preview of the newest comment about them. onResume
 * re-reads OneHomeGlobals.userBean each time, so changes made in the edit screen that
 * tv_user_info_edit opens appear on return. If the network is up, onResume then loads the owner's
 * comments on a background thread and renders the count and the first entry on the UI thread. The
 * loaded list is kept in beanCommentList and passed to the all-comments screen.
 */
package me.onehome.app.activity.me;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.api.ApiComment;
import me.onehome.app.bean.BeanComment;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.common.ViewCircularImage;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_user_view)
public class ActivityMeUserView extends ActivityBase {


    @ViewById
    TextView tv_user_name;
    @ViewById
    TextView tv_user_create_at;
    @ViewById
    TextView tv_address_compose;
    @ViewById
    TextView tv_rate_receive;
    @ViewById
    TextView tv_rate_recovery;
    @ViewById
    TextView tv_user_resume;
    @ViewById
    TextView tv_verify_email;
    @ViewById
    TextView tv_verify_mobile;

    @ViewById
    TextView tv_comments_count;
    @ViewById
    ViewCircularImage iv_comment_user_head;
    @ViewById
    TextView tv_comment_user_name;
    @ViewById
    TextView tv_comment_date;
    @ViewById
    TextView tv_comment_description;
    @ViewById
    ImageView iv_user_head;// 用户头像

    @ViewById
    LinearLayout ll_verify_phone;
    @ViewById
    ImageView im_status_verify_phone;
    @ViewById
    ImageView im_status_verify_email;
    @ViewById
    LinearLayout ll_comment_user_head;


    /**
     * The same object as OneHomeGlobals.userBean. It is set in onResume and stays null until then.
     */
    protected BeanUser user; // 用户对象
    // 评论bean
    private List<BeanComment> beanCommentList = null;

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void tv_user_info_edit() {
        Intent intent = new Intent(this, ActivityMeUserInfoEdit_.class);
        startActivity(intent);
    }

    /**
     * Makes the head image a square as wide as the screen; a display 1080 pixels wide, for
     * example, gives a 1080 by 1080 image.
     */
    @AfterViews
    void init() {
        //添加布局动态适配
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams para = iv_user_head.getLayoutParams();
        para.height = screenWidth;
        para.width = screenWidth;
        iv_user_head.setLayoutParams(para);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no signed-in user nothing is rendered or fetched, and the views keep whatever they
        // already showed.
        if (OneHomeGlobals.userBean != null) {
            user = OneHomeGlobals.userBean;

            if (TextUtils.isEmpty(user.faceUrl)) {
                iv_user_head.setImageResource(R.drawable.pic_default_header);
            } else {
                ImageLoaderUtil.displayImage(user.composeUserHeadUrl("large"), iv_user_head);
            }

            tv_user_name.setText(user.nickName);
            Log.v("ActivityMeUserView", "user.createdAt = " + user.createdAt);
            tv_user_create_at.setText(DateUtil.dateToString7(user.createdAt));

            // The same city clean-up as in the edit screen; it also writes back to the shared
            // user.
            if (TextUtils.isEmpty(user.cityName) || "null".equals(user.cityName) || "未设置".equals(user.cityName)) {
                user.cityName = "";
            }
            tv_address_compose.setText(user.countryName + " " + user.provinceName + " " + user.cityName);
            // A rate of 0 is shown as 100%: receiveRate 0 gives "100%", while 85 gives "85%".
            if (user.receiveRate == 0) {
                tv_rate_receive.setText("100%");
            } else {
                tv_rate_receive.setText(user.receiveRate + "%");
            }
            if (user.recoveryRate == 0) {
                tv_rate_recovery.setText("100%");
            } else {
                tv_rate_recovery.setText(user.recoveryRate + "%");
            }
            tv_user_resume.setText(user.resume);

            // The phone is always shown as verified. Only the email line depends on certStatus,
            // where 2 means verified.
            tv_verify_mobile.setText("已认证");
            tv_verify_mobile.setTextColor(getResources().getColor(R.color.text_01aa9a));
            im_status_verify_phone.setImageResource(R.drawable.ic_at_hm_filled_on);
            if (user.certStatus == 2) {
                tv_verify_email.setText("已认证");
                tv_verify_email.setTextColor(getResources().getColor(R.color.text_01aa9a));
                im_status_verify_email.setImageResource(R.drawable.ic_at_hm_filled_on);
            } else {
                tv_verify_email.setText("未认证");
                tv_verify_email.setTextColor(getResources().getColor(R.color.hui_text));
                im_status_verify_email.setImageResource(R.drawable.ic_at_hm_filled_off);
            }



            if(AppUtil.networkCheck()){
                getCommentListBackground();
            }else{
                ToastUtil.showShort(this,"网络未连通，无法获取评论列表");
            }
        }
    }

    @Background
    void getCommentListBackground() {
        ApiComment apiComment = new ApiComment(ApiComment.DataTypeCommentList);
        // Fetches by the global user's id. On success the list is stored in the field before the
        // UI update reads it.
        if (apiComment.getCommentListByOwnerId(OneHomeGlobals.userBean._id)) {
            beanCommentList = apiComment.beanCommentList; // 获取评论列表
            updateCommentListUiThread(true);
        } else {
            updateCommentListUiThread(false);
        }
    }

    @UiThread
    void updateCommentListUiThread(boolean isSuccess) {
        if (isSuccess) {
            // Only the first comment in the list is previewed; with zero comments the count still
            // shows and the preview views are hidden.
            int beanCommentNum = beanCommentList.size(); // 评论数量

            // 设置评论数量
            tv_comments_count.setText(beanCommentNum + "条评论");

            if (beanCommentNum > 0) {
                tv_comment_user_name.setVisibility(View.VISIBLE);
                ll_comment_user_head.setVisibility(View.VISIBLE);
                tv_comment_date.setVisibility(View.VISIBLE);
                tv_comment_description.setVisibility(View.VISIBLE);
                // 显示评论用户头像
                ImageLoaderUtil.displayImage(beanCommentList.get(0).composeUserFaceUrl("medium"), iv_comment_user_head);
                // 显示评论用户名
                tv_comment_user_name.setText(beanCommentList.get(0).userNickName);
                // 显示评论日期
                tv_comment_date.setText(DateUtil.dateToString5(beanCommentList.get(0).createdAt));
                // 显示评论描述，可能为null
                tv_comment_description.setText(beanCommentList.get(0).content);
            }else{
                //如果没有评论，则隐藏布局
                tv_comment_user_name.setVisibility(View.GONE);
                ll_comment_user_head.setVisibility(View.GONE);
                tv_comment_date.setVisibility(View.GONE);
                tv_comment_description.setVisibility(View.GONE);
            }

        } else {
            ToastUtil.showShort(this, "获取评论列表失败");
        }
    }

    @Click
    void bt_all_comments() {
        if(AppUtil.networkCheck()){
            // The list is passed as a Serializable extra. A list that is empty or not yet loaded
            // gives a toast instead.
            if(beanCommentList != null && beanCommentList.size()>0){
                Intent intent = new Intent(this, ActivityMeComments_.class);
                intent.putExtra("beanCommentList", (Serializable) beanCommentList);
                startActivity(intent);
            }else{
                ToastUtil.showShort(this,"暂时还没有关于您的相关评论");
            }
        }else{
            // Without a network, the shared no-network screen opens, labelled 查看评论.
            ActivityShareNoNetwork.startNoShareNoNetWorkActivity(this,"查看评论");
        }
    }

    @Click
    void ll_verify_phone() {
    }
}
