/*
 * Shows the chat tab: a list whose first row is always a fixed notification entry, followed by
 * history rows read from the local DAO for the logged-in user. When no user is logged in,
 * switchView lays a login placeholder over the list instead. initList clears and reseeds the list,
 * a serial background task reads the history, and updateChatView on the UI thread swaps in those
 * rows and hands the adapter a copy. Pull-to-refresh waits one second, fetches unread messages
 * through ApiChatMsg in the background, then stops the spinner and shows a toast.
 */
package me.onehome.app.activity.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.api.ApiChatMsg;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.dao.ChatMsgDao;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_chat)
public class ViewHomeChat extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = ViewHomeChat.class.getSimpleName();
	Context context;
	/**
	 * After initList, index 0 holds the notification row, and updateChatView keeps it.
	 */
	public List<BeanChatMsg> beanChatMsgList = new ArrayList<BeanChatMsg>();

	@ViewById SwipeRefreshLayout swipe_refresh_layout;
	@ViewById ListView lv_chat_msg_list_view;
	@Bean ViewHomeChatAdapter chatMsgListAdapter;

	ChatMsgDao chatMsgDao;

	View loginView;

	public ViewHomeChat(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The refresh listener and adapter are wired only when a user exists. Logged out, the gesture
	 * and list stay unconnected under the login placeholder.
	 */
	@AfterViews public void initView(){
		if(OneHomeGlobals.userBean != null){
			swipe_refresh_layout.setOnRefreshListener(this);
			lv_chat_msg_list_view.setAdapter(chatMsgListAdapter);
		}
		switchView();
	}

	/**
	 * Each call with no user builds and adds a fresh placeholder. With a user, only the most
	 * recently added one is removed.
	 */
	public void switchView(){
		if(OneHomeGlobals.userBean == null){
			loginView = ViewHomeNeedLogin_.build(context,ViewHomeNeedLogin.Type_CAPTION_CHAT);
			addView(loginView);
		}else{
			if(loginView != null)
				removeView(loginView);
		}
	}


	/**
	 * The lock covers only clearing and seeding the list. The history read finishes later on the
	 * background thread.
	 */
	synchronized public void initList(){
		updateBeanChatMsgListFromDB();
	}

	protected void updateBeanChatMsgListFromDB(){
		beanChatMsgList.clear();
		// A synthetic row, marked as a notification and already read, so it sits above the real
		// conversations.
		BeanChatMsg notificationBeanChatMsg = new BeanChatMsg();
		notificationBeanChatMsg.isNotifiFlag = true;
		notificationBeanChatMsg.hasReadFlag = true;
		beanChatMsgList.add(0,notificationBeanChatMsg);

		getHistoryChatList();
	}

	/**
	 * Runs off the UI thread and needs OneHomeGlobals.userBean to be non-null. The DAO is created
	 * on first use. Loads run one after another, so the newest read is shown last.
	 */
	@Background(serial = "chatHistory") void getHistoryChatList(){
		if(chatMsgDao == null)
			chatMsgDao = new ChatMsgDao(context);

		updateChatView(chatMsgDao.getHistoryChatMsgList(OneHomeGlobals.userBean._id));
	}

	/**
	 * The rows after the notification row are replaced here, on the UI thread, so two loads close
	 * together cannot both append. The adapter gets a copy, as initList clears the list while it
	 * is shown.
	 */
	@UiThread void updateChatView(List<BeanChatMsg> history){
		// Clears everything from index 1 on, so the notification row survives; for example, size 5
		// drops rows 1 to 4. subList(1, size) needs at least that one row.
		beanChatMsgList.subList(1, beanChatMsgList.size()).clear();
		beanChatMsgList.addAll(history);
		if(chatMsgListAdapter != null)
			chatMsgListAdapter.setData(new ArrayList<BeanChatMsg>(beanChatMsgList));
	}


	@Override
	public void onRefresh() {
		// The Handler is created on the thread SwipeRefreshLayout calls back on, the UI thread,
		// and delays the fetch by 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshBackground();
			}
		}, 1000);

	}

	@Background void refreshBackground() {
		// refreshUiThread is called with true once fetchUnReadMsg returns; the list is not
		// reloaded here.
		ApiChatMsg apiChatMsg = new ApiChatMsg(ApiChatMsg.DATATYPEUNKNOW);
		apiChatMsg.fetchUnReadMsg();
		refreshUiThread(true);
	}




	@UiThread void refreshUiThread(boolean isSuccess) {
		// The spinner is stopped before either toast, so it ends whichever branch runs.
		swipe_refresh_layout.setRefreshing(false);
		if(isSuccess)
			ToastUtil.showShort(context, "刷新成功");
		else
			ToastUtil.showShort(context, "刷新失败");
	}

}
