/*
 * Renders the chat rows of the list handed over by setData. Messages flagged isSendToFlag get an
 * outgoing row view and all others an incoming one. Each row shows its send time only when it is
 * the first row or more than SHOW_TIME_INTERVAL_MINUTE minutes after the row before it. The list
 * is kept by reference, so the activity changes it and then calls setData again to fire
 * notifyDataSetChanged.
 */
package me.onehome.app.activity.chat.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.activity.chat.item.ViewItemInMsg;
import me.onehome.app.activity.chat.item.ViewItemInMsg_;
import me.onehome.app.activity.chat.item.ViewItemOutMsg;
import me.onehome.app.activity.chat.item.ViewItemOutMsg_;
import me.onehome.app.activity.view.ViewItemBase;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.util.DateUtil;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class MsgListAdapter extends BaseAdapter {
	public static final String TAG = MsgListAdapter.class.getSimpleName();
	
	/**
	 * Gap in minutes up to which consecutive messages share one time label. Previous at 10:00 and
	 * current at 10:04 gives 4, so no time is shown; 10:06 gives 6, so the time is shown.
	 */
	public static final int SHOW_TIME_INTERVAL_MINUTE = 5;

	@RootContext
	Activity context;
	
	private List<BeanChatMsg> beanChatMsgList = null;

	public void setData(List<BeanChatMsg> beanChatMsgList) {
		this.beanChatMsgList = beanChatMsgList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData is first called the list is null, and the adapter reports zero rows.
		return beanChatMsgList == null ? 0 : beanChatMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanChatMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemBase holder = null;
		BeanChatMsg preBeanChatMsg = null;
		// Row 0 has no predecessor, so preBeanChatMsg stays null; the time checks below test
		// position first so they never read it in that case.
		if(position != 0){
			preBeanChatMsg = beanChatMsgList.get(position-1);
		}
		
		BeanChatMsg beanChatMsg = beanChatMsgList.get(position);
		
		Log.e(TAG, "position=" + position);
		
		if (beanChatMsg.isSendToFlag) {
			ViewItemOutMsg viewItemOutMsg;
			// A recycled view is reused only when it is already an outgoing row; a null view or an
			// incoming row is replaced by a newly built one.
			if (convertView == null) {
				viewItemOutMsg = ViewItemOutMsg_.build(context);
				holder = viewItemOutMsg;
			} else if (!(convertView instanceof ViewItemOutMsg)) {
				viewItemOutMsg = ViewItemOutMsg_.build(context);
				holder = viewItemOutMsg;
			} else {
				viewItemOutMsg = (ViewItemOutMsg) convertView;
				holder = viewItemOutMsg;
			}
			
			// Passing null as the time hides the label for messages close to the previous one.
			if (position != 0 && DateUtil.getDateIntervalMinute(preBeanChatMsg.chatMsgSendTime, beanChatMsg.chatMsgSendTime) <= SHOW_TIME_INTERVAL_MINUTE) {
				viewItemOutMsg
						.initView(null,
								 beanChatMsg.chatSendUserFaceUrl,
								 beanChatMsg.chatContent);
			} else {
				viewItemOutMsg
						.initView(	beanChatMsg.chatMsgSendTime,
								 beanChatMsg.chatSendUserFaceUrl,
								 beanChatMsg.chatContent);
			}
		} else {
			ViewItemInMsg viewItemInMsg;
			if (convertView == null) {
				viewItemInMsg = ViewItemInMsg_.build(context);
				holder = viewItemInMsg;
			} else if (!(convertView instanceof ViewItemInMsg)) {
				viewItemInMsg = ViewItemInMsg_.build(context);
				holder = viewItemInMsg;
			} else {
				viewItemInMsg = (ViewItemInMsg) convertView;
				holder = viewItemInMsg;
			}
			
			if (position != 0 && DateUtil.getDateIntervalMinute(preBeanChatMsg.chatMsgSendTime, beanChatMsg.chatMsgSendTime) <= SHOW_TIME_INTERVAL_MINUTE) {
				// Incoming rows also receive isNotifiFlag, which outgoing rows are never given.
				viewItemInMsg
						.initView(null,
								 beanChatMsg.chatSendUserFaceUrl,
								 beanChatMsg.chatContent,
								 beanChatMsg.isNotifiFlag);
			} else {
				viewItemInMsg
						.initView(	 beanChatMsg.chatMsgSendTime,
								 beanChatMsg.chatSendUserFaceUrl,
								 beanChatMsg.chatContent,
								 beanChatMsg.isNotifiFlag);
			}
		}

		return holder;
	}
}
