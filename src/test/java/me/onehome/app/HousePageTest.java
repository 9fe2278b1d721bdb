/*
 * Robolectric tests that drive the house detail screen and the screens it opens, checking both
 * what is shown and what the server records. Each test first calls publishHouse, which creates and
 * releases a fresh house as its owner and sets the shared fields houseId and word. The test then
 * reaches the house through the search screen with openHouse, or launches the house screen
 * directly. It waits with AppDriver.waitFor on visible text or on ServerState. openHouse searches
 * for word, so publishHouse must run before it in every test.
 */
package me.onehome.app;

import static me.onehome.app.AppDriver.launch;
import static me.onehome.app.AppDriver.next;
import static me.onehome.app.AppDriver.texts;
import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.onehome.app.activity.ActivitySharePhoto_;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.browse.ActivityBrowseMap_;
import me.onehome.app.activity.browse.ActivityBrowseOwner_;
import me.onehome.app.activity.browse.ActivityBrowseSearch_;
import me.onehome.app.activity.chat.ActivityChatSingle_;
import me.onehome.app.activity.order.ActivityOrderOpSubscribe_;
import me.onehome.app.activity.user.ActivityUserLogin_;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.calendar.SimpleMonthView;
import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.me.ActivityMeFavorite;
import me.onehome.app.activity.me.ActivityMeFavorite_;
import me.onehome.server.ServerState;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the house page and its sub-screens, the owner page, the photos and my favourites. */
public class HousePageTest extends AppTestBase {
	/**
	 * Id returned by createHouse in publishHouse; the server-side checks and direct launches use
	 * it.
	 */
	private int houseId;
	/**
	 * Unique title, "H" plus System.nanoTime(). It lets the search and list checks pick out this
	 * test's house among other houses on the same server.
	 */
	private String word;

	@Test
	public void aGuestSeesTheHouseKeepsItAsFavouriteAndReachesItsScreens() throws Exception {
		publishHouse();
		// Seeded before the page opens so the first load already includes it, which is what makes
		// the page read one comment.
		ServerState.addComment(server, houseId, 1, 2, "干净，安静");
		login("13800000003");
		Activity house = openHouse();
		View page = house.getWindow().getDecorView();
		// The page fills in asynchronously, so asserting before both texts appear could see a
		// half-loaded screen.
		waitFor(() -> texts(page).contains("干净，安静") && texts(page).contains(word));
		// The price text follows from pricePerNight 300 and the last text from the summary, both
		// set in publishHouse.
		assertShows(page, word, "¥300/晚", "林先生", "1条评论", "阳台看海");

		house.findViewById(R.id.tv_favorite).performClick();
		// Waiting on the server as well as the label proves the click reached the server, not just
		// the view.
		waitFor(() -> ServerState.isCollect(server, 3, houseId) && texts(page).contains("已收藏"));
		house.findViewById(R.id.tv_favorite).performClick();
		waitFor(() -> !ServerState.isCollect(server, 3, houseId) && texts(page).contains("收藏"));

		house.findViewById(R.id.ll_house_intro).performClick();
		// next returns the activity the click started; the intro screen repeats the house summary.
		assertTrue(texts(next(house).getWindow().getDecorView()).contains("阳台看海"));
		house.findViewById(R.id.ll_amenities).performClick();
		// Amenities were set to "0,2", which gives two entries in the grid.
		assertEquals(2, ((GridView) next(house).findViewById(R.id.gv_supporting)).getAdapter().getCount());
		house.findViewById(R.id.ll_owner).performClick();
		assertEquals(ActivityBrowseOwner_.class, next(house).getClass());
		house.findViewById(R.id.tv_chat).performClick();
		// Read as a raw intent instead of through next, so the extras can be inspected; friendId
		// defaults to 0 if the extra is missing.
		Intent chat = shadowOf(house).getNextStartedActivity();
		assertEquals(ActivityChatSingle_.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("friendId", 0));
		house.findViewById(R.id.btn_subscribe).performClick();
		Activity book = next(house);
		assertEquals(ActivityOrderOpSubscribe_.class, book.getClass());
		// The booking screen shows the title, so the house data was passed along to it.
		assertTrue(texts(book.getWindow().getDecorView()).contains(word));
	}

