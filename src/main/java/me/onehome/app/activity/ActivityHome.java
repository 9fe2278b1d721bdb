/*
 * Home screen that stacks three tab views in one FrameLayout and shows one at a time. It installs
 * itself as ChatMessageReceiver's static message hook and listens for the local currency
 * broadcast, and it releases both in onDestroy. An incoming message is parsed, stored under the
 * logged-in user through ChatMsgDao, passed to any listener set through setOnHasMessageListener,
 * and then the chat tab list is reloaded. onResume reloads the chat and me tabs only when a user
 * is set.
 */
package me.onehome.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.chat.ActivityChatSingle;
import me.onehome.app.activity.chat.receiver.ChatMessageReceiver;
import me.onehome.app.activity.view.ViewHomeChat;
import me.onehome.app.activity.view.ViewHomeChat_;
import me.onehome.app.activity.view.ViewHomeMe;
import me.onehome.app.activity.view.ViewHomeMe_;
import me.onehome.app.activity.view.ViewHomeSelected;
import me.onehome.app.activity.view.ViewHomeSelected_;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.dao.ChatMsgDao;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 主页：精选、消息、我 三个标签页
 */
@EActivity(R.layout.activity_home)
public class ActivityHome extends ActivityBase implements ChatMessageReceiver.OnMessageListener {

    /**
     * 1 = opened from a chat message, which shows the chat tab.
     */
    @Extra
    int fromWhere;

    @ViewById
    FrameLayout fl_home_content;
    @ViewById
    TextView tv_tab_selected, tv_tab_chat, tv_tab_me;

    ViewHomeSelected viewHomeSelected;
    ViewHomeChat viewHomeChat;
    ViewHomeMe viewHomeMe;
    ChatMsgDao chatMsgDao;

    /**
     * Static, so it outlives any one ActivityHome; when non-null it gets every stored message, and
     * its presence is read as a single chat screen being open.
     */
    private static OnHasMessageListener onHasMessageListener;

