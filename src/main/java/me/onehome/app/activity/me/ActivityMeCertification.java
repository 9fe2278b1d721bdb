/*
 * A certification screen whose only behaviour is closing itself when the backtrack view is
 * clicked.
 */
package me.onehome.app.activity.me;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_me_certification)
public class ActivityMeCertification extends ActivityBase {
    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {

    }
}
