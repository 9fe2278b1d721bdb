/*
 * Comment form for an order. Each of five rating bars writes its own score field through a
 * listener keyed by a flag. On submit, the text and network are checked, the comment and scores
 * are posted on a background thread, and on success the screen returns RESULT_OK with an isComment
 * flag and closes.
 */
package me.onehome.app.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiComment;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_comment)
public class ActivityOrderComment extends ActivityBase {

    @ViewById
    EditText et_comment;

    @ViewById
    RatingBar rb_sanitation, rb_safety, rb_consistency, rb_traffic_position,
            rb_best_buy;

    @Extra
    int houseId;

    @Extra
    int userId;

    @Extra
    int ownerId;

    @Extra
    int orderId;

    /**
     * Scores stay 0 unless their bar is changed, and the cast drops fractions, so 3.5 becomes 3.
     */
    private int healthDegree; // 卫生评分

    private int safetyDegree; // 安全评分

    private int descMeetDegree; // 描述相符评分

    private int trafConvDegree; // 交通便利评分

    private int costPerfDegree; // 性价比评分

    private String content;

    /**
     * Shown on submit and dismissed in addCommentUiThread whatever the result.
     */
    Dialog mLoadingDialog;

    @Click
    void backtrack() {
        // A canceled result tells the caller no comment was added.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the on-screen back button, so the caller always gets
        // a result.
        backtrack();
    }

    @Click
    void tv_comment_submit() {
        content = et_comment.getText().toString();
        // The network is checked first, so offline users see the network toast even with empty
        // text.
        if (AppUtil.networkCheck()) {
            if (content == null || content.equals("")) {
                ToastUtil.showShort(this, "请您填写评论内容");
            } else {
                mLoadingDialog.show();
                addCommentBackground();
            }
        } else {
            ToastUtil.showShort(this, "您现在没有连接网络，请检查网络设置");
        }

    }

    @Background
    void addCommentBackground() {
        ApiComment apiComment = new ApiComment(ApiComment.DataTypeUnknow);
        // Sends the content captured at click time and whatever scores the listeners last stored.
        if (apiComment.addComment(houseId, userId, ownerId, orderId,
                healthDegree, safetyDegree, descMeetDegree, trafConvDegree,
                costPerfDegree, content)) {
            addCommentUiThread(true);
        } else {
            addCommentUiThread(false);
        }
    }

    @UiThread
    void addCommentUiThread(boolean isSuccess) {

        mLoadingDialog.dismiss();
        if (isSuccess) {
            ToastUtil.showShort(this, "添加评论成功");
            Intent intent = new Intent();
            // The caller can read this extra to learn that the order now has a comment.
            intent.putExtra("isComment", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showShort(this, "添加评论失败");
        }
    }

    @AfterViews
    void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);

        rb_sanitation
                .setOnRatingBarChangeListener(new MyOnRatingBarChangeListener(
                        MyOnRatingBarChangeListener.FLAG_RATING_BAR_SANITATION));
        rb_safety
                .setOnRatingBarChangeListener(new MyOnRatingBarChangeListener(
                        MyOnRatingBarChangeListener.FLAG_RATING_BAR_SAFETY));
        rb_consistency
                .setOnRatingBarChangeListener(new MyOnRatingBarChangeListener(
                        MyOnRatingBarChangeListener.FLAG_RATING_BAR_CONSISTENCY));
        rb_traffic_position
                .setOnRatingBarChangeListener(new MyOnRatingBarChangeListener(
                        MyOnRatingBarChangeListener.FLAG_RATING_BAR_TRAFFIC_POSITION));
        rb_best_buy
                .setOnRatingBarChangeListener(new MyOnRatingBarChangeListener(
                        MyOnRatingBarChangeListener.FLAG_RATING_BAR_BEST_BUY));
    }

    /**
     * An inner class, so it can write the activity's score fields; the flag picks which field one
     * instance updates.
     */
    class MyOnRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {
        public static final int FLAG_RATING_BAR_SANITATION = 1;
        public static final int FLAG_RATING_BAR_SAFETY = 2;
        public static final int FLAG_RATING_BAR_CONSISTENCY = 3;
        public static final int FLAG_RATING_BAR_TRAFFIC_POSITION = 4;
        public static final int FLAG_RATING_BAR_BEST_BUY = 5;

        private int mFlag;

        /**
         * flag 的值具体由(FLAG_RATING_BAR_SANITATION,
         * FLAG_RATING_BAR_SAFETY,FLAG_RATING_BAR_CONSISTENCY,
         * FLAG_RATING_BAR_TRAFFIC_POSITION,FLAG_RATING_BAR_BEST_BUY)组成
         */
        MyOnRatingBarChangeListener(int flag) {
            mFlag = flag;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            // Changes from user and code alike update the score, and an unknown flag is ignored.
            switch (mFlag) {
                case FLAG_RATING_BAR_SANITATION:
                    healthDegree = (int) rating;
                    break;
                case FLAG_RATING_BAR_SAFETY:
                    safetyDegree = (int) rating;
                    break;
                case FLAG_RATING_BAR_CONSISTENCY:
                    descMeetDegree = (int) rating;
                    break;
                case FLAG_RATING_BAR_TRAFFIC_POSITION:
                    trafConvDegree = (int) rating;
                    break;
                case FLAG_RATING_BAR_BEST_BUY:
                    costPerfDegree = (int) rating;
                    break;
                default:
                    break;
            }

        }
    }

}
