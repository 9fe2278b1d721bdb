package me.onehome.app.activity.order;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.EActivity;

/**
 * 房东取消预定/租客取消入住
 */
@EActivity(R.layout.activity_order_op_unsubscribe)
public class ActivityOrderOpUnsubscribe extends ActivityBase {

}
