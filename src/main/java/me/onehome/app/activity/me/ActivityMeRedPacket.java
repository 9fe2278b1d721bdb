/*
 * Shows a fixed layout whose back control finishes the activity; init does nothing after the views
 * are bound.
 */
package me.onehome.app.activity.me;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_me_redpacket)
public class ActivityMeRedPacket extends ActivityBase{

    @AfterViews
    void init(){

    }

    @Click
    void backtrack(){
        finish();
    }


}
