/*
 * Shows the user's favourite houses in a swipe-to-refresh list. init sets the shared adapter's
 * type to 1, attaches it and registers this activity for swipes. onResume, a swipe and the house
 * item refresh callback all call getHouseListSelected. That method fetches favourites for the
 * current currency on a background thread and passes the result to updateHouseList on the UI
 * thread. After each load the favourites placeholder is set as the list's empty view, so it shows
 * whenever the adapter has no rows.
 */
package me.onehome.app.activity.me;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.view.ViewItemHouseLarge;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_favorite)
public class ActivityMeFavorite extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener, ViewItemHouseLarge.RefreshListener {

    @ViewById
    ListView houseList;
    @ViewById
    ImageView iv_empty_list;
    @ViewById
    TextView tv_empty_list;
    @ViewById
    LinearLayout ly_empty_list;
    @ViewById
    SwipeRefreshLayout swipe_refresh_layout;

    @Bean
    ActivityMeFavoriteAdapter adapter;

    @Click
    void backtrack(){
        this.finish();
    }

    List<BeanHouseItem> lists;

    @Override
    public void onRefresh() {
        // The reload starts 1500 ms after the swipe. With no network the spinner stops and a toast
        // appears. Otherwise the spinner is stopped right after the background load is started,
        // not when its data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppUtil.networkCheck()) {
                    swipe_refresh_layout.setRefreshing(false);
                    ToastUtil.showShort(ActivityMeFavorite.this, "当前无网络");
                } else {
                    getHouseListSelected();
                    swipe_refresh_layout.setRefreshing(false);
                }
            }
        }, 1500);
    }

    /**
     * Runs off the UI thread. It empties the list loaded last time before asking the server again.
     */
    @Background
    public void getHouseListSelected() {

        if (lists != null) {
            lists.clear();
        }

        ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanHouseList);
        boolean ret = apiHouse.getfavoriteHouse(Utils.getCurrentCurrencyType());
        updateHouseList(ret, apiHouse);


    }

    @UiThread
    void updateHouseList(boolean ret, ApiHouse apiHouse) {

        // A failed request leaves the adapter's data as it was. On success, a null list is not
        // passed to the adapter, but the adapter is still notified.
        if (ret) {

            lists = apiHouse.beanHouseList;
            if (lists != null) {
                adapter.setData(lists);
            }
            adapter.notifyDataSetChanged();
        }
        iv_empty_list.setImageResource(R.drawable.ic_empty_list_favorite);
        tv_empty_list.setText(R.string.empty_favorite);
        // The empty view is set on every load, whether or not the request succeeded.
        houseList.setEmptyView(ly_empty_list);
    }


    @AfterViews
    void init() {
        adapter.setType(1);
        houseList.setAdapter(adapter);
        swipe_refresh_layout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        // The load is started before super.onResume, so the list reloads each time the screen
        // comes to the foreground, including the first time it is shown.
        getHouseListSelected();
        super.onResume();
    }

    @Override
    public void refresh() {
        getHouseListSelected();
    }
}
