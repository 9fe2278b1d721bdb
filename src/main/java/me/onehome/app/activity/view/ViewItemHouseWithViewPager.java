/*
 * A full-width house card like the large card, but the house pictures sit in a swipeable ViewPager
 * instead of a single image. initView stores the bean and shows the avatar or a default header. It
 * sizes the card to the screen at 3:2 and gives pictureList and the house id to
 * HouseItemPictureAdapter, which supplies the pages. Only the avatar has a click handler here; it
 * opens the owner's profile, or the no-network screen when offline.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.browse.ActivityBrowseOwner_;
import me.onehome.app.activity.browse.adapter.HouseItemPictureAdapter;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.DictRoomType;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_house_with_viewpager)
public class ViewItemHouseWithViewPager extends LinearLayout {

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
    @ViewById
    ViewPager vp_images;
    @ViewById
    View iv_home_shadow;
    @ViewById
    TextView tv_currency_type;
    @ViewById
    ImageView iv_user_head;
    @ViewById
    TextView tv_houseType;

    Activity context;

    public ViewItemHouseWithViewPager(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads house without a null check, so initView must run before the user can tap.
     */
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
        // isEmpty covers both null and empty, and either one shows the bundled default header.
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
        // Integer division happens first: a width of 720 gives 240 * 2 = 480, and 1000 gives 333 *
        // 2 = 666.
        para.height = screenWidth / 3 * 2;
        para.width = screenWidth;
        ll_item_house_large.setLayoutParams(para);
        iv_home_shadow.setAlpha(0.2f);
        Log.w("HouseItem", "commentCount=" + house.commentCount);
        tv_comments.setText(house.commentCount);
        // Every initView installs a new adapter, so rebinding a reused card replaces the pages
        // with this house's pictures.
        vp_images.setAdapter(new HouseItemPictureAdapter(context, house.pictureList, house._id));
        tv_houseName.setText(house.title);
        tv_houseType.setText(DictRoomType.getNameByType(house.roomType));
        tv_houseCity.setText(house.cityName);
        // Joining the price to a string hands setText text rather than a number.
        tv_dayCost.setText("" + house.pricePerNight);
        // The currency symbol is read from beanExchangeRate, which must be set on the bean.
        tv_currency_type.setText(house.beanExchangeRate.symbol);
    }
}
