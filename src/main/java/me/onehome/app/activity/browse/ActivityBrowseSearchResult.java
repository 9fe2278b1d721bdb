/*
 * Shows paged house search results for a place, topic or keyword, and lets the user narrow them
 * through a filter screen. initView sets up the list, its empty view and its footer, then starts
 * the first background fetch chosen by searchType. Scrolling to the bottom and stopping fetches
 * the next page. Each background fetch calls one ApiHouse query with curPage and PAGE_SIZE,
 * advances curPage on success and hands the result to searchHouseListUiThread, which appends the
 * items and clears the loading flag. A filter result resets paging and the list, builds a
 * BeanFilter from the returned extras and from then on routes every fetch through the compound
 * search.
 */
package me.onehome.app.activity.browse;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.browse.adapter.SearchedHouseListAdapter;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanFilter;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_browse_search_result)
public class ActivityBrowseSearchResult extends ActivityBase implements OnScrollListener {

	public static final String TAG = ActivityBrowseSearchResult.class.getSimpleName();
	/**
	 * searchType arrives as an extra; with SEARCH_TYPE_UNKNOW no switch in this class matches, so
	 * initView starts no fetch.
	 */
	public static final int SEARCH_TYPE_UNKNOW = 0;
	public static final int SEARCH_TYPE_BY_PLACE = 1;
	public static final int SEARCH_TYPE_BY_TOPIC = 2;
	public static final int SEARCH_TYPE_BY_KEYWORD = 3;
	/**
	 * A page that returns fewer than this many items ends paging.
	 */
	private static final int PAGE_SIZE = 10;
	public static final int REQ_CODE_FILTER = 200;

	@ViewById
	LinearLayout ll_progressbar;
	@ViewById
	TextView tv_city_name;
	@ViewById
	ListView searched_house_list;
	@ViewById
	LinearLayout ly_empty_list;
	@ViewById
	ImageView iv_empty_list;
	@ViewById
	TextView tv_empty_list;
	@ViewById
	TextView tv_house_nums;
	@Extra
	String searchTitle;
	@Extra
	int searchType;
	/**
	 * The same list instance is handed to the adapter in initView, so adding to it or clearing it
	 * and then calling notifyDataSetChanged updates the screen; it is null until initView runs.
	 */
	private List<BeanHouseItem> beanHouseList;
	SearchedHouseListAdapter searchedHouseListAdapter;
	/**
	 * Once set by a filter result it never goes back to false, so later scroll fetches and empty
	 * messages use the filter path.
	 */
	private boolean isFilter = false;
	/**
	 * Zero-based page index sent with each request; only the background fetches advance it, and
	 * only on success.
	 */
	private int curPage = 0;
	LinearLayout footerView;
	/**
	 * Stays null until the first filter result; searchHouseByFilterBackground reports failure
	 * while it is null.
	 */
	private BeanFilter beanFilter = null;

	/**
	 * Place or theme id sent to the API; searchLevel picks which levelId key a place search
	 * constrains.
	 */
	@Extra
	int searchId = 0;
	@Extra
	int searchLevel = 0;
	/**
	 * Set before a scroll fetch starts and cleared on the UI thread when it ends, so a second idle
	 * event cannot start an overlapping fetch.
	 */
	private boolean isLoading = false;
	/**
	 * Set once a short page arrives and reset only by a new filter result; while true, scrolling
	 * fetches nothing.
	 */
	private boolean getOverHouse = false;

	@Click
	void backtrack() {
		finish();
	}

