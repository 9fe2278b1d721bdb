/*
 * Edits the guest, bedroom, bed and bathroom counts of the house bean passed in as houseExtra,
 * using four plus/minus counter views seeded from that bean. The bean is shared state: counter
 * listeners change its fields on each tap, and tv_next copies the final counter values back and
 * records the field names in attrList. With no creationTag the edited bean goes back to the caller
 * as the result. Otherwise the house is created on the server in the background, the outcome is
 * shown on the UI thread, and success opens the new house's detail screen.
 */
package me.onehome.app.activity.hm;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.AddAndSubView;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 房屋设置：可住人数、卧室数、床数、卫生间数。
 * creationTag 为空时为编辑环境下；不为空时为创建环境下。
 *
 * 存在共享变量 houseExtra
 */
@EActivity(R.layout.activity_hm_detail_room_and_bed)
public class ActivityHmDetailRoomAndBed extends ActivityBase {
    /**
     * One counter per field; tv_next reads their values back with getIntValue when the user
     * confirms.
     */
    @ViewById
    AddAndSubView ll_num_max_guest, ll_num_bed_room, ll_num_bed, ll_num_toilet;
    @ViewById
    TextView tv_next;
    @Extra
    BeanHouseV2 houseExtra;
    /**
     * Null means edit mode and any non-null value means create mode; init and tv_next both branch
     * on it.
     */
    @Extra
    String creationTag;
    @Extra
    boolean editable;

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        ll_num_max_guest.setInitValue(houseExtra.accommodateNum);
        ll_num_bed_room.setInitValue(houseExtra.bedroomNum);
        ll_num_bed.setInitValue(houseExtra.bedNum);
        ll_num_toilet.setInitValue(houseExtra.bathroomNum);

        // Each listener moves its bean field by exactly one per tap and ignores num, keeping the
        // bean in step with the counter while the screen is open; tv_next still overwrites all
        // four fields from the views, so the saved values come from the counters.
        ll_num_max_guest.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int num) {
                houseExtra.accommodateNum += 1;
            }

            @Override
            public void subListener(int num) {
                houseExtra.accommodateNum -= 1;
            }
        });
        ll_num_bed_room.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int num) {
                houseExtra.bedroomNum += 1;
            }

            @Override
            public void subListener(int num) {
                houseExtra.bedroomNum -= 1;
            }
        });
        ll_num_bed.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int num) {
                houseExtra.bedNum += 1;
            }

            @Override
            public void subListener(int num) {
                houseExtra.bedNum -= 1;
            }
        });
        ll_num_toilet.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int num) {
                houseExtra.bathroomNum += 1;
            }

            @Override
            public void subListener(int num) {
                houseExtra.bathroomNum -= 1;
            }
        });
        // The button reads 保存 when editing and 下一步 when creating, matching the two branches in
        // tv_next.
        if (creationTag == null) {
            tv_next.setText("保存");
        } else {
            tv_next.setText("下一步");
        }
    }

    @Click
    void tv_next() {// 房屋设置OK了
        houseExtra.accommodateNum = ll_num_max_guest.getIntValue();
        // attrList holds the names of the fields being submitted; the contains check keeps each
        // name once if the user confirms more than once.
        if (!houseExtra.attrList.contains("accommodateNum")) {
            houseExtra.attrList.add("accommodateNum");
        }
        houseExtra.bedroomNum = ll_num_bed_room.getIntValue();
        if (!houseExtra.attrList.contains("bedroomNum")) {
            houseExtra.attrList.add("bedroomNum");
        }
        houseExtra.bedNum = ll_num_bed.getIntValue();
        if (!houseExtra.attrList.contains("bedNum")) {
            houseExtra.attrList.add("bedNum");
        }
        houseExtra.bathroomNum = ll_num_toilet.getIntValue();
        if (!houseExtra.attrList.contains("bathroomNum")) {
            houseExtra.attrList.add("bathroomNum");
        }
        // summary 加入属性列表一并提交给服务器（新房源的 summary 本为空）。
        if (!houseExtra.attrList.contains("summary")) {
            houseExtra.attrList.add("summary");
        }

        // Edit mode hands the updated bean back under the key houseExtra and closes; nothing is
        // sent to the server here.
        if (creationTag == null) {// 编辑环境下。
            Intent intent = new Intent();
            intent.putExtra("houseExtra", houseExtra);
            setResult(RESULT_OK, intent);
            finish();
        } else {// 创建环境下。
            createHouseBackground();
        }
    }

    @Background
    void createHouseBackground() {
        // Runs on a background thread because createHouse does network work; the owner id comes
        // from the logged-in user in OneHomeGlobals, and its name is added to attrList so it is
        // submitted too.
        houseExtra.userId = OneHomeGlobals.userBean._id;
        houseExtra.attrList.add("userId");
        Log.e("RoomAndBed", "userFaceUrl:" + OneHomeGlobals.userBean.faceUrl);
        ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeHouseId);
        // createHouse reports success as a boolean; houseId is read from the ApiHouse instance
        // only on success, and failure passes 0.
        if (apiHouse.createHouse(houseExtra)) {
            createHouseUiThread(true, apiHouse.houseId);
        } else {
            createHouseUiThread(false, 0);
        }
    }

    /**
     * houseId is meaningful only when isSuccess is true; failure passes 0. On success the detail screen
     * opens for the new house and this screen stays open. On failure the user stays here and can
     * try again.
     */
    @UiThread
    void createHouseUiThread(boolean isSuccess, int houseId) {
        if (isSuccess) {
            ToastUtil.showShort(ActivityHmDetailRoomAndBed.this, "创建房源成功");
            Intent it = new Intent(ActivityHmDetailRoomAndBed.this, ActivityHmDetail_.class);
            it.putExtra("houseId", houseId);
            startActivity(it);
        } else {
            ToastUtil.showShort(ActivityHmDetailRoomAndBed.this, "创建房源失败");
        }
    }

}
