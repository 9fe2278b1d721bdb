/*
 * Renders one incoming chat message row: an optional timestamp header, the sender's avatar and the
 * message text. AndroidAnnotations inflates the layout and binds the three annotated fields in its
 * generated subclass, so initView must run only after that binding, or the fields are still null.
 * A null send time hides the header.
 */
package me.onehome.app.activity.chat.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import me.onehome.app.R;
import me.onehome.app.activity.view.ViewItemBase;
import me.onehome.app.common.ViewCircularImage;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_chat_msg_in)
public class ViewItemInMsg extends ViewItemBase {

    @ViewById
    ViewCircularImage iv_chat_user_face;
    @ViewById
    TextView tv_chat_content;
    @ViewById
    TextView tv_chat_msg_start_time;

    public ViewItemInMsg(Activity context) {
        super(context);
    }

    public void initView(Date chatMsgSendTime, String chatUserFaceUrl, String chatContent, boolean isNotifiFlag) {
        // Both visibility states are set explicitly, so a row reused for another message never
        // keeps the previous header state.
        if (chatMsgSendTime == null) {
            tv_chat_msg_start_time.setVisibility(View.GONE);
        } else {
            tv_chat_msg_start_time.setVisibility(View.VISIBLE);
            tv_chat_msg_start_time.setText(DateUtil.getFriendTimeToChat(chatMsgSendTime));
        }

        // Notification rows always get the fixed notification icon, ignoring any face URL that
        // came with them.
        if (isNotifiFlag) {
            iv_chat_user_face.setImageResource(R.drawable.notification);
        } else {
            // A null or empty URL falls back to the bundled default header.
            if (TextUtils.isEmpty(chatUserFaceUrl)) {
                iv_chat_user_face.setImageResource(R.drawable.pic_default_header);
            } else {
                ImageLoaderUtil.displayImage(ImageLoaderUtil.getHeadUrl(chatUserFaceUrl, "large"), iv_chat_user_face);
            }
        }

        tv_chat_content.setText(chatContent);
    }
}