	@Click
	void bt_filtrate() {
		// For keyword searches the current title goes to the filter screen as "keyWord".
		Intent intent = new Intent(ActivityBrowseSearchResult.this, ActivityBrowseHouseFilter_.class);
		if(searchType == SEARCH_TYPE_BY_KEYWORD){
			intent.putExtra("keyWord", searchTitle);
		}
		startActivityForResult(intent, REQ_CODE_FILTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_FILTER:
			if (resultCode == RESULT_OK) {
				ll_progressbar.setVisibility(View.VISIBLE);
				curPage = 0;
				getOverHouse = false;
				isFilter = true;
				initEmptyView();
				beanHouseList.clear();
				searchedHouseListAdapter.notifyDataSetChanged();
				beanFilter = new BeanFilter();
				beanFilter.startDateStr = data.getStringExtra("startDateStr");
				beanFilter.endDateStr = data.getStringExtra("endDateStr");
				beanFilter.houseType = data.getIntExtra("houseType", 0);
				beanFilter.guestNum = data.getIntExtra("guestNum", 0);
				beanFilter.minPrice = data.getIntExtra("minPrice", 0);
				beanFilter.maxPrice = data.getIntExtra("maxPrice", 0);
				beanFilter.amenitiesStr = data.getStringExtra("amenities");
				beanFilter.bedroomNum = data.getIntExtra("bedroomNum", 0);
				beanFilter.bedNum = data.getIntExtra("bedNum", 0);
				beanFilter.toiletNum = data.getIntExtra("toiletNum", 0);
				beanFilter.keywords = data.getStringExtra("keywords");
				// Keyword searches show the filter's keywords in place of the original title.
				if(searchType == SEARCH_TYPE_BY_KEYWORD){
					tv_city_name.setText(beanFilter.keywords);
				}
				
				searchHouseByFilterBackground();
			}
			break;
		}
	}

