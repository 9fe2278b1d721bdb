// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (not served by any registry).
// There is no push service: startWork answers the app's receiver with a bind result at once,
// stopWork with an unbind result. The ids are made once per app and kept.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        if (!prefs.contains("user_id")) {
            Random random = new Random();
            prefs.edit()
                    .putString("appid", String.valueOf(1000000 + random.nextInt(9000000)))
                    .putString("user_id", String.valueOf(Math.abs(random.nextLong())))
                    .putString("channel_id", String.valueOf(Math.abs(random.nextLong())))
                    .commit();
        }
        JSONObject content = new JSONObject();
        try {
            content.put("appid", prefs.getString("appid", null));
            content.put("user_id", prefs.getString("user_id", null));
            content.put("channel_id", prefs.getString("channel_id", null));
            content.put("request_id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        answer(context, PushConstants.METHOD_BIND, content);
    }

    public static void stopWork(Context context) {
        JSONObject content = new JSONObject();
        try {
            content.put("request_id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        answer(context, PushConstants.METHOD_UNBIND, content);
    }

    private static void answer(Context context, String method, JSONObject content) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_CONTENT, content.toString());
        context.sendBroadcast(intent);
    }
}
