/*
 * Lets the user pick or take a certificate photo, crops it to a square, compresses and rotates it,
 * uploads it, and then registers the returned pn with the user API. Control passes from
 * onActivityResult to beginCrop and then to handleCrop. handleCrop shows the loading dialog and
 * starts a chain that alternates between background and UI-thread steps: the image upload, the pn
 * registration, and a final UI step that dismisses the dialog. On success the final step opens the
 * upload-success screen, notifies the global refresh listener if one is set, and finishes the
 * activity.
 */
package me.onehome.app.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiUpload;
import me.onehome.app.api.ApiUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.crop.Crop;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.UploadUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_me_certification_v2)
public class ActivityMeCertificationV2 extends ActivityBase {
    public static final String TAG = ActivityMeCertificationV2.class.getSimpleName();

    // 刷新用户验证信息的监听
    public static RefreshUserCertificationListener refreshUserCertificationListener = null;

    private Dialog mLoadingDialog;

    public interface RefreshUserCertificationListener {
        void refreshUserCertification();
    }

    @AfterViews
    void initView() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
    }

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void bt_upload_certificate_picture() {
        // UploadUtil supplies the handler for the picture-source list, and the image it obtains
        // comes back through onActivityResult.
        Dialog dialog = DialogFactory.createDialog(this, R.array.select_pic, UploadUtil.getOnClickListener(this, 0, 0, false, false));
        dialog.setTitle("选择相片");
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent result) {
        // REQUEST_PICK carries the picked image URI in its data, and 8908 crops from
        // Crop.getPhotoUri. REQUEST_CROP is the crop result and is passed on whatever its result code.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == 8908 && resultCode == RESULT_OK) {
            // 启动裁剪的Activity，这个Activity中有他的界面以及裁剪图片的部分
            beginCrop(Crop.getPhotoUri());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    @Background
    void uploadPictureBackground(Intent result) {
        ApiUpload apiUpload = new ApiUpload();

        // 压缩第一步：先压缩
        ImageLoaderUtil.CompressOptions compressOptions = new ImageLoaderUtil.CompressOptions();
        // Crop.getOutput reads the cropped image's URI from the crop result intent.
        compressOptions.uri = Crop.getOutput(result);
        Bitmap bitmap = ImageLoaderUtil.compressFromUri(this, compressOptions);

        // 压缩第二步：矫正
        bitmap = ImageLoaderUtil.rotatePhoto(ImageLoaderUtil.getFilePath(this, Crop.getOutput(result)), bitmap);
        ImageLoaderUtil.compressFile(compressOptions, bitmap);
        // The upload sends compressOptions.destFile, the file the previous step wrote from the
        // corrected bitmap.
        boolean ret = apiUpload.uploadImg(compressOptions.destFile, OneHomeGlobals.imgCertificate);
        if (ret) {
            // The pn is read from apiUpload only after a successful upload and is passed on to be
            // registered with the user API.
            uploadPictureUiThread(true, apiUpload.getFaceUrlPn());
        } else {
            uploadPictureUiThread(false, null);
        }
    }

    @UiThread
    void uploadPictureUiThread(boolean isSuccess, String picturePnStr) {
        if (isSuccess) {
            Log.w(TAG, "上传的相片pn码为：" + picturePnStr);
            // The loading dialog stays up during this second request; it is dismissed only in
            // uploadCertificatePictureUrlUiThread or here on upload failure.
            uploadCertificatePictureUrlBackground(picturePnStr);
        } else {
            mLoadingDialog.dismiss();
            ToastUtil.showShort(this, "上传图片失败");
        }
    }

    @Background
    void uploadCertificatePictureUrlBackground(String picturePnStr) {
        ApiUser apiUser = new ApiUser();
        // The global pn is set only once the server confirms, so a failed request leaves the old
        // value.
        boolean isSuccess = apiUser.uploadCertificatePicture(picturePnStr);
        if (isSuccess) {
            OneHomeGlobals.userBean.certPhotoPn = picturePnStr;
        }
        uploadCertificatePictureUrlUiThread(isSuccess);
    }

    @UiThread
    void uploadCertificatePictureUrlUiThread(boolean isSuccess) {
        mLoadingDialog.dismiss();

        if (isSuccess) {
            startActivity(new Intent(this, ActivityMeUploadCertificateSuccess_.class));
            // Lets another screen refresh its certification state before this one finishes.
            if (OneHomeGlobals.refreshUserCertificationListener != null)
                OneHomeGlobals.refreshUserCertificationListener.refreshUserCertification();
            finish();
        } else {
            ToastUtil.showShort(this, "上传图片失败");
        }
    }

    private void beginCrop(Uri source) {
        // The crop is written to Crop.getCropUri, which uploadPictureBackground later reads back
        // through Crop.getOutput.
        Uri outputUri = Crop.getCropUri();
        // asSquare fixes the crop to a square before the crop activity starts, and the result
        // returns as Crop.REQUEST_CROP.
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // A crop result that is neither RESULT_OK nor Crop.RESULT_ERROR, such as a cancel, does
        // nothing.
        if (resultCode == RESULT_OK) {
            // 裁剪成功后上传图片
            mLoadingDialog.show();
            uploadPictureBackground(result);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
