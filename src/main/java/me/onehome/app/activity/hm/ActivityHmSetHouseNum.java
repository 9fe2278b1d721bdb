/*
 * Shows a house-number counter that starts at 1. On save it returns the received house bean with
 * RESULT_OK. The counter's add and subtract callbacks are empty, so its value never reaches the
 * bean.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.content.Intent;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.AddAndSubView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_set_house_num)
public class ActivityHmSetHouseNum extends ActivityBase {

	@ViewById
	AddAndSubView asv_house_num;
	
	@Extra
	BeanHouseV2 houseExtra;
	
	@Extra
	boolean editable;
	
	@Click
	void backtrack() {
		finish();
	}

	@AfterViews
	void init() {
		asv_house_num.setInitValue(1);
		// Both callbacks are empty, so changing the counter only updates the view.
		asv_house_num.setListener(new AddAndSubView.addAndSubListener(){
			@Override
			public void addListener(int initValue) {
			}
			@Override
			public void subListener(int initValue) {
			}});
	}
	
	@Click
	void tv_save() {
		Intent intent = new Intent();
		// The bean sent back is the same extra this screen received, with no field set here.
		intent.putExtra("houseExtra", houseExtra);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
