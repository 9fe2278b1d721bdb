/*
 * Shows the user's wallet bills in a pull-to-refresh list, loading ten more each time scrolling
 * stops at the bottom. init wires the listeners, adds a hidden footer and starts the first fetch.
 * getBillList runs the request off the UI thread and hands the result to updateView on the UI
 * thread. The scroll handler, the refresh handler and updateView share page, finish and isLoading:
 * scrolling raises page and sets isLoading, and updateView clears isLoading and may set finish or
 * step page back. Tapping a bill opens the order detail screen for that bill's order.
 */
package me.onehome.app.activity.wallet;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.order.ActivityOrderOwnerDetail_;
import me.onehome.app.activity.wallet.adapter.WalletBillAdapter;
import me.onehome.app.api.ApiWallet;
import me.onehome.app.bean.BeanBill;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet_bill)
public class ActivityWalletBill extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    /**
     * Pull-to-refresh wrapper; its spinner is stopped in updateView only when a page-0 reply
     * arrives.
     */
    @ViewById
    SwipeRefreshLayout sr_bill;
    @ViewById
    ListView lv_wallet_bill;
    @ViewById
    LinearLayout ll_empty_view;
    /**
     * Loading footer, kept in step with finish: it is removed when paging ends and added back by
     * onRefresh when it resets finish.
     */
    LinearLayout footerView;
    WalletBillAdapter mWalletBillAdapter;

    /**
     * Zero-based page index sent with each request; 0 means the list is being rebuilt from
     * scratch.
     */
    int page = 0;
    /**
     * Page size sent to the server; a reply shorter than this marks the last page.
     */
    public static final int ONCE_COUNT = 10;
    /**
     * Once true, the scroll handler asks for no more pages until a refresh clears it.
     */
    boolean finish = false;
    /**
     * Set before a scroll-triggered request so a second stop at the bottom cannot request again
     * while one is pending.
     */
    boolean isLoading = false;

    @Click
    void backtrack()
    {
        finish();
    }

    @AfterViews
    void init()
    {
        sr_bill.setOnRefreshListener(this);
        lv_wallet_bill.setOnScrollListener(this);
        // The bill's orderId and a role value of 1 are passed as extras for the detail screen to
        // read.
        lv_wallet_bill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityWalletBill.this, ActivityOrderOwnerDetail_.class);
                intent.putExtra("orderId",mWalletBillAdapter.getItem(position).orderId);
                intent.putExtra("userRole",1);
                startActivity(intent);
            }
        });
        initFooterView();
        getBillList();
        // The adapter starts empty; updateView fills it when the first page returns.
        mWalletBillAdapter = new WalletBillAdapter(this, new ArrayList<BeanBill>());
        lv_wallet_bill.setAdapter(mWalletBillAdapter);
    }

    @Background
    void getBillList() {
        ApiWallet apiWallet = new ApiWallet();
        // Reads page at call time, so callers must set page before calling.
        List<BeanBill> billList = apiWallet.getBillList(OneHomeGlobals.userBean._id, page, ONCE_COUNT, Utils.getCurrentCurrencyType());
        updateView(billList);
    }

    @UiThread
    void updateView(List<BeanBill> billList)
    {

        // Cleared first so the next stop at the bottom can request again, even if this page
        // failed.
        isLoading = false;
        // Page 0 comes from init or a refresh, so the spinner stops and old rows are dropped
        // before new ones are added.
        if(page == 0)
        {
            sr_bill.setRefreshing(false);
            mWalletBillAdapter.clear();
        }
        if(billList != null && billList.size()>0)
        {
            mWalletBillAdapter.add(billList);
            ll_empty_view.setVisibility(View.GONE);
        }

        // The empty view shows only when the adapter has no rows after this reply, so a failed
        // later page leaves the earlier rows visible.
        if(mWalletBillAdapter.getCount() == 0)
        {
            ll_empty_view.setVisibility(View.VISIBLE);
        }
        // A short page ends paging. For example, 23 bills arrive as 10, 10 and 3, and the third
        // page sets finish. With exactly 20, page 2 comes back empty and ends it. A null list
        // leaves finish unchanged and steps page back, so the failed page is asked for again.
        if(billList != null && billList.size() < ONCE_COUNT)
        {
            finish = true;
            lv_wallet_bill.removeFooterView(footerView);
        }
        if(billList == null && page > 0)
        {
            page--;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:

                // ListView counts the footer as a row, so this fires only when the footer is in
                // view. For example, 10 bills plus the footer give a count of 11; last visible
                // position 10 requests page 1.
                if( view.getLastVisiblePosition() == view.getCount()-1  && !finish && !isLoading)
                {
                    isLoading = true;
                    footerView.setVisibility(View.VISIBLE);
                    page++;
                    getBillList();
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // Waits one second before reloading. page goes back to 0 so updateView clears the list,
        // and a removed footer is put back so paging can resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 0;
                if(finish)
                {
                    finish = false;
                    lv_wallet_bill.addFooterView(footerView);
                }
                getBillList();
            }
        },1000);

    }
    void initFooterView()
    {
        // Inflated with no parent and hidden until a page load starts; it stays attached so it can
        // be shown without adding it again.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        lv_wallet_bill.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }
}
