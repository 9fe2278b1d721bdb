/*
 * Shows the home screen list of recommended topics followed by selected houses, loaded page by
 * page from the network with pull-to-refresh and a load-more footer. Topic pages are fetched
 * first, and house pages are fetched only once a topic page comes back shorter than ONCE_COUNT.
 * Background methods fill the shared topic and house lists, then hand off to UI-thread methods
 * that give the adapter copies of both lists. If there is no network at start, themes cached in
 * the local database are shown instead.
 */
package me.onehome.app.activity.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.browse.ActivityBrowseSearch_;
import me.onehome.app.api.ApiBrowse;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanTopic;
import me.onehome.app.dao.HouseInfoDao;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_selected)
public class ViewHomeSelected extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	public static final String TAG = ViewHomeSelected.class.getSimpleName();

	/**
	 * Page size for both topic and house requests; a page shorter than this marks that list as
	 * finished.
	 */
	public static final int ONCE_COUNT = 10;

	@Bean
	ViewHomeSelectedAdapter adapter;

	@ViewById
	ListView listView;
	@ViewById
	SwipeRefreshLayout swipe_refresh_layout;

	/**
	 * Load-more indicator attached as a list footer; it is removed once houses run out and added
	 * back on refresh.
	 */
	LinearLayout footerView;

	/**
	 * Index of the next page to request for each list; both go back to 0 on refresh and advance
	 * only after a page arrives.
	 */
	int housePage = 0;
	int topicPageNo = 0;

	/**
	 * Set when a short page arrives; the topic flag switches loading over to houses, and the house
	 * flag stops further loads.
	 */
	boolean getOverHouseListflag = false;
	boolean getOverTopicListflag = false;

	boolean isRefresh;
	/**
	 * Guards against a second scroll-triggered load while one is running; updateHouseList clears
	 * it.
	 */
	boolean isLoading;

	/**
	 * Filled on background threads and read on the UI thread, which is why the adapter only ever
	 * receives copies.
	 */
	List<BeanTopic> beanTopicList = new ArrayList<BeanTopic>();
	List<BeanHouseItem> beanHouseItemList = new ArrayList<BeanHouseItem>();

	Context context;
	HouseInfoDao houseInfoDao;

	public ViewHomeSelected(Context context) {
		super(context);
		this.context = context;

	}

	public ViewHomeSelected(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

	}

	@Click
	void iv_search() {
		context.startActivity(new Intent(context,ActivityBrowseSearch_.class));
	}

	@Override
	public void onRefresh() {
		// The footer was removed when houses ran out, so it must be attached again before paging
		// restarts.
		if (getOverHouseListflag) {
			listView.addFooterView(footerView);
			getOverHouseListflag = false;
		}
		if (getOverTopicListflag) {
			getOverTopicListflag = false;
		}
		// Counters are reset only after the delay, so a load already in flight still uses the old
		// page numbers.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				housePage = 0;
				topicPageNo = 0;
				isRefresh = true;
				getBeanTopicListBackground();
			}
		}, 1000);

	}

	@Background
	public void getHouseListSelected() {

		List<BeanHouseItem> newList = new ApiBrowse().downHouseList(
				housePage, ONCE_COUNT, Utils.getCurrentCurrencyType());

		boolean ret = false;
		// A null or empty result leaves the list, the end flag and the page counter unchanged, so
		// the same page is asked for again next time.
		if (newList != null && newList.size() > 0) {
			ret = true;
			if (isRefresh) {
				isRefresh = false;
				beanHouseItemList.clear();
			}
			beanHouseItemList.addAll(newList);
			// Example: a page of 7 houses is less than 10, so no more house pages are requested.
			if (newList.size() < ONCE_COUNT)
				getOverHouseListflag = true;

            housePage++;
		}

		updateHouseList(ret);
	}

	@UiThread
	void updateHouseList(boolean ret) {
		// Runs after every load, whether it succeeded or failed, so the spinner and footer never
		// stay shown.
		swipe_refresh_layout.setRefreshing(false);
		if (ret) {

			adapter.setData(new ArrayList<BeanTopic>(beanTopicList), new ArrayList<BeanHouseItem>(beanHouseItemList));
			adapter.notifyDataSetChanged();
		}
		footerView.setVisibility(View.GONE);
		isLoading = false;
		if (getOverHouseListflag) {
			listView.removeFooterView(footerView);
		}

	}

	@AfterViews
	void init() {

		swipe_refresh_layout.setOnRefreshListener(this);
		initFooterView();
		listView.setOnScrollListener(this);

		listView.setAdapter(adapter);

		// Offline, only cached themes appear; no house page is requested.
		if (AppUtil.networkCheck()) {
			getBeanTopicListBackground();
		} else {
			getHouseThemeFromDb();
		}
	}

	@UiThread
	protected void getHouseThemeFromDb() {
		if (houseInfoDao == null)
			houseInfoDao = new HouseInfoDao(context);

		beanTopicList.clear();
		// This replaces the list reference. The adapter gets copies, as the background loads change
		// these lists off the UI thread.
		beanTopicList = houseInfoDao.queryHouseTheme();
		adapter.setData(new ArrayList<BeanTopic>(beanTopicList), new ArrayList<BeanHouseItem>(beanHouseItemList));
		adapter.notifyDataSetChanged();
	}

	@Background
	void getBeanTopicListBackground() {

		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanTopicList);

		if (apiHouse.getThemeList(topicPageNo, ONCE_COUNT)) {
            // Page 0 means a first load or a refresh, so both lists start over and the topics
            // reload ahead of the houses.
            if (topicPageNo == 0) {
				isRefresh = false;
				beanTopicList.clear();
				beanHouseItemList.clear();
			}

            // new topics take the list positions following the ones already loaded
            int firstPosition = beanTopicList.size();
            // Example: with 10 topics already loaded, a new page of 4 gets positions 10 to 13.
            for (int i = 0; i < apiHouse.beanTopicList.size(); i++) {
                apiHouse.beanTopicList.get(i).position = firstPosition;
                firstPosition++;
            }

            if (houseInfoDao == null)
                houseInfoDao = new HouseInfoDao(context);
            // Cached themes are replaced from page 0 onward, so the database holds the same topics
            // as the list.
            if (topicPageNo == 0) {
                houseInfoDao.deleteHouseTheme();
            }
            houseInfoDao.saveHouseTheme(apiHouse.beanTopicList);
            beanTopicList.addAll(apiHouse.beanTopicList);

            // Once this flag is set, getBeanTopicListUiThread moves straight on to loading houses.
            if (apiHouse.beanTopicList.size() < ONCE_COUNT)
				getOverTopicListflag = true;
			topicPageNo++;

            getBeanTopicListUiThread(true);

		} else {
			getBeanTopicListUiThread(false);
		}
	}

	@UiThread
	void getBeanTopicListUiThread(boolean isSuccess) {
		// Houses are fetched only after topics are finished, because the adapter shows all topics
		// before any house.
		if (isSuccess) {
			if (getOverTopicListflag) {
				getHouseListSelected();
			} else {
				updateHouseList(true);
			}
		} else {
			ToastUtil.showShort(context, "获取主题列表失败");
			updateHouseList(false);
		}
	}

	/**
	 * Called from init before setAdapter, since older ListView versions accept footers only before
	 * an adapter is set.
	 */
	void initFooterView() {
		footerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_footer, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// getCount includes the footer, so this fires when the footer row is visible and the
			// list has stopped scrolling.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& !getOverHouseListflag && !isLoading) {
				isLoading = true;
				footerView.setVisibility(View.VISIBLE);
				if (getOverTopicListflag)
					getHouseListSelected();
				else
					getBeanTopicListBackground();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void setSelector(int position) {
		// Calls made before the views are injected are ignored.
		if (listView != null)
			listView.setSelection(position);
	}

}
