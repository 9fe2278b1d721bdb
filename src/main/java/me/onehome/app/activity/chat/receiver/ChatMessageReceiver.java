/*
 * Receives callbacks from the Baidu Frontia push service and forwards them to the app through
 * three static listener slots. Bind and unbind results go to whichever listener was last assigned,
 * and tag operations only show a toast on failure. A pushed message string is parsed into a
 * BeanChatMsg, passed to the message listener, and also shown as a system notification when the
 * app is not in the foreground. Tapping a notification reparses its description and opens the home
 * or splash screen.
 */
package me.onehome.app.activity.chat.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Date;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.ActivitySplash_;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.util.ActivityUtil;
import me.onehome.app.util.ToastUtil;

public class ChatMessageReceiver extends FrontiaPushMessageReceiver {

    /**
     * These codes are compared against the errorCode argument; this class tests only the success
     * value and treats every other code as a failure.
     */
    public final static int BAIDUPUSHERRCODESUCCESS = 0;
    public final static int BAIDUPUSHERRCODENETPROBLEM = 10001;
    public final static int BAIDUPUSHERRCODEINTERSERVERERR = 30600;
    public final static int BAIDUPUSHERRCODEMETHODNOTALLOW = 30601;
    public final static int BAIDUPUSHERRCODEUNVAILDPARAM = 30602;
    public final static int BAIDUPUSHERRCODEAUTHFAILE = 30603;
    public final static int BAIDUPUSHERRCODENOQUOTA = 30604;
    public final static int BAIDUPUSHERRCODEDATANOTFOUND = 30605;
    public final static int BAIDUPUSHERRCODEREQTIMEOUT = 30606;
    public final static int BAIDUPUSHERRCODECHANTOKENTIMEOUT = 30607;
    public final static int BAIDUPUSHERRCODEBINDRELENOTFOUND = 30608;
    public final static int BAIDUPUSHERRCODEBINDTOOMANY = 30609;
    public final static int BAIDUPUSHERRCODEDUPOP = 30610;
    public static final String TAG = ChatMessageReceiver.class.getSimpleName();
    /**
     * Each static slot holds one listener; assigning a new one replaces the old, and the field
     * keeps its reference until it is set back to null.
     */
    public static OnBindListener CurrentOnBindListener = null;
    public static OnUnBindListener CurrentOnUnBindListener = null;

    /**
     * Gets parsed incoming messages; only the eight-argument onHasNewMessage overload is called
     * here.
     */
    public static OnMessageListener msgListListener;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {

        // On success the appid, userId and channelId are passed on; the failure callback carries
        // no error code.
        if (errorCode == BAIDUPUSHERRCODESUCCESS) {
            Log.e(TAG, "百度推送绑定成功");
            if (CurrentOnBindListener != null) {
                CurrentOnBindListener.onBindSuccess(appid, userId, channelId);
            }

        } else {
            if (CurrentOnBindListener != null) {
                CurrentOnBindListener.onBindFailed();
            }

        }
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // With no listener registered, the result is dropped, even on failure.
        if (CurrentOnUnBindListener == null) {
            return;
        }
        if (errorCode == BAIDUPUSHERRCODESUCCESS) {
            CurrentOnUnBindListener.onUnBindSuccess();
        } else {
            CurrentOnUnBindListener.onUnBindFailed();
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        if (errorCode != BAIDUPUSHERRCODESUCCESS) {
            ToastUtil.showShort(context, "设置标签失败");
        }
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        if (errorCode != BAIDUPUSHERRCODESUCCESS) {
            ToastUtil.showShort(context, "删除标签失败");
        }
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        if (errorCode != BAIDUPUSHERRCODESUCCESS) {
            ToastUtil.showShort(context, "获取标签列表失败");
        }
    }

    @Override
    public void onMessage(Context context, String messageStr, String customContentStr) {
        Log.e("messageStr", messageStr);

        BeanChatMsg beanChatMsg = new BeanChatMsg();
        // Empty payloads are ignored, so there is no listener call and no notification.
        if (!TextUtils.isEmpty(messageStr)) {
            beanChatMsg.getChatMsgInfoFromStr(messageStr);

            if (msgListListener != null) {
                msgListListener.onHasNewMessage(beanChatMsg.chatContent, beanChatMsg.chatSendUserId,
                        beanChatMsg.chatSendUserFaceUrl, beanChatMsg.chatSendUserNickname,
                        beanChatMsg.chatRelHouseId, beanChatMsg.chatMsgSendTime, beanChatMsg.isNotifiFlag,
                        beanChatMsg.msgKey);
            }

            // Listener delivery and notification are independent, so a backgrounded app both
            // updates its listener and raises a notification.
            if (!ActivityUtil.isRunningForeground(context)) {
                createNotification(context, beanChatMsg.chatRelHouseId, beanChatMsg.chatSendUserId,
                        beanChatMsg.chatSendUserNickname, beanChatMsg.chatSendUserFaceUrl,
                        beanChatMsg.chatContent, beanChatMsg.msgKey);
            }
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        if (!TextUtils.isEmpty(description)) {
            BeanChatMsg beanChatMsg = new BeanChatMsg();
            // The description must hold the same message format as onMessage; only a successful
            // parse opens the app.
            if (beanChatMsg.getChatMsgInfoFromStr(description)) {
                updateUi(context, beanChatMsg);
            }
        }
    }

    private void updateUi(Context context, BeanChatMsg beanChatMsg) {
        Intent intent = new Intent();
        // A running app opens straight to the home screen; otherwise the splash screen starts it
        // from scratch.
        if (ActivityUtil.isAppRunning(context)) {
            intent.setClass(context, ActivityHome_.class);
        } else {
            intent.setClass(context, ActivitySplash_.class);
        }

        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromWhere", 1);
        context.startActivity(intent);
    }

    /**
     * Builds an auto-cancelling notification titled with the sender's nickname and showing the
     * message text; tapping it opens the home screen with fromWhere set to 1.
     */
    public static void createNotification(Context context, int houseId, int chatSendUserId, String chatSendUserNickname,
        String faceUrl, String chatContent, String msgKey) {
        boolean msgIsRepeat = false;

        if (!msgIsRepeat) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, ActivityHome_.class);
            intent.putExtra("fromWhere", 1);
            // Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
            // PendingIntent, whose extras are overwritten by the latest call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(context).setSmallIcon(R.mipmap.ic_launcher).setTicker("新消息").setWhen(System.currentTimeMillis())
                    .setContentTitle(chatSendUserNickname).setContentText(chatContent).setContentIntent(pendingIntent).build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // The sender's id is the notification id, so a newer message from the same sender
            // replaces that sender's earlier notification, while messages from different senders
            // stack.
            notificationManager.notify(chatSendUserId, notification);
        }
    }

    public interface OnBindListener {
        void onBindSuccess(String appid, String userId, String channelId);

        void onBindFailed();
    }

    public interface OnUnBindListener {
        void onUnBindSuccess();

        void onUnBindFailed();
    }

    public interface OnMessageListener {
        void onHasNewMessage(String messageStr);
        void onHasNewMessage(String chatContent, int chatSendUserId, String chatSendUserFaceUrl,
                             String chatSendUserNickname, int chatRelHouseId, Date chatMsgSendTime,
                             boolean isNotifiFlag, String msgKey);
    }
}