	@Background
	void searchHouseByFilterBackground() {
		if (beanFilter != null) {
			JSONArray attrList = new JSONArray();
			attrList.put("userId");
			attrList.put("id");
			attrList.put("title");
			attrList.put("roomType");
			attrList.put("levelId3");
			attrList.put("commentNum");
			attrList.put("pricePerNight");
			JSONObject range = new JSONObject();
			try {
				range.put("page", curPage);
				range.put("pageSize", PAGE_SIZE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray constrain = getCompoundSearchConstrain();
			ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanHouseList);
			if (apiHouse.compoundSearchHouse(attrList, range, constrain, beanFilter.keywords, Utils.getCurrentCurrencyType())) {
				// The page moves on only once it has come, so a failed page is asked for again on
				// the next scroll.
				curPage+=1;
				searchHouseListUiThread(true, apiHouse);
			} else {
				searchHouseListUiThread(false, null);
			}
		} else {
			searchHouseListUiThread(false, null);
		}

	}

	/**
	 * Builds a list of {key, op, val} objects. A place search constrains the levelId key chosen by
	 * searchLevel, 3 for any value outside 1 to 4; for example searchLevel 2 with searchId 15
	 * gives {"key":"levelId2","op":"=","val":15}. A topic search constrains themeId, and a keyword
	 * search adds nothing here. If a put throws, the constraints added so far are returned.
	 */
	private JSONArray getCompoundSearchConstrain() {
		JSONArray constrain = new JSONArray();
		try {
			switch (searchType) {
			case SEARCH_TYPE_BY_PLACE:
				JSONObject cityConstrain = new JSONObject();
				switch (searchLevel) {
				case 1:
					cityConstrain.put("key", "levelId1");
					break;
				case 2:
					cityConstrain.put("key", "levelId2");
					break;
				case 3:
					cityConstrain.put("key", "levelId3");
					break;
				case 4:
					cityConstrain.put("key", "levelId4");
					break;
				default:
					cityConstrain.put("key", "levelId3");
					break;
				}
				cityConstrain.put("op", "=");
				cityConstrain.put("val", searchId);
				constrain.put(cityConstrain);
				break;
			case SEARCH_TYPE_BY_TOPIC:
				JSONObject topicConstrain = new JSONObject();
				topicConstrain.put("key", "themeId");
				topicConstrain.put("op", "=");
				topicConstrain.put("val", searchId);
				constrain.put(topicConstrain);
				break;
			}

			// Each date is sent only when the filter screen returned it.
			if (beanFilter.startDateStr != null) {
				JSONObject startDateConstrain = new JSONObject();
				startDateConstrain.put("key", "startDate");
				startDateConstrain.put("op", "=");
				startDateConstrain.put("val", beanFilter.startDateStr);
				constrain.put(startDateConstrain);
			}

			if (beanFilter.endDateStr != null) {
				JSONObject EndDateConstrain = new JSONObject();
				EndDateConstrain.put("key", "endDate");
				EndDateConstrain.put("op", "=");
				EndDateConstrain.put("val", beanFilter.endDateStr);
				constrain.put(EndDateConstrain);
			}

			if (beanFilter.houseType != 0) {
				JSONObject houseTypeConstrain = new JSONObject();
				houseTypeConstrain.put("key", "houseType");
				houseTypeConstrain.put("op", "=");
				houseTypeConstrain.put("val", beanFilter.houseType);
				constrain.put(houseTypeConstrain);
			}

			// Guests, minimum price, bedrooms, beds and bathrooms are always sent with ">=", so a
			// value of 0 sets no real lower bound.
			JSONObject guestNumConstrain = new JSONObject();
			guestNumConstrain.put("key", "accommodateNum");
			guestNumConstrain.put("op", ">=");
			guestNumConstrain.put("val", beanFilter.guestNum);
			constrain.put(guestNumConstrain);

			JSONObject minPriceConstrain = new JSONObject();
			minPriceConstrain.put("key", "pricePerNight");
			minPriceConstrain.put("op", ">=");
			minPriceConstrain.put("val", beanFilter.minPrice);
			constrain.put(minPriceConstrain);

			// An upper price bound is sent only below 5000: maxPrice 800 adds "pricePerNight <=
			// 800", while 5000 or more adds none.
			if (beanFilter.maxPrice < 5000) {
				JSONObject maxPriceConstrain = new JSONObject();
				maxPriceConstrain.put("key", "pricePerNight");
				maxPriceConstrain.put("op", "<=");
				maxPriceConstrain.put("val", beanFilter.maxPrice);
				constrain.put(maxPriceConstrain);
			}

			// Amenities go as one string under a single "=" constraint when the string is not
			// empty.
			if (!beanFilter.amenitiesStr.equals("")) {
				JSONObject maxPriceConstrain = new JSONObject();
				maxPriceConstrain.put("key", "amenities");
				maxPriceConstrain.put("op", "=");
				maxPriceConstrain.put("val", beanFilter.amenitiesStr);
				constrain.put(maxPriceConstrain);
			}

			JSONObject bedroomNumConstrain = new JSONObject();
			bedroomNumConstrain.put("key", "bedroomNum");
			bedroomNumConstrain.put("op", ">=");
			bedroomNumConstrain.put("val", beanFilter.bedroomNum);
			constrain.put(bedroomNumConstrain);

			JSONObject bedNumConstrain = new JSONObject();
			bedNumConstrain.put("key", "bedNum");
			bedNumConstrain.put("op", ">=");
			bedNumConstrain.put("val", beanFilter.bedNum);
			constrain.put(bedNumConstrain);

			JSONObject toiletNumConstrain = new JSONObject();
			toiletNumConstrain.put("key", "bathroomNum");
			toiletNumConstrain.put("op", ">=");
			toiletNumConstrain.put("val", beanFilter.toiletNum);
			constrain.put(toiletNumConstrain);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return constrain;
	}

	@Background
	void searchHouseListByPlaceBackground() {
		// On failure the ApiHouse is still passed, but searchHouseListUiThread reads it only on
		// success.
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanHouseList);
		if (apiHouse.searchHouseListWithLevel(searchId, searchLevel, curPage, PAGE_SIZE, Utils.getCurrentCurrencyType())) {
			curPage++;
			searchHouseListUiThread(true, apiHouse);
		} else {
			searchHouseListUiThread(false, apiHouse);
		}
	}

	@Background
	void searchHouseListByTopicBackground() {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanHouseList);
		if (apiHouse.getHouseListByThemeId(searchId, curPage, PAGE_SIZE, Utils.getCurrentCurrencyType())) {
			curPage++;
			searchHouseListUiThread(true, apiHouse);
		} else {
			searchHouseListUiThread(false, apiHouse);
		}
	}
	
