/*
 * Manages a house's photos in a draggable grid backed by HousePhotoAdapter over
 * houseExtra.photoList. Photos can be reordered, deleted, given a caption on a separate
 * description screen, or added from the camera or a multi-select picker. New images are compressed
 * and uploaded one by one, and the returned paths are then registered with the house in a second
 * call. Server work runs in @Background methods, and each result is applied in a matching
 * @UiThread method that dismisses the shared loading dialog. Leaving first exits edit mode, then
 * sends the current order to the server and finishes with RESULT_OK.
 */
package me.onehome.app.activity.hm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.hm.adpter.HousePhotoAdapter;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.api.ApiUpload;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.crop.Crop;
import me.onehome.app.common.dynamicGrid.DynamicGridView;
import me.onehome.app.common.multi_image_selector.MultiImageSelectorActivity;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_house_photo)
public class ActivityHmHousePhoto extends ActivityBase
        implements HousePhotoAdapter.OnGridItemClickListener,
        DialogInterface.OnClickListener {

    @Extra
    BeanHouseV2 houseExtra;
    /**
     * Holds the live photo list; deletes, uploads and caption edits change it directly, and its
     * order is what rankHousePic sends.
     */
    HousePhotoAdapter housePhotoAdapter;
    @ViewById
    DynamicGridView gv_house_photo;
    @ViewById
    TextView tv_title, tv_ok;
    Dialog mLoadingDialog;
    /**
     * Request codes that onActivityResult uses to tell the multi-select picker and the description
     * screen apart from the camera result.
     */
    public static final int REQUEST_IMAGE = 7468;
    public static final int REQUEST_DESC = 800;


    @AfterViews
    void init() {
        setSwipeBackEnable(false);
        mLoadingDialog = DialogFactory.createLoadingDialog(ActivityHmHousePhoto.this, false, false);
        tv_title.setText(houseExtra.photoList.size() + "张照片");
        housePhotoAdapter = new HousePhotoAdapter(this, houseExtra.photoList, 3);
        gv_house_photo.setAdapter(housePhotoAdapter);

        // Keeps the adapter's mode and the button label in step with the grid: normal mode offers
        // 编辑 and edit mode offers 完成.
        gv_house_photo.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean EditMode) {
                if (!EditMode) {
                    housePhotoAdapter.setMode(HousePhotoAdapter.Mode.normal);
                    tv_ok.setText("编辑");
                } else {
                    housePhotoAdapter.setMode(HousePhotoAdapter.Mode.edit);
                    tv_ok.setText("完成");
                }
            }
        });
        gv_house_photo.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            // Only moves into or out of the first slot touch isMain: the items at the two
            // positions get 0 and 1, so exactly one of them is flagged. Moves between other slots
            // leave the flags alone.
            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                if (oldPosition == 0) {
                    ((BeanHouseV2.BeanHousePhoto) housePhotoAdapter.getItem(oldPosition)).isMain = 0;
                    ((BeanHouseV2.BeanHousePhoto) housePhotoAdapter.getItem(newPosition)).isMain = 1;
                }
                if (newPosition == 0) {
                    ((BeanHouseV2.BeanHousePhoto) housePhotoAdapter.getItem(oldPosition)).isMain = 1;
                    ((BeanHouseV2.BeanHousePhoto) housePhotoAdapter.getItem(newPosition)).isMain = 0;
                }
            }
        });
        // Long press enters edit mode at that position; returning true consumes the event, so the
        // item click does not also fire.
        gv_house_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gv_house_photo.startEditMode(position);
                return true;
            }
        });
        // The position travels to the description screen and comes back in its result, so the
        // caption lands on the same item.
        gv_house_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityHmHousePhoto.this, ActivityHmHousePhotoDesc_.class);
                intent.putExtra("beanHousePhoto", (Serializable) housePhotoAdapter.getItem(position));
                intent.putExtra("position", position);
                intent.putExtra("houseId", houseExtra._id);
                startActivityForResult(intent, REQUEST_DESC);
            }
        });
    }

    @Click
    void tv_ok() {
        if (gv_house_photo.isEditMode()) {
            gv_house_photo.stopEditMode();
        } else {
            gv_house_photo.startEditMode();

        }
    }

    @Click
    void bt_add_photo() {
        Dialog dialog = DialogFactory.createDialog(ActivityHmHousePhoto.this, R.array.select_pic, ActivityHmHousePhoto.this);
        dialog.show();
    }

    @Click
    void backtrack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second back saves the order and closes.
        if (gv_house_photo.isEditMode()) {
            gv_house_photo.stopEditMode();
        } else {
            mLoadingDialog.show();
            rankHousePic();
        }
    }

    /**
     * Adapter callback for deleting a photo. Position 0 holds the main photo, so that fact is
     * passed on and the new first photo is promoted after a successful delete.
     */
    @Override
    public void delete(int position) {
        mLoadingDialog.show();
        boolean isMain = false;
        if (position == 0) {
            isMain = true;
        }
        deletePhotosFromServer(position, isMain);
    }

    @Background
    void deletePhotosFromServer(int position, boolean isMain) {
        ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
        // The server is told the photo's url; the local item is removed only if this returns true.
        boolean ret = apiHouse.deleHousePicture(houseExtra._id, ((BeanHouseV2.BeanHousePhoto) housePhotoAdapter.getItem(position)).url);
        if (ret) {
            updateViewForDelete(true, position, isMain);
        } else {
            updateViewForDelete(false, position, false);
        }
    }

    @UiThread
    void updateViewForDelete(boolean ret, int position, boolean isMain) {
        mLoadingDialog.dismiss();
        if (ret) {
            housePhotoAdapter.remove(housePhotoAdapter.getItem(position));
            housePhotoAdapter.notifyDataSetChanged();
            // After the main photo is deleted, whatever is now first becomes main; nothing is
            // promoted if the grid is empty.
            if (isMain && housePhotoAdapter.getCount() > 0) {
                ((BeanHouseV2.BeanHousePhoto) housePhotoAdapter.getItem(0)).isMain = 1;
            }
            tv_title.setText(housePhotoAdapter.getCount() + "张照片");
            Toast.makeText(ActivityHmHousePhoto.this, "删除成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ActivityHmHousePhoto.this, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index in select_pic: 0 takes a photo through Crop, 1 opens the
        // multi-image picker, and any other row just closes the dialog.
        switch (which) {
            case 0:
                Crop.takePhoto(this);
                break;
            case 1:
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", false);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 10);
                // 选择模式
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case 2:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Results other than RESULT_OK are ignored. The camera photo is taken from
            // Crop.getPhotoUri, not from data, while picker results carry file paths under
            // select_result.
            if (requestCode == 8908) {// 拍照返回
                mLoadingDialog.show();
                uploadOneImg(Crop.getPhotoUri());
            } else if (requestCode == REQUEST_IMAGE) {// 多选返回
                mLoadingDialog.show();
                List<String> ImgPath = data.getStringArrayListExtra("select_result");// 返回已选择的图片数据
                uploadMultiImg(ImgPath);
            } else if (requestCode == REQUEST_DESC) {// 图片描述返回
                int position = data.getIntExtra("position", -1);
                // The caption changes only in the local list here; this method sends nothing to
                // the server.
                if (housePhotoAdapter != null) {
                    ((BeanHouseV2.BeanHousePhoto) housePhotoAdapter.getItem(position)).description = data.getStringExtra("photoDesc");
                }
            }
        }
    }

    /**
     * Calls uploadImage and uploadImagePnList directly, so their bitmap and network work runs on
     * this background thread.
     */
    @Background
    protected void uploadOneImg(Uri uri) {
        String imgPn = uploadImage(uri);
        List<String> imgPnList = new ArrayList<>();
        // An empty or null result means the upload failed. In that case the photo list is not
        // updated on the server, and the failure is shown.
        if (!TextUtils.isEmpty(imgPn)) {
            imgPnList.add(imgPn);
            uploadImagePnList(imgPnList);
        } else {
            updateViewForUpload(false, imgPnList);
        }
    }

    @Background
    protected void uploadMultiImg(List<String> ImgPathList) {
        List<String> imgPnList = new ArrayList<>();
        // Images that fail to upload are dropped silently, and the remaining paths are still
        // registered. For example, 3 picked with 1 failure registers 2 paths.
        for (String imgPath : ImgPathList) {
            Uri uri = Uri.fromFile(new File(imgPath));
            String imgPn = uploadImage(uri);
            if (!TextUtils.isEmpty(imgPn)) {
                imgPnList.add(imgPn);
            }
        }
        uploadImagePnList(imgPnList);
    }

    // 压缩上传文件
    protected String uploadImage(Uri uri) {
        // compressFromUri yields a bitmap, rotatePhoto applies the rotation for the file's path,
        // and compressFile writes the result to compressOptions.compressedFile, which is the file
        // uploaded.
        String imgPn;
        // 进行压缩
        ImageLoaderUtil.CompressOptions compressOptions = new ImageLoaderUtil.CompressOptions();
        compressOptions.uri = uri;
        Bitmap bitmap = ImageLoaderUtil.compressFromUri(ActivityHmHousePhoto.this, compressOptions);

        bitmap = ImageLoaderUtil.rotatePhoto(ImageLoaderUtil.getFilePath(ActivityHmHousePhoto.this, uri), bitmap);

        ImageLoaderUtil.compressFile(compressOptions, bitmap);

        // 上传给服务器 压缩后文件上传
        ApiUpload apiUpload = new ApiUpload();
        boolean ret = apiUpload.uploadImg(compressOptions.compressedFile, OneHomeGlobals.imgHouser);
        // Returns null when the upload fails and otherwise the server path from getFaceUrlPn;
        // callers test it with TextUtils.isEmpty.
        imgPn = null;
        if (ret) {
            imgPn = apiUpload.getFaceUrlPn();
        }
        return imgPn;
    }

    // 上传路径，并刷新界面。
    protected void uploadImagePnList(List<String> imgPnList) {
        // Has no @Background of its own and runs on the caller's background thread; the grid
        // changes only after this call succeeds.
        ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
        boolean ret = apiHouseOwner.houseUpdatePhotos(houseExtra.id, imgPnList);
        updateViewForUpload(ret, imgPnList);
    }

    @UiThread
    void updateViewForUpload(boolean ret, List<String> imgPnList) {
        if (ret) {
            mLoadingDialog.dismiss();

            // Null entries are skipped. The first path of a batch gets isMain = 1 only when the
            // grid had no photo yet; the rest get 0.
            for (int i = 0; i < imgPnList.size(); i++) {
                if (imgPnList.get(i) != null) {
                    BeanHouseV2.BeanHousePhoto beanHousePhoto = new BeanHouseV2.BeanHousePhoto();
                    beanHousePhoto.url = imgPnList.get(i);
                    beanHousePhoto.description = "";
                    if (i == 0 && housePhotoAdapter.getCount() == 0) {
                        beanHousePhoto.isMain = 1;
                    } else {
                        beanHousePhoto.isMain = 0;
                    }
                    housePhotoAdapter.add(beanHousePhoto);
                }
            }

            tv_title.setText(housePhotoAdapter.getCount() + "张图片");
            housePhotoAdapter.notifyDataSetChanged();
            ToastUtil.showShort(ActivityHmHousePhoto.this, "上传成功");
        } else {
            mLoadingDialog.dismiss();
            ToastUtil.showShort(ActivityHmHousePhoto.this, "上传失败");
        }
    }

    @Background
    void rankHousePic() {
        ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
        // Sends the adapter's current item order, including drag moves and isMain changes.
        boolean ret = apiHouseOwner.rankHousePic(houseExtra._id, housePhotoAdapter.getItems());
        updateViewForRankPic(ret);
    }

    @UiThread
    void updateViewForRankPic(boolean ret) {
        // The ranking result is not checked: the screen finishes with RESULT_OK either way.
        mLoadingDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
