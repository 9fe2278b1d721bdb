/*
 * Wraps the push-messaging endpoints: binding a user to push ids, sending a chat message, fetching
 * unread messages, marking one read and going offline. Each request goes through ApiBase.runApi
 * with login required, so the session sid is added and the call fails without a logged-in user.
 * Apart from sendChatMsg, the methods return only success or failure, and the reply stays in the
 * inherited json for the caller to read.
 */
package me.onehome.app.api;

import android.util.Log;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.bean.BeanChatMsg;

import org.json.JSONException;

public class ApiChatMsg extends ApiBase {

    public static final int DATATYPEUNKNOW = 0;

    public String BaiduPushServerUserId;

    /**
     * dataType has no effect, since the switch has only a default branch.
     */
    public ApiChatMsg(int dataType) {
        super();
        switch (dataType) {

            default:
                break;
        }
    }

    public boolean setBaiduToken(String userId, String baiduId, String channelId) {
        String strUrl = "onehome/pushMap/bindUserWithBaidu";

        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("userId", userId);
            apiParams.put("baiduId", baiduId);
            apiParams.put("channelId", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!this.runApi(strUrl, apiParams,true, ApiQueryType.POST))
            return false;

        return true;
    }

    public boolean emptyBaiduToken() {

        return true;
    }

    public boolean sendChatMsg(BeanChatMsg chatMsg) {

        String strUrl = "onehome/pushMessage/pushOneMessage";

        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("houseId", chatMsg.chatRelHouseId);
            apiParams.put("message", chatMsg.chatContent);
            // The sender's push ids come from OneHomeGlobals, not from chatMsg.
            apiParams.put("baiduId", OneHomeGlobals.BaiduPushClientUserId);
            apiParams.put("channelId", OneHomeGlobals.BaiduPushClientChannelId);
            apiParams.put("userId_from", chatMsg.chatSendUserId);
            apiParams.put("userId_to", chatMsg.chatReceiveUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.runApi(strUrl, apiParams,true, ApiQueryType.POST)) {
            // On success the ReturnTimeAndMsgKey object inside result is handed to chatMsg.
            // getPushMsgSuccessRet returns null if that key is missing.
            chatMsg.getPushMsgSuccessRet(getPushMsgSuccessRet());
            return true;
        }

        return false;
    }

    public boolean fetchUnReadMsg() {
        String strUrl = "onehome/pushMessage/fetchMessage";
        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            // OneHomeGlobals.userBean is read here before runApi checks login, so it must be set
            // before this method is called.
            apiParams.put("userId", OneHomeGlobals.userBean._id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!this.runApi(strUrl, apiParams,true, ApiQueryType.POST))
            return false;

        return true;
    }

    public boolean notifyReadToServer(String msgKey) {
        String strUrl = "onehome/pushMessage/notifyReadToServer";

        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("userId", OneHomeGlobals.userBean._id);
            apiParams.put("msgKey", msgKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!this.runApi(strUrl, apiParams,true, ApiQueryType.POST))
            return false;

        return true;
    }

    /**
     * As in fetchUnReadMsg, userBean must be non-null before calling, because its _id is read
     * first.
     */
    public boolean cancelOnline() {
        String strUrl = "onehome/pushMap/cancelOnline";
        Log.e("cancelOnline", "cancelOnline");
        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("userId", OneHomeGlobals.userBean._id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!this.runApi(strUrl, apiParams,true, ApiQueryType.POST))
            return false;

        return true;
    }
}
