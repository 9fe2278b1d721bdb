/*
 * Edits the signed-in user's profile, working directly on the shared OneHomeGlobals.userBean. init
 * renders that object into the views. Each edit (sex, birthday, intro, nickname, address, head
 * image) changes the same object in place and then calls tv_save, which shows the loading dialog
 * and sends the whole object to ApiUser.editUserInfo_v2 on a background thread. Text edits come
 * back through onActivityResult, matched by request code. The head image goes through pick, crop,
 * compress, upload and then a second profile save. The address is picked through chained country,
 * province and city dialogs; each list is fetched in the background, and each choice clears the
 * level below it.
 */
package me.onehome.app.activity.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareEditText;
import me.onehome.app.api.ApiLocation;
import me.onehome.app.api.ApiUpload;
import me.onehome.app.api.ApiUser;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.crop.Crop;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.UploadUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_user_info_edit)
public class ActivityMeUserInfoEdit extends ActivityBase {

    /**
     * Last list loaded for each address level. The dialog click handlers index into these fields
     * by position, so each one must still hold the list its dialog was built from.
     */
    private List<ApiLocation.ApiLocationData> mCountryList;
    private List<ApiLocation.ApiLocationData> mProvinceList;
    private List<ApiLocation.ApiLocationData> mCityList;

    /**
     * Current choices in the address chain. Null at a level means nothing is chosen there, and
     * setUserInfo then ends the address at the level above.
     */
    private ApiLocation.ApiLocationData mCountryData;
    private ApiLocation.ApiLocationData mProvinceData;
    private ApiLocation.ApiLocationData mCityData;

    /**
     * Created in init. It is shown before each save or upload and dismissed by saveSucceed,
     * showToast or updateImage.
     */
    private Dialog mLoadingDialog;

    @ViewById
    ImageView iv_head_icon;
    @ViewById
    TextView tv_user_name;
    @ViewById
    TextView tv_user_sex;
    @ViewById
    TextView tv_user_birthday;
    @ViewById
    TextView tv_user_address;
    @ViewById
    TextView tv_user_intro;

    /**
     * The same object as OneHomeGlobals.userBean, not a copy. Every edit here changes the shared
     * user at once, and nothing is rolled back if the server save fails.
     */
    BeanUser user;

    @UiThread
    void tv_save() {
        mLoadingDialog.show();
        saveToServer();
    }

    /**
     * Runs off the UI thread. It sends the whole user object, not only the changed field, and
     * passes the boolean result to saveSucceed.
     */
    @Background
    public void saveToServer() {
        ApiUser apiUser= new ApiUser();
        Log.v("UserInfoEdit","国家:" + user.countryId +"  "+ user.countryName);
        Log.v("UserInfoEdit","省份:" + user.provinceId +"  "+ user.provinceName);
        Log.v("UserInfoEdit","城市:" + user.cityId +"  "+ user.cityName);
        Log.v("UserInfoEdit","区县:" + user.districtId +"  "+ user.districtName);
        boolean ret = apiUser.editUserInfo_v2(user);
        saveSucceed(ret);
    }

    /**
     * Only a failure produces a message; on success the dialog just closes, because the views
     * already show the new values.
     */
    @UiThread
    void saveSucceed(boolean ret) {
        mLoadingDialog.dismiss();
        if (!ret) {
            ToastUtil.showShort(this, "保存失败");
        }
    }

    @Click
    void backtrack() {
        finish();
    }


