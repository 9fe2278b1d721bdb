/*
 * Drives the owner's house-management screens against the local test server: listing pages, the
 * step-by-step creation flow, each detail editor, photo handling, and publishing. Houses are
 * mostly created directly through ApiHouse calls by newHouse or completeHouse, opened with detail,
 * and every edit is checked by reading the server's copy of the house through ServerState. Results
 * from child screens are not delivered by themselves, so returnTo hands a finished child's result
 * back to its parent and idles the looper; pick, submitText and submitPrice build on it to work
 * list dialogs and text or price editors. Each test logs in as the owner first, since the API
 * calls act for the logged-in user.
 */
package me.onehome.app;

import static me.onehome.app.AppDriver.launch;
import static me.onehome.app.AppDriver.next;
import static me.onehome.app.AppDriver.texts;
import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.hm.ActivityHm3rdTransAirbnb_;
import me.onehome.app.activity.hm.ActivityHm3rdTransMayi_;
import me.onehome.app.activity.hm.ActivityHm3rdTransXiaozhu_;
import me.onehome.app.activity.hm.ActivityHm3rdTransZhubaijia_;
import me.onehome.app.activity.hm.ActivityHm3rdTrans_;
import me.onehome.app.activity.hm.ActivityHmDetailOption_;
import me.onehome.app.activity.hm.ActivityHmDetailPhoto_;
import me.onehome.app.activity.hm.ActivityHmSetHouseNum_;
import me.onehome.app.activity.hm.ActivityHmDetail_;
import me.onehome.app.activity.hm.ActivityHmMain;
import me.onehome.app.activity.hm.ActivityHmMainAdapter;
import me.onehome.app.activity.hm.ActivityHmMain_;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.api.ApiUpload;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.crop.Crop;
import me.onehome.server.ServerState;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Owner house management (issue 9): listings, creation, editing, photos, publishing. */
public class HouseManagementTest extends AppTestBase {
	/**
	 * The seeded owner account every test logs in as.
	 */
	private static final String OWNER = "13800000003";

