/*
 * Menu screen listing four third-party services; each row opens that service's screen on top of
 * this one, and the back control finishes this activity. The generated underscore classes are the
 * launch targets, because AndroidAnnotations binds the layout and clicks only in them.
 */
package me.onehome.app.activity.hm;

import android.content.Intent;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_hm_3rd_trans)
public class ActivityHm3rdTrans extends ActivityBase {

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void ll_3rd_airbnb() {
        Intent intent = new Intent(this, ActivityHm3rdTransAirbnb_.class);
        startActivity(intent);
    }

    @Click
    void ll_3rd_xiaozhu() {
        Intent intent = new Intent(this, ActivityHm3rdTransXiaozhu_.class);
        startActivity(intent);
    }

    @Click
    void ll_3rd_mayi() {
        Intent intent = new Intent(this, ActivityHm3rdTransMayi_.class);
        startActivity(intent);
    }

    @Click
    void ll_3rd_zhubaijia() {
        Intent intent = new Intent(this, ActivityHm3rdTransZhubaijia_.class);
        startActivity(intent);
    }
}
