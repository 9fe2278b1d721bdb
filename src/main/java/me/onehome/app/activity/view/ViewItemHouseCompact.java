/*
 * A compact list row that shows a house's picture, title, a room-type/city/comment-count line and
 * the nightly price with its currency symbol. initView binds a BeanHouseItem and fills the views.
 * A tap goes to an injected item listener if one is set. Otherwise it opens the house browse
 * screen for the bound id, or the no-network screen when offline.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.DictRoomType;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_house_compact)
public class ViewItemHouseCompact extends ViewItemBase {
    @ViewById
    TextView tv_house_desc;

    @ViewById
    ImageView iv_house_image;

    @ViewById
    TextView tv_house_name;

    @ViewById
    TextView tv_house_day_price;

    @ViewById
    LinearLayout ll_item_house_compact;

    /**
     * Turned off through setCanClick; it blocks only the default navigation, never the listener
     * path.
     */
    private boolean canClick = true;

    Activity context;
    private BeanHouseItem beanHouse = null;

    public ViewItemHouseCompact(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * The listener is checked first, so a row with a listener reacts even when canClick is false
     * or no house is bound; the null and canClick guard applies only to the default navigation.
     */
    @Click
    void ll_item_house_compact() {
        if (onClickItemListener != null) {
            onClickItemListener.onClick(context);
        } else {
            if (beanHouse == null
                    || !canClick) {
                return;
            }
            if (AppUtil.networkCheck()) {
                Intent intent = new Intent(context, ActivityBrowseHouse_.class);
                intent.putExtra("id", beanHouse._id);
                context.startActivity(intent);
            } else {
                ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context, "房源详情");
            }
        }
    }

    public void initView(BeanHouseItem beanHouse, boolean isOwner) {
        if (!isOwner) {
            // The bean is changed in place, so any list or screen holding the same BeanHouseItem
            // also sees currency set to 1 from then on.
            beanHouse.currency=1;
        }
        this.beanHouse = beanHouse;
        Log.e("ViewItemHouse", "MainPictureUrl:" + beanHouse.composeHousePictureUrl("small"));
        ImageLoaderUtil.displayImage(beanHouse.composeHousePictureUrl("large"), iv_house_image);
        Log.e("HouseItem", "title:" + beanHouse.title);
        // A null or empty title clears the text so the hint can show, because a TextView displays
        // its hint only while its text is empty; without the clear, a reused row would keep an
        // earlier title.
        if ((beanHouse.title != null) && (!beanHouse.title.equals(""))) {
            tv_house_name.setText(beanHouse.title);
        } else {
            tv_house_name.setText("");
            tv_house_name.setHint("您还未给房源设置标题");
        }
        // Pieces are joined with hyphens, and the comment count is followed by a fixed suffix; for
        // example, room-type name, city and a count of 3 give "name-city-3" plus the suffix.
        tv_house_desc.setText(DictRoomType.getNameByType(beanHouse.roomType) + "-" + beanHouse.cityName + "-" + beanHouse.commentCount + "个评价");
        // The symbol is read from beanExchangeRate, so that field must be set before initView is
        // called.
        tv_house_day_price.setText(beanHouse.beanExchangeRate.symbol + beanHouse.pricePerNight);
    }

    /**
     * Skips the parent drawing while the view is shown in a layout editor, where isInEditMode
     * returns true.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            super.onDraw(canvas);
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }
}
