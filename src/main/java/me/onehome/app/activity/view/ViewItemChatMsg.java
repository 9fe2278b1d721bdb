/*
 * Binds one conversation row in the chat list. A notification row gets a fixed icon and fixed
 * text. Any other row shows the other party: the receiver if the current user sent the message,
 * otherwise the sender. It also shows that party's face image or a default picture, the message
 * text, the date and an unread badge. A click marks the message read, hides the badge and opens
 * the chat detail with the same party and the linked house.
 */
package me.onehome.app.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.common.ViewCircularImage;
import me.onehome.app.dao.ChatMsgDao;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_chat_msg)
public class ViewItemChatMsg extends LinearLayout {

	@ViewById ViewCircularImage	iv_chat_user_face;
	@ViewById TextView tv_chat_user_nick_name, tv_chat_content, tv_unread_msg_num, tv_chat_msg_date;

	BeanChatMsg beanChatMsg;
	Context context;
	/**
	 * Created on the first click and then kept for later clicks.
	 */
	ChatMsgDao chatMsgDao;

	public ViewItemChatMsg(Context context) {
		super(context);
		this.context = context;
	}

	public void initView(BeanChatMsg beanChatMsg, int unReadNum) {
		this.beanChatMsg = beanChatMsg;
		// Notification rows skip the user fields entirely, but the date below is still set from
		// the message.
		if (beanChatMsg.isNotifiFlag) {
			iv_chat_user_face.setImageResource(R.drawable.notification);
			tv_chat_user_nick_name.setText("通知");
			tv_chat_content.setText("还没有通知消息...");
		} else {
			String chatObjectIconUrl;
			String chatObjectName;
			if (Utils.messageIsMine(beanChatMsg.chatSendUserId)) {
				chatObjectIconUrl = beanChatMsg.chatReceiveUserFaceUrl;
				chatObjectName = beanChatMsg.chatReceiveUserNickname;
			} else {
				chatObjectIconUrl = beanChatMsg.chatSendUserFaceUrl;
				chatObjectName = beanChatMsg.chatSendUserNickname;
			}
			if (TextUtils.isEmpty(chatObjectIconUrl)) {
				iv_chat_user_face.setImageResource(R.drawable.pic_default_header);
			} else {
				ImageLoaderUtil.displayImage(ImageLoaderUtil.getHeadUrl(chatObjectIconUrl, "large"), iv_chat_user_face);
			}
			tv_chat_user_nick_name.setText(chatObjectName);
			tv_chat_content.setText(beanChatMsg.chatContent);
		}
		tv_chat_msg_date.setText(DateUtil.dateToString5(beanChatMsg.chatMsgSendTime));
		if(unReadNum > 0){
			tv_unread_msg_num.setVisibility(View.VISIBLE);
			// Two-digit counts get the wider background; for example, 12 uses the multi-number
			// image, while 5 uses the single-number one.
			if(unReadNum > 9){
				tv_unread_msg_num.setBackgroundResource(R.drawable.ic_msg_multi_num_bg);
			}else{
				tv_unread_msg_num.setBackgroundResource(R.drawable.ic_msg_one_num_bg);
			}
			tv_unread_msg_num.setText(String.valueOf(unReadNum));
		}else{
			tv_unread_msg_num.setVisibility(View.GONE);
		}
	}

	@Click void ll_item_chat_msg() {
		if(chatMsgDao == null){
			chatMsgDao = new ChatMsgDao(context);
		}
		// The badge is hidden right away rather than waiting for the list to rebind.
		chatMsgDao.updateHasReadStatus(context,beanChatMsg);
		tv_unread_msg_num.setVisibility(View.GONE);
		int chatObjectId;
		String chatObjectName;
		String chatObjectIconUrl;
		// Picks the other party with the same rule as initView, so the detail screen opens on the
		// person shown in the row.
		if(Utils.messageIsMine(beanChatMsg.chatSendUserId)){
			chatObjectId = beanChatMsg.chatReceiveUserId;
			chatObjectName = beanChatMsg.chatReceiveUserNickname;
			chatObjectIconUrl = beanChatMsg.chatReceiveUserFaceUrl;
		}else{
			chatObjectId = beanChatMsg.chatSendUserId;
			chatObjectName = beanChatMsg.chatSendUserNickname;
			chatObjectIconUrl = beanChatMsg.chatSendUserFaceUrl;
		}
		Utils.startChatDetail(context, chatObjectId, beanChatMsg.chatRelHouseId, chatObjectName, chatObjectIconUrl);
	}

}
