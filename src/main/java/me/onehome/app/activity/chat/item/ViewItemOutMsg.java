/*
 * Renders one outgoing chat message row, like the incoming row but with its own layout and no
 * notification case, so the avatar always comes from the face URL or the default header. The
 * annotated views are bound by the generated subclass, so initView needs that binding done first.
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

@EViewGroup(R.layout.lv_item_chat_msg_out)
public class ViewItemOutMsg extends ViewItemBase {

    @ViewById
    ViewCircularImage iv_chat_user_face;
    @ViewById
    TextView tv_chat_content;
    @ViewById
    TextView tv_chat_msg_start_time;

    public ViewItemOutMsg(Activity context) {
        super(context);
    }

    public void initView(Date chatMsgSendTime, String chatUserFaceUrl, String chatContent) {
        if (chatMsgSendTime == null) {
            tv_chat_msg_start_time.setVisibility(View.GONE);
        } else {
            tv_chat_msg_start_time.setVisibility(View.VISIBLE);
            tv_chat_msg_start_time.setText(DateUtil.getFriendTimeToChat(chatMsgSendTime));
        }

        // A null or empty URL gets the default header; otherwise the URL is first converted to its
        // "large" head variant and then handed to the image loader.
        if (TextUtils.isEmpty(chatUserFaceUrl)) {
            iv_chat_user_face.setImageResource(R.drawable.pic_default_header);
        } else {
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHeadUrl(chatUserFaceUrl, "large"), iv_chat_user_face);
        }

        tv_chat_content.setText(chatContent);
    }
}
