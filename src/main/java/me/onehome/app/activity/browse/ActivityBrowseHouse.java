/*
 * Shows the house detail for the id extra. init starts two independent background loads, one for
 * the house detail (with the map type and, for a logged-in guest, the favourite state) and one for
 * its comment list, and each hands its result to a UI-thread method. house stays null until the
 * detail loads, and each click handler that needs it returns early until then. Actions that need a
 * user go through needLogin, and the favourite toggle changes isCollect only after the server
 * confirms.
 */
package me.onehome.app.activity.browse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.browse.adapter.HousePictureListAdapter;
import me.onehome.app.activity.me.ActivityMeComments_;
import me.onehome.app.activity.order.ActivityBrowseCalendar_;
import me.onehome.app.activity.order.ActivityOrderOpSubscribe_;
import me.onehome.app.activity.user.ActivityUserLogin_;
import me.onehome.app.api.ApiBrowse;
import me.onehome.app.api.ApiComment;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiLocation;
import me.onehome.app.bean.BeanComment;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.bean.DictRoomType;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * House detail: photos, price, owner, description, amenities, map, calendar and comments. A guest
 * can also keep it as a favourite, chat with the owner and book it; isOwnerBrowse hides those.
 */
@EActivity(R.layout.activity_browse_house)
public class ActivityBrowseHouse extends ActivityBase {

	@ViewById
	TextView tv_title, tv_favorite, tv_house_title, tv_house_desc, tv_house_price, tv_owner_name,
			tv_house_info, tv_house_intro, tv_house_address, tv_comments_count, tv_comment_user_name,
			tv_comment_date, tv_comment_description;
	@ViewById
	ViewPager vp_house_pictures;
	@ViewById
	ImageView iv_owner_head, iv_comment_user_head;
	@ViewById
	LinearLayout ll_comment, ll_guest_actions, ll_progressbar;

	@Extra
	int id;
	@Extra
	boolean isOwnerBrowse;
	@Extra
	String title;
	@Extra
	int currency;

	/**
	 * Null until getHouseUiThread accepts a loaded house, and it stays null if loading failed.
	 */
	BeanHouseV2 house = null;
	/**
	 * Read from ApiLocation in the background and passed to the map screen as "mapType".
	 */
	boolean mapType = true;
	/**
	 * Starts false and stays false for owners, for users who are not logged in and when the check
	 * fails.
	 */
	boolean isCollect = false;
	List<BeanComment> beanCommentList = null;

	@Click
	void backtrack() {
		finish();
	}

	@AfterViews
	void init() {
		// The title extra is optional; without it the layout's own title stays.
		if (title != null) {
			tv_title.setText(title);
		}
		if (isOwnerBrowse) {
			tv_favorite.setVisibility(View.GONE);
			ll_guest_actions.setVisibility(View.GONE);
		}
		// The two loads are independent, and each UI method touches only its own views.
		getHouseBackground();
		getCommentListBackground();
	}

