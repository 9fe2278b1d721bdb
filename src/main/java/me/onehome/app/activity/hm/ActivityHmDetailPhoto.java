/*
 * Lets the owner manage a house's photo gallery: it shows houseExtra.photoList in a ViewPager,
 * uploads new photos from the camera or a multi-image picker, deletes the shown photo, sets it as
 * the main picture and edits its description. Each server call is an @Background method that hands
 * its outcome to an @UiThread method, which updates photoList, refreshes mPhotoAdapter and
 * dismisses mLoadingDialog. PhotoAdapter is built over the same photoList instance, so in-place
 * edits to that list followed by notifyDataSetChanged change what the pager shows. When the first
 * photos are added, or the main photo is deleted, the UI callback chains into setting index 0 as
 * the main picture, and that call's callback closes the dialog.
 */
package me.onehome.app.activity.hm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.hm.adpter.PhotoAdapter;
import me.onehome.app.activity.hm.fragment.FragmentPhoto;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.api.ApiUpload;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.crop.Crop;
import me.onehome.app.common.multi_image_selector.MultiImageSelectorActivity;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_detail_photo)
public class ActivityHmDetailPhoto extends ActivityBase implements FragmentPhoto.OnFragmentInteractionListener,
        DialogInterface.OnClickListener {
    /**
     * Public key name; it is not read anywhere in this class.
     */
    public static final String RET_NEW_HOUSE_EXTRA = "houseId";

	@ViewById
	FrameLayout fl_view_pager;
	@ViewById
	ViewPager view_pager;
	@ViewById
	TextView tv_photo_index; // 显示当前图片序号

	PhotoAdapter mPhotoAdapter;
	Context mContext;
	Dialog mLoadingDialog;
	@Extra
	BeanHouseV2 houseExtra;
	ApiHouseOwner mApiHouseOwner;

	/**
	 * Request code for the multi-image picker; onActivityResult matches it to read that picker's
	 * "select_result" list.
	 */
	private int REQUEST_IMAGE = 7468;
	int curFgPosition;
	FragmentPhoto curFragment;
	/**
	 * Records whether the house already had photos when the add dialog opened. updateRet uses it
	 * to decide whether the first upload must also set a main picture.
	 */
	private boolean isHasImg = false;

	@Click
	void backtrack() {
		// RESULT_OK is returned on every exit, including the back key, so the caller can treat the
		// photo list as possibly changed.
		setResult(RESULT_OK);
		finish();
	}

	@Click
	void bt_get_verify() {
		if (houseExtra.photoList.size() > 0) {
			// The main picture is always the page the user is currently viewing.
			curFgPosition = view_pager.getCurrentItem();
			setMainPictureBackground(curFgPosition);
		} else {
			ToastUtil.showShort(this, "没有图片");
		}
	}

	@Background
	void setMainPictureBackground(int curPosition) {

		// Checked again in the background because the list may have been emptied by a delete since
		// the click.
		if (houseExtra.photoList.size() != 0) {
			ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
			Log.e("PhotoUpload", "position:" + curPosition);
			Log.e("PhotoUpload", "url:" + houseExtra.photoList.get(curPosition).url);
			if (apiHouse.setMainPictrue(houseExtra.id, houseExtra.photoList.get(curPosition).url)) {
				setMainPictureUiThread(true, curPosition);
			} else {
				setMainPictureUiThread(false, curPosition);
			}
		} else {
			setMainPictureUiThread(false, curPosition);
		}

	}

	@UiThread
	void setMainPictureUiThread(boolean isSuccess, int curPosition) {
		mLoadingDialog.dismiss();
		if (isSuccess) {
			// -1 means the adapter has no main picture recorded, so there is no old flag to clear.
			if (mPhotoAdapter.mainPicturePosition != -1) {
				houseExtra.photoList.get(mPhotoAdapter.mainPicturePosition).isMain = 0;
			}
			houseExtra.photoList.get(curPosition).isMain = 1;
			mPhotoAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.showShort(this, "设置房源主图失败");
		}
	}

	/**
	 * Guards against a second delete while one is in flight; updateView resets it on both success
	 * and failure.
	 */
	private boolean isdeleting = false;
	@Click
	void tv_delete_photo() {
		if (houseExtra.photoList.size() == 0) {
			ToastUtil.showShort(this, "没有图片");
			return;
		}
		if (isdeleting == false) {
			isdeleting = true;
			mLoadingDialog.show();
			int curposition = view_pager.getCurrentItem();
			// The main flag is captured before deletion because the photo is gone by the time
			// updateView runs, and a main photo's removal needs a new main.
			if (houseExtra.photoList.get(curposition).isMain == 1) {
				deletePhotosFromServer(curposition, true);
			} else {
				deletePhotosFromServer(curposition, false);
			}
		}
	}

	private void setOnePictureToMain() {
		// Index 0 is used because it always exists after a successful upload and is the new first
		// photo after a delete.
		setMainPictureBackground(0);
	}

	@Click
	void bt_photo_add() {
		if (houseExtra.photoList != null && houseExtra.photoList.size() > 0) {
			Log.w("HmDetailPhoto", "I am in bt_photo_add");
			isHasImg = true;
		} else {
			isHasImg = false;
		}
		DialogFactory.createDialog(this, R.array.select_pic, this).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// The dialog is shown for every OK result; the upload and description paths dismiss it
			// in their UI callbacks.
			mLoadingDialog.show();
			if (requestCode == 8908) {
				// This request code is treated as the camera result, and the image is read from
				// Crop's stored photo URI rather than from the intent.
				uploadOneImg(Crop.getPhotoUri());
			} else if (requestCode == REQUEST_IMAGE) {
				List<String> ImgPath = data.getStringArrayListExtra("select_result");
				uploadMultiImg(ImgPath);
			} else if (requestCode == FragmentPhoto.REQUEST_EDIT_HOUSE_PHOTO_DESC) {
				String photoDesc = data.getStringExtra("strOutput");
				// An empty or missing description is not sent, and only the dialog opened above is
				// closed.
				if (photoDesc != null && !photoDesc.equals("")) {
					int curPosition = view_pager.getCurrentItem();
					BeanHouseV2.BeanHousePhoto photo = houseExtra.photoList.get(curPosition);
					upLoadDesc(curPosition, houseExtra._id, photo.url, photoDesc);
				} else {
					mLoadingDialog.dismiss();
				}
			}
		}
	}

	@Background
	void upLoadDesc(int curPosition, int houseId, String photoUrl, String photoDesc) {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
		boolean ret = apiHouse.editPhotoDesc(houseId, photoUrl, photoDesc);
		updateDesc(ret, curPosition, photoDesc);
	}

	@UiThread
	void updateDesc(boolean isSuccess, int curPosition, String photoDesc) {
		mLoadingDialog.dismiss();
		if (isSuccess) {
			houseExtra.photoList.get(curPosition).description = photoDesc;
			mPhotoAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.showShort(this, "编辑图片描述失败");
		}
	}

	// 从外部获取图片上传
	@Background
	protected void uploadMultiImg(List<String> ImgPathList) {
		List<String> imgPnList = new ArrayList<String>();
		// Files whose upload fails are skipped, so the server receives only the successful ones;
		// if all fail, an empty list is still sent.
		for (String imgPath : ImgPathList) {
			Uri uri = Uri.fromFile(new File(imgPath));
			String imgPn = uploadImage(uri);
			if (!TextUtils.isEmpty(imgPn)) {
				imgPnList.add(imgPn);
			}
		}

		uploadImageList(imgPnList);
	}

	@Background
	protected void uploadOneImg(Uri uri) {
		String imgPn = uploadImage(uri);
		List<String> imgPnList = new ArrayList<String>();
		if (!TextUtils.isEmpty(imgPn)) {
			imgPnList.add(imgPn);
			uploadImageList(imgPnList);
		} else {
			// No image name means the upload failed, so the server update is skipped and the
			// failure toast is shown directly.
			updateRet(false);
		}

	}

	/**
	 * Compresses the image, rotates it using the file's path, writes it to
	 * compressOptions.destFile and uploads that file. On success the returned name is appended to
	 * photoList with an empty description before the server has linked it to the house. It returns
	 * null on any failure.
	 */
	protected String uploadImage(Uri uri) {
		ImageLoaderUtil.CompressOptions compressOptions = new ImageLoaderUtil.CompressOptions();
		compressOptions.uri = uri;
		Bitmap bitmap = ImageLoaderUtil.compressFromUri(ActivityHmDetailPhoto.this, compressOptions);
		bitmap = ImageLoaderUtil.rotatePhoto(ImageLoaderUtil.getFilePath(ActivityHmDetailPhoto.this, uri), bitmap);
		ImageLoaderUtil.compressFile(compressOptions, bitmap);

		ApiUpload apiUpload = new ApiUpload();
		boolean ret = apiUpload.uploadImg(compressOptions.destFile, OneHomeGlobals.imgHouser);
		String imgPn = null;
		if (ret) {
			imgPn = apiUpload.getFaceUrlPn();
			if (imgPn != null) {
				BeanHouseV2.BeanHousePhoto beanHousePhoto = new BeanHouseV2.BeanHousePhoto();
				beanHousePhoto.url = imgPn; 
				beanHousePhoto.description = ""; 
				houseExtra.photoList.add(beanHousePhoto);
			}
		}
		return imgPn;
	}

	protected void uploadImageList(List<String> imgPnList) {
		// Links the uploaded image names to the house; its boolean result alone decides the
		// success or failure toast.
		boolean ret = mApiHouseOwner.houseUpdatePhotos(houseExtra.id, imgPnList);
		updateRet(ret);
	}

	@UiThread
	void updateRet(boolean ret) {
		if (ret) {
			if (isHasImg) {
				mLoadingDialog.dismiss();
			} else {
				// The house had no photos before, so the first uploaded one is made the main
				// picture; that call's UI callback dismisses the dialog.
				setOnePictureToMain();
			}

			// When the count goes from 0 to 1 the pager stays on page 0, so onPageSelected does
			// not fire and the index text is set here.
			if (mPhotoAdapter.getCount() == 1) {
				tv_photo_index.setText("1/" + mPhotoAdapter.getCount());
			}
			mPhotoAdapter.notifyDataSetChanged();
			// Jumps to the last page, where the newest upload was appended.
			view_pager.setCurrentItem(mPhotoAdapter.getCount() - 1, true);
			Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();

		} else {
			mLoadingDialog.dismiss();
			Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	@AfterViews
	void init() {
		mContext = this;
		mLoadingDialog = DialogFactory.createLoadingDialog(this, false, false);
		mApiHouseOwner = new ApiHouseOwner();
		int screenWidth = AppUtil.getScreenWidth(this);
		ViewGroup.LayoutParams para = fl_view_pager.getLayoutParams();
		// The pager area has a 3:2 aspect ratio; integer division comes first, so a 1080 px wide
		// screen gives 1080 / 3 * 2 = 720 px.
		para.height = screenWidth / 3 * 2;
		para.width = screenWidth;
		fl_view_pager.setLayoutParams(para);

		mPhotoAdapter = new PhotoAdapter(getSupportFragmentManager(), houseExtra.photoList);
		view_pager.setAdapter(mPhotoAdapter);
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		if (mPhotoAdapter.getCount() <= 0) {
			tv_photo_index.setText("");
		} else {
			tv_photo_index.setText("1/" + mPhotoAdapter.getCount());
		}
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Positions are zero-based, so the second of five pages shows "2/5".
			tv_photo_index.setText((position + 1) + "/" + mPhotoAdapter.getCount());
		}
	}

	@Background
	void deletePhotosFromServer(int position, boolean isMain) {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
		// Looks up the URL by position before removal; updateView later removes the same index
		// from the list.
		boolean isSuccess = apiHouse.deleHousePicture(houseExtra._id, houseExtra.photoList.get(position).url);
		if (isSuccess) {
			updateView(true, position, isMain);
		} else {
			updateView(false, -1, false);
		}
	}

	@UiThread
	void updateView(boolean ret, int position, boolean isMain) {
		if (ret) {
			// The list is changed on the UI thread and only after the server confirms, so a failed
			// delete leaves the list intact.
			houseExtra.photoList.remove(position);
			mPhotoAdapter.notifyDataSetChanged();
			if (isMain) {
				setOnePictureToMain();
			} else {
				mLoadingDialog.dismiss();
			}
			if (mPhotoAdapter.getCount() > 0) {
				// Read after notifyDataSetChanged, so the text reflects the page the pager settled
				// on after the removal.
				tv_photo_index.setText((view_pager.getCurrentItem() + 1) + "/" + mPhotoAdapter.getCount());
			} else {
				tv_photo_index.setText("");
			}
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
		} else {
			mLoadingDialog.dismiss();
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
		}
		isdeleting = false;

	}

	// 处理选择图片来源dialog逻辑
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Item 0 opens the camera, item 1 opens the picker for up to 10 images with its built-in
		// camera hidden, and item 2 or any other index only closes the dialog.
		case 0:
			Crop.takePhoto(this);
			break;
		case 1:
			Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
			intent.putExtra("show_camera", false);
			intent.putExtra("max_select_count", 10);
			intent.putExtra("select_count_mode", 1);
			startActivityForResult(intent, REQUEST_IMAGE);
			break;
		case 2:
		default:
			dialog.dismiss();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Sends the back key through backtrack so the RESULT_OK result is set before finishing.
		backtrack();
	}

}
