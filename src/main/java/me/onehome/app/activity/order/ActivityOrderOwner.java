/*
 * Shows a paged list of orders for the owner (userRole 1) or tenant (userRole 2) role, with
 * pull-to-refresh and load-more on scroll. getOrderListBackground sends page and pageSize to
 * ApiOrder.getOrderList off the UI thread. setView then replaces the list when isFirst is set and
 * appends otherwise. A page shorter than PAGE_SIZE sets getOverOrder and removes the footer, which
 * ends scroll loading until a refresh or a changed-order return resets the paging. The activity
 * registers itself as ActivityOrderOwnerDetail's static listener in init and clears it in
 * onDestroy.
 */
package me.onehome.app.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.view.ViewItemOrderOwnerAdapter;
import me.onehome.app.api.ApiOrder;
import me.onehome.app.bean.BeanOrder;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_order_owner)
public class ActivityOrderOwner extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener,
        ActivityOrderOwnerDetail.OnOrderStatusChangedListener, AbsListView.OnScrollListener {
    public static final String TAG = ActivityOrderOwner.class.getSimpleName();
    public static final int REQ_IS_CHANGED = 80;
    @ViewById
    SwipeRefreshLayout swipe_refresh_layout;

    @ViewById
    ListView listView;
    LinearLayout footerView;
    @ViewById
    TextView tv_page_title;
    @ViewById
    ImageView iv_empty_list;
    @ViewById
    TextView tv_empty_list;
    @ViewById
    LinearLayout ll_progressbar;
    @ViewById
    LinearLayout ly_empty_list;

    @Bean
    ViewItemOrderOwnerAdapter adapter;

    /**
     * 1 selects the owner title and empty-state art, 2 the tenant ones. The value is also passed
     * to the adapter and to getOrderList.
     */
    @Extra
    int userRole;//当前订单类型(owner or tenant)

    /**
     * True when the next successful page should replace the list rather than be appended to it.
     */
    private boolean isFirst = true;
    /**
     * Index of the next page to request; pages start at 0.
     */
    private int curPage = 0;
    private static final int PAGE_SIZE = 10;
    private List<BeanOrder> beanOrderList = new ArrayList<BeanOrder>();
    /**
     * Set only by the scroll trigger and cleared in setView; it stops a second load-more from
     * starting while one is running.
     */
    private boolean isLoading = false;
    /**
     * True once a page came back shorter than PAGE_SIZE. It stops scroll loading and records that
     * the footer was removed.
     */
    private boolean getOverOrder = false;

    @Click
    //回溯
    void backtrack() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static listener set in init, so ActivityOrderOwnerDetail no longer calls this
        // finished activity.
        ActivityOrderOwnerDetail.onOrderStatusChangedListener = null;
        super.onDestroy();
    }

    @AfterViews
    void init() {
        initFooterView();
        listView.setOnScrollListener(this);
        swipe_refresh_layout.setOnRefreshListener(this);
        // 1: 房东, 2: 租客
        if (userRole == 1) {
            tv_page_title.setText("订单管理");
        } else if (userRole == 2) {
            tv_page_title.setText("我的预订");
        }
        adapter.setUserRole(userRole);
        // The adapter is handed the same list object that setView clears and fills, so
        // notifyDataSetChanged is enough to show new data.
        adapter.setData(beanOrderList);
        listView.setAdapter(adapter);
        if (userRole == 1) {
            iv_empty_list.setImageResource(R.drawable.ic_empty_list_order_owner);
            tv_empty_list.setText(R.string.empty_order_owner);
        } else if (userRole == 2) {
            iv_empty_list.setImageResource(R.drawable.ic_empty_list_order);
            tv_empty_list.setText(R.string.empty_order);
        }
        listView.setEmptyView(ly_empty_list);

        ActivityOrderOwnerDetail.onOrderStatusChangedListener = this;

        getOrderListBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void initFooterView() {
        // The footer is added once here and hidden. Load-more shows it, setView hides it, and it
        // is detached after the last page.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        //设置FooterView为gone
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {

        // After a 1.5 s delay, resets paging and reloads page 0, adding the footer back first if
        // the last page had removed it. The toast appears as soon as the request starts, before
        // its result arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Refresh data here

                curPage = 0;
                isFirst = true;
                if (getOverOrder) {
                    listView.addFooterView(footerView);
                }
                getOverOrder = false;
                getOrderListBackground();
                Toast.makeText(getApplicationContext(), "刷新成功", Toast.LENGTH_SHORT).show();
            }
        }, 1500);
    }

    @Background
    void getOrderListBackground() {
        // curPage is advanced as soon as it is put in the request and stepped back on failure.
        // Example: curPage 0 sends page 0 and becomes 1; if the call fails it returns to 0, so the
        // next attempt asks for page 0 again.
        ApiOrder apiOrder = new ApiOrder(ApiOrder.DataTypeBeanOrderList);
        JSONObject rangeJson = new JSONObject();
        try {
            rangeJson.put("page", curPage);
            curPage++;
            rangeJson.put("pageSize", PAGE_SIZE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (apiOrder.getOrderList(userRole, rangeJson)) {
            Log.w(TAG, "我的id:" + OneHomeGlobals.userBean._id);
            Log.w(TAG, "订单个数:" + apiOrder.beanOrderList.size());
            setView(true, apiOrder);
        } else {
            curPage--;
            setView(false, apiOrder);
        }
    }


    @UiThread
    void setView(boolean isSuccess, ApiOrder apiOrder) {
        // Clears the loading flag, footer, progress bar and refresh spinner before checking the
        // result, so every load ends the same way on success or failure.
        isLoading = false;
        footerView.setVisibility(View.GONE);
        if (ll_progressbar.getVisibility() != View.GONE) {
            ll_progressbar.setVisibility(View.GONE);
        }
        swipe_refresh_layout.setRefreshing(false);
        if (isSuccess) {
            Log.e("OrderOwner", "订单列表显示");
            // A page of 7 orders with PAGE_SIZE 10 marks the list complete and removes the footer;
            // a full page of 10 leaves load-more on.
            if (apiOrder.beanOrderList.size() < PAGE_SIZE) {
                getOverOrder = true;
                listView.removeFooterView(footerView);
            }
            // isFirst is set by the initial load, by refresh and by a changed-order return. In
            // those cases the new page replaces the list and the view scrolls to the top.
            if (isFirst) {
                isFirst = false;
                beanOrderList.clear();
                beanOrderList.addAll(apiOrder.beanOrderList);
                if (beanOrderList != null && beanOrderList.size() > 0) {
                    swipe_refresh_layout.setVisibility(View.VISIBLE);
                } else {
                    swipe_refresh_layout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                //将ListView移动到第一项
                listView.setSelection(0);
            } else {
                beanOrderList.addAll(apiOrder.beanOrderList);
                if (beanOrderList != null && beanOrderList.size() > 0) {
                    swipe_refresh_layout.setVisibility(View.VISIBLE);
                } else {
                    swipe_refresh_layout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

        } else {
            ToastUtil.showShort(this, "获取订单列表失败");
        }
    }

    /**
     * Reached through ActivityOrderOwnerDetail's static listener. The body is empty, so no rows
     * change from here.
     */
    @Override
    public void onOrderStatusChanged(int position, int status, int payStatus, int refundStatus) {
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL: {

            }
            break;
            case SCROLL_STATE_FLING: {

            }
            break;
            case SCROLL_STATE_IDLE: {
                // The count includes the footer while it is attached, so this checks whether the
                // last list position is visible. No request starts once getOverOrder is set or
                // while one is already running.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && !getOverOrder && !isLoading) {
                    isLoading = true;
                    footerView.setVisibility(View.VISIBLE);
                    getOrderListBackground();
                }
            }
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_IS_CHANGED:
                // hasChanged defaults to true when the result carries no such extra. Any OK result
                // without it therefore reloads the list from page 0 with the progress bar shown.
                if (resultCode == Activity.RESULT_OK) {
                    //取值，根据返回码进行相应的操作
                    boolean hasChanged = data.getBooleanExtra("hasChanged", true);
                    //订单状态已改变
                    if (hasChanged) {
                        ll_progressbar.setVisibility(View.VISIBLE);
                        isFirst = true;
                        if (getOverOrder) {
                            listView.addFooterView(footerView);
                        }
                        getOverOrder = false;
                        curPage = 0;
                        getOrderListBackground();
                    }
                }
                break;
            default:
                break;
        }
    }
}