    /**
     * Runs once the views are bound: it builds the loading dialog and renders the shared user. 未设置
     * is shown for a sex other than 1 or 2, a null or 0000-00-00 birthday, countryId 0, or an
     * empty resume.
     */
    @AfterViews
    public void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);

        user = OneHomeGlobals.userBean;

        tv_user_name.setText(user.nickName);

        if (user.sex == 1) {
            tv_user_sex.setText("男");
        } else if (user.sex == 2) {
            tv_user_sex.setText("女");
        } else {
            tv_user_sex.setText("未设置");
        }

        if (user.birthday != null && !"0000-00-00".equals(user.birthday)) {
            tv_user_birthday.setText(DateUtil.dateToString1(user.birthday));
        } else {
            tv_user_birthday.setText("未设置");
        }

        if (user.countryId == 0) {
            tv_user_address.setText("未设置");
        } else {
            // A missing city can arrive as empty, as the text "null" or as the placeholder 未设置.
            // Blanking it in the shared user keeps "null" or a second placeholder out of the
            // address line.
            if (TextUtils.isEmpty(user.cityName) || "null".equals(user.cityName) || "未设置".equals(user.cityName)) {
                user.cityName = "";
            }
            tv_user_address.setText(user.countryName + " " + user.provinceName + " " + user.cityName);
        }

        if (TextUtils.isEmpty(user.resume)) {
            tv_user_intro.setText("未设置");
        } else {
            tv_user_intro.setText(user.resume);
        }

        if (TextUtils.isEmpty(user.faceUrl)) {
            iv_head_icon.setImageResource(R.drawable.pic_default_header);
        } else {
            // Loads the "small" variant of the head URL that BeanUser composes from faceUrl.
            ImageLoaderUtil.displayImage(user.composeUserHeadUrl("small"), iv_head_icon);
        }
    }

    @Click
    void rl_personage_birthday() {
        // The picker is seeded with the current birthday formatted by dateToString2. Its callback
        // stores the date converted by strToDate2, shows the picked string unchanged, and saves
        // immediately.
        Dialog dialog = DialogFactory.selectDateDialog(this, new DialogFactory.Calendarlistener() {
            @Override
            public void getCalendarlistener(String date) {
                user.birthday = DateUtil.strToDate2(date);
                tv_user_birthday.setText(date);
                tv_save();
            }
        }, DateUtil.dateToString2(user.birthday));
        if (dialog != null) {
            dialog.show();
        }

    }

    @Click
    void ll_user_address() {
        // The whole country, province and city chain needs the server, so the network is checked
        // once before the first request.
        if (AppUtil.networkCheck()) {
            getCountryListAndShow();
        } else {
            ToastUtil.showShort(this, "当前无网络");
        }
    }

    /**************************** 性别 ******************************************/
    public static final int EDIT_USER_INFO_REQ_CODE = 100;
    /**
     * Request codes matched in onActivityResult: 100 (above) for the intro, 200 for an address
     * returned as a BeanUser extra, and 300 for the nickname.
     */
    public static final int SELECT_DIST_REQ_CODE = 200;
    public static final int EDIT_USER_NAME_REQ_CODE = 300;
    /**
     * Built lazily by setSexListener and reused for every sex dialog.
     */
    DialogInterface.OnClickListener uploadSexListener;

    public void setSexListener() {
        if (uploadSexListener == null) {
            uploadSexListener = getSexOnClickListener(this);
        }
    }

    /**
     * Item 0 of R.array.personage_sex stores sex 1 and item 1 stores sex 2, the same codes init
     * maps to 男 and 女. Any other index changes nothing and leaves the dialog open.
     */
    public DialogInterface.OnClickListener getSexOnClickListener(final Activity activity) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.gc();
                switch (which) {
                    case 0:
                        tv_user_sex.setText("男");
                        user.sex = 1;
                        dialog.dismiss();
                        tv_save();
                        break;
                    case 1:
                        tv_user_sex.setText("女");
                        user.sex = 2;
                        dialog.dismiss();
                        tv_save();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Click
    void selected_sex_ll() {
        if (user != null) {
            setSexListener();
            Dialog dialog = DialogFactory.createDialog(this, R.array.personage_sex, uploadSexListener);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**************************** 修改个人简介 ******************************************/

    @Click
    void edit_user_introduce_ll() {
        // Opens the shared text editor on the current resume, with the numbers 5, 10 and 100
        // passed through unchanged. The edited text returns as the extra strOutput under
        // EDIT_USER_INFO_REQ_CODE.
        ActivityShareEditText.startShareEditText(this,
                EDIT_USER_INFO_REQ_CODE,
                user.resume, "个人简介", "完成", 5, 10, 100);
    }

    /*************************** 上传头像 *******************************************/
    DialogInterface.OnClickListener userHeadListener;
    @Click
    public void ll_head_icon() {
        // Flags passed to UploadUtil when the listener is first built. The listener is then kept
        // in userHeadListener and reused.
        final int FLAG_IMG_CAPTURE = 0x00;
        final int FLAG_IMG_SDCARD_TEMP = 0x02;
        if (userHeadListener == null) {
            userHeadListener = UploadUtil.getOnClickListener(this,
                    FLAG_IMG_CAPTURE,
                    FLAG_IMG_SDCARD_TEMP,
                    false,
                    false);
        }
        Dialog dialog = DialogFactory.createDialog(this, R.array.select_pic, userHeadListener);
        dialog.setTitle("选择头像");
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both a gallery pick and request code 8908, whose image is read back from
        // Crop.getPhotoUri, go on to a square crop whose result ends in handleCrop. The intro,
        // address and nickname branches act only on RESULT_OK, so a cancelled editor changes
        // nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());

        } else if (requestCode == 8908 && resultCode == RESULT_OK) {
            beginCrop(Crop.getPhotoUri());

        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == EDIT_USER_INFO_REQ_CODE && resultCode == Activity.RESULT_OK) {// 编辑简介后的设置
            String userResume = data.getStringExtra("strOutput");
            user.resume = userResume;
            tv_user_intro.setText(userResume);
            tv_save();
        }else if(requestCode == SELECT_DIST_REQ_CODE && resultCode == Activity.RESULT_OK){// 编辑地址后的设置
            updateUserDist(data);
            tv_save();
        }else if(requestCode == EDIT_USER_NAME_REQ_CODE && resultCode == Activity.RESULT_OK){// 编辑昵称后的设置
            String userNickName = data.getStringExtra("strOutput");
            // A null result or a name shorter than 4 characters (for example "abc") is refused
            // with a toast, and the stored nickname stays.
            if (userNickName!=null && userNickName.length()>=4)
            {
                user.nickName = userNickName;
                tv_user_name.setText(userNickName);
                tv_save();
                // 刷新页面昵称
                OneHomeGlobals.refreshUserNickNameListener.refreshUserNickName();
            }
            else
            {
                ToastUtil.showShort(this, "昵称名称至少需要4个字符");
            }
        }
    }

    /**
     * Copies all eight id and name fields from the BeanUser in the extra userExtra. The view shows
     * only country, province and city, but the district is saved too.
     */
    protected void updateUserDist(Intent data) {
        BeanUser newUser = (BeanUser) data.getSerializableExtra("userExtra");

        user.countryId = newUser.countryId;
        user.provinceId = newUser.provinceId;
        user.cityId = newUser.cityId;
        user.districtId = newUser.districtId;

        user.countryName = newUser.countryName;
        user.provinceName = newUser.provinceName;
        user.cityName = newUser.cityName;
        user.districtName=newUser.districtName;

        tv_user_address.setText(user.countryName+" "+user.provinceName+" "+user.cityName);
    }

    private void beginCrop(Uri source) {
        // Crop writes to the URI from Crop.getCropUri with a 1:1 aspect ratio, and its result
        // comes back under Crop.REQUEST_CROP.
        Uri outputUri = Crop.getCropUri();
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // A crop that is neither RESULT_OK nor RESULT_ERROR, such as a cancel, is ignored without
        // a message.
        if (resultCode == RESULT_OK) {//如果处理成功
            mLoadingDialog.show();
            uploadHeadImage(result);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传头像并更新数据
     */
    @Background
    void uploadHeadImage(Intent result) {
        // Background pipeline: decode and compress the cropped image, rotate it using its file
        // path, write it to mCompressOptions.compressedFile, upload it, then save the returned
        // face URL in the profile. Both the upload and the profile save must succeed to reach
        // updateImage; any failure ends in showToast, which also closes the dialog.
        ApiUpload apiUpload = new ApiUpload();
        ImageLoaderUtil.CompressOptions mCompressOptions = new ImageLoaderUtil.CompressOptions();
        mCompressOptions.uri = Crop.getOutput(result);
        Bitmap bitmap = ImageLoaderUtil.compressFromUri(this, mCompressOptions);
        //uri转绝对路径
        String path = ImageLoaderUtil.getFilePath(this,Crop.getOutput(result));
        // rotatePhoto needs both the resolved file path and the decoded bitmap; its result
        // replaces the bitmap before compressFile writes it out.
        bitmap = ImageLoaderUtil.rotatePhoto(path,bitmap);
        ImageLoaderUtil.compressFile(mCompressOptions, bitmap);

        //上传头像
        boolean ret = apiUpload.uploadImg(mCompressOptions.compressedFile, OneHomeGlobals.imgUserHeader);
        if (ret){
            ApiUser apiUser = new ApiUser();
            // faceUrl is set on the shared user before the save, so it keeps the new value even if
            // editUserInfo_v2 then fails.
            user.faceUrl = apiUpload.getFaceUrlPn();
            boolean updateUserfaceRet = apiUser.editUserInfo_v2(user);
            if (updateUserfaceRet){
                updateImage(updateUserfaceRet,apiUser);
                return;
            }
        }
        showToast();
    }

    /**
     * 异常情况，用户头像上传失败调用方法
     */
    @UiThread
    void showToast(){
        mLoadingDialog.dismiss();
        ToastUtil.showShort(this,R.string.upload_img_failure);
    }

    /**
     * 更新图片
     */
    @UiThread
    void updateImage( boolean ret, ApiUser apiUser){
        // Reloads this screen's head image from the new faceUrl, then notifies the listener
        // registered in OneHomeGlobals, if one is set.
        mLoadingDialog.dismiss();
        if (ret){
            ToastUtil.showShort(this,R.string.upload_img_success);

            //更新源头像
            ImageLoaderUtil.displayImage(user.composeUserHeadUrl("small"), iv_head_icon);

            // 刷新页面头像
            if (OneHomeGlobals.refreshUserFaceListener != null) {
                OneHomeGlobals.refreshUserFaceListener.refreshUserFace();
            }
        }else {
            ToastUtil.showShort(this,apiUser.getErrorDesc());
        }
    }

    /******************************* 编辑昵称 ********************************************************/

    @Click
    void ll_edit_name() {
        // Uses the same editor as the intro, with the numbers 1, 10 and 30. The 4-character
        // minimum is enforced only when the result comes back in onActivityResult.
        ActivityShareEditText.startShareEditText(this,
                EDIT_USER_NAME_REQ_CODE,
                user.nickName, "昵称", "完成", 1, 10, 30);
    }

    /******************************* 编辑地址 ********************************************************/

    @Background
    void getCountryListAndShow() {
        // Fetched off the UI thread. A null or empty list shows nothing and gives no message.
        mCountryList = ApiLocation.getInstance().getCountryList();
        if (mCountryList != null && mCountryList.size() > 0) {
            showCountryList(mCountryList);
        }
    }

    @UiThread
    void showCountryList(List<ApiLocation.ApiLocationData> countryList) {
        Dialog dialog = DialogFactory.createDialog(this, countryList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing a country clears the province, so a province from an earlier pass can't
                // be saved under the new country.
                mCountryData = mCountryList.get(which);
                mProvinceData = null;

                getProvinceListAndShow();
            }
        });
        dialog.show();
    }

    @Background
    void getProvinceListAndShow() {
        // A country with no provinces ends the chain: the address is saved at country level.
        if (mCountryData != null) {
            mProvinceList = ApiLocation.getInstance().getProvinceList(mCountryData.id);
            if (mProvinceList != null
                    && mProvinceList.size() > 0) {
                showProvinceList(mProvinceList);
            } else {
                setUserInfo();
                tv_save();
            }
        }

    }

    @UiThread
    void showProvinceList(List<ApiLocation.ApiLocationData> provinceList) {
        Dialog dialog = DialogFactory.createDialog(this, provinceList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing a province clears the city, so a city from an earlier pass can't be
                // saved under the new province.
                mProvinceData = mProvinceList.get(which);
                mCityData = null;
                getCityListAndShow();
            }
        });
        dialog.show();
    }

    @Background
    void getCityListAndShow() {
        // A province with no cities ends the chain with country plus province saved.
        if (mProvinceData != null) {
            mCityList = ApiLocation.getInstance().getCityList(mProvinceData.id);
            if (mCityList != null
                    && mCityList.size() > 0) {
                showCityList(mCityList);
            } else {
                setUserInfo();
                tv_save();
            }
        }
    }

    @UiThread
    void showCityList(List<ApiLocation.ApiLocationData> cityList) {
        Dialog dialog = DialogFactory.createDialog(this, cityList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The city is the last level, so choosing one always stores the full chain and
                // saves.
                mCityData = mCityList.get(which);
                setUserInfo();
                tv_save();
            }
        });
        dialog.show();
    }

    @UiThread
    protected void setUserInfo() {
        // Province and city are first reset to id -1 and null, so a shorter chain never keeps
        // older levels; choosing a country only, for example, saves provinceId -1 and cityId -1.
        // District fields are left untouched. Both this method and tv_save are posted to the UI
        // thread in call order, so the fields are set before saveToServer reads them.
        if (mCountryData != null) {
            user.countryId = mCountryData.id;
            user.countryName = mCountryData.chnName;

            user.provinceId = -1;
            user.provinceName = null;
            user.cityId = -1;
            user.cityName = null;

            if (mProvinceData == null) {
                tv_user_address.setText(mCountryData.chnName);
            } else {
                user.provinceId = mProvinceData.id;
                user.provinceName = mProvinceData.chnName;

                if (mCityData == null) {
                    tv_user_address.setText(mCountryData.chnName + " " + mProvinceData.chnName);
                } else {
                    user.cityId = mCityData.id;
                    user.cityName = mCityData.chnName;

                    tv_user_address.setText(mCountryData.chnName + " " + mProvinceData.chnName + " " + mCityData.chnName + " ");
                }
            }
        }
    }



    /**
     * 刷新用户头像监听器
     */
    public interface RefreshUserFaceListener {
        /**
         * Called through OneHomeGlobals.refreshUserFaceListener by updateImage after a head upload
         * and profile save succeed.
         */
        void refreshUserFace();
    }


    /**
     * 刷新用户昵称
     */
    public interface RefreshUserNickNameListener
    {
        /**
         * Called through OneHomeGlobals.refreshUserNickNameListener once a nickname of at least 4
         * characters is accepted.
         */
        void refreshUserNickName();
    }

}