    /**
     * ActivityMeSetting sends this after the user's currency changed: the featured houses are
     * loaded again in the new currency.
     */
    private final BroadcastReceiver currencyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // viewHomeSelected is built in init before this receiver is registered, so it is set
            // whenever a broadcast arrives.
            viewHomeSelected.onRefresh();
        }
    };

    public static void setOnHasMessageListener(OnHasMessageListener listener) {
        onHasMessageListener = listener;
    }

    @AfterViews
    void init() {
        setSwipeBackEnable(false);
        viewHomeSelected = ViewHomeSelected_.build(this);
        viewHomeChat = ViewHomeChat_.build(this);
        viewHomeMe = ViewHomeMe_.build(this);
        fl_home_content.addView(viewHomeSelected);
        fl_home_content.addView(viewHomeChat);
        fl_home_content.addView(viewHomeMe);
        // Static hook: the most recently created ActivityHome receives messages, and onDestroy
        // clears the hook only if it still points here.
        ChatMessageReceiver.msgListListener = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(currencyReceiver,
                new IntentFilter("me.onehome.app.CurrencyBroadcastReceiver"));
        // fromWhere 1 opens the chat tab (index 1); any other value, including the default 0,
        // opens the featured tab.
        showTab(fromWhere == 1 ? 1 : 0);
        if (OneHomeGlobals.userBean != null) {
            updateCurrencyList();
        }
    }

    /**
     * Login and logout restart this screen, so with a user the tabs only need reloading here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (OneHomeGlobals.userBean != null) {
            viewHomeChat.switchView();
            viewHomeChat.initList();
            viewHomeMe.switchView();
            viewHomeMe.updateUserInfo();
        }
    }

    /**
     * Refreshes the cached currency list (prefs "currencyList") that price symbols and the
     * currency setting read, once per home screen; the call needs a logged-in user.
     */
    @Background
    void updateCurrencyList() {
        String currencyListJsonStr = new ApiHouse(ApiHouse.DataTypeBeanExchangeRateList).getAllCurrencyJsonStr();
        // A null or empty reply keeps the previously saved list.
        if (!TextUtils.isEmpty(currencyListJsonStr)) {
            Utils.saveCurrencyList(currencyListJsonStr);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(currencyReceiver);
        // A newer ActivityHome may already have installed itself; clearing only this instance's
        // reference keeps that hook in place.
        if (ChatMessageReceiver.msgListListener == this) {
            ChatMessageReceiver.msgListListener = null;
        }
        super.onDestroy();
    }

    @Click
    void tv_tab_selected() {
        showTab(0);
    }

    @Click
    void tv_tab_chat() {
        showTab(1);
    }

    @Click
    void tv_tab_me() {
        showTab(2);
    }

    void showTab(int index) {
        // The arrays line up with the tab numbers 0 featured, 1 chat, 2 me; for example,
        // showTab(2) makes viewHomeMe visible, sets the other two to GONE and colours only
        // tv_tab_me with text_01aa9a.
        View[] tabs = {viewHomeSelected, viewHomeChat, viewHomeMe};
        TextView[] labels = {tv_tab_selected, tv_tab_chat, tv_tab_me};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            labels[i].setTextColor(getResources().getColor(i == index ? R.color.text_01aa9a : R.color.hui_text));
        }
    }

    @Override
    public void onHasNewMessage(String messageStr) {
        BeanChatMsg chatMsg = new BeanChatMsg();
        // A string that fails to parse is dropped without storing anything.
        if (chatMsg.getChatMsgInfoFromStr(messageStr)) {
            onHasNewMessage(chatMsg.chatContent, chatMsg.chatSendUserId, chatMsg.chatSendUserFaceUrl,
                    chatMsg.chatSendUserNickname, chatMsg.chatRelHouseId, chatMsg.chatMsgSendTime,
                    chatMsg.isNotifiFlag, chatMsg.msgKey);
        }
    }

    /**
     * Stores the message for the logged-in user, then hands it to the open chat and the chat tab.
     */
    @Override
    public void onHasNewMessage(String chatContent, int chatSendUserId, String chatSendUserFaceUrl,
                                String chatSendUserNickname, int chatRelHouseId, Date chatMsgSendTime,
                                boolean isNotifiFlag, String msgKey) {
        // Without a logged-in user there is no receiver id to store under, so the message is
        // ignored.
        if (OneHomeGlobals.userBean == null) {
            return;
        }
        BeanChatMsg chatMsg = new BeanChatMsg();
        chatMsg.chatContent = chatContent;
        chatMsg.chatSendUserId = chatSendUserId;
        chatMsg.chatSendUserFaceUrl = chatSendUserFaceUrl;
        chatMsg.chatSendUserNickname = chatSendUserNickname;
        chatMsg.chatReceiveUserId = OneHomeGlobals.userBean._id;
        chatMsg.chatRelHouseId = chatRelHouseId;
        chatMsg.chatMsgSendTime = chatMsgSendTime;
        chatMsg.isNotifiFlag = isNotifiFlag;
        chatMsg.msgKey = msgKey;
        chatMsg.isLastFlag = true;
        // A message from the friend whose chat is open is read at once.
        chatMsg.hasReadFlag = onHasMessageListener != null && chatSendUserId == ActivityChatSingle.mFriendId;

        // The DAO is created on the first message and reused afterwards.
        if (chatMsgDao == null) {
            chatMsgDao = new ChatMsgDao(this);
        }
        chatMsgDao.insertBeanChatMsg(chatMsg, OneHomeGlobals.userBean._id);

        if (onHasMessageListener != null) {
            onHasMessageListener.onHasNewMsg(chatMsg);
        }
        // Runs after the insert, whether or not a chat screen took the message.
        viewHomeChat.initList();
    }

    /**
     * Implemented by whatever is passed to setOnHasMessageListener; it receives the message
     * already stored, with its hasReadFlag set.
     */
    public interface OnHasMessageListener {
        void onHasNewMsg(BeanChatMsg chatMsg);
    }
}
