/*
 * Shows a one-to-one chat with a friend, which may be tied to a house listing. init reads the
 * first page of stored messages through getHistoryChatMsg. When chatRelHouseId is nonzero it also
 * fetches the house summary in the background, and it registers a listener with ActivityHome so
 * incoming messages from this friend are appended live. Scrolling back to the top while idle
 * prepends older pages until a short page marks the history finished. Sending stores and shows the
 * message before the network send, and every path updates historyBeanChatMsgList, which the
 * adapter renders directly.
 */
package me.onehome.app.activity.chat;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityHome;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.chat.adapter.MsgListAdapter;
import me.onehome.app.api.ApiBrowse;
import me.onehome.app.api.ApiChatMsg;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.bean.DictRoomType;
import me.onehome.app.dao.ChatMsgDao;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 私聊界面
 */
@EActivity(R.layout.activity_chat_single)
public class ActivityChatSingle extends ActivityBase implements
        AbsListView.OnScrollListener {
    public static final String TAG = ActivityChatSingle.class.getSimpleName();

    /** 每次从数据库中读取历史记录的数量 */
    public static final int OLD_MSG_READ_NUM_PER_TIME = 10;

    /**
     * Static copy of friendId set in init, so it holds the friend of the chat screen initialized
     * most recently and can be read without an instance.
     */
    public static int mFriendId;

    @ViewById
    TextView tv_chat_user_nick_name;
    @ViewById
    ImageView iv_house_image;
    @ViewById
    TextView tv_house_name;
    @ViewById
    TextView tv_house_desc;
    @ViewById
    TextView tv_house_day_price;
    @ViewById
    LinearLayout ll_item_house_compact;
    @ViewById
    LinearLayout rl_send_msg;
    @ViewById
    TextView et_send_msg;
    @ViewById
    ListView lv_chat_msg_list_view;

    @Bean
    MsgListAdapter msgListAdapter;

    @Extra
    int friendId;
    @Extra
    String friendNickName;
    @Extra
    String friendFaceUrl;
    /**
     * Zero means the chat is not about a house; init then hides both the house card and the send
     * bar.
     */
    @Extra
    int chatRelHouseId;

    BeanHouseV2 beanHouseV2;
    /**
     * Created lazily by getHistoryChatMsg; init calls that before any click can happen, so
     * btn_send_msg always finds it set.
     */
    ChatMsgDao chatMsgDao;

    /** 历史消息是否已全部读取的标志 */
    boolean isFinish;

    /**
     * Row offset for the next history read; reset to 0 in init and moved forward in
     * onScrollStateChanged.
     */
    private int start = 0;
    // 存储历史的消息
    List<BeanChatMsg> historyBeanChatMsgList = new ArrayList<>();

    /**
     * Offset captured when the list reaches the top and reused by updateMsgList when it places the
     * restored row.
     */
    private int scrollY;

    @Click
    void backtrack() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener registered in init so ActivityHome no longer calls into this
        // destroyed screen.
        ActivityHome.setOnHasMessageListener(null);
    }

    @Click
    void ll_item_house_compact() {
        // Without network, ActivityShareNoNetwork is opened with the house-details title instead
        // of the house page.
        if (AppUtil.networkCheck()) {// 有网络
            Intent intent = new Intent(this,
                    ActivityBrowseHouse_.class);
            intent.putExtra("id", chatRelHouseId); // 传递房源id
            intent.putExtra("isOwnerBrowse", false);
            startActivity(intent);
        } else {
            ActivityShareNoNetwork.startNoShareNoNetWorkActivity(this, "房源详情");
        }
    }


    @AfterViews
    void init() {
        mFriendId = friendId;
        tv_chat_user_nick_name.setText(friendNickName);

        // 监听ListView的滑动事件
        lv_chat_msg_list_view.setOnScrollListener(this);

        ActivityHome.setOnHasMessageListener(getOnMessageListener());

        // 不是房源发来的私信，房源信息不显示
        if (chatRelHouseId == 0) {
            ll_item_house_compact.setVisibility(View.GONE);
            rl_send_msg.setVisibility(View.GONE);
        } else {
            this.getHouseInfoByIdBackground();
        }

        lv_chat_msg_list_view.setAdapter(msgListAdapter);

        // Reads the first page from offset 0 before the user can scroll.
        start = 0;
        updateMsgList();
    }

    /**
     * Prepends the next page of stored messages and keeps the view anchored. A page shorter than
     * 10 rows ends paging: for example, 7 rows set isFinish, so later scrolls to the top load
     * nothing. With 10 rows shown and 10 new ones inserted at index 0, setSelectionFromTop(10,
     * scrollY) puts the row that was on top back in place instead of jumping to the oldest
     * message.
     */
    protected void updateMsgList() {
        List<BeanChatMsg> newData = getHistoryChatMsg();

        if (newData != null && newData.size() < OLD_MSG_READ_NUM_PER_TIME) { // 不足一页说明已没有更多历史消息
            isFinish = true;
        }
        historyBeanChatMsgList.addAll(0, newData);
        msgListAdapter.setData(historyBeanChatMsgList);

        lv_chat_msg_list_view.setSelectionFromTop(newData.size(), scrollY);
    }

    /**
     * Runs off the UI thread. A null result still posts to initUiThread, which then leaves the
     * house card as laid out.
     */
    @Background
    void getHouseInfoByIdBackground() {
        ApiBrowse apiBrowse = new ApiBrowse();
        beanHouseV2 = apiBrowse.getHouseInfoForIM(chatRelHouseId, Utils.getCurrentCurrencyType());

        if (beanHouseV2 != null) {
            initUiThread(true);
        } else {
            initUiThread(false);
        }
    }

    @UiThread
    void initUiThread(boolean isSuccess) {
        if (isSuccess) {
            ImageLoaderUtil.displayImage(beanHouseV2.composeHousePictureUrl("large"), iv_house_image);
            tv_house_name.setText(beanHouseV2.title);
            // Joins room type name, city and comment count with dashes, e.g. a count of 12 ends
            // the text with "12个评价".
            tv_house_desc.setText(DictRoomType.getNameByType(beanHouseV2.roomType) + "-"
                    + beanHouseV2.cityName + "-" + beanHouseV2.commentCount
                    + "个评价");
            tv_house_day_price.setText(beanHouseV2.beanExchangeRate.symbol + beanHouseV2.pricePerNight);
        }
    }

    /**
     * Builds an outgoing message marked read, sent by the current user and last in the thread. It
     * saves the message with chatMsgDao, shows it, clears the input and only then sends it in the
     * background. A failed send shows a toast but leaves both the stored copy and the shown row in
     * place.
     */
    @Click
    void btn_send_msg() {
        String msgStr = et_send_msg.getText().toString();
        if (msgStr == null || msgStr.equals("")) {
            ToastUtil.showShort(this, "请输入消息内容!");
        } else {
            BeanChatMsg beanChatMsg = new BeanChatMsg();
            beanChatMsg.hasReadFlag = true;
            beanChatMsg.isSendToFlag = true;
            beanChatMsg.isLastFlag = true;
            beanChatMsg.isNotifiFlag = false;
            beanChatMsg.chatSendUserId = OneHomeGlobals.userBean._id;
            beanChatMsg.chatSendUserNickname = OneHomeGlobals.userBean.nickName;
            beanChatMsg.chatSendUserFaceUrl = OneHomeGlobals.userBean.faceUrl;
            beanChatMsg.chatReceiveUserId = friendId;
            beanChatMsg.chatReceiveUserNickname = friendNickName;
            beanChatMsg.chatReceiveUserFaceUrl = friendFaceUrl;
            beanChatMsg.chatRelHouseId = chatRelHouseId;
            // Reads the field again; it still equals msgStr because the field is cleared only
            // afterwards.
            beanChatMsg.chatContent = et_send_msg.getText().toString();
            beanChatMsg.chatMsgSendTime = DateUtil.getCurrentDate();

            chatMsgDao.insertBeanChatMsg(beanChatMsg, OneHomeGlobals.userBean._id);

            updateView(beanChatMsg);

            et_send_msg.setText(null);

            sendMsgBackground(beanChatMsg);
        }
    }

    /**
     * Passes the boolean result of the API to sendMsgUiThread, because the toast must be shown on
     * the UI thread.
     */
    @Background
    void sendMsgBackground(BeanChatMsg beanChatMsg) {
        ApiChatMsg apiChatMsg = new ApiChatMsg(ApiChatMsg.DATATYPEUNKNOW);
        if (apiChatMsg.sendChatMsg(beanChatMsg)) {
            sendMsgUiThread(true);
        } else {
            sendMsgUiThread(false);
        }
    }

    @UiThread
    void sendMsgUiThread(boolean isSuccess) {
        if (!isSuccess) {
            ToastUtil.showShort(this, "消息发送失败");
        }
    }

    /**
     * Appends to the same list object the adapter holds, then calls setData to trigger a redraw
     * and jumps to the last row. Both own sends and incoming messages go through here.
     */
    private void updateView(BeanChatMsg beanChatMsg) {
        historyBeanChatMsgList.add(beanChatMsg);
        msgListAdapter.setData(historyBeanChatMsgList);
        lv_chat_msg_list_view.setSelection(historyBeanChatMsgList.size() - 1);
    }

    /**
     * 监听ListView状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 如果ListView划到了顶部，就更新数据
                if (view.getFirstVisiblePosition() == 0 && !isFinish) {
                    // The offset is the number of rows already shown, sent and received ones
                    // included, so the next read starts at the first message not yet shown.
                    start = historyBeanChatMsgList.size();
                    scrollY = view.getScrollY();
                    updateMsgList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * 获取历史消息，根据分页读取
     */
    public List<BeanChatMsg> getHistoryChatMsg() {

        if (chatMsgDao == null) {
            chatMsgDao = new ChatMsgDao(this);
        }

        // The current user's id fills two parameters; start and OLD_MSG_READ_NUM_PER_TIME select
        // which slice of rows is read.
        return chatMsgDao.getHistoryBeanChatMsgList(friendId, OneHomeGlobals.userBean._id, chatRelHouseId, start, OLD_MSG_READ_NUM_PER_TIME, OneHomeGlobals.userBean._id);
    }

    protected ActivityHome.OnHasMessageListener getOnMessageListener() {
        return new ActivityHome.OnHasMessageListener() {
            @Override
            public void onHasNewMsg(BeanChatMsg chatMsg) {
                // Messages from any other sender are ignored. Those from this friend are appended
                // without checking their chatRelHouseId.
                if (chatMsg.chatSendUserId == friendId) {
                    updateView(chatMsg);
                }
            }
        };
    }
}
