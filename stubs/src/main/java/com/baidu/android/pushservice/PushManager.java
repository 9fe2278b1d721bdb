// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (not served by any registry).
// There is no push service: startWork answers the app's receiver with a bind result at once,
// stopWork with an unbind result. The ids are made once per app and kept. While bound, a thread
// stands in for the push connection: it fetches the messages waiting for this device from Baidu's
// channel REST call (fetch_msg, answered by the replacement server) and hands each one to the
// app's receiver as a MESSAGE broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

public class PushManager {

    static final String CHANNEL_URL = "http://channel.api.duapp.com/rest/2.0/channel/channel";
    static final long POLL_MS = 200;

    /** The connection of the one bound device, or null. */
    private static Thread connection;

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
        connect(context.getApplicationContext(), prefs.getString("user_id", null));
    }

    public static void stopWork(Context context) {
        connect(null, null);
        JSONObject content = new JSONObject();
        try {
            content.put("request_id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        answer(context, PushConstants.METHOD_UNBIND, content);
    }

    private static synchronized void connect(final Context context, final String userId) {
        if (connection != null) {
            connection.interrupt();
            connection = null;
        }
        if (context == null) {
            return;
        }
        connection = new Thread("push-connection") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        for (String message : fetch(userId)) {
                            Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
                            intent.setPackage(context.getPackageName());
                            intent.putExtra(PushConstants.EXTRA_MESSAGE_STRING, message);
                            context.sendBroadcast(intent);
                        }
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // No network: try again later.
                        try {
                            Thread.sleep(POLL_MS);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        };
        connection.setDaemon(true);
        connection.start();
    }

    private static String[] fetch(String userId) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(CHANNEL_URL).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("method=fetch_msg&user_id=" + URLEncoder.encode(userId, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String body;
        try (InputStream in = http.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONArray messages = new JSONObject(body).getJSONObject("response_params").getJSONArray("messages");
        String[] out = new String[messages.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = messages.getJSONObject(i).getString("message");
        }
        return out;
    }

    private static void answer(Context context, String method, JSONObject content) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        // The error code is always 0, so the bind and unbind answers never report a failure,
        // whereas the Baidu SDK sends a nonzero code when a request fails.
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_CONTENT, content.toString());
        context.sendBroadcast(intent);
    }
}
