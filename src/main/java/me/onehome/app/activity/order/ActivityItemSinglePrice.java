/*
 * A label-value row inflated from item_single_price. The constructor only stores both strings
 * because the TextViews are bound after construction; init then copies them into the views.
 */
package me.onehome.app.activity.order;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.onehome.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_single_price)
public class ActivityItemSinglePrice extends RelativeLayout {
    @ViewById TextView tv_label;
    @ViewById TextView tv_value;

    private String tvLabelText;
    private String tvValueText;
    public ActivityItemSinglePrice(Context context, String tvLabelText, String tvValueText) {
        super(context);
        this.tvLabelText = tvLabelText;
        this.tvValueText = tvValueText;
    }

    @AfterViews
    void init(){
        tv_label.setText(tvLabelText);
        tv_value.setText(tvValueText);
    }
}
