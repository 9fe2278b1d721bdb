/*
 * Search screen whose list and grid adapters are set in init. The hot place grid loads once in the
 * background. Each text change either goes back to the hot places (when the text is blank after
 * trim) or shows the keyword row and starts a place search for that keyword. A reply is applied
 * only if the field still holds the same keyword.
 */
package me.onehome.app.activity.browse;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.browse.adapter.SearchGridViewAdapter;
import me.onehome.app.activity.browse.adapter.SearchedCityListAdapter;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Search page: hot places while the field is empty; once the user types, the keyword row followed
 * by the places matching it. The rows and the hot place buttons open the search result themselves.
 */
@EActivity(R.layout.activity_browse_search)
public class ActivityBrowseSearch extends ActivityBase {

	@ViewById
	EditText et_search;
	@ViewById
	ListView lv_searched_place;
	@ViewById
	LinearLayout ll_hot_place;
	@ViewById
	GridView gv_hot_place;

	@Bean
	SearchedCityListAdapter searchedCityListAdapter;
	@Bean
	SearchGridViewAdapter searchGridViewAdapter;

	@Click
	void backtrack() {
		finish();
	}

	@AfterViews
	void init() {
		lv_searched_place.setAdapter(searchedCityListAdapter);
		gv_hot_place.setAdapter(searchGridViewAdapter);
		getHotPlaceListBackground();
	}

	@AfterTextChange(R.id.et_search)
	void keywordAfterTextChange(Editable text) {
		// Trimmed, so "  " counts as empty and "sh " searches for "sh".
		String keyword = text.toString().trim();
		if (keyword.length() == 0) {
			// Clearing both the places and the keyword empties the list before it is hidden.
			searchedCityListAdapter.setData(null, null);
			lv_searched_place.setVisibility(View.GONE);
			ll_hot_place.setVisibility(View.VISIBLE);
		} else {
			// The keyword row shows at once; the places follow when the search returns.
			searchedCityListAdapter.setData(null, keyword);
			lv_searched_place.setVisibility(View.VISIBLE);
			ll_hot_place.setVisibility(View.GONE);
			// Each non-empty change starts its own request; typing "sh" then "sha" sends two.
			searchPlaceBackground(keyword);
		}
		// One notify covers both branches after setData.
		searchedCityListAdapter.notifyDataSetChanged();
	}

	@Background
	void getHotPlaceListBackground() {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeHotPlaceList);
		if (apiHouse.getHotPlaceList()) {
			getHotPlaceListUiThread(apiHouse.hotPlaceList);
		} else {
			// Null signals failure, and the UI method then only shows a toast.
			getHotPlaceListUiThread(null);
		}
	}

	@UiThread
	void getHotPlaceListUiThread(List<ApiHouse.Place> hotPlaceList) {
		if (hotPlaceList == null) {
			ToastUtil.showShort(this, "获取热门目的地失败");
			return;
		}
		searchGridViewAdapter.setHotPlaceList(hotPlaceList);
		searchGridViewAdapter.notifyDataSetChanged();
	}

	@Background
	void searchPlaceBackground(String keyword) {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeSearchedPlaceList);
		if (apiHouse.searchPlaceByKeyword(keyword)) {
			// A failed search posts nothing, leaving the keyword row without places.
			searchPlaceUiThread(keyword, apiHouse.searchedPlaceList);
		}
	}

	@UiThread
	void searchPlaceUiThread(String keyword, List<ApiHouse.Place> placeList) {
		// A reply for a keyword the user has typed past is dropped.
		if (keyword.equals(et_search.getText().toString().trim())) {
			searchedCityListAdapter.setData(placeList, keyword);
			searchedCityListAdapter.notifyDataSetChanged();
		}
	}
}
