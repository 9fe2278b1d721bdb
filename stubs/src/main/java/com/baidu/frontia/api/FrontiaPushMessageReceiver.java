// Stand-in for the Baidu push SDK's com.baidu.frontia.api.FrontiaPushMessageReceiver (not served by
// any registry). onReceive hands each broadcast named in PushConstants to its callback.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_MESSAGE_STRING),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA_CONTENT_STRING));
        } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE),
                    intent.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT),
                    intent.getStringExtra(PushConstants.EXTRA_EXTRA_CONTENT_STRING));
        } else if (PushConstants.ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra(PushConstants.EXTRA_METHOD);
            int errorCode = intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
            JSONObject content;
            try {
                String text = intent.getStringExtra(PushConstants.EXTRA_CONTENT);
                content = new JSONObject(text == null ? "{}" : text);
            } catch (JSONException e) {
                content = new JSONObject();
            }
            String requestId = content.optString("request_id", null);
            if (PushConstants.METHOD_BIND.equals(method)) {
                onBind(context, errorCode, content.optString("appid", null), content.optString("user_id", null),
                        content.optString("channel_id", null), requestId);
            } else if (PushConstants.METHOD_UNBIND.equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if (PushConstants.METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode, tags(content, "success_tags"), tags(content, "fail_tags"), requestId);
            } else if (PushConstants.METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode, tags(content, "success_tags"), tags(content, "fail_tags"), requestId);
            } else if (PushConstants.METHOD_LIST_TAGS.equals(method)) {
                onListTags(context, errorCode, tags(content, "tags"), requestId);
            }
        }
    }

    private static List<String> tags(JSONObject content, String key) {
        List<String> tags = new ArrayList<String>();
        JSONArray array = content.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            tags.add(array.optString(i));
        }
        return tags;
    }
}
