/*
 * Owner-side screen for creating or editing a house listing. On start it sizes the photo frame,
 * then either creates a new house (when creationTag is set) or loads one by houseId on a
 * background thread, and renders it to the views on the UI thread. Each editable row opens a
 * sub-screen under its own request code from 101 to 111, blocked while the status is
 * StatusHasReleased. On an OK result the handler stores the returned data in houseExtra and calls
 * saveHouse, which pushes it to the server and re-renders. Publish, unpublish and delete call the
 * API in the background and report back through UI-thread callbacks that switch buttons, dialogs
 * and toasts; houseExtra is the state they all share.
 */
package me.onehome.app.activity.hm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareEditText;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.bean.BeanHouseAmenities;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.BeanUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 房主端在编辑或者修改房源信息时候展示的界面
 */
@EActivity(R.layout.activity_hm_detail)
public class ActivityHmDetail extends ActivityBase{

    /**
     * The listing being edited. It comes from the caller, is replaced by the fetched bean in
     * getHouse and by beans returned from several sub-screens, and most click handlers dereference
     * it without a null check.
     */
    @Extra
    BeanHouseV2 houseExtra;

    /**
     * Only its nullness is read: non-null makes init create a new house instead of loading
     * houseId.
     */
    @Extra
    String creationTag;

    /**
     * Used to fetch and preview the house; createHouse overwrites it with the id the server
     * returns.
     */
    @Extra
    int houseId;

    @ViewById
    LinearLayout ll_share_loading;

    @ViewById
    TextView tv_title;

    @ViewById
    ImageView iv_ready_summary;

    @ViewById
    ImageView iv_ready_photo;

    @ViewById
    ImageView iv_ready_title;

    @ViewById
    ImageView iv_ready_price;

    @ViewById
    TextView tv_house_title;

    @ViewById
    TextView tv_house_summary;

    @ViewById
    TextView tv_house_address;

    @ViewById
    FrameLayout fl_view_pager;

    @ViewById
    TextView tv_house_type;

    @ViewById
    TextView tv_room_type;

    @ViewById
    TextView tv_house_price_per_night;

    /**
     * Shared instance used for fetching and for the update in createHouse; the other background
     * methods build their own ApiHouseOwner.
     */
    private ApiHouseOwner mApiHouseOwner = new ApiHouseOwner();

    private boolean hasPublished = false;

    @ViewById
    LinearLayout ll_house_detail;

    @ViewById
    ImageView iv_main_photo;

    @ViewById
    ImageView iv_ready_location;

    @ViewById
    Button bt_house_publish;

    @ViewById
    Button bt_house_unPublish;

    @ViewById
    Button bt_house_delete;

    /**
     * Created once in init; shown before delete and publish, and dismissed in their UI-thread
     * callbacks.
     */
    Dialog mLoadingDialog;


    @Override
    public void onBackPressed() {
        // Routes the system back key through backtrack so that leaving always returns to the main
        // owner screen.
        backtrack();
    }

    @Click
    void backtrack(){
        Intent intent = new Intent(this,ActivityHmMain_.class);
        // With CLEAR_TOP, if ActivityHmMain_ is already in the task, the activities above it are
        // removed; finish closes this screen either way.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //预览房源信息
    @Click
    void tv_preview(){
        Intent intent = new Intent(this, ActivityBrowseHouse_.class);
        // Preview passes only the id and reads currency from houseExtra, so houseExtra must
        // already be loaded when this is tapped.
        intent.putExtra("id", houseId);
        intent.putExtra("title", "预览房源");
        intent.putExtra("isOwnerBrowse", true);
        intent.putExtra("currency", houseExtra.currency);
        startActivity(intent);
    }

    @AfterViews
    void init() {
        // Turns off the base class's swipe-back gesture on this screen.
        setSwipeBackEnable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        ViewGroup.LayoutParams para = fl_view_pager.getLayoutParams();
        // Integer division runs before the multiply, so the height is two thirds of the width
        // rounded down at the divide: 1080 gives 360 then 720, and 1000 gives 333 then 666.
        para.height = screenWidth / 3 * 2;
        para.width = screenWidth;
        fl_view_pager.setLayoutParams(para);

        // The check keeps a single loading dialog if init runs again.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
        }

        // A null creationTag means an existing house is loaded by houseId; otherwise a new one is
        // created from houseExtra.
        if (creationTag == null) {
            getHouse();
        } else {
            createHouse();
        }

    }

