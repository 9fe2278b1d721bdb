/*
 * Lists houses from ApiHouseOwner.downHouseListMine in pages of ten, with pull-to-refresh and
 * load-more when scrolling to the end. Pages are fetched on a background thread and appended on
 * the UI thread, which also toggles the footer spinner, the empty view and the refresh layout.
 * curPage, getOverHouse and isLoading are shared by these paths. getOverHouse marks that a short
 * page arrived and removes the footer. isLoading blocks a second scroll-triggered fetch until the
 * previous one returns.
 */
package me.onehome.app.activity.order;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_calendar)
public class ActivityOrderCalendar extends ActivityBase implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
    @ViewById SwipeRefreshLayout swipe_refresh_layout;
	@ViewById ListView houseList;
	@ViewById LinearLayout ly_empty_list;
	@ViewById ImageView iv_empty_list;
	@ViewById TextView tv_empty_list;
	@Bean ActivityOrderCalendarAdapter adapter;

	public static final int PAGE_SIZE = 10;
	List<BeanHouseItem> lists;
	LinearLayout footerView;
	private int curPage = 0;
	/**
	 * Set once a page returns fewer than PAGE_SIZE items; it stops further load-more until a
	 * refresh resets it.
	 */
	private boolean getOverHouse = false;
	/**
	 * Only the scroll path sets this flag; init and refresh fetch without it.
	 */
	private boolean isLoading = false;


	/*
	 * header
	 */
	@Click
	void backtrack(){
		finish();
	}

	@Override
	public void onRefresh() {
		// The reload runs on the main thread after a 1.5-second delay, and the spinner is cleared
		// as soon as the fetch is queued, not when the data arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (lists != null){
					lists.clear();
				}
				curPage = 0;
				if (getOverHouse){
					// The footer was removed when the last page was reached, so it is re-added
					// before paging restarts.
					houseList.addFooterView(footerView);
				}
				getOverHouse = false;
				getHouseListSelected();
				swipe_refresh_layout.setRefreshing(false);
			}
		}, 1500);
	}

	/*
	 * init
	 */
	@Background
	public void getHouseListSelected() {
		// curPage is a zero-based page index. It advances only when the page arrives, so a failed
		// page is asked for again.
		List<BeanHouseItem> tmpList = new ApiHouseOwner().downHouseListMine(curPage, PAGE_SIZE, false);
		if (tmpList != null) {
			curPage++;
		}
		// A short page ends the list: 7 items against PAGE_SIZE 10 sets the flag. An exact
		// multiple of 10 needs one more, empty, page before the flag is set.
		if (tmpList != null && tmpList.size() < PAGE_SIZE){
			getOverHouse = true;
		}
		updateHouseList(tmpList);
	}

	@UiThread
	void updateHouseList(List<BeanHouseItem> list) {
		if(list != null) {
			lists.addAll(list);
		}
		else
		{
			ToastUtil.showShort(this, "获取房源列表失败");
		}
		// Hidden after every result, success or failure, because the scroll path shows it before
		// fetching.
		footerView.setVisibility(View.GONE);
		// Reflects only the latest page, so an empty later page shows the empty view even while
		// earlier items remain.
		if(list == null || list.size() <= 0)
		{
			houseList.getEmptyView().setVisibility(View.VISIBLE);
		}
		else
		{
			houseList.getEmptyView().setVisibility(View.GONE);
		}
		isLoading = false;
		if (getOverHouse){
			houseList.removeFooterView(footerView);
		}
		// The refresh layout is hidden while nothing is loaded, leaving the empty view in its
		// place.
		if (lists != null && lists.size() > 0){
			swipe_refresh_layout.setVisibility(View.VISIBLE);
		} else {
			swipe_refresh_layout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		// curPage 1 with a list means the first page has just loaded, after init or refresh, so the
		// list jumps to the top.
		if (curPage == 1 && list != null){
			houseList.setSelection(0);
		}
	}

	@AfterViews
	void init() {
		initFooterView();
		houseList.setOnScrollListener(this);
		lists = new ArrayList<BeanHouseItem>();
		lists = new ArrayList<BeanHouseItem>();
		adapter.setData(lists);
		houseList.setAdapter(adapter);
		// The UI-thread result cannot run until init returns, so the empty view set below is
		// already in place when updateHouseList uses it.
		getHouseListSelected();
		iv_empty_list.setImageResource(R.drawable.ic_empty_list_calendar);
		tv_empty_list.setText(R.string.empty_calendar);
		houseList.setEmptyView(ly_empty_list);
		swipe_refresh_layout.setOnRefreshListener(this);
	}

	/*
	 * 滑动监听与加载更多
	 */
	void initFooterView(){
		// Inflated without a parent, added as a list footer, and kept hidden until a load-more
		// starts.
		footerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.view_footer, null);
		houseList.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 判断滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !getOverHouse && !isLoading) {
					isLoading = true;
					footerView.setVisibility(View.VISIBLE);
					getHouseListSelected();
				}
				break;
			default:
				break;
		}

	}
}
