/*
 * Shows the owner's own houses as a paged list with pull-to-refresh and load-more on scroll. init
 * wires the empty view, a footer progress view and the adapter onto one list that the adapter
 * shares. onResume and onRefresh restart paging through reloadFirstPage, and reaching the last row
 * while idle asks for the next page. getHouseListSelected fetches on a background thread and
 * passes the page to updateHouseList on the UI thread, which appends it and drops the footer once
 * a short page shows the end. curPage, getOverHouse and isLoading are shared by these paths.
 */
package me.onehome.app.activity.hm;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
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
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_main)
public class ActivityHmMain extends ActivityBase implements
		SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {
	
	public static final String TAG = ActivityHmMain.class.getSimpleName();
	
	@ViewById
	LinearLayout ll_progressbar;
	
	@ViewById
	ListView houseList;
	List<BeanHouseItem> lists;
	
	@Bean
	ActivityHmMainAdapter adapter;
	
	@ViewById
	SwipeRefreshLayout swipe_refresh_layout;
	
	@ViewById
	ImageView iv_empty_list;

	@ViewById
	Button btn_empty_list;
	
	@ViewById
	LinearLayout ll_empty_list;
	
	@ViewById
	TextView tv_empty_list;
	
	@ViewById
	LinearLayout ly_empty_list;
	
	public static final int PAGE_SIZE = 10;
	/**
	 * Counts the pages already requested. It goes up after each fetch on the background thread,
	 * and a refresh or a resume resets it to 0.
	 */
	private int curPage = 0;
	/**
	 * Set when a page comes back shorter than PAGE_SIZE; while it is true, scrolling requests no
	 * more pages and the footer is out of the list.
	 */
	private boolean getOverHouse = false;
	/**
	 * Set when a scroll starts a fetch and cleared in updateHouseList, so further idle events at
	 * the bottom start no second request meanwhile.
	 */
	private boolean isLoading = false; 
	
	/**
	 * Added in initFooterView, removed when the last page arrives and added back by
	 * reloadFirstPage, so the list holds it only while more pages may exist.
	 */
	LinearLayout footerView; 
	
	@Click
	void backtrack() {
		finish();
	}
	
	@Click
	void tv_house_add() {
		addHouse();
	}
	
	protected void addHouse(){
		BeanHouseV2 houseExtra = new BeanHouseV2();
		Intent it = new Intent(ActivityHmMain.this, ActivityHmDetailRoomType_.class);
		it.putExtra("houseExtra", houseExtra);
		it.putExtra("creationTag", "on");
		startActivity(it);
	}

	@Override
	public void onRefresh() {
		// The reload starts one second after the pull. Without a network the indicator is stopped
		// and nothing is fetched.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if(!AppUtil.networkCheck()) {
					swipe_refresh_layout.setRefreshing(false);
					ToastUtil.showShort(ActivityHmMain.this, "当前无网络");
				}else {
					reloadFirstPage();
				}
			}
		}, 1000);
	}

	/** Empties the list and fetches it again from the first page. */
	private void reloadFirstPage() {
		if(lists != null) {
			lists.clear();
			adapter.notifyDataSetChanged();
		}
		curPage = 0;
		// The footer was removed when the last page arrived, so it is put back before paging
		// starts again.
		if(getOverHouse) {
			houseList.addFooterView(footerView);
		}
		getOverHouse = false;
		getHouseListSelected();
	}
	
	@Background
	public void getHouseListSelected() {
		ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
    	List <BeanHouseItem> tmpList = apiHouseOwner.downHouseListMine(curPage, PAGE_SIZE, false);
    	// The page counter advances right after the request, so the next call asks for the
    	// following page; a null result advances it too.
    	curPage++;
    	// A null result means failure and does not mark the end. With 23 houses the pages hold 10,
    	// 10 and 3 items and the third ends the list; with 20 houses the third fetch returns 0
    	// items and ends it.
    	if(tmpList!=null && tmpList.size() < PAGE_SIZE) {
    		getOverHouse = true;
    	}
    	updateHouseList(tmpList); 
    }
    
    @UiThread
    void updateHouseList(List <BeanHouseItem> newData) {
    	Log.w(TAG, "获取房源列表成功");
    	if(ll_progressbar.getVisibility() != View.GONE) {
    		ll_progressbar.setVisibility(View.GONE);
    	}
    	swipe_refresh_layout.setRefreshing(false);
    	
    	footerView.setVisibility(View.GONE);
		isLoading = false;
		if(getOverHouse) {
			houseList.removeFooterView(footerView);
		}
		
		// New items are appended to the same list the adapter was given in init. A null result
		// keeps the current rows and only shows a toast.
		if(newData!=null) {
			lists.addAll(newData);
		}else{
			ToastUtil.showShort(this, "获取房源列表失败");
		}
		
		if(lists != null  && lists.size() > 0) {
			swipe_refresh_layout.setVisibility(View.VISIBLE);
		}else {
			swipe_refresh_layout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		// curPage is 1 only after the first page of a reload arrives, so a reload jumps to the top
		// while later pages keep the scroll position.
		if(curPage==1) {
			houseList.setSelection(0);
		}
    }
    
	@AfterViews
	void init() {
		
		initEmptyView();
		houseList.setEmptyView(ly_empty_list);
		initFooterView();
		houseList.setOnScrollListener(this);
		lists = new ArrayList<BeanHouseItem>();
		adapter.setData(lists);
		houseList.setAdapter(adapter);
		swipe_refresh_layout.setOnRefreshListener(this);
		
	}
	
    @Override
	protected void onResume() {
		super.onResume();
    	// Runs on every resume and reloads the list from the first page, as a refresh does.
    	if(AppUtil.networkCheck()) {
			reloadFirstPage();
		}else{
			// Without a network the current rows stay, and only the progress bar is hidden and a
			// toast shown.
			if(ll_progressbar.getVisibility() != View.GONE) {
	    		ll_progressbar.setVisibility(View.GONE);
	    	}
			ToastUtil.showShort(ActivityHmMain.this, "当前无网络");
		}
	}

    protected void initEmptyView(){
		
		iv_empty_list.setImageResource(R.drawable.ic_empty_list_house);
		tv_empty_list.setText(R.string.empty_house);
		ll_empty_list.setVisibility(View.VISIBLE);
		btn_empty_list.setText(R.string.empty_house_btn);
		btn_empty_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addHouse();
			}
		});
	}
    
    void initFooterView() {
    	footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_footer, null);
		houseList.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The last visible position equals getCount() - 1 only when the bottom row is on
			// screen; while attached, the footer is that row.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& !getOverHouse && !isLoading) {
				isLoading = true;
				//set showFooterView
				footerView.setVisibility(View.VISIBLE);
				getHouseListSelected();
			}
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	
}