    @Background
    public void createHouse() {
        // Runs on a background thread, so beginSave only queues the spinner on the UI thread.
        beginSave();
        if (houseExtra != null) {
            ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
            // An id of 0 is treated as failure; the bean then keeps its old id and no owner fields
            // or update are sent.
            int id = apiHouseOwner.createHouse();
            if (id != 0) {
                houseExtra.id = id;
                houseId = id;
                // Before the first full update, the new house is stamped with the current user's
                // id and user info taken from the global user bean through BeanUtil.cloneTo.
                houseExtra.userId = OneHomeGlobals.userId;
                houseExtra.userInfo = BeanUtil.cloneTo(OneHomeGlobals.userBean);
                mApiHouseOwner.updateHouse(houseExtra);
            }
            //不管是否创建成功都刷新房源界面
            updateHouseInfoToView();
            updateIcon();
        }
    }

    @Background
    public void getHouse() {
        beginSave();
        // The fetched bean replaces houseExtra as a whole, so local edits not yet saved are
        // dropped.
        houseExtra = mApiHouseOwner.browseHouseDetail(houseId, false);
        updateHouseInfoToView();
        updateIcon();
    }

    @Background
    public void saveHouse() {
        beginSave();
        ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
        apiHouseOwner.updateHouse(houseExtra);
        updateHouseInfoToView();
    }

    @UiThread
    void beginSave() {
        // Shows the inline spinner; updateHouseInfoToView hides it again only when houseExtra is
        // non-null.
        ll_share_loading.setVisibility(View.VISIBLE);
    }

    @UiThread
    void updateHouseInfoToView() {
        if (houseExtra != null) {
            // Header text follows the listing status and is recomputed on each render.
            tv_title.setText(houseExtra.getStatusDesc());

            // The xxlarge URL is used only to test whether a picture exists; 1080P screens then
            // load xxlarge and others xlarge, and with no picture a placeholder is shown.
            if (!TextUtils.isEmpty(houseExtra.composeHousePictureUrl("xxlarge"))) {
                if(AppUtil.is1080P(this)){
                    ImageLoaderUtil.displayImage(houseExtra.composeHousePictureUrl("xxlarge"), iv_main_photo);
                }else{
                    ImageLoaderUtil.displayImage(houseExtra.composeHousePictureUrl("xlarge"), iv_main_photo);
                }

            } else {
                iv_main_photo.setImageResource(R.drawable.defult_add_photo);
            }
            tv_house_title.setText(houseExtra.title);
            if (houseExtra.summary != null) {
                tv_house_summary.setText(houseExtra.summary);
            }

            //更新房源每晚价格
            if (houseExtra.pricePerNight > 0) {
                // Example: symbol S and price 300 give "S300/每晚"; a price of 0 or below shows the
                // pricing prompt instead.
                tv_house_price_per_night.setText(houseExtra.beanExchangeRate.symbol + houseExtra.pricePerNight + "/每晚");
            } else {
                tv_house_price_per_night.setText("给您的出租房源定价");
            }

            //display house location
            String addressStr ="未设置";
            boolean hasAddressPart = false;
            if( houseExtra.countryId != 0){
                addressStr = houseExtra.countryName;
                hasAddressPart = true;
            }
            if( houseExtra.provinceId != 0){
                if(hasAddressPart){
                    addressStr += " ";
                    addressStr += houseExtra.provinceName;
                }else{
                    addressStr = houseExtra.provinceName;
                    hasAddressPart = true;
                }
            }
            if( houseExtra.cityId != 0){
                if(hasAddressPart){
                    addressStr += " ";
                    addressStr += houseExtra.cityName;
                }else{
                    hasAddressPart = true;
                    addressStr = houseExtra.cityName;
                }
            }
            if( houseExtra.districtId  !=  0){
                if(hasAddressPart){
                    addressStr += " ";
                    addressStr += houseExtra.districtName;
                }else {
                    hasAddressPart = true;
                    addressStr = houseExtra.districtName;
                }
            }
            // Calling equals on street requires it to be non-null.
            if( !houseExtra.street.equals("")){
                if(hasAddressPart){
                    addressStr += " ";
                    addressStr += houseExtra.street;
                }else{
                    addressStr = houseExtra.street;
                }
            }
            tv_house_address.setText(addressStr);
            // Both type lists are indexed by the stored code, so the code must lie within the list
            // size.
            tv_house_type.setText(BeanHouseV2.HouseTypeStrList.get(houseExtra.houseType));
            tv_room_type.setText(BeanHouseV2.RoomTypeStrList.get(houseExtra.roomType));

            // Button state follows the status, then one toast explains it for the released,
            // rejected and verified states.
            updateHouseStatusToBtn(houseExtra.status);

            if(houseExtra.status == BeanHouseV2.StatusHasReleased ){
                ToastUtil.showShort(this, "房源正在审核中，要编辑信息请先取消发布");
            }else if(houseExtra.status == BeanHouseV2.StatusUnThroughVery ){
                ToastUtil.showShort(this, "房源审核未通过，请修改信息后再发布");
            }else if(houseExtra.status == BeanHouseV2.StatusHasVeried ){
                ToastUtil.showShort(this, "房源已审核通过");
            }

            ll_share_loading.setVisibility(View.GONE);
        }
    }

