/*
 * Shows a placeholder screen whose only content is a title chosen by the caller. The static
 * starter puts the title in the Intent under the @Extra field's name, init writes it to the title
 * view after layout, and the back control just finishes.
 */
package me.onehome.app.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import me.onehome.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_no_network)
public class ActivityShareNoNetwork extends ActivityBase {

    @Extra
    String titleName = "未知";

    @ViewById
    TextView tv_title;

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        tv_title.setText(titleName);
    }

    public static void startNoShareNoNetWorkActivity(Context context, String titleName) {
        Intent intent = new Intent(context, ActivityShareNoNetwork_.class);
        intent.putExtra("titleName", titleName);
        context.startActivity(intent);
    }

}
