/*
 * Shows a fixed layout only; the back control finishes the activity and returns to whichever
 * screen launched it.
 */
package me.onehome.app.activity.hm;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_hm_3rd_trans_zhubaijia)
public class ActivityHm3rdTransZhubaijia extends ActivityBase {

    @Click
    void backtrack() {
        finish();
    }
}