	@Background
	void getHouseBackground() {
		// The owner's preview passes the house's own currency; everyone else sees their own. A
		// logged-in user sends the sid, so an owner can preview a house not yet published.
		int typeNum = currency != 0 ? currency : Utils.getCurrentCurrencyType();
		BeanHouseV2 beanHouse = new ApiBrowse().browseHouseDetail(id, OneHomeGlobals.userBean != null, false, typeNum);
		mapType = ApiLocation.getInstance().displayMapType();
		if (beanHouse != null && !isOwnerBrowse && OneHomeGlobals.userBean != null) {
			ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeIsCollect);
			// isCollectByHouseId reports whether the call succeeded; the answer itself is read
			// from apiHouse.isCollect, where 1 means collected.
			if (apiHouse.isCollectByHouseId(OneHomeGlobals.userBean._id, id)) {
				isCollect = apiHouse.isCollect == 1;
			}
		}
		// Called even with a null house, so the progress bar is hidden and the failure toast is
		// shown.
		getHouseUiThread(beanHouse);
	}

	@UiThread
	void getHouseUiThread(BeanHouseV2 beanHouse) {
		ll_progressbar.setVisibility(View.GONE);
		if (beanHouse == null) {
			ToastUtil.showShort(this, "获取房源信息失败");
			return;
		}
		house = beanHouse;
		vp_house_pictures.setAdapter(new HousePictureListAdapter(getSupportFragmentManager(), house.photoList));
		tv_house_title.setText(house.title);
		// Parts are joined with " · ": a room type name, a city name and commentCount 3 give name
		// · city · 3个评价.
		tv_house_desc.setText(DictRoomType.getNameByType(house.roomType) + " · " + house.cityName + " · " + house.commentCount + "个评价");
		// The symbol comes from the detail loaded in typeNum's currency; pricePerNight 300 gives
		// that symbol followed by "300/晚".
		tv_house_price.setText(house.beanExchangeRate.symbol + house.pricePerNight + "/晚");
		// Without a face URL the bundled default head image is shown instead of loading the
		// "small" size.
		if (TextUtils.isEmpty(house.userFaceUrl)) {
			iv_owner_head.setImageResource(R.drawable.pic_default_header);
		} else {
			ImageLoaderUtil.displayImage(house.composeUserHeadUrl("small"), iv_owner_head);
		}
		tv_owner_name.setText(house.userNickName);
		tv_house_info.setText("可住" + house.accommodateNum + "人 · " + house.bedroomNum + "卧室 · " + house.bedNum + "床 · " + house.bathroomNum + "卫生间");
		if (TextUtils.isEmpty(house.summary)) {
			// An empty summary leaves the text empty and shows the hint instead.
			tv_house_intro.setHint("未添加描述");
		} else {
			tv_house_intro.setText(house.summary);
		}
		tv_house_address.setText(house.provinceName + " " + house.cityName + " " + house.districtName + " " + house.street);
		setFavoriteView();
	}

	void setFavoriteView() {
		tv_favorite.setText(isCollect ? "已收藏" : "收藏");
	}

	@Background
	void getCommentListBackground() {
		ApiComment apiComment = new ApiComment(ApiComment.DataTypeCommentList);
		// On failure nothing is posted, so the comment views keep their layout state and
		// beanCommentList stays null.
		if (apiComment.getCommentListByHouseId(id)) {
			getCommentListUiThread(apiComment.beanCommentList);
		}
	}

	@UiThread
	void getCommentListUiThread(List<BeanComment> commentList) {
		beanCommentList = commentList;
		tv_comments_count.setText(commentList.size() + "条评论");
		// ll_comment becomes visible only when there is at least one comment, and only the first
		// comment is previewed.
		if (commentList.size() > 0) {
			BeanComment comment = commentList.get(0);
			ImageLoaderUtil.displayImage(comment.composeUserFaceUrl("medium"), iv_comment_user_head);
			tv_comment_user_name.setText(comment.userNickName);
			tv_comment_date.setText(DateUtil.dateToString5(comment.createdAt));
			tv_comment_description.setText(comment.content);
			ll_comment.setVisibility(View.VISIBLE);
		}
	}

	@Click
	void ll_owner() {
		if (house == null) return;
		Intent intent = new Intent(this, ActivityBrowseOwner_.class);
		intent.putExtra("id", house.userId);
		startActivity(intent);
	}

	@Click
	void ll_house_intro() {
		if (house == null) return;
		Intent intent = new Intent(this, ActivityBrowseHouseIntro_.class);
		intent.putExtra("summary", house.summary);
		startActivity(intent);
	}

	@Click
	void ll_amenities() {
		if (house == null) return;
		Intent intent = new Intent(this, ActivityBrowseDetailAmenities_.class);
		intent.putExtra("amenities", house.amenities);
		startActivity(intent);
	}

	@Click
	void ll_map() {
		if (house == null) return;
		Intent intent = new Intent(this, ActivityBrowseMap_.class);
		intent.putExtra("mapType", mapType);
		intent.putExtra("house_latlng", new double[]{house.latitude, house.longitude});
		startActivity(intent);
	}

	@Click
	void ll_calendar() {
		// The house's unavailable days are only given to a logged-in user.
		if (house == null || needLogin()) return;
		Intent intent = new Intent(this, ActivityBrowseCalendar_.class);
		intent.putExtra("houseId", id);
		intent.putExtra("single_price", house.pricePerNight);
		startActivity(intent);
	}

	@Click
	void ll_comments() {
		// beanCommentList is null before the comments load or after a failed load; both that and
		// an empty list show the no-comments toast.
		if (beanCommentList != null && beanCommentList.size() > 0) {
			Intent intent = new Intent(this, ActivityMeComments_.class);
			// Passes the whole loaded list, not just the previewed first comment.
			intent.putExtra("beanCommentList", (Serializable) beanCommentList);
			startActivity(intent);
		} else {
			ToastUtil.showShort(this, "暂无评论");
		}
	}

	/**
	 * Favourite, chat, booking and the calendar need a user; a guest is sent to the login screen instead.
	 */
	boolean needLogin() {
		// Returns true after starting login so callers stop; this screen stays open underneath.
		if (OneHomeGlobals.userBean == null) {
			startActivity(new Intent(this, ActivityUserLogin_.class));
			return true;
		}
		return false;
	}

	@Click
	void tv_favorite() {
		if (house == null || needLogin()) return;
		// The requested state is the opposite of the current one; isCollect flips only in
		// collectUiThread when the server call succeeds, so a failed call leaves the label
		// unchanged.
		collectBackground(!isCollect);
	}

	@Background
	void collectBackground(boolean collect) {
		ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
		// collect true adds the favourite and false cancels it, both for the logged-in user and
		// this house id.
		boolean isSuccess = collect ? apiHouse.addCollect(OneHomeGlobals.userBean._id, id)
				: apiHouse.cancelCollect(OneHomeGlobals.userBean._id, id);
		collectUiThread(isSuccess, collect);
	}

	@UiThread
	void collectUiThread(boolean isSuccess, boolean collect) {
		if (isSuccess) {
			isCollect = collect;
			setFavoriteView();
			ToastUtil.showShort(this, collect ? "收藏成功" : "已取消收藏");
		} else {
			ToastUtil.showShort(this, collect ? "收藏失败" : "取消收藏失败");
		}
	}

	@Click
	void tv_chat() {
		if (house == null || needLogin()) return;
		// Opens the chat with the owner, tied to this house id.
		Utils.startChatDetail(this, house.userId, id, house.userNickName, house.userFaceUrl);
	}

	@Click
	void btn_subscribe() {
		if (house == null || needLogin()) return;
		Intent intent = new Intent(this, ActivityOrderOpSubscribe_.class);
		// The whole loaded house is passed as "houseExtra" to the booking screen.
		intent.putExtra("houseExtra", house);
		startActivity(intent);
	}
}
