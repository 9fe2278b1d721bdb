/*
 * Shows a fixed confirmation layout that its close button finishes.
 */
package me.onehome.app.activity.me;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_me_upload_certificate_success)
public class ActivityMeUploadCertificateSuccess extends ActivityBase{

    @Click
    void bt_close(){
        finish();
    }
}
