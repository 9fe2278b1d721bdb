/*
 * Shows the house summary passed in as an extra; a null or empty summary is shown as the hint
 * "未添加描述" instead.
 */
package me.onehome.app.activity.browse;

import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_browse_house_intro)
public class ActivityBrowseHouseIntro extends ActivityBase {
    @Extra
    public String summary;

    @ViewById
    TextView tv_house_intro;

    @AfterViews
    void init() {
        // Using setHint rather than setText keeps the view's text empty and shows the placeholder
        // in hint style.
        if (summary == null || summary.equals("")) {
            tv_house_intro.setHint("未添加描述");
        } else {
            tv_house_intro.setText(summary);
        }
    }

    @Click
    void backtrack() {
        finish();
    }
}
