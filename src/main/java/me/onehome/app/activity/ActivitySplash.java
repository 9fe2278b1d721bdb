/*
 * Splash screen that checks for a new app version off the UI thread and then decides where to go.
 * With an update it shows a dialog. On first launch it opens the guide screen. Otherwise it logs
 * in with saved credentials, binds Baidu push through the static listener on ChatMessageReceiver,
 * and registers the push ids with the server. The login-failure, bind-failure and token paths end
 * in skipSplash, which waits until two seconds have passed since init and then opens the home
 * screen. timeMillis and bindPushServiceTime are shared across these asynchronous steps and
 * callbacks.
 */
package me.onehome.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.chat.receiver.ChatMessageReceiver;
import me.onehome.app.api.ApiChatMsg;
import me.onehome.app.api.ApiUser;
import me.onehome.app.api.ApiVersion;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.BaiduPushUtil;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.SharedPreferencesUtils;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

/**
 * 闪屏页-进入一个home
 */
@EActivity(R.layout.activity_splash)
public class ActivitySplash extends ActivityBase {
    /**
     * Read from the launching intent and passed unchanged to the home screen in skipSplash.
     */
    @Extra
    int fromWhere;
    /**
     * Start time set in init; both two-second waits measure from it, so the splash shows for at
     * least 2000 ms in total.
     */
    public long timeMillis;
    public static final int MAX_BIND_PUSH_SERVICE_TIMES = 3;
    /**
     * Number of bind attempts so far. It is set to 1 by bindBdPush and raised on each retry, so
     * with a maximum of 3 there are at most three attempts: 1 fails → 2, 2 fails → 3, 3 fails →
     * give up.
     */
    private int bindPushServiceTime = 0;

    @AfterViews
    void init() {
        setSwipeBackEnable(false);// 设置不可滑动返回

        // Taken before the version check, so network time counts toward the two-second minimum
        // instead of adding to it.
        timeMillis = System.currentTimeMillis();
        checkVersionBackground();

        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * This hop reaches checkVersion, which is itself annotated as background, so the network check
     * runs off the UI thread.
     */
    @Background
    void checkVersionBackground() {
        checkVersionUiThread();
    }

    @UiThread
    void checkVersionUiThread() {
        checkVersion();
    }

    /**
     * 执行手机端登入
     */
    @Background
    public void tryLogin() {
        // Credentials saved by an earlier login; missing keys come back as null.
        String mobile = SharedPreferencesUtils.getString(this, "phone", null);
        String password = SharedPreferencesUtils.getString(this, "password", null);
        String prefixPhoneNum = SharedPreferencesUtils.getString(this,
                "prefixPhoneNum", null);
        boolean ret = false;
        // Only phone and password must be non-empty; a null prefix is passed through to login_v2.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
            ApiUser apiUser = new ApiUser();
            ret = apiUser.login_v2(mobile, password, prefixPhoneNum);
        }
        // No saved credentials or a failed login still leads to the home screen, just without push
        // binding.
        if (ret) {
            bindBdPush();
        } else {
            skipSplash();
        }
    }

    /**
     * 检查版本更新的异步操作
     */
    @Background
    public void checkVersion() {
        ApiVersion apiVersion = new ApiVersion();
        // A true result means an update is offered; the dialog then reads description, path and
        // createdAt from this same apiVersion.
        boolean ret = apiVersion.checkVersion(this);
        updateView(ret, apiVersion);
    }

    @UiThread
    void updateView(boolean ret, ApiVersion apiVersion) {
        if (ret) {
            showVersionDialog(apiVersion);
        } else {
            /**
             * 读取首次启动标记，没有标记时视为第一次启动
             */
            boolean first_launch = SharedPreferencesUtils.getBoolean(this,
                    "first_launch", true);

            // The default of true makes a fresh install with no stored flag count as a first
            // launch.
            if (first_launch) {
                /**
                 * 第一次启动后将标记置为false
                 */
                SharedPreferencesUtils.saveBoolean(this, "first_launch",
                        false);

                // Sleeps in 100 ms steps on the UI thread until 2000 ms have passed since init; if
                // the version check took 700 ms, this waits about 1300 ms more.
                while (System.currentTimeMillis() - timeMillis < 2000) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(this, ActivityGuide_.class);
                startActivity(intent);
                finish();
            } else {
                tryLogin();
            }

        }
    }

