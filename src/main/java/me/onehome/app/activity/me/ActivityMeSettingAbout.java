/*
 * About screen: shows the app version, dials the hotline and checks for updates. The check runs on
 * a background thread, and updateView handles the result on the UI thread. True opens a dialog
 * with the new version number and description, whose confirm button opens the download path and
 * closes this screen. False shows a toast saying the app is already up to date.
 */
package me.onehome.app.activity.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiVersion;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_setting_about)
public class ActivityMeSettingAbout extends ActivityBase {

    @ViewById
    TextView tv_version;
    @ViewById
    TextView hot_line_tv;

    @Click
    void backtrack() {
        this.finish();
    }

    @AfterViews
    void init() {
        // Puts the app's name text in front of the installed version name.
        tv_version.setText("一家" + AppUtil.getVersionName());
    }

    @Click
    void ll_about_phone() {
        // Strips dashes from the hotline number as shown on screen before dialing it.
        AppUtil.callup(this, hot_line_tv.getText().toString().replace("-", ""), false);
    }

    @Click
    void ll_about_version() {
        checkVersion();
    }

    @Background
    void checkVersion() {
        ApiVersion apiVersion = new ApiVersion();
        // After the call, the ApiVersion instance holds version, description and path, which
        // showVersionDialog reads when ret is true.
        boolean ret = apiVersion.checkVersion(this);
        updateView(ret, apiVersion);
    }

    @UiThread
    void updateView(boolean ret, ApiVersion apiVersion) {
        if (ret) {
            showVersionDialog(apiVersion);
        } else {
            ToastUtil.showShort(this, "当前已是最新版本");
        }
    }

    @UiThread
    public void showVersionDialog(final ApiVersion apiVersion) {

        Dialog dialog = DialogFactory.creatDialog(this, "版本更新", "程序有新版本, " + "版本号:" + apiVersion.version + ", " +
                        "更新内容:" + apiVersion.description + ", " + "请安装...",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW with the path's URI lets the system choose an app to open
                        // it, for example a browser for an http link. This screen then finishes.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(apiVersion.path));
                        startActivity(intent);
                        finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    // The negative button takes no action of its own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );
        dialog.show();
    }
}
