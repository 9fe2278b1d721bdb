/*
 * Lets the owner choose between a standard and a custom cancellation policy for a house, and marks
 * the current choice with one of two images. Each option opens its own editor with the house bean
 * and a request code. A RESULT_OK from that editor moves the mark to the option that was edited.
 * Leaving always reports RESULT_OK with no data.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.bean.BeanHouseV2;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_activity_hm_select_unsubscribe)
public class ActivityHmSelectUnsubscribe extends ActivityBase {

	@ViewById
	ImageView iv_standard_selected;

	@ViewById
	ImageView iv_custom_selected;
	
	@Extra
	BeanHouseV2 houseExtra;
	
	@AfterViews
	void init() {
		
		// isCustomedPolicy is read as 0 for standard and 1 for custom; any other value leaves both
		// marks as the layout sets them.
		switchSelectedType(houseExtra.isCustomedPolicy);
		
	}

	@Click
	void backtrack() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		backtrack();
	}

	@Click
	void ll_unsubscribe_standard() {
		Intent intent = new Intent(this, ActivityHmDetailUnsubscribe_.class);
		intent.putExtra("houseExtra", houseExtra);
		intent.putExtra("editable", true);
		// Request code 200 lets onActivityResult mark the standard option when this editor returns
		// RESULT_OK.
		startActivityForResult(intent, 200);
		
	}

	@Click
	void ll_unsubscribe_custom() {
		Intent intent = new Intent(this, ActivityHmUnsubscribeCustom_.class);
		intent.putExtra("houseExtra", houseExtra);
		// Request code 100 marks the custom option on RESULT_OK; a canceled return keeps the
		// current mark.
		startActivityForResult(intent, 100);
		
	}
	
	protected void switchSelectedType(int type) {
		
		if(type==0) {
			iv_standard_selected.setVisibility(View.VISIBLE);
			iv_custom_selected.setVisibility(View.GONE);
		}else if(type==1) {
			iv_standard_selected.setVisibility(View.GONE);
			iv_custom_selected.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==100) {
				switchSelectedType(1);
			}else if(requestCode==200) {
				switchSelectedType(0);
			}
		}
	}
}
