/*
 * Adapts the chat rows handed over by ViewHomeChat to ViewItemChatMsg rows, reusing recycled
 * views. Each bind asks ChatMsgDao for that conversation's unread count on the UI thread, keyed by
 * sender, receiver, house and the global user's id.
 */
package me.onehome.app.activity.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.dao.ChatMsgDao;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ViewHomeChatAdapter extends BaseAdapter {

	@RootContext  Context context;
	private List<BeanChatMsg> beanChatMsgSetList;
	ChatMsgDao chatMsgDao ;

	List<String> unReadNum ;


	public void setData(List<BeanChatMsg> data) {
		// Keeps the caller's list reference, so the caller passes a copy to avoid later mutation.
		beanChatMsgSetList  = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first setData the list is null and the adapter reports zero rows.
		return beanChatMsgSetList == null ? 0 : beanChatMsgSetList.size();
	}

	@Override
	public BeanChatMsg getItem(int position) {
		return beanChatMsgSetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemChatMsg viewItemChatMsg;
		if (convertView == null)
			viewItemChatMsg = ViewItemChatMsg_.build(context);
		else
			viewItemChatMsg = (ViewItemChatMsg) convertView;
		// The unread count is queried again on every bind, including when a recycled row scrolls
		// back into view.
		viewItemChatMsg.initView(getItem(position), getUnReadMsgNum(getItem(position)));
		return viewItemChatMsg;
	}



	/**
	 * The DAO is created on first use. The query needs OneHomeGlobals.userBean to be non-null,
	 * which ViewHomeChat ensures by attaching this adapter only when a user exists.
	 */
	public int getUnReadMsgNum(BeanChatMsg beanChatMsg){
		if(chatMsgDao == null){
			chatMsgDao = new ChatMsgDao(context);
		}
		return chatMsgDao.getUnReadMsgNumById(beanChatMsg.chatSendUserId,
				beanChatMsg.chatReceiveUserId,beanChatMsg.chatRelHouseId, OneHomeGlobals.userBean._id);
	}


}