	@Test
	public void myListingsComeTenAtATimeAndARowOpensItsDetail() throws Exception {
		login(OWNER);
		List<String> mine = new ArrayList<String>();
		// Eleven houses, one more than a page of ten, so a second page must load before all of
		// them show.
		for (int i = 0; i < 11; i++) {
			mine.add(ServerState.house(server, newHouse("列表" + i)).getString("title"));
		}
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		home.findViewById(R.id.ll_me_house).performClick();
		ActivityHmMain main = (ActivityHmMain) next(home);
		ListView list = (ListView) main.findViewById(R.id.houseList);
		// The list's adapter is wrapped for its header; the inner adapter's houseList is the live
		// list the waits poll.
		List<BeanHouseItem> rows = ((ActivityHmMainAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).houseList;
		waitFor(() -> rows.size() == 10);
		// Loads page after page until every new title shows; before each load the row count must
		// be a whole number of pages.
		while (!titles(rows).containsAll(mine)) {
			int shown = rows.size();
			assertEquals(0, shown % 10);
			// Selecting the last row and then reporting IDLE stands for scrolling to the end,
			// which asks for the next page.
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			main.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> rows.size() > shown);
		}
		// A refresh drops the loaded pages and fetches the first ten again.
		main.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> rows.size() == 10);
		int first = 0;
		// Skips rows with empty titles, so the clicked row has a title the detail screen can be
		// checked for.
		while (rows.get(first).title.isEmpty()) {
			first++;
		}
		int row = first;
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views are numbered from the first visible position, so a row's child index is its
		// list position minus that position.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.ll_item_house_compact).performClick();
		Activity detail = next(main);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains(rows.get(row).title));
	}

	@Test
	public void myListingsReloadWhenTheOwnerComesBack() throws Exception {
		login(OWNER);
		newHouse("先有");
		// An ActivityController lets the test drive the lifecycle itself.
		ActivityController<ActivityHmMain_> screen = Robolectric.buildActivity(ActivityHmMain_.class, new Intent()).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.houseList);
		List<BeanHouseItem> rows = ((ActivityHmMainAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).houseList;
		waitFor(() -> rows.size() == 1);
		String added = house(newHouse("后加")).getString("title");
		// Leaving and coming back through pause, stop, restart, start and resume makes the screen
		// reload, so the house added meanwhile appears.
		screen.pause().stop().restart().start().resume();
		waitFor(() -> titles(rows).contains(added));
		assertEquals(2, rows.size());
	}

	@Test
	public void aNewHouseIsBuiltStepByStepAndOpensItsDetail() throws Exception {
		login(OWNER);
		Activity main = launch(ActivityHmMain_.class, new Intent());
		main.findViewById(R.id.tv_house_add).performClick();
		Activity roomType = next(main);
		roomType.findViewById(R.id.ll_leasetype_full).performClick();
		Activity houseType = next(roomType);
		houseType.findViewById(R.id.ll_house_type_villa).performClick();
		Activity location = next(houseType);
		location.findViewById(R.id.tv_select_country).performClick();
		// The place picker is a chain of list dialogs; each pick waits for a dialog other than the
		// one before, so four picks make four choices in turn, ending in the district.
		Dialog d = pick(null, 0);
		d = pick(d, 0);
		d = pick(d, 0);
		pick(d, 1);
		((EditText) location.findViewById(R.id.et_street)).setText("工体北路8号");
		location.findViewById(R.id.tv_next).performClick();
		Activity roomAndBed = next(location);
		// Two taps on the plus button of the guest count; the server later holds 3.
		roomAndBed.findViewById(R.id.ll_num_max_guest).findViewById(R.id.ll_add).performClick();
		roomAndBed.findViewById(R.id.ll_num_max_guest).findViewById(R.id.ll_add).performClick();
		roomAndBed.findViewById(R.id.tv_next).performClick();
		Activity detail = next(roomAndBed);
		assertEquals(ActivityHmDetail_.class, detail.getClass());
		// The detail screen gets the new house's id as an extra, which the checks use to read the
		// server's copy.
		int id = detail.getIntent().getIntExtra("houseId", 0);
		JSONObject house = ServerState.house(server, id);
		assertEquals(3, house.getInt("userId"));
		assertEquals(1, house.getInt("roomType"));
		assertEquals(2, house.getInt("houseType"));
		assertEquals(1002, house.getInt("levelId4"));
		assertEquals("工体北路8号", house.getString("street"));
		assertEquals(3, house.getInt("accommodateNum"));
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("中国 北京 北京 海淀区 工体北路8号"));
	}

	@Test
	public void titleSummaryRoomsAmenitiesAndTimesAreSavedFromTheirEditors() throws Exception {
		login(OWNER);
		int id = newHouse("编辑");
		Activity detail = detail(id);
		detail.findViewById(R.id.ll_detail_title).performClick();
		// submitText opens the editor the row started, types the text, submits it and hands the
		// result back.
		submitText(detail, "朝阳公园旁两居");
		detail.findViewById(R.id.ll_detail_intro).performClick();
		submitText(detail, "安静，采光好。");
		// Waiting on the summary and then asserting the title checks that both editors saved.
		waitFor(() -> "安静，采光好。".equals(house(id).optString("summary")));
		assertEquals("朝阳公园旁两居", house(id).getString("title"));
		detail.findViewById(R.id.tv_detail_roombed).performClick();
		Activity rooms = next(detail);
		// One tap on the bedroom plus button gives 2 on the server.
		rooms.findViewById(R.id.ll_num_bed_room).findViewById(R.id.ll_add).performClick();
		rooms.findViewById(R.id.tv_next).performClick();
		returnTo(detail, rooms);
		waitFor(() -> house(id).optInt("bedroomNum") == 2);
		// The summary is checked again to show the room save left it as it was.
		assertEquals("安静，采光好。", house(id).getString("summary"));
		detail.findViewById(R.id.tv_detail_accessory).performClick();
		Activity amenities = next(detail);
		ListView rows = (ListView) amenities.findViewById(R.id.lv_supporting);
		// Child 1 of the amenities list is ticked; the server then stores the amenity ids as the
		// text "1".
		rows.getChildAt(1).findViewById(R.id.ll_item_amenity).performClick();
		amenities.findViewById(R.id.tv_ok).performClick();
		returnTo(detail, amenities);
		waitFor(() -> "1".equals(house(id).optString("amenities")));
		detail.findViewById(R.id.tv_detail_about).performClick();
		Activity about = next(detail);
		about.findViewById(R.id.ll_min_nights).performClick();
		// Item 2 of the nights dialog is stored as a minimum of 3 nights.
		pick(null, 2);
		about.findViewById(R.id.ll_time_check_in).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((TimePicker) time.findViewById(R.id.tmPicker)).setHour(15);
		time.findViewById(R.id.sure).performClick();
		about.findViewById(R.id.tv_ok).performClick();
		returnTo(detail, about);
		waitFor(() -> house(id).optInt("minNights") == 3);
		assertEquals("15:00", house(id).getString("timeCheckin"));
	}

	@Test
	public void rentalTypeHouseTypeAndPlaceAreSavedFromTheirPickers() throws Exception {
		login(OWNER);
		int id = newHouse("类型");
		Activity detail = detail(id);
		detail.findViewById(R.id.ll_detail_room_type).performClick();
		Activity roomType = next(detail);
		roomType.findViewById(R.id.ll_leasetype_shareroom).performClick();
		returnTo(detail, roomType);
		waitFor(() -> house(id).optInt("roomType") == 3);
		detail.findViewById(R.id.ll_detail_house_type).performClick();
		Activity houseType = next(detail);
		// The tent row is in a menu that has to be opened first.
		houseType.findViewById(R.id.ac_menu_show_click).performClick();
		houseType.findViewById(R.id.ll_house_type_tent).performClick();
		returnTo(detail, houseType);
		waitFor(() -> house(id).optInt("houseType") == 25);
		detail.findViewById(R.id.ll_detail_location).performClick();
		Activity location = next(detail);
		location.findViewById(R.id.tv_select_country).performClick();
		Dialog d = pick(null, 0);
		// A different second choice than in creation leads to another place, checked by its
		// district id and the label the detail screen shows.
		d = pick(d, 1);
		d = pick(d, 0);
		pick(d, 0);
		location.findViewById(R.id.tv_next).performClick();
		returnTo(detail, location);
		waitFor(() -> house(id).optInt("levelId4") == 1011);
		waitFor(() -> texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("合住", "帐篷", "中国 上海 上海 浦东新区")));
	}

	@Test
	public void priceCurrencyDiscountAndDepositAreSaved() throws Exception {
		login(OWNER);
		int id = newHouse("价格");
		Activity detail = detail(id);
		detail.findViewById(R.id.ll_detail_price).performClick();
		Activity price = next(detail);
		price.findViewById(R.id.ll_currency_unit).performClick();
		// Item 1 of the currency dialog is stored as currency 2.
		pick(null, 1);
		price.findViewById(R.id.ll_price_day_rent).performClick();
		// submitPrice returns the finished editor, whose window shows the chosen currency, USD.
		assertTrue(texts(submitPrice(price, "120").getWindow().getDecorView()).contains("USD"));
		price.findViewById(R.id.ll_discount_30day).performClick();
		// Item 29 of the discount dialog is stored as 0.29; reopened, the price screen shows it as
		// 7.1折, from 1 - 0.29 = 0.71.
		pick(null, 29);
		price.findViewById(R.id.ll_fee_deposit).performClick();
		submitPrice(price, "300");
		price.findViewById(R.id.tv_ok).performClick();
		// The price screen finishes itself once its values are saved.
		waitFor(() -> price.isFinishing());
		returnTo(detail, price);
		waitFor(() -> house(id).optInt("pricePerNight") == 120);
		JSONObject house = house(id);
		assertEquals(2, house.getInt("currency"));
		assertEquals(0.29, house.getDouble("discount30day"), 1e-9);
		assertEquals(300, house.getDouble("priceDeposit"), 1e-9);
		// The detail screen shows the saved nightly price with the dollar sign of the chosen
		// currency.
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("$120/每晚"));
		detail.findViewById(R.id.ll_detail_price).performClick();
		assertEquals("7.1折", ((TextView) next(detail).findViewById(R.id.tv_discount_30day)).getText().toString());
	}

	@Test
	public void aStandardThenACustomCancellationPolicyIsSaved() throws Exception {
		login(OWNER);
		int id = newHouse("退订");
		Activity detail = detail(id);
		detail.findViewById(R.id.tv_detail_unsubscribe).performClick();
		Activity select = next(detail);
		select.findViewById(R.id.ll_unsubscribe_standard).performClick();
		Activity standard = next(select);
		standard.findViewById(R.id.ll_full_repayment).performClick();
		// Item 7 of the full-refund dialog is stored as 7 days.
		pick(null, 7);
		standard.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> standard.isFinishing());
		// Asserted before returnTo: the standard policy screen has already saved to the server by
		// the time it finishes.
		assertEquals(7, house(id).getInt("dayFullDrawback"));
		returnTo(select, standard);
		select.findViewById(R.id.ll_unsubscribe_custom).performClick();
		Activity custom = next(select);
		((EditText) custom.findViewById(R.id.et_unsubscribe_custom)).setText("入住前三天可全额退款");
		custom.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> custom.isFinishing());
		returnTo(select, custom);
		// Back on the policy choice, the custom option is marked as selected.
		assertEquals(View.VISIBLE, select.findViewById(R.id.iv_custom_selected).getVisibility());
		assertEquals(1, house(id).getInt("isCustomedPolicy"));
		assertEquals("入住前三天可全额退款", house(id).getString("customedPolicy"));
	}

	@Test
	public void photosAreAddedDescribedReorderedAndDeleted() throws Exception {
		login(OWNER);
		int id = newHouse("照片");
		Activity detail = detail(id);
		detail.findViewById(R.id.fl_view_pager).performClick();
		Activity photos = next(detail);
		photos.findViewById(R.id.bt_add_photo).performClick();
		// Item 1 of the source dialog starts the gallery picker; its result hands back three file
		// paths under select_result, and all three end up in the house's pictures.
		pick(null, 1);
		Intent gallery = shadowOf(photos).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			paths.add(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + i + ".jpg")).getPath());
		}
		shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		waitFor(() -> house(id).optJSONArray("pictureList").length() == 3);
		// Registers MediaScanner under the media store authority so the camera flow can turn its
		// file Uri into a content Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		photos.findViewById(R.id.bt_add_photo).performClick();
		pick(null, 0);
		Intent camera = shadowOf(photos).getNextStartedActivity();
		// The photo is written where Crop.getPhotoUri points before the camera result arrives, as
		// a camera app would leave it.
		jpeg(new File(Crop.getPhotoUri().getPath()));
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> house(id).optJSONArray("pictureList").length() == 4);
		String[] url = new String[4];
		for (int i = 0; i < 4; i++) {
			url[i] = house(id).getJSONArray("pictureList").getJSONObject(i).getString("url");
		}
		GridView grid = (GridView) photos.findViewById(R.id.gv_house_photo);
		// Waits for every cell's image so the cell positions the drag reads no longer change.
		waitFor(() -> grid.getChildCount() == 4 && photosShown(grid));
		// Dragging cell 2 onto cell 0 moves the third photo to the front, giving url2, url0, url1,
		// url3; deleting the new cell 2 then removes url1.
		drag(grid, 2, 0);
		grid.getChildAt(2).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> house(id).optJSONArray("pictureList").length() == 3);
		photos.findViewById(R.id.tv_ok).performClick();
		// Clicking the first cell opens its description editor; backing out of it saves the text.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity desc = next(photos);
		((EditText) desc.findViewById(R.id.et_photo_desc)).setText("客厅");
		desc.findViewById(R.id.backtrack).performClick();
		waitFor(() -> desc.isFinishing());
		returnTo(photos, desc);
		photos.findViewById(R.id.backtrack).performClick();
		waitFor(() -> photos.isFinishing());
		JSONArray pics = house(id).getJSONArray("pictureList");
		// The server holds the order the grid showed: url2, url0, url3.
		assertEquals(Arrays.asList(url[2], url[0], url[3]), Arrays.asList(pics.getJSONObject(0).getString("url"),
				pics.getJSONObject(1).getString("url"), pics.getJSONObject(2).getString("url")));
		assertEquals("客厅", pics.getJSONObject(0).getString("description"));
		// The photo now first is the main one.
		assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(pics.getJSONObject(0).getInt("isMain"),
				pics.getJSONObject(1).getInt("isMain"), pics.getJSONObject(2).getInt("isMain")));
		returnTo(detail, photos);
		ImageView ready = (ImageView) detail.findViewById(R.id.iv_ready_photo);
		// The detail screen's photo marker switches to its filled icon once the house has photos.
		waitFor(() -> shadowOf(ready.getDrawable()).getCreatedFromResId() == R.drawable.ic_at_hm_filled_on);
	}

	@Test
	public void aCameraPhotoThatFailsToUploadIsReportedOnBothPhotoScreens() throws Exception {
		login(OWNER);
		int id = newHouse("上传失败");
		Activity detail = detail(id);
		detail.findViewById(R.id.fl_view_pager).performClick();
		Activity photos = next(detail);
		// The single-photo screen is launched directly with the house read through the owner API.
		Activity photo = launch(ActivityHmDetailPhoto_.class, new Intent().putExtra("houseExtra", new ApiHouseOwner().browseHouseDetail(id, false)));
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		jpeg(new File(Crop.getPhotoUri().getPath()));
		server.stop(); // the network goes down
		Activity[] screens = {photos, photo};
		// The two screens use different add-button ids.
		int[] add = {R.id.bt_add_photo, R.id.bt_photo_add};
		Dialog d = null;
		for (int i = 0; i < 2; i++) {
			// Cleared so each round checks only its own toast.
			ShadowToast.reset();
			screens[i].findViewById(add[i]).performClick();
			// Passing the previous dialog makes the second round wait for a newly shown one.
			d = pick(d, 0);
			shadowOf(screens[i]).receiveResult(shadowOf(screens[i]).getNextStartedActivity(), Activity.RESULT_OK, null);
			// A loading dialog shows while the upload runs; it must close after the failure, with
			// the upload-failed toast.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			waitFor(() -> !loading.isShowing());
			assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aCompleteListingIsPublishedWithdrawnPreviewedAndDeleted() throws Exception {
		login(OWNER);
		int id = completeHouse();
		Activity detail = detail(id);
		// Publishing returns to the listing screen and sets status 2 on the server.
		detail.findViewById(R.id.bt_house_publish).performClick();
		assertEquals(ActivityHmMain_.class, next(detail).getClass());
		assertEquals(2, house(id).getInt("status"));
		detail = detail(id);
		// Withdrawing sets status back to 1 and brings the publish button back.
		detail.findViewById(R.id.bt_house_unPublish).performClick();
		waitFor(() -> house(id).optInt("status") == 1);
		Button publish = (Button) detail.findViewById(R.id.bt_house_publish);
		waitFor(() -> publish.getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.tv_preview).performClick();
		Activity preview = next(detail);
		assertEquals(ActivityBrowseHouse_.class, preview.getClass());
		// The preview shows the nightly price and hides the guest actions.
		waitFor(() -> texts(preview.getWindow().getDecorView()).contains("¥200/晚"));
		assertEquals(View.GONE, preview.findViewById(R.id.ll_guest_actions).getVisibility());
		detail.findViewById(R.id.bt_house_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ActivityHmMain_.class, next(detail).getClass());
		assertNull(house(id));
	}

	@Test
	public void anIncompleteListingIsNotPublishedAndOneUnderReviewIsNotEdited() throws Exception {
		login(OWNER);
		int id = newHouse("未完成");
		Activity detail = detail(id);
		// An incomplete house is refused with a toast and keeps status 1.
		detail.findViewById(R.id.bt_house_publish).performClick();
		assertEquals("请填写完整信息之后再发布", ShadowToast.getTextOfLatestToast());
		assertEquals(1, house(id).getInt("status"));
		int released = completeHouse();
		BeanHouseV2 bean = new BeanHouseV2();
		bean.id = released;
		// releaseHouse puts the complete house under review without using the screens.
		assertTrue(new ApiHouseOwner().releaseHouse(bean));
		Activity underReview = detail(released);
		// Each editing row refuses with a toast, and none of them starts a screen.
		for (int row : new int[] {R.id.ll_detail_title, R.id.ll_detail_price, R.id.tv_detail_roombed, R.id.fl_view_pager}) {
			underReview.findViewById(row).performClick();
			assertEquals("请先下线房源再编辑房源信息", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(underReview).getNextStartedActivity());
	}

	@Test
	public void aPriceOutsideItsLimitsAndAnEmptyCustomPolicyAreRefused() throws Exception {
		login(OWNER);
		int id = newHouse("限制");
		Activity detail = detail(id);
		detail.findViewById(R.id.ll_detail_price).performClick();
		Activity price = next(detail);
		price.findViewById(R.id.ll_price_day_rent).performClick();
		// 30 is below the minimum of 50 and 10000 above the maximum of 9999; each is refused by a
		// toast.
		submitPrice(price, "30");
		assertEquals("最低不能小于50", ShadowToast.getTextOfLatestToast());
		price.findViewById(R.id.ll_price_day_rent).performClick();
		submitPrice(price, "10000");
		assertEquals("最高不能大于9999", ShadowToast.getTextOfLatestToast());
		// Saving with no accepted price repeats the minimum toast and keeps the screen open.
		price.findViewById(R.id.tv_ok).performClick();
		assertEquals("最低不能小于50", ShadowToast.getTextOfLatestToast());
		assertFalse(price.isFinishing());
		detail.findViewById(R.id.tv_detail_unsubscribe).performClick();
		Activity select = next(detail);
		select.findViewById(R.id.ll_unsubscribe_custom).performClick();
		Activity custom = next(select);
		// An empty custom policy is refused, and the house keeps no custom policy.
		custom.findViewById(R.id.tv_ok).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(custom.isFinishing());
		assertEquals(0, house(id).getInt("isCustomedPolicy"));
	}

	@Test
	public void theScreensNothingStartsRunByIntent() throws Exception {
		login(OWNER);
		int id = completeHouse();
		// A second photo, after the one completeHouse added, gives the photo screen two pages.
		addPhoto(id);
		BeanHouseV2 bean = new ApiHouseOwner().browseHouseDetail(id, false);
		Activity photo = launch(ActivityHmDetailPhoto_.class, new Intent().putExtra("houseExtra", bean));
		photo.findViewById(R.id.tv_house_image_des).performClick();
		submitText(photo, "卧室");
		waitFor(() -> "卧室".equals(house(id).optJSONArray("pictureList").optJSONObject(0).optString("description")));
		((ViewPager) photo.findViewById(R.id.view_pager)).setCurrentItem(1);
		photo.findViewById(R.id.bt_get_verify).performClick();
		waitFor(() -> house(id).optJSONArray("pictureList").optJSONObject(1).optInt("isMain") == 1);
		assertEquals(0, house(id).getJSONArray("pictureList").getJSONObject(0).getInt("isMain"));
		Activity num = launch(ActivityHmSetHouseNum_.class, new Intent().putExtra("houseExtra", bean).putExtra("editable", true));
		num.findViewById(R.id.tv_save).performClick();
		// Saving the house number screen sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(num).getResultCode());
		Activity option = launch(ActivityHmDetailOption_.class, new Intent().putExtra("houseExtra", bean));
		option.findViewById(R.id.backtrack).performClick();
		assertTrue(option.isFinishing());
		Activity trans = launch(ActivityHm3rdTrans_.class, new Intent());
		int[] rows = {R.id.ll_3rd_airbnb, R.id.ll_3rd_xiaozhu, R.id.ll_3rd_mayi, R.id.ll_3rd_zhubaijia};
		Class<?>[] sites = {ActivityHm3rdTransAirbnb_.class, ActivityHm3rdTransXiaozhu_.class, ActivityHm3rdTransMayi_.class,
				ActivityHm3rdTransZhubaijia_.class};
		// Each of the four rows opens its own site screen, in the order of the classes list.
		for (int i = 0; i < 4; i++) {
			trans.findViewById(rows[i]).performClick();
			assertEquals(sites[i], next(trans).getClass());
		}
	}

	private static JSONObject house(int id) {
		// Null when the server holds no such house, as after a delete.
		return ServerState.house(AppDriver.server, id);
	}

	/** Opens a house's detail as its list row does and waits for it to load. */
	private static Activity detail(int id) {
		Activity detail = launch(ActivityHmDetail_.class, new Intent().putExtra("houseId", id));
		// The loading overlay is gone once the house has loaded.
		waitFor(() -> detail.findViewById(R.id.ll_share_loading).getVisibility() == View.GONE);
		return detail;
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	private static void returnTo(Activity parent, Activity child) {
		// The child must have finished, or its result would not be final.
		assertTrue(child.isFinishing());
		// Passing the child's own start intent lets the shadow match it to the parent's pending
		// request for a result.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling runs what the parent does with the result, such as its save call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void submitText(Activity from, String text) {
		Activity editor = next(from);
		((EditText) editor.findViewById(R.id.content_edt)).setText(text);
		editor.findViewById(R.id.tv_submit).performClick();
		returnTo(from, editor);
	}

	private static Activity submitPrice(Activity from, String price) {
		Activity editor = next(from);
		((EditText) editor.findViewById(R.id.et_price)).setText(price);
		editor.findViewById(R.id.tv_submit).performClick();
		returnTo(from, editor);
		return editor;
	}

	/** A house ready to publish, made by the app's own calls: every field and a main photo. */
	private static int completeHouse() throws Exception {
		BeanHouseV2 house = new BeanHouseV2();
		// nanoTime in the title keeps titles apart across tests.
		house.title = "完整房源" + System.nanoTime();
		house.summary = "近地铁";
		house.pricePerNight = 200;
		house.countryId = 1;
		house.provinceId = 1;
		house.cityId = 12;
		house.districtId = 1001;
		// attrList names the fields the create call sends.
		house.attrList.addAll(Arrays.asList("title", "summary", "pricePerNight", "countryId", "provinceId", "cityId", "districtId"));
		ApiHouse api = new ApiHouse(5);
		assertTrue(api.createHouse(house));
		// A main photo is needed before the house can be published.
		addPhoto(api.houseId);
		return api.houseId;
	}

	private static void addPhoto(int id) throws Exception {
		ApiUpload upload = new ApiUpload();
		// Uploads a picture, then sets it as the house's photo list by the name the upload
		// returned.
		assertTrue(upload.uploadImg(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.jpg")), OneHomeGlobals.imgHouser));
		assertTrue(new ApiHouseOwner().houseUpdatePhotos(id, Arrays.asList(upload.getFaceUrlPn())));
	}

	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Writes a 64 by 48 JPEG, enough for the app to load and upload it.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The device's media scanner, which the camera intent asks to turn its file Uri into a content Uri. */
	public static class MediaScanner extends AppDriver.EmptyProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every call with a file Uri for the path given as arg, under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** True once every photo of the grid has loaded (the grid no longer changes size under a finger). */
	private static boolean photosShown(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A cell without a drawable means its photo has not loaded yet.
			if (((ImageView) grid.getChildAt(i).findViewById(R.id.iv_house)).getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	/** Long-presses a grid cell and drags it onto another, as a finger does. */
	private static void drag(GridView grid, int from, int to) {
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		// The press starts at the centre of the source cell.
		float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ax, ay, 0));
		// Holding still for a second makes the press a long press, which starts the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The move and release land 2 pixels inside the target cell's top left corner.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, b.getLeft() + 2, b.getTop() + 2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, b.getLeft() + 2, b.getTop() + 2, 0));
	}

	/** A house of the logged-in owner made by the app's own create call; returns its id. */
	private static int newHouse(String title) {
		BeanHouseV2 house = new BeanHouseV2();
		// nanoTime keeps titles distinct, so list checks can tell this house apart.
		house.title = title + System.nanoTime();
		house.attrList.add("title");
		ApiHouse api = new ApiHouse(5);
		assertTrue(api.createHouse(house));
		return api.houseId;
	}

	private static List<String> titles(List<BeanHouseItem> rows) {
		List<String> out = new ArrayList<String>();
		for (BeanHouseItem row : rows) {
			out.add(row.title);
		}
		return out;
	}

	/** Waits for a list dialog other than the previous one and picks an item from it. */
	private static Dialog pick(Dialog previous, int which) {
		// Waits until the latest dialog is a showing AlertDialog other than previous; with null
		// any showing AlertDialog counts.
		waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// Clicks the item at the given index, as a tap on that row would.
		shadowOf((AlertDialog) d).clickOnItem(which);
		return d;
	}
}
