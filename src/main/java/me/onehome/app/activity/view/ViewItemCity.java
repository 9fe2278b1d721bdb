/*
 * A search suggestion row built from a keyword, a city or a place by one of three initView
 * overloads, each of which sets the label and the search type. A click goes to the registered
 * listener if there is one. Otherwise it opens the search results screen with extras chosen by the
 * search type.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult_;
import me.onehome.app.api.ApiHouse;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_city)
public class ViewItemCity extends ViewItemBase {

	@ViewById TextView	city_name;
	@ViewById LinearLayout lv_item_city;

	public static final int SEARCH_TYPE_UNKNOW = 0;
	public static final int SEARCH_TYPE_PLACE = 1;
	public static final int SEARCH_TYPE_KEYWORD = 2;

	/**
	 * When false, place rows ignore clicks; keyword rows are not affected.
	 */
	private boolean canClick = true;
	private int searchType;
	private String cityName = null;
	private int cityId = 0;
	private String keyword = null;
	private int placeId = 0;
	private String placeName = null;
	private int placeLevel = 0;

	Activity context;

	public ViewItemCity(Activity context) {
		super(context);
		this.context = context;
	}

	public void initView(String keyword) {
		this.keyword = keyword;
		city_name.setText("搜索\"" + keyword + "\"");
		this.searchType = SEARCH_TYPE_KEYWORD;
	}

	public void initView(ApiHouse.City city) {
		this.cityName = city.cityName;
		this.cityId = city.id;
		// City rows clear placeName, so clicking one starts no search unless a listener is set.
		this.placeName = null;
		city_name.setText(cityName);
		this.searchType = SEARCH_TYPE_PLACE;
	}

	public void initView(ApiHouse.Place place) {
		this.placeId = place.id;
		this.placeName = place.name;
		this.placeLevel = place.level;
		city_name.setText(placeName);
		this.searchType = SEARCH_TYPE_PLACE;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	@Click void lv_item_city() {
		// A registered listener takes over and the default search is skipped.
		if(onClickItemListener != null){
			onClickItemListener.onClick(context);
			return;
		}
		if (searchType == SEARCH_TYPE_PLACE) {
			if (placeName != null && canClick) {
				Intent intent = new Intent(context, ActivityBrowseSearchResult_.class);
				intent.putExtra("searchTitle", placeName);
				intent.putExtra("searchId", placeId);
				intent.putExtra("searchLevel", placeLevel);
				intent.putExtra("searchType", SEARCH_TYPE_PLACE);
				context.startActivity(intent);
			}
		} else if (searchType == SEARCH_TYPE_KEYWORD) {
			if(keyword != null){
				Intent intent = new Intent(context, ActivityBrowseSearchResult_.class);
				intent.putExtra("searchTitle", keyword);
				// A keyword search has no place id or level, so both are sent as 0.
				intent.putExtra("searchId", 0);
				intent.putExtra("searchLevel", 0);
				intent.putExtra("searchType", ActivityBrowseSearchResult.SEARCH_TYPE_BY_KEYWORD);
				context.startActivity(intent);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing in the layout editor preview.
		if (!isInEditMode()) {
			super.onDraw(canvas);
		}
	}
}