	@Test
	public void theOwnersPreviewHidesTheGuestActionsAndAnUnknownHouseSaysSo() throws Exception {
		publishHouse();
		// Launched directly, without searching, while logged out, because publishHouse clears
		// userBean at its end.
		Intent preview = new Intent().putExtra("id", houseId).putExtra("isOwnerBrowse", true).putExtra("title", "预览房源");
		Activity house = launch(ActivityBrowseHouse_.class, preview);
		waitFor(() -> texts(house.getWindow().getDecorView()).contains(word));
		assertEquals(View.GONE, house.findViewById(R.id.ll_guest_actions).getVisibility());
		assertEquals(View.GONE, house.findViewById(R.id.tv_favorite).getVisibility());

		// An id no published house is expected to have, so loading fails and the failure toast
		// appears.
		Activity unknown = launch(ActivityBrowseHouse_.class, new Intent().putExtra("id", 987654));
		waitFor(() -> "获取房源信息失败".equals(ShadowToast.getTextOfLatestToast()));
		unknown.findViewById(R.id.btn_subscribe).performClick();
		// With no house loaded, booking starts nothing, so the next started activity is null.
		assertEquals(null, shadowOf(unknown).getNextStartedActivity());
	}

	@Test
	public void theMapShowsTheHouseOnBaiduOrMapboxAndReCentres() throws Exception {
		publishHouse();
		Activity house = openHouse();
		waitFor(() -> texts(house.getWindow().getDecorView()).contains(word));
		house.findViewById(R.id.ll_map).performClick();
		Activity mapbox = next(house);
		// The map screen opened from the house puts its map as the first child of fl_map_view;
		// here that child is a Mapbox view.
		MapView mbView = (MapView) ((ViewGroup) mapbox.findViewById(R.id.fl_map_view)).getChildAt(0);
		// Latitude 22.5 is the value publishHouse stored, checked within 0.01.
		assertEquals(22.5, mbView.getCenter().getLatitude(), 0.01);
		mbView.setCenter(new LatLng(0, 0));
		mapbox.findViewById(R.id.im_op_position).performClick();
		// Moving the centre away and then idling the main looper for two seconds gives the
		// re-centre step time to run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(22.5, mbView.getCenter().getLatitude(), 0.01);

		// Copies the intent that started the Mapbox screen, so the house extras carry over, and
		// adds mapType true to get the Baidu map instead.
		Activity baidu = launch(ActivityBrowseMap_.class, new Intent(mapbox.getIntent()).putExtra("mapType", true));
		ViewGroup mapView = (ViewGroup) ((ViewGroup) baidu.findViewById(R.id.fl_map_view)).getChildAt(0);
		assertTrue(mapView instanceof com.baidu.mapapi.map.MapView);
		assertEquals(1, mapView.getChildCount());
		assertTrue(mapView.getChildAt(0) instanceof ImageView);
		baidu.findViewById(R.id.im_op_position).performClick();
		// After re-centring, the single marker image sits with no horizontal offset.
		assertEquals(0f, mapView.getChildAt(0).getTranslationX(), 0.001f);
	}