    /*
     * 编辑房源基本信息
     */
    @Click
    void ll_detail_title() {
        // Only StatusHasReleased blocks editing; every other status, verified included, lets the
        // editor open. The other edit handlers use the same guard.
        if(houseExtra.status == BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            // Request code 101 sends the edited text to onTitleResult.
            ActivityShareEditText.startShareEditText(this, 101, houseExtra.title, "标题", "确定", 10, 20, 25);
        }
    }

    @OnActivityResult(101)
    protected void onTitleResult(int resultCode, @OnActivityResult.Extra String strOutput) {
        if (resultCode == RESULT_OK) {

            // Only the title is changed on the existing bean, then the whole bean is saved.
            houseExtra.title = strOutput;
            saveHouse();

            // Icons and buttons are refreshed at once from the local bean, without waiting for the
            // background save to finish.
            updateIcon();
            updateHouseStatus();
            updateHouseStatusToBtn(houseExtra.status);
        }
    }

    @Click
    void ll_detail_intro() {
        if(houseExtra.status == BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            // Request code 102 sends the edited text to onSummaryResult.
            ActivityShareEditText.startShareEditText(this, 102, houseExtra.summary,
                    "描述", "确定", 8, 20, 5000);
        }
    }

    @OnActivityResult(102)
    protected void onSummaryResult(int resultCode, @OnActivityResult.Extra String strOutput) {
        if (resultCode == RESULT_OK) {

            houseExtra.summary = strOutput;
            saveHouse();
            updateIcon();
            updateHouseStatus();
            updateHouseStatusToBtn(houseExtra.status);
        }
    }

