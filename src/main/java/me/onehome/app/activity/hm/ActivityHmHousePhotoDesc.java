/*
 * Lets the user edit the description of one house photo. init sizes the image to the screen width
 * at a 3:2 shape, loads a photo size chosen by screen class and fills the text field from the
 * bean. Leaving through backtrack or the back key finishes at once when the text is unchanged.
 * Otherwise it uploads the new text on a background thread, and updateDesc then returns the text
 * and position to the caller only on success.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_house_photo_desc)
public class ActivityHmHousePhotoDesc extends ActivityBase {
	
	@ViewById
	ImageView iv_house_image;
	
	@ViewById
	EditText et_photo_desc;
	
	@Extra
	BeanHouseV2.BeanHousePhoto beanHousePhoto;
	
	@Extra
	int position;
	
	@Extra
	int houseId;
	
	Dialog mLoadingDialog;
	
	@AfterViews
	void init() {
		
		setSwipeBackEnable(false);
		mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams para = iv_house_image.getLayoutParams();
		// Division happens before multiplication, so a 1080-pixel width gives 1080 / 3 * 2 = 720,
		// and widths not divisible by 3 round the height down.
		para.height = screenWidth / 3 * 2;
		para.width = screenWidth;
		iv_house_image.setLayoutParams(para);
		
		// Screens that AppUtil reports as 1080P load the xxlarge rendition; all others load
		// xlarge.
		if(AppUtil.is1080P(this)){
			ImageLoaderUtil.displayImage("http://img.example/" + beanHousePhoto.getUrl("xxlarge"), iv_house_image);
		}else{
			ImageLoaderUtil.displayImage("http://img.example/" + beanHousePhoto.getUrl("xlarge"), iv_house_image);
		}
		
		et_photo_desc.setText(beanHousePhoto.description);
		et_photo_desc.requestFocus();
		
	}
	
	@Click
	void backtrack() {
		// TextUtils.equals treats two nulls as equal and null against any text as different, so an
		// untouched field finishes without a network call.
		if(TextUtils.equals(et_photo_desc.getText().toString(), beanHousePhoto.description)) {
			finish();
		}else {
			mLoadingDialog.show();
			// The bean takes the new text before the upload, which is where updateDesc reads it
			// from when building the result.
			beanHousePhoto.description = et_photo_desc.getText().toString();
			upLoadDesc(houseId, beanHousePhoto.url, beanHousePhoto.description);
		}
	}
	
	@Override
	public void onBackPressed() {
		backtrack();
	}
	
	@Background
	void upLoadDesc(int houseId, String photoUrl, String photoDesc) {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
		boolean resultSucess = apiHouse.editPhotoDesc(houseId, photoUrl, photoDesc);
		updateDesc(resultSucess, photoDesc);
		
	}
	
	/**
	 * Dismisses the dialog shown in backtrack and finishes in both cases; a failed upload returns
	 * RESULT_CANCELED with no data.
	 */
	@UiThread
	void updateDesc(boolean resultSucess, String photoDesc) {
		mLoadingDialog.dismiss();
		if(resultSucess) {
			Intent intent = new Intent();
			intent.putExtra("photoDesc", beanHousePhoto.description);
			intent.putExtra("position", position);
			setResult(Activity.RESULT_OK, intent);
		}else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
	
	@Click
	void ll_house_photo_desc() {
		AppUtil.displaySoft(et_photo_desc);
	}
	
}