	@Test
	public void theCalendarShowsBlockedDaysGreyAndDayPrices() throws Exception {
		publishHouse();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		// Builds a four-digit year, a dash, a two-digit month and a dash for next month, so
		// appending "10" names day 10 of that month. Next month keeps the days in the future and
		// puts them in the picker's second month view.
		String month = String.format("%tY-%<tm-", day);
		login("13800000001");
		// Made as the owner: day 10 is blocked and day 11 gets a single price of 450.
		assertTrue(new ApiHouse(0).updateInvalidDates(houseId, month + "10") && new ApiHouse(0).updateSinglePrice(houseId, 450, month + "11"));
		// Logs out so the calendar is first opened as a guest, which must send the user to the
		// login screen.
		OneHomeGlobals.userBean = null;
		Activity house = openHouse();
		waitFor(() -> texts(house.getWindow().getDecorView()).contains(word));
		house.findViewById(R.id.ll_calendar).performClick();
		assertEquals(ActivityUserLogin_.class.getName(), shadowOf(house).getNextStartedActivity().getComponent().getClassName());
		login("13800000003");
		house.findViewById(R.id.ll_calendar).performClick();
		Activity calendar = next(house);
		ListView picker = (ListView) calendar.findViewById(R.id.dayPickerView);
		// Needs at least two month views, since the check reads child 1.
		waitFor(() -> picker.getChildCount() > 1);
		List<String> drawn = draw((SimpleMonthView) picker.getChildAt(1));
		// draw records each colour just before its text, so the entry before "10" is the colour of
		// day 10.
		assertEquals("#cccccc", drawn.get(drawn.indexOf("10") - 1));
		// For a priced day the entries run colour, "11", colour, "¥450", so the price sits two
		// places after the day. Day 12 keeps the default 300.
		assertEquals("¥450", drawn.get(drawn.indexOf("11") + 2));
		assertEquals("¥300", drawn.get(drawn.indexOf("12") + 2));
	}