	@Background
	void searchHouseListByKeywordBackground() {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanHouseList);
		if (apiHouse.getHouseListByKeyword(searchTitle, curPage, PAGE_SIZE, Utils.getCurrentCurrencyType())) {
			curPage++;
			searchHouseListUiThread(true, apiHouse);
		} else {
			searchHouseListUiThread(false, apiHouse);
		}
	}

	@UiThread
	void searchHouseListUiThread(boolean isSuccess, ApiHouse apiHouse) {
		ll_progressbar.setVisibility(View.GONE);
		isLoading = false;
		footerView.setVisibility(View.GONE);
		if (isSuccess) {
			beanHouseList.addAll(apiHouse.beanHouseList);
			searchedHouseListAdapter.notifyDataSetChanged();
			if (apiHouse.beanHouseList.size() < PAGE_SIZE) {
				getOverHouse = true;
				searched_house_list.removeFooterView(footerView);
			}
			tv_house_nums.setText("");
		} else {
			if (isFilter) {
				if (beanHouseList == null || beanHouseList.size() == 0) {
					tv_empty_list.setText(R.string.empty_search_house_by_filter);
				}
			} else {
				switch (searchType) {
				case SEARCH_TYPE_BY_PLACE:
					ToastUtil.showShort(ActivityBrowseSearchResult.this, "搜索地区\"" + searchTitle + "\"相关房源失败");
					break;
				case SEARCH_TYPE_BY_TOPIC:
					ToastUtil.showShort(ActivityBrowseSearchResult.this, "搜索主题\"" + searchTitle + "\"相关房源失败");
					break;
				case SEARCH_TYPE_BY_KEYWORD:
					ToastUtil.showShort(ActivityBrowseSearchResult.this, "搜索不到\"" + searchTitle + "\"相关房源");
					break;
				}
			}
		}
	}

	@AfterViews
	void initView() {
		initEmptyView();
		searched_house_list.setEmptyView(ly_empty_list);
		initFooterView();
		searched_house_list.setOnScrollListener(this);
		tv_city_name.setText(searchTitle);
		beanHouseList = new ArrayList<BeanHouseItem>();
		searchedHouseListAdapter = new SearchedHouseListAdapter(this);
		searchedHouseListAdapter.setData(beanHouseList);
		searched_house_list.setAdapter(searchedHouseListAdapter);
		if (searchTitle != null) {
			switch (searchType) {
			case SEARCH_TYPE_BY_PLACE:
				searchHouseListByPlaceBackground();
				break;
			case SEARCH_TYPE_BY_TOPIC:
				searchHouseListByTopicBackground();
				break;
			case SEARCH_TYPE_BY_KEYWORD:
				searchHouseListByKeywordBackground();
				break;
			}
		} else {
			ll_progressbar.setVisibility(View.GONE);
			tv_house_nums.setText("");
		}
	}

	void initFooterView() {
		// Inflated without a parent and kept hidden until a scroll fetch shows it.
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_footer, null);
		searched_house_list.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
	}

	protected void initEmptyView() {
		// The message depends on isFilter first and searchType second; only the keyword case
		// builds its text from searchTitle.
		iv_empty_list.setImageResource(R.drawable.ic_empty_list_search_house);
		if (isFilter) {
			tv_empty_list.setText(R.string.empty_search_house_by_filter);
		} else {
			switch (searchType) {
			case SEARCH_TYPE_BY_PLACE:
				tv_empty_list.setText(R.string.empty_search_house_by_city);
				break;
			case SEARCH_TYPE_BY_TOPIC:
				tv_empty_list.setText(R.string.empty_search_house_by_topic);
				break;
			case SEARCH_TYPE_BY_KEYWORD:
				tv_empty_list.setText("对不起，搜索不到\"" + searchTitle + "\"相关房源");
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == view.getCount() - 1 && !getOverHouse && !isLoading) {// 滚动到底底部，且未获取完数据，且非加载状态
				isLoading = true;
				footerView.setVisibility(View.VISIBLE);
				if (isFilter) {
					searchHouseByFilterBackground();
				} else {
					if (searchType == SEARCH_TYPE_BY_PLACE) {
						searchHouseListByPlaceBackground();
					} else if(searchType == SEARCH_TYPE_BY_TOPIC) {
						searchHouseListByTopicBackground();
					}else if(searchType == SEARCH_TYPE_BY_KEYWORD) {
						searchHouseListByKeywordBackground();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