    @Click
    void ll_detail_price() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            // The price screen receives the whole bean with editable set, and returns a bean under
            // the same extra name.
            Intent it = new Intent(this, ActivityHmDetailPrice_.class);
            it.putExtra("houseExtra", houseExtra);
            it.putExtra("editable", true);
            this.startActivityForResult(it, 103);
        }
    }

    @OnActivityResult(103)
    protected void onPriceResult(int resultCode, @OnActivityResult.Extra BeanHouseV2 houseExtra) {
        if (resultCode == RESULT_OK) {

            // The parameter shadows the field, so this. is needed; the returned bean replaces the
            // local one before it is saved.
            this.houseExtra = houseExtra;
            saveHouse();

            updateIcon();
            updateHouseStatus();
            //发布状态变更需要修改按钮显示状态
            updateHouseStatusToBtn(houseExtra.status);

        }
    }

    @Click
    void ll_detail_location() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            // The location screen works on the whole bean, and onLocationResult replaces
            // houseExtra with the returned copy.
            Intent it = new Intent(this, ActivityHmDetailLocation_.class);
            it.putExtra("houseExtra", houseExtra);

            Log.v("DEV : detail_location", "provinceName = " + houseExtra.provinceName);
            Log.v("DEV : detail_location", "cityName = " + houseExtra.cityName);
            Log.v("DEV : detail_location", "districtName = " + houseExtra.districtName);
            Log.v("DEV : detail_location", "street = " + houseExtra.street);

            this.startActivityForResult(it, 104);
        }
    }

    @OnActivityResult(104)
    protected void onLocationResult(int resultCode, @OnActivityResult.Extra BeanHouseV2 houseExtra) {
        if (resultCode == RESULT_OK) {

            // Replaces the bean with the one from the location screen before saving.
            this.houseExtra = houseExtra;

            saveHouse();

            updateIcon();
            updateHouseStatus();
            //发布状态变更需要修改按钮显示状态
            updateHouseStatusToBtn(houseExtra.status);

        }
    }

    @Click
    void tv_detail_unsubscribe() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            // The unsubscribe screen returns no bean under code 105.
            Intent it = new Intent(this, ActivityHmSelectUnsubscribe_.class);
            it.putExtra("houseExtra", houseExtra);
            this.startActivityForResult(it, 105);
        }
    }

    @OnActivityResult(105)
    protected void onUnsubscribeResult(int resultCode) {
        // No data comes back, so the listing is reloaded from the server instead of being saved.
        if (resultCode == RESULT_OK) {
            // 编辑完成返回后重新获取房源
            getHouse();
        }
    }

    @Click
    void tv_detail_about() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            Intent it = new Intent(this, ActivityHmDetailAbout_.class);
            it.putExtra("houseExtra", houseExtra);
            it.putExtra("editable", true);
            this.startActivityForResult(it, 106);
        }
    }

    /**
     * Like the other whole-bean screens, the returned bean replaces houseExtra and is saved, but
     * icons and buttons are not refreshed here.
     */
    @OnActivityResult(106)
    protected void onAboutResult(int resultCode, @OnActivityResult.Extra BeanHouseV2 houseExtra) {
        if (resultCode == RESULT_OK) {

            this.houseExtra = houseExtra;
            saveHouse();
        }
    }

    @Click
    void tv_detail_accessory() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            Intent it = new Intent(this, ActivityHmDetailAmenities_.class);
            // Only the amenities object is sent, so the result is merged into the existing bean
            // rather than replacing it.
            it.putExtra("amenities", houseExtra.amenities);
            it.putExtra("editable", true);
            this.startActivityForResult(it, 107);
        }
    }

    @OnActivityResult(107)
    protected void onAmenitiesResult(int resultCode, @OnActivityResult.Extra BeanHouseAmenities amenities) {
        if (resultCode == RESULT_OK) {

            // Amenities are assigned into the current bean, keeping every other field, and the
            // whole bean is then saved.
            houseExtra.amenities = amenities;

            saveHouse();
        }
    }

    @Click
    void tv_detail_roombed() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            Intent it = new Intent(this, ActivityHmDetailRoomAndBed_.class);
            it.putExtra("houseExtra", houseExtra);
            it.putExtra("editable", true);
            this.startActivityForResult(it, 108);
        }
    }

    @OnActivityResult(108)
    protected void onRoomAndBedResult(int resultCode, @OnActivityResult.Extra BeanHouseV2 houseExtra) {
        if (resultCode == RESULT_OK) {

            // Replaces the bean with the one from the room and bed screen, then saves it.
            this.houseExtra = houseExtra;

            saveHouse();
        }
    }

    @Click
    void ll_detail_room_type() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            Intent it = new Intent(this, ActivityHmDetailRoomType_.class);
            it.putExtra("houseExtra", houseExtra);
            this.startActivityForResult(it, 109);
        }
    }

    @OnActivityResult(109)
    protected void onRoomTypeResult(int resultCode, @OnActivityResult.Extra BeanHouseV2 houseExtra) {
        if (resultCode == RESULT_OK) {

            // Replaces the bean with the one from the room type screen, then saves it.
            this.houseExtra = houseExtra;

            saveHouse();
        }
    }

    @Click
    void ll_detail_house_type() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            Intent it = new Intent(this, ActivityHmDetailHouseType_.class);
            it.putExtra("houseExtra", houseExtra);
            this.startActivityForResult(it, 110);
        }
    }

    @OnActivityResult(110)
    protected void onHouseTypeResult(int resultCode, @OnActivityResult.Extra BeanHouseV2 houseExtra) {
        if (resultCode == RESULT_OK) {

            // Replaces the bean with the one from the house type screen, then saves it.
            this.houseExtra = houseExtra;

            saveHouse();
        }
    }

    @Click
    void fl_view_pager() {
        if(houseExtra.status== BeanHouseV2.StatusHasReleased){
            ToastUtil.showShort(this, "请先下线房源再编辑房源信息");
        }else{
            // Tapping the photo frame opens the photo manager; its result under code 111 reloads
            // the house.
            Intent it = new Intent(this, ActivityHmHousePhoto_.class);
            it.putExtra("houseExtra", houseExtra);
            this.startActivityForResult(it, 111);
        }
    }

    @OnActivityResult(111)
    void onHousePhotoResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            // Photo edits are not carried back in a bean, so the house is fetched again to pick
            // them up.
            getHouse();
        }
    }

    public  void updateHouseStatus(){

    }

    @UiThread
    public void updateIcon() {

        // Each readiness indicator is switched on or off from the current bean: photo, title,
        // summary, price above 0, and location.
        if (houseExtra.getHasMainPicture()) {
            iv_ready_photo.setImageResource(R.drawable.ic_at_hm_filled_on);
        } else {
            iv_ready_photo.setImageResource(R.drawable.ic_at_hm_filled_off);
        }

        if (TextUtils.isEmpty(houseExtra.title)) {
            iv_ready_title.setImageResource(R.drawable.ic_at_hm_filled_off);
        } else {
            iv_ready_title.setImageResource(R.drawable.ic_at_hm_filled_on);
        }

        if (TextUtils.isEmpty(houseExtra.summary)) {
            iv_ready_summary.setImageResource(R.drawable.ic_at_hm_filled_off);
        } else {
            iv_ready_summary.setImageResource(R.drawable.ic_at_hm_filled_on);
        }

        if (houseExtra.pricePerNight > 0) {
            iv_ready_price.setImageResource(R.drawable.ic_at_hm_filled_on);
        } else {
            iv_ready_price.setImageResource(R.drawable.ic_at_hm_filled_off);
        }

        // Location counts as missing if any of the four region ids is -1.
        if (houseExtra.countryId == -1 ||  houseExtra.provinceId==-1|| houseExtra.cityId==-1 || houseExtra.districtId==-1) {
            iv_ready_location.setImageResource(R.drawable.ic_at_hm_filled_off);
        } else {
            iv_ready_location.setImageResource(R.drawable.ic_at_hm_filled_on);
        }

    }

    //弹出删除框
    @Click
    void bt_house_delete(){
        // A new confirmation dialog is built on each tap; the listener below reads this field when
        // a button is pressed.
        deleteHouseDialog = DialogFactory.createDialog(this, "提示", "确定要删除此房源？", deleteHouseDialogListener);
        deleteHouseDialog.show();
    }

    private Dialog deleteHouseDialog = null;

    /**
     * 删除房源对话框
     */
    private DialogInterface.OnClickListener deleteHouseDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Cancel only closes the dialog and confirm starts the deletion.
                case DialogInterface.BUTTON_NEGATIVE:
                    deleteHouseDialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // The spinner is shown before the background delete starts, and the prompt is
                    // closed at once without waiting for the result.
                    mLoadingDialog.show();
                    deleteHouse();
                    deleteHouseDialog.dismiss();
                    break;
                default:break;
            }
        }
    };

    @Background
    public void deleteHouse() {
        ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
        // Deletion is keyed by _id, not by the numeric id used for fetching.
        boolean isSuccess = apiHouseOwner.houseDelete(houseExtra._id);
        deleteHouseUiThread(isSuccess);
    }

    @UiThread
    void deleteHouseUiThread(boolean isSuccess){
        // Both outcomes close the spinner; success returns to the main owner screen, failure stays
        // here with a toast.
        if(isSuccess){
            mLoadingDialog.dismiss();
            backtrack();
        }else{
            mLoadingDialog.dismiss();
            ToastUtil.showShort(this,"删除房源失败");
        }
    }

    @Click
    void bt_house_publish(){
        // Publishing is checked on the client first. The button is only greyed when the bean is
        // incomplete and stays clickable, so a tap then just shows a toast.
        boolean ret = houseExtra.getWetherPublish();
        if(ret){
            mLoadingDialog.show();
            publish();
        }else{
            ToastUtil.showShort(this, "请填写完整信息之后再发布");
        }
    }

    @Background
    void publish(){
        ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
        // The whole bean is sent for release, and the boolean result is passed back to the UI
        // thread.
        boolean ret = apiHouseOwner.releaseHouse(houseExtra);
        refreshViewForPublish(ret);
    }

    @UiThread
    void refreshViewForPublish(boolean ret){
        // On success the buttons switch to the released state, then the screen returns to the main
        // owner screen the same way backtrack does.
        mLoadingDialog.dismiss();
        if(ret){
            updateHouseStatusToBtn(BeanHouseV2.StatusHasReleased);

            ToastUtil.showShort(this, "发布房源成功");

            Intent intent = new Intent(this,ActivityHmMain_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            ToastUtil.showShort(this, "发布房源失败");
        }
    }

    @UiThread
    void updatestepOkStatusforView(boolean ret, int stepOkStatus) {
        // Closes the spinner; on success the given status drives the buttons, otherwise a generic
        // failure toast is shown.
        mLoadingDialog.dismiss();
        if (ret) {
            updateHouseStatusToBtn(stepOkStatus);
        } else {
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    protected void updateHouseStatusToBtn(int status){
        // Unreleased and rejected listings show the publish button, red when the bean is complete
        // and grey otherwise, and hide unpublish. Released and verified listings show only
        // unpublish. Any other status leaves both buttons unchanged.
        if(status== BeanHouseV2.StatusUnReleased){
            bt_house_publish.setVisibility(View.VISIBLE);
            if(!houseExtra.getWetherPublish()){
                bt_house_publish.setBackgroundResource(R.color.grey_hint);
            } else{
                bt_house_publish.setBackgroundResource(R.color.red);
            }
            bt_house_unPublish.setVisibility(View.GONE);
            houseExtra.getStepToPublish();
            bt_house_publish.setText("发布房源");
        }else if(status== BeanHouseV2.StatusHasReleased){
            bt_house_publish.setVisibility(View.GONE);
            bt_house_unPublish.setVisibility(View.VISIBLE);
        }else if(status== BeanHouseV2.StatusUnThroughVery){
            bt_house_publish.setVisibility(View.VISIBLE);
            if(!houseExtra.getWetherPublish()){
                bt_house_publish.setBackgroundResource(R.color.grey_hint);
            } else{
                bt_house_publish.setBackgroundResource(R.color.red);
            }
            bt_house_unPublish.setVisibility(View.GONE);
        }else if(status == BeanHouseV2.StatusHasVeried){
            bt_house_publish.setVisibility(View.GONE);
            bt_house_unPublish.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void bt_house_unPublish(){
        // Unlike publish and delete, no loading dialog is shown for this request.
        unPublishHouseBackground();
    }

    @Background
    void unPublishHouseBackground(){
        // Cancelling goes through ApiHouse rather than ApiHouseOwner, keyed by _id.
        ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
        if(apiHouse.cancelPublishHouse(houseExtra._id)){
            unPublishHouseUiThread(true);
        } else{
            unPublishHouseUiThread(false);
        }
    }

    @UiThread
    void unPublishHouseUiThread(boolean isSuccess){
        if(isSuccess){
            // On success the status is set locally without a refetch, and the header and buttons
            // are redrawn from it. Editing is allowed again because the edit guards check only
            // StatusHasReleased.
            houseExtra.status = BeanHouseV2.StatusUnReleased;

            tv_title.setText(houseExtra.getStatusDesc());
            updateHouseStatusToBtn(houseExtra.status);

            ToastUtil.showShort(this, "取消发布房源成功");
        } else{
            ToastUtil.showShort(this, "取消发布房源失败");
        }
    }

}