	@Test
	public void theOwnerPageShowsProfileHousesAndComments() throws Exception {
		publishHouse();
		ServerState.addComment(server, houseId, 1, 2, "房东很热情");
		Activity house = openHouse();
		waitFor(() -> texts(house.getWindow().getDecorView()).contains("林先生"));
		house.findViewById(R.id.ll_owner).performClick();
		Activity owner = next(house);
		View root = owner.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("房东很热情"));
		assertShows(root, "林先生", "喜欢老北京，也喜欢海。", "1条评论");
		// The owner's house list is read from adapter items, not drawn rows, so houses scrolled
		// off screen still count.
		ListView houses = (ListView) owner.findViewById(R.id.lv_owner_house);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < houses.getAdapter().getCount(); i++) {
			titles.add(((BeanHouseItem) houses.getAdapter().getItem(i)).title);
		}
		// containsAll ignores order and extra houses. The two fixed titles must already exist on
		// the server for the owner.
		assertTrue(titles.containsAll(Arrays.asList("三里屯阳光公寓", "梧桐树下的老洋房单间", word)));
	}

	@Test
	public void aPhotoOpensFullScreenWithIndexAndDescription() throws Exception {
		publishHouse();
		Activity house = openHouse();
		ViewPager pictures = (ViewPager) house.findViewById(R.id.vp_house_pictures);
		waitFor(() -> pictures.getChildCount() > 0);
		pictures.getChildAt(0).findViewById(R.id.iv_house_picture).performClick();
		Activity photos = next(house);
		assertEquals(ActivitySharePhoto_.class, photos.getClass());
		ViewPager pager = (ViewPager) photos.findViewById(R.id.vp_photos);
		waitFor(() -> texts(photos.getWindow().getDecorView()).contains("客厅"));
		// The index is 1-based and the count is 2 because publishHouse uploaded two photos; "客厅"
		// is the description given to the first one.
		assertEquals("1", ((TextView) photos.findViewById(R.id.tv_photo_index)).getText().toString());
		assertEquals("2", ((TextView) photos.findViewById(R.id.tv_photo_count)).getText().toString());
		pager.setCurrentItem(1);
		waitFor(() -> "2".equals(((TextView) photos.findViewById(R.id.tv_photo_index)).getText().toString()));
	}

	@Test
	public void myFavouritesListAndUnfavouriteFromARow() throws Exception {
		publishHouse();
		login("13800000003");
		// Favourited through the API before opening, so the list has the house on its first load.
		assertTrue(new ApiHouse(0).addCollect(3, houseId));
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		home.findViewById(R.id.ll_me_favorite).performClick();
		Activity favourites = next(home);
		assertEquals(ActivityMeFavorite_.class, favourites.getClass());
		ListView list = (ListView) favourites.findViewById(R.id.houseList);
		waitFor(() -> texts(list).contains(word));
		View row = list.getChildAt(0);
		// Walks the visible rows until the one showing this house's title. The earlier wait
		// ensures the list contains it.
		for (int i = 0; !texts(row).contains(word); i++) {
			row = list.getChildAt(i);
		}
		row.findViewById(R.id.iv_favorite).performClick();
		waitFor(() -> !ServerState.isCollect(server, 3, houseId) && !texts(list).contains(word));

		assertTrue(new ApiHouse(0).addCollect(3, houseId));
		((ActivityMeFavorite) favourites).onRefresh();
		// After the API re-adds the favourite, onRefresh reloads from the server; idling lets that
		// reload finish before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitFor(() -> texts(list).contains(word));
	}

	/** User 1 publishes a house (two photos, a price, a place) under a new title. */
	private void publishHouse() throws Exception {
		login("13800000001");
		word = "H" + System.nanoTime();
		BeanHouseV2 h = new BeanHouseV2();
		// Assigns the new id to the bean and the field in one step.
		h.id = houseId = new ApiHouseOwner().createHouse();
		h.title = word;
		h.summary = "阳台看海";
		h.pricePerNight = 300;
		h.currency = 1;
		h.cityId = 17;
		h.latitude = 22.5;
		h.longitude = 113.9;
		h.amenities.setString("0,2");
		// Each API step is asserted, so a failing server call stops the test here, not at a later
		// screen check.
		assertTrue(new ApiHouseOwner().updateHouse(h) && new ApiHouseOwner().houseUpdatePhotos(houseId, Arrays.asList("seed_h1_1", "seed_h1_2")));
		assertTrue(new ApiHouse(0).editPhotoDesc(houseId, "seed_h1_1", "客厅") && new ApiHouseOwner().releaseHouse(h));
		// Leaves the app logged out; each test logs in again as the user it needs.
		OneHomeGlobals.userBean = null;
	}

	/** Searches the house's title and opens it from its photo in the results, as a user does. */
	private Activity openHouse() {
		Activity search = launch(ActivityBrowseSearch_.class, new Intent());
		((EditText) search.findViewById(R.id.et_search)).setText(word);
		ListView places = (ListView) search.findViewById(R.id.lv_searched_place);
		// Suggestions appear asynchronously after the text changes; the first suggestion opens the
		// result list.
		waitFor(() -> places.getChildCount() > 0);
		places.getChildAt(0).findViewById(R.id.lv_item_city).performClick();
		Activity result = next(search);
		ListView list = (ListView) result.findViewById(R.id.searched_house_list);
		waitFor(() -> texts(list).contains(word));
		// Opens the first result row, relying on the unique title making this house the match.
		ViewPager photos = (ViewPager) list.getChildAt(0).findViewById(R.id.vp_images);
		waitFor(() -> photos.getChildCount() > 0);
		photos.getChildAt(0).findViewById(R.id.iv_house_picture).performClick();
		return next(result);
	}

	private static void assertShows(View root, String... shown) {
		for (String text : shown) {
			// The message lists every text found, to show what the screen held when a text is
			// missing.
			assertTrue(text + " not in " + texts(root), texts(root).contains(text));
		}
	}

	/** The texts a month view draws, each after the colour it is drawn in. */
	private static List<String> draw(SimpleMonthView month) {
		List<String> out = new ArrayList<String>();
		month.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Masks off alpha and pads to six hex digits, so 0xFFCCCCCC is recorded as
				// "#cccccc". Only this drawText overload is recorded; other drawing goes to the
				// plain Canvas.
				out.add(String.format("#%06x", paint.getColor() & 0xFFFFFF));
				out.add(text);
			}
		});
		return out;
	}
}
