// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushConstants (not served by any registry).
// Names of the broadcasts PushManager sends and FrontiaPushMessageReceiver reads.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    // ACTION_RECEIVE: "method" names the call answered, "error_msg" is its int error code and
    // "content" a JSON object with appid, user_id, channel_id, request_id and tag lists.
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_CONTENT = "content";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_listtags";

    // ACTION_MESSAGE
    public static final String EXTRA_MESSAGE_STRING = "message_string";
    public static final String EXTRA_EXTRA_CONTENT_STRING = "extra_content_string";

    // ACTION_NOTIFICATION_CLICK (custom content in EXTRA_EXTRA_CONTENT_STRING)
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
}
