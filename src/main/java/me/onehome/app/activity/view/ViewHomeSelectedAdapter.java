/*
 * Merges a topic list and a house list into one ListView sequence. Each topic carries the row
 * position it occupies, and houses fill the remaining rows in order. For each row, getView first
 * resolves the position to a topic index or a house index. It then reuses or builds the matching
 * row view and binds that item to it.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanTopic;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ViewHomeSelectedAdapter extends BaseAdapter {

	public static final String TAG = ViewHomeSelectedAdapter.class
			.getSimpleName();
	@RootContext
	Activity context;

	private List<BeanTopic> beanTopicList = null;
	private List<BeanHouseItem> beanHouseItemList = null;

	/**
	 * Written by getCurPositionOfTopicAndHouse and read by getView straight after; -1 means the
	 * row is not of that kind.
	 */
	private int curTopicIndex = -1;
	private int curHouseIndex = -1;

	@AfterInject
	public void init() {

	}

	/**
	 * Replaces only the houses and keeps the current topics.
	 */
	public void setData(List<BeanHouseItem> beanHouseItemList) {
		this.beanHouseItemList = beanHouseItemList;
	}

	public void setData(List<BeanTopic> beanTopicList,
			List<BeanHouseItem> beanHouseItemList) {
		this.beanTopicList = beanTopicList;
		this.beanHouseItemList = beanHouseItemList;
	}

	@Override
	public Object getItem(int position) {
		return beanHouseItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the count is 0 before setData is called.
		int beanTopicNum = beanTopicList != null ? beanTopicList.size() : 0;
		int beanHouseNum = beanHouseItemList != null ? beanHouseItemList.size()
				: 0;
		return beanTopicNum + beanHouseNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout view;

		Log.e("position", position + "个");

		getCurPositionOfTopicAndHouse(position); // 记录当前的类型（主题/房屋）以及索引

		if (curTopicIndex == -1) {
			// 房屋列表
			ViewItemHouseLarge viewItemHouse;
			// A recycled view is reused only if it is not the other row kind; otherwise a new view
			// is built.
			if (convertView != null
					&& !(convertView instanceof ViewItemTopic)) {
				viewItemHouse = (ViewItemHouseLarge) convertView;
				view = viewItemHouse;
			} else {
				viewItemHouse = ViewItemHouseLarge_.build(context, 0);
				view = viewItemHouse;
			}
			Log.w(TAG, "position=" + position);
			Log.w(TAG, "curHouseIndex=" + curHouseIndex);
			viewItemHouse.initView(this.beanHouseItemList.get(curHouseIndex));
		} else {
			// 主题推荐列表
			ViewItemTopic viewItemTopic;
			if (convertView != null && !(convertView instanceof ViewItemHouseLarge)) {
				viewItemTopic = (ViewItemTopic) convertView;
				view = viewItemTopic;
			} else {
				viewItemTopic = ViewItemTopic_.build(context);
				view = viewItemTopic;
			}
			Log.e("curTopicIndex", curTopicIndex + "topindex");
			viewItemTopic.initView(beanTopicList.get(curTopicIndex));
		}

		return view;
	}

	/**
	 * Returns the index of the first topic whose position equals the given row, or -1 if none
	 * does.
	 */
	private int getTopicIndexByPosition(int position) {
		for (int i = 0; i < beanTopicList.size(); i++) {
			BeanTopic topic = beanTopicList.get(i);
			if (topic.position == position) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Example: with topics at positions 0, 1 and 2, row 5 matches no topic, three topics lie
	 * before it, so the house index is 2. Row 1 instead gives topic index 1 and returns at once.
	 */
	private void getCurPositionOfTopicAndHouse(int position) {

		curTopicIndex = -1;
		curHouseIndex = -1;

		int curPositionInsertTopicNum = 0;

		if (beanTopicList != null) {
			for (int i = 0; i < beanTopicList.size(); i++) {
				BeanTopic beanTopic = beanTopicList.get(i);
				if (beanTopic.position == position) {
					curTopicIndex = i;
					return;
				} else if (beanTopic.position < position) {
					curPositionInsertTopicNum++;
				}
			}
		}

		if (curTopicIndex == -1) {
			curHouseIndex = position - curPositionInsertTopicNum;
		}
	}
}