    public void skipSplash() {
        // Runs on whichever thread calls it (background login, UI callback or bind callback); for
        // example, 1500 ms after init it waits about 500 ms more before opening home.
        while (System.currentTimeMillis() - timeMillis < 2000) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, ActivityHome_.class);
        intent.putExtra("fromWhere", fromWhere);
        startActivity(intent);
        finish();
    }

    /**
     * 展示版本更新和取消返回界面
     */
    @UiThread
    public void showVersionDialog(final ApiVersion apiVersion) {

        // The message is the version description followed by its creation time. The first listener
        // opens apiVersion.path in a viewer and closes the splash; the second continues with login
        // as if no update existed.
        Dialog dialog = DialogFactory.creatDialog(this, "版本更新", apiVersion.description
                + "\n更新时间:" + DateUtil.dateToString1(apiVersion.createdAt),

        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(apiVersion.path));
                ActivitySplash.this.startActivity(intent);

                finish();
            }
        }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryLogin();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();

    }

    /** 绑定前准备-设置回调 */
    protected void bindBdPush() {
        // The listener must be installed on the static field before binding starts, so that the
        // receiver's bind result comes back to this activity.
        ChatMessageReceiver.CurrentOnBindListener = getOnBindListener();
        // Restarts the count for a fresh login, so earlier attempts don't reduce the retries.
        bindPushServiceTime = 1;
        BaiduPushUtil.startBindBdPush(this);
    }

    /**
     * 绑定回调，更新界面等动作
     */
    protected ChatMessageReceiver.OnBindListener getOnBindListener() {
        return new ChatMessageReceiver.OnBindListener() {
            @Override
            public void onBindSuccess(String appid, String userid, String channelid) {
                setBaiduTokenBackground(appid, userid, channelid);
            }

            @Override
            public void onBindFailed() {
                // Retries binding until the third attempt has failed.
                if (bindPushServiceTime < MAX_BIND_PUSH_SERVICE_TIMES) {
                    bindPushServiceTime++;
                    BaiduPushUtil.startBindBdPush(ActivitySplash.this);
                } else {
                    // After the last failure the user still reaches home, but with stored user
                    // info cleared, so the next launch will not auto-login.
                    skipSplash();
                    // 给用户提示登录失败
                    Utils.clearUserInfo(OneHomeGlobals.context);
                    ToastUtil.showShort(ActivitySplash.this, "登陆失败");
                }
            }
        };
    }

    /**
     * 设置百度推送token
     */
    @Background
    void setBaiduTokenBackground(String appid, String userid, String channelid) {
        ApiChatMsg apiChatMsg = new ApiChatMsg(ApiChatMsg.DATATYPEUNKNOW);
        // Sends the push user and channel ids under the current user's id; the global push ids are
        // stored only when the server accepts them.
        if (apiChatMsg.setBaiduToken(String.valueOf(OneHomeGlobals.userBean._id), userid, channelid)) {
            OneHomeGlobals.BaiduPushClientAppId = appid;
            OneHomeGlobals.BaiduPushClientUserId = userid;
            OneHomeGlobals.BaiduPushClientChannelId = channelid;
            setBaiduTokenUiThread(true);
        } else {
            setBaiduTokenUiThread(false);
        }
    }

    @UiThread
    void setBaiduTokenUiThread(boolean isSuccess) {
        // A rejected token is treated as a failed login: user info is cleared, but navigation to
        // home still happens.
        if (!isSuccess) {
            Utils.clearUserInfo(this);
            ToastUtil.showShort(this, "登陆失败");
        }
        skipSplash();
    }

}
