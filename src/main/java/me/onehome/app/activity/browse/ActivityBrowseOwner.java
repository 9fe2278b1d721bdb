/*
 * Shows the profile of the user given by the id extra. One background task fetches the user, then
 * a first page of that user's houses, then the comments about them. A failed house or comment call
 * is replaced by null, and a null user also counts as failure. The UI-thread method fills each
 * section on its own with a separate failure toast, so one failure leaves the other sections
 * shown. The house list is shared with the adapter and filled in place.
 */
package me.onehome.app.activity.browse;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.browse.adapter.OwnerHouseListAdater;
import me.onehome.app.activity.me.ActivityMeComments_;
import me.onehome.app.api.ApiBrowse;
import me.onehome.app.api.ApiComment;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanComment;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile: who they are, the comments about them and the houses they let.
 */
@EActivity(R.layout.activity_browse_owner)
public class ActivityBrowseOwner extends ActivityBase {
	/**
	 * The houses come in one page; an owner with more shows the first ones only.
	 */
	private static final int PAGE_SIZE = 50;

	@ViewById
	ImageView iv_user_head, iv_comment_user_head;
	@ViewById
	TextView tv_user_name, tv_user_create_at, tv_address_compose, tv_user_resume, tv_comments_count,
			tv_comment_user_name, tv_comment_date, tv_comment_description, tv_empty_house;
	@ViewById
	LinearLayout ll_comment, ll_progressbar;
	@ViewById
	ListView lv_owner_house;

	@Bean
	OwnerHouseListAdater adapter;

	@Extra
	int id;

	/**
	 * Handed to the adapter in init; getOwnerUiThread appends to this same list and notifies, so
	 * the adapter sees the houses without a new setData.
	 */
	private List<BeanHouseItem> beanHouseList = new ArrayList<BeanHouseItem>();
	/**
	 * Null until the comments load; ll_comments treats null like an empty list.
	 */
	private List<BeanComment> beanCommentList = null;

	@Click
	void backtrack() {
		finish();
	}

	@AfterViews
	void init() {
		adapter.setData(beanHouseList);
		lv_owner_house.setAdapter(adapter);
		// tv_empty_house shows while the list is empty, including while the houses are still
		// loading.
		lv_owner_house.setEmptyView(tv_empty_house);
		getOwnerBackground();
	}

	@Background
	void getOwnerBackground() {
		// A null result here is handled on the UI thread as a failed profile load.
		BeanUser user = new ApiBrowse().browseUser(id);

		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanHouseList);
		// The request asks for page 0 with PAGE_SIZE 50 items, filtered by one constraint userId =
		// id, for example {"key":"userId","op":"=","val":7} for id 7.
		JSONObject range = new JSONObject();
		JSONArray constrain = new JSONArray();
		try {
			range.put("page", 0);
			range.put("pageSize", PAGE_SIZE);
			JSONObject ownerConstrain = new JSONObject();
			ownerConstrain.put("key", "userId");
			ownerConstrain.put("op", "=");
			ownerConstrain.put("val", id);
			constrain.put(ownerConstrain);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The keyword is empty, so only the owner constraint filters, and the viewer's current
		// currency type is passed.
		if (!apiHouse.searchHouse("", BeanHouseItem.apiToJSONAttr(), range, constrain, new JSONArray(), Utils.getCurrentCurrencyType())) {
			// Null tells getOwnerUiThread that the house search failed.
			apiHouse = null;
		}

		ApiComment apiComment = new ApiComment(ApiComment.DataTypeCommentList);
		if (!apiComment.getCommentListByOwnerId(id)) {
			apiComment = null;
		}
		getOwnerUiThread(user, apiHouse, apiComment);
	}

	@UiThread
	void getOwnerUiThread(BeanUser user, ApiHouse apiHouse, ApiComment apiComment) {
		ll_progressbar.setVisibility(View.GONE);
		if (user == null) {
			ToastUtil.showShort(this, "获取用户信息失败");
		} else {
			if (TextUtils.isEmpty(user.faceUrl)) {
				iv_user_head.setImageResource(R.drawable.pic_default_header);
			} else {
				ImageLoaderUtil.displayImage(user.composeUserHeadUrl("medium"), iv_user_head);
			}
			tv_user_name.setText(user.nickName);
			tv_user_create_at.setText(DateUtil.dateToString7(user.createdAt) + "加入");
			// For example, a country name, a "null" province and an empty city give just the
			// country name.
			tv_address_compose.setText(joinNames(user.countryName, user.provinceName, user.cityName));
			tv_user_resume.setText(user.resume);
		}

		if (apiHouse == null) {
			ToastUtil.showShort(this, "获取房源列表失败");
		} else {
			// Appends to the list, which init's single load leaves empty until now.
			beanHouseList.addAll(apiHouse.beanHouseList);
			adapter.notifyDataSetChanged();
		}

		if (apiComment == null) {
			ToastUtil.showShort(this, "获取评论列表失败");
		} else {
			beanCommentList = apiComment.beanCommentList;
			tv_comments_count.setText(beanCommentList.size() + "条评论");
			// Only the first comment is previewed, and the preview block is shown only when one
			// exists.
			if (beanCommentList.size() > 0) {
				BeanComment comment = beanCommentList.get(0);
				ImageLoaderUtil.displayImage(comment.composeUserFaceUrl("medium"), iv_comment_user_head);
				tv_comment_user_name.setText(comment.userNickName);
				tv_comment_date.setText(DateUtil.dateToString5(comment.createdAt));
				tv_comment_description.setText(comment.content);
				ll_comment.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Place names the user has not set come back empty or as "null" and are left out.
	 */
	private String joinNames(String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
				// Each kept name gets a trailing space that trim() removes at the end: ("A", "",
				// "B") gives "A B".
				sb.append(name).append(" ");
			}
		}
		return sb.toString().trim();
	}

	@Click
	void ll_comments() {
		if (beanCommentList != null && beanCommentList.size() > 0) {
			Intent intent = new Intent(this, ActivityMeComments_.class);
			intent.putExtra("beanCommentList", (Serializable) beanCommentList);
			startActivity(intent);
		} else {
			ToastUtil.showShort(this, "暂无评论");
		}
	}
}
