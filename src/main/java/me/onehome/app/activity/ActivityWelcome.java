/*
 * Welcome screen with three ways forward. Explore opens the home screen and finishes this screen,
 * so back does not return here. Login and register open their screens on top, leaving this screen
 * underneath to come back to.
 */
package me.onehome.app.activity;

import android.content.Intent;
import android.widget.Button;

import me.onehome.app.R;
import me.onehome.app.activity.user.ActivityUserLogin_;
import me.onehome.app.activity.user.ActivityUserRegister1_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎界面
 */
@EActivity(R.layout.activity_welcome)
public class ActivityWelcome extends ActivityBase {

    @ViewById
    Button bt_login, bt_register;

    @Click
    void tv_explore() {
        startActivity(new Intent(this, ActivityHome_.class));
        finish();
    }

    @AfterViews
    void init() {

    }

    @Click
    void bt_login() {
        startActivity(new Intent(this, ActivityUserLogin_.class));
    }

    @Click
    void bt_register() {
        startActivity(new Intent(this, ActivityUserRegister1_.class));
    }
}
