/*
 * A full-width house card showing a large picture, the owner's avatar, title, room type, city,
 * price with currency symbol and comment count. initView stores the bean and sizes the card to the
 * screen at a 3:2 ratio. Tapping the picture opens the house browse screen, and tapping the avatar
 * opens the owner's profile; both fall back to the no-network screen when offline. In favorite
 * mode, a heart icon cancels the favorite in a background call, and the outcome comes back on the
 * UI thread. There a success calls the hosting Activity's refresh, and a failure shows a toast.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.browse.ActivityBrowseOwner_;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.DictRoomType;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_house_large)
public class ViewItemHouseLarge extends LinearLayout {

    /**
     * Set only by initView; all three click handlers read it.
     */
    protected BeanHouseItem house;
    @ViewById
    TextView tv_comments;
    @ViewById
    LinearLayout ll_item_house_large;
    @ViewById
    TextView tv_dayCost;
    @ViewById
    TextView tv_houseCity;
    @ViewById
    TextView tv_houseName;
    @ViewById ImageView iv_favorite;
    @ViewById     ImageView iv_house_image;
    @ViewById View iv_home_shadow;
    @ViewById TextView tv_currency_type;
    @ViewById     ImageView iv_user_head;
    @ViewById TextView tv_houseType;
    /**
     * Any type value other than TYPE_FAVORITE, including this default, hides the favorite icon in
     * initView.
     */
    private static final int TYPE_NORMAL = 0;
    public static final int TYPE_FAVORITE = 1;
    Activity context;
    int mFavoriteType = TYPE_NORMAL;
    /**
     * Stays null unless the constructing Activity implements RefreshListener.
     */
    RefreshListener listener;

    /**
     * The hosting Activity implements this to reload its list after a favorite has been cancelled
     * successfully.
     */
    public interface RefreshListener{
        public void refresh();
    }

    public ViewItemHouseLarge(Activity context,int type) {
        super(context);
        this.context = context;
        mFavoriteType = type;
        if(context instanceof RefreshListener){
            listener = (RefreshListener)context;
        }
    }


    @Click
    void iv_house_image() {
        if (AppUtil.networkCheck()) {
            // A tap before initView is ignored here. iv_user_head, by contrast, reads house without a
            // check.
            if (house != null) {
                Intent intent = new Intent(context, ActivityBrowseHouse_.class);
                intent.putExtra("id", house._id);
                // Tells the browse screen it is opened from a visitor's card rather than from the
                // owner's own listing.
                intent.putExtra("isOwnerBrowse", false);
                context.startActivity(intent);
            }
        } else {
            ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "房源详情");
        }
    }

    @Click
    public void iv_user_head() {
        if (AppUtil.networkCheck()) {
            Intent intent = new Intent(context, ActivityBrowseOwner_.class);
            Log.e("ViewItemHouseLarge", "userId=" + house.userId);
            intent.putExtra("id", house.userId);
            context.startActivity(intent);
        } else {
            ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "个人资料");
        }
    }

    public void initView(BeanHouseItem house) {
        this.house = house;

        Log.e("用户头像路径", "userfaceUrl:"+house.userFaceUrl);
        // isEmpty treats both null and empty as no avatar and shows the bundled default header
        // instead of calling the image loader.
        if (TextUtils.isEmpty(house.userFaceUrl)) {
            iv_user_head.setImageResource(R.drawable.pic_default_header);
        } else {
            ImageLoaderUtil.displayImage(house.composeUserHeadUrl("small"), iv_user_head);
        }
        // Item spans the screen width with a 3:2 aspect ratio
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        ViewGroup.LayoutParams para = ll_item_house_large.getLayoutParams();
        // Division comes before multiplication, so the height is truncated: a width of 1080 gives
        // 360 * 2 = 720, and 1000 gives 333 * 2 = 666.
        para.height = screenWidth / 3 * 2;
        para.width = screenWidth;
        ll_item_house_large.setLayoutParams(para);
        // Keeps the shadow overlay mostly transparent.
        iv_home_shadow.setAlpha(0.2f);
        Log.w("HouseItem", "commentCount="+house.commentCount);
        tv_comments.setText(house.commentCount);
        // Screens that is1080P accepts get the "xxlarge" picture size, and all others get
        // "xlarge".
        if (AppUtil.is1080P(context)) {
            ImageLoaderUtil.displayImage(house.composeHousePictureUrl("xxlarge"), iv_house_image);
        } else {
            ImageLoaderUtil.displayImage(house.composeHousePictureUrl("xlarge"), iv_house_image);
        }
        tv_houseName.setText(house.title);
        tv_houseType.setText(DictRoomType.getNameByType(house.roomType));
        tv_houseCity.setText(house.cityName);
        // Joining the price to a string hands setText text, so the number is shown as digits.
        tv_dayCost.setText("" + house.pricePerNight);
        tv_currency_type.setText(house.beanExchangeRate.symbol);
        // The icon appears only on favorite-list cards, because its click cancels a favorite.
        if(mFavoriteType == TYPE_FAVORITE){
            iv_favorite.setVisibility(VISIBLE);
        }else {
            iv_favorite.setVisibility(GONE);
        }
    }

    @Click
    void iv_favorite(){
        collectHouseSwitchBackground();
    }

    /**
     * Runs off the UI thread because the API call blocks. The result is passed to
     * collectHouseSwitchUiThread, since views and toasts must be touched on the UI thread.
     */
    @Background
    void collectHouseSwitchBackground() {
        ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeIsCollect);
        // Needs a logged-in OneHomeGlobals.userBean and a bound house. Tapping the icon only ever
        // cancels the favorite.
        if (apiHouse.cancelCollect(OneHomeGlobals.userBean._id, house._id)) {
            collectHouseSwitchUiThread(true);
        } else {
            collectHouseSwitchUiThread(false);
        }
    }

    /**
     * On true it asks the listener to refresh; on false it shows a short failure toast.
     */
    @UiThread
    void collectHouseSwitchUiThread(boolean ret) {
        if (ret) {
            listener.refresh();
        } else {
            ToastUtil.showShort(context, "取消收藏失败");
        }
    }
}
