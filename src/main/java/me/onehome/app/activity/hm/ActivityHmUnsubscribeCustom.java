/*
 * Edits the custom cancellation policy text of a house. init fills the field from the bean, and
 * tv_ok checks the text, writes it into the bean and marks the policy custom. saveHouse then sends
 * the whole bean on a background thread, and updateView reports the outcome on the UI thread. Only
 * a successful save ends the screen with RESULT_OK; backing out ends it with RESULT_CANCELED.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_activity_hm_unsubscribe_custom)
public class ActivityHmUnsubscribeCustom extends ActivityBase {

	@Extra
	BeanHouseV2 houseExtra;
	
	@ViewById
	EditText et_unsubscribe_custom;

	Dialog mLoadingDialog;

	
	@AfterViews
	void init() {
		
		// Created here because tv_ok shows this dialog and updateView dismisses it.
		mLoadingDialog = DialogFactory.createLoadingDialog(this, false, false);
		
		if(houseExtra != null){
			et_unsubscribe_custom.setText(houseExtra.customedPolicy);
			et_unsubscribe_custom.requestFocus();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		backtrack();
	}
	
	@Click
	void backtrack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
		
	}
	
	@Click
	void tv_ok() {
		String custom = et_unsubscribe_custom.getText().toString();
		
		// Empty text shows a toast and saves nothing; text made only of spaces is not empty and is
		// accepted.
		if(TextUtils.isEmpty(custom)){
			ToastUtil.showShort(this, "不能为空");
			
		}else{
			mLoadingDialog.show();
			
			// The bean changes before the request, so after a failed save it still holds the new
			// text and flag while the screen stays open for another try.
			houseExtra.customedPolicy = custom;
			houseExtra.isCustomedPolicy = 1;
			
			saveHouse();
		}
	}
	
	@Background
	public void saveHouse() {
		ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
		boolean ret = apiHouseOwner.updateHouse(houseExtra);
		
		updateView(ret);
	}
	
	@UiThread
	void updateView(boolean ret) {
		
		mLoadingDialog.dismiss();
		
		// On failure the dialog is dismissed and a toast is shown, but the screen stays open.
		if(ret){
			ToastUtil.showShort(this, "保存成功");
			setResult(Activity.RESULT_OK);
			finish();
		} else{
			ToastUtil.showShort(this, "保存失败");
		}
	}
}
