/*
 * Runs browsing end to end under Robolectric against the StubServer. It covers the home feed with
 * its topic rows and paging, the search screen, result lists, the filter with its date picker,
 * amenity list and price slider, and the me tab's entries. When a test needs more than the seed
 * data, it publishes houses whose titles share a unique word through the owner API. The local
 * helpers scroll lists row by row, tap calendar cells at computed coordinates, and pass finished
 * screens' results back by hand.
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
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.browse.ActivityBrowseHouseFilter_;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.browse.ActivityBrowseOwner_;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult_;
import me.onehome.app.activity.browse.ActivityBrowseSearch_;
import me.onehome.app.activity.hm.ActivityHmMain_;
import me.onehome.app.activity.me.ActivityMeCertificationV2_;
import me.onehome.app.activity.me.ActivityMeFavorite_;
import me.onehome.app.activity.me.ActivityMeSetting_;
import me.onehome.app.activity.me.ActivityMeUserView_;
import me.onehome.app.activity.order.ActivityOrderCalendarDetail_;
import me.onehome.app.activity.order.ActivityOrderCalendar_;
import me.onehome.app.activity.order.ActivityOrderOwner_;
import me.onehome.app.activity.view.ViewHomeSelected;
import me.onehome.app.activity.wallet.ActivityWalletMain_;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.calendar.SimpleMonthView;
import me.onehome.app.dao.HouseInfoDao;
import me.onehome.server.ServerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the home feed, search, results, the filter and its calendar, the "me" tab. */
public class BrowseTest extends AppTestBase {

	/**
	 * Eleven published houses fill more than one page. The list first holds 3 topic rows, 10
	 * houses and one extra row. Scrolling to the end loads more, and a pull to refresh returns to
	 * the first page.
	 */
	@Test
	public void homeShowsTopicsAndHousesPagesOnScrollAndOpensTopicHouseAndOwner() throws Exception {
		publishHouses(11);
		Activity home = launch(ActivityHome_.class, new Intent());
		ListView list = (ListView) home.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3 + 10 + 1);
		// The topics are also stored locally through HouseInfoDao, and the final launch with no
		// active network expects to show them.
		assertEquals(3, new HouseInfoDao(home).queryHouseTheme().size());
		ViewHomeSelected selected = (ViewHomeSelected) ((ViewGroup) home.findViewById(R.id.fl_home_content)).getChildAt(0);
		scrollToEnd(list, selected);
		waitFor(() -> list.getAdapter().getCount() > 3 + 10 + 1);
		selected.onRefresh();
		// The one-second idle runs refresh work the main looper has scheduled ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() == 3 + 10 + 1);

		row(list, "湖畔小住").findViewById(R.id.ll_item_topic).performClick();
		Activity topic = next(home);
		ListView found = (ListView) topic.findViewById(R.id.searched_house_list);
		waitFor(() -> texts(found).contains("西湖边的小木屋") && texts(found).contains("宽窄巷子旁合住床位"));

		View house = row(list, "三里屯阳光公寓");
		house.findViewById(R.id.iv_house_image).performClick();
		Activity page = next(home);
		assertEquals(ActivityBrowseHouse_.class, page.getClass());
		house.findViewById(R.id.iv_user_head).performClick();
		// The owner page is only checked as the started Intent carrying owner id 1; it is not
		// launched.
		Intent owner = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityBrowseOwner_.class.getName(), owner.getComponent().getClassName());
		assertEquals(1, owner.getIntExtra("id", 0));

		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = launch(ActivityHome_.class, new Intent());
		waitFor(() -> texts(offline.findViewById(R.id.listView)).contains("胡同与老城"));
	}

	/**
	 * The hot-place grid opens a city's results. Typing a character lists a keyword row first and
	 * matching cities after, and the chosen city yields exactly one house.
	 */
	@Test
	public void searchShowsHotPlacesAndTypedPlacesAndOpensTheirResults() {
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.iv_search).performClick();
		Activity search = next(home);
		assertEquals(ActivityBrowseSearch_.class, search.getClass());
		GridView hot = (GridView) search.findViewById(R.id.gv_hot_place);
		waitFor(() -> texts(hot).contains("上海"));
		row(hot, "上海").findViewById(R.id.gv_hot_ciyt_btn).performClick();
		ListView shanghai = (ListView) next(search).findViewById(R.id.searched_house_list);
		waitFor(() -> texts(shanghai).contains("梧桐树下的老洋房单间"));

		((EditText) search.findViewById(R.id.et_search)).setText("杭");
		ListView places = (ListView) search.findViewById(R.id.lv_searched_place);
		waitFor(() -> texts(places).contains("杭州"));
		assertEquals("搜索\"杭\"", texts(places).get(0));
		row(places, "杭州").findViewById(R.id.lv_item_city).performClick();
		Activity result = next(search);
		ListView hangzhou = (ListView) result.findViewById(R.id.searched_house_list);
		waitFor(() -> texts(hangzhou).contains("西湖边的小木屋"));
		// The adapter count includes footer rows, so they are subtracted to count houses only.
		assertEquals(1, hangzhou.getAdapter().getCount() - hangzhou.getFooterViewsCount());
	}

	/**
	 * The first suggestion is the keyword row, so tapping it searches the word shared by the 11
	 * published houses. Results come 10 at a time plus one extra row until scrolling asks for
	 * more.
	 */
	@Test
	public void keywordResultsComeTenAtATimeAndMoreOnScroll() throws Exception {
		String word = publishHouses(11);
		Activity search = launch(ActivityBrowseSearch_.class, new Intent());
		((EditText) search.findViewById(R.id.et_search)).setText(word);
		ListView places = (ListView) search.findViewById(R.id.lv_searched_place);
		waitFor(() -> places.getChildCount() > 0);
		places.getChildAt(0).findViewById(R.id.lv_item_city).performClick();
		ActivityBrowseSearchResult result = (ActivityBrowseSearchResult) next(search);
		ListView list = (ListView) result.findViewById(R.id.searched_house_list);
		waitFor(() -> list.getAdapter().getCount() == 10 + 1);
		scrollToEnd(list, result);
		waitFor(() -> list.getAdapter().getCount() == 11);
	}

	/**
	 * Opens a topic's results directly by Intent and expects this house's row to show the price
	 * figure 1020.
	 */
	@Test
	public void topicHousesShowTheirPriceInTheViewersCurrency() {
		Activity topic = launch(ActivityBrowseSearchResult_.class, search("海边的窗", ActivityBrowseSearchResult.SEARCH_TYPE_BY_TOPIC, 3, 0));
		ListView found = (ListView) topic.findViewById(R.id.searched_house_list);
		waitFor(() -> texts(found).contains("Mission District flat"));
		assertTrue(texts(row(found, "Mission District flat")).contains("1020"));
	}

	/**
	 * Two direct searches that find nothing. One must show an empty view naming the searched
	 * title; the other must give zero rows and the city-search empty message.
	 */
	@Test
	public void emptyResultsShowTheirEmptyViews() {
		Activity keyword = launch(ActivityBrowseSearchResult_.class, search("没有这样的房子", 3, 0, 0));
		View empty = keyword.findViewById(R.id.ly_empty_list);
		waitFor(() -> keyword.findViewById(R.id.ll_progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(texts(empty).contains("对不起，搜索不到\"没有这样的房子\"相关房源"));

		Activity place = launch(ActivityBrowseSearchResult_.class, search("日本", 1, 3, 1));
		waitFor(() -> place.findViewById(R.id.ll_progressbar).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) place.findViewById(R.id.searched_house_list)).getAdapter().getCount());
		waitFor(() -> texts(place.findViewById(R.id.ly_empty_list)).contains(place.getString(R.string.empty_search_house_by_city)));
	}

	/**
	 * Narrows the 5 results for 中国 to one using dates, the single-room type, a keyword and one
	 * amenity. It then drags the price slider so nothing matches, and finally checks that reset
	 * clears the keyword and the date label.
	 */
	@Test
	public void filterWithDatesTypeAmenitiesKeywordsAndPriceNarrowsTheResultsAndResetClears() {
		Activity result = launch(ActivityBrowseSearchResult_.class, search("中国", 1, 1, 1));
		ListView list = (ListView) result.findViewById(R.id.searched_house_list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		result.findViewById(R.id.bt_filtrate).performClick();
		Activity filter = next(result);
		assertEquals(ActivityBrowseHouseFilter_.class, filter.getClass());
		assertEquals(Color.BLACK, ((TextView) filter.findViewById(R.id.aas_num_guest).findViewById(R.id.num_tv)).getCurrentTextColor());

		filter.findViewById(R.id.ll_select_date).performClick();
		Activity calendar = next(filter);
		assertEquals(ActivityOrderCalendarDetail_.class, calendar.getClass());
		// Only the year and month of in are used, by tapDay and by the expected labels; adding one
		// month gives the month tapDay reaches at the picker's top.
		Calendar in = Calendar.getInstance();
		in.add(Calendar.MONTH, 1);
		in.set(Calendar.DAY_OF_MONTH, 10);
		// The first tap sets check-in on the 12th. A tap on the 8th, before it, is refused with a
		// toast, and the 13th then sets check-out. Resetting toasts just before the 8th makes the
		// asserted toast come from that tap.
		tapDay(calendar, in, 12);
		ShadowToast.reset();
		tapDay(calendar, in, 8);
		assertEquals("您选择的离开日期早于入住日期，请重新选择", ShadowToast.getTextOfLatestToast());
		tapDay(calendar, in, 13);
		returnResult(calendar, filter);
		// %tY and %<tm print in's four-digit year and two-digit month from the same argument,
		// followed by the fixed day.
		String start = String.format("%tY-%<tm-12", in), end = String.format("%tY-%<tm-13", in);
		assertEquals(start, ((TextView) filter.findViewById(R.id.tv_in_house)).getText().toString());
		assertEquals(end, ((TextView) filter.findViewById(R.id.tv_out_house)).getText().toString());

		filter.findViewById(R.id.rb_single).performClick();
		((EditText) filter.findViewById(R.id.et_keywords)).setText("梧桐");
		filter.findViewById(R.id.fl_select_amenities).performClick();
		Activity amenities = next(filter);
		ListView items = (ListView) amenities.findViewById(R.id.lv_supporting);
		// Scrolls so that position 3 is the first visible row, which makes getChildAt(0) that
		// item.
		items.setSelection(3);
		waitFor(() -> items.getFirstVisiblePosition() == 3);
		items.getChildAt(0).findViewById(R.id.ll_item_amenity).performClick();
		amenities.findViewById(R.id.tv_ok).performClick();
		returnResult(amenities, filter);
		assertEquals(1, ((ViewGroup) filter.findViewById(R.id.ll_amenities)).getChildCount());
		filter.findViewById(R.id.bt_filtrate).performClick();
		returnResult(filter, result);
		waitFor(() -> result.findViewById(R.id.ll_progressbar).getVisibility() == View.GONE);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list).contains("梧桐树下的老洋房单间"));

		result.findViewById(R.id.bt_filtrate).performClick();
		Activity filter2 = next(result);
		View price = filter2.findViewById(R.id.rs_price_range);
		long t = SystemClock.uptimeMillis();
		// A press at the slider's right edge, dragged to x 0, moves that end to the far left. The
		// results must then be empty.
		price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, price.getWidth() - 1, 10, 0));
		price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 10, 0));
		price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 10, 0));
		filter2.findViewById(R.id.bt_filtrate).performClick();
		returnResult(filter2, result);
		waitFor(() -> result.findViewById(R.id.ll_progressbar).getVisibility() == View.GONE);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(texts(result.findViewById(R.id.ly_empty_list)).contains(result.getString(R.string.empty_search_house_by_filter)));

		// filter2 has finished, but its views can still be used to check the reset.
		filter2.findViewById(R.id.tv_reset).performClick();
		assertEquals("", ((EditText) filter2.findViewById(R.id.et_keywords)).getText().toString());
		assertEquals("选择日期", ((TextView) filter2.findViewById(R.id.tv_in_house)).getText().toString());
	}

	/**
	 * The nickname is changed on the server after login, so the name shown proves the me tab
	 * fetched the profile again. Each row is then checked only by the Intent it starts; two of
	 * them open the same order screen.
	 */
	@Test
	public void meRowsOpenTheirScreensAndTheProfileRefreshes() throws Exception {
		login("13800000003");
		ServerState.user(server, 3).put("nickName", "王小二");
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		TextView name = (TextView) home.findViewById(R.id.tv_user_name);
		waitFor(() -> "王小二".equals(name.getText().toString()));
		Object[][] rows = {{R.id.ll_me_setting, ActivityMeSetting_.class}, {R.id.ll_me_favorite, ActivityMeFavorite_.class},
				{R.id.ll_me_journey, ActivityOrderOwner_.class}, {R.id.rl_landlord_order, ActivityOrderOwner_.class},
				{R.id.ll_owner_calendar, ActivityOrderCalendar_.class}, {R.id.bt_personage_info, ActivityMeUserView_.class},
				{R.id.ll_me_house, ActivityHmMain_.class}, {R.id.ll_owner_wallet, ActivityWalletMain_.class},
				{R.id.bt_identity, ActivityMeCertificationV2_.class}};
		for (Object[] r : rows) {
			home.findViewById((Integer) r[0]).performClick();
			assertEquals(((Class<?>) r[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Publishes n houses of user 3 whose titles share a new word; returns the word. */
	private String publishHouses(int n) {
		login("13800000003");
		// The nanosecond clock makes the word differ between calls, so a test searches only its
		// own houses.
		String word = "W" + System.nanoTime();
		for (int i = 0; i < n; i++) {
			BeanHouseV2 h = new BeanHouseV2();
			h.id = new ApiHouseOwner().createHouse();
			h.title = word + " " + i;
			h.pricePerNight = 100;
			h.cityId = 12;
			// Each house is created, given its fields and released as user 3, and every call must
			// succeed.
			assertTrue(new ApiHouseOwner().updateHouse(h) && new ApiHouseOwner().releaseHouse(h));
		}
		// Clearing the user leaves the app logged out again, as the base setup does.
		OneHomeGlobals.userBean = null;
		return word;
	}

	private static Intent search(String title, int type, int id, int level) {
		return new Intent().putExtra("searchTitle", title).putExtra("searchType", type).putExtra("searchId", id)
				.putExtra("searchLevel", level);
	}

	/** Scrolls the list until a row shows the text, and returns that row. */
	private static View row(AbsListView list, String text) {
		// Selects each position in turn, and waitFor with a condition that already holds idles the
		// main looper once so rows lay out. It then scans the attached rows and returns the first
		// that shows the text.
		for (int p = 0; p < list.getCount(); p++) {
			list.setSelection(p);
			waitFor(() -> true);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * setSelection moves the list without reporting a scroll state, so once the last row is
	 * visible the idle state is sent to the listener by hand. That idle report is what the paging
	 * listener reacts to.
	 */
	private static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Taps a day of the month shown at the top of the day picker (the month after this one). */
	private static void tapDay(Activity calendar, Calendar month, int day) {
		ListView picker = (ListView) calendar.findViewById(R.id.dayPickerView);
		// Position 1 of the picker is brought to the top, which this helper takes to be the month
		// after the current one.
		picker.setSelection(1);
		waitFor(() -> picker.getFirstVisiblePosition() == 1);
		SimpleMonthView v = (SimpleMonthView) picker.getChildAt(0);
		float density = v.getResources().getDisplayMetrics().density;
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Counts cells from a Sunday column. If the 1st is a Wednesday (DAY_OF_WEEK 4) and day is
		// 12, cell = 3 + 11 = 14, which is column 0, row 2.
		int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		// x is the centre of the column. y is the centre of the row in dp scaled by density: row 2
		// gives 44 + 28 + 52 × 2.5 = 202 dp.
		float x = v.getWidth() / 7f * (cell % 7 + 0.5f), y = (44 + 28 + 52 * (cell / 7 + 0.5f)) * density;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Hands a finished activity's result back to the one that started it for that result. */
	private static void returnResult(Activity from, Activity to) {
		// getNextStartedActivityForResult takes the next unclaimed request recorded for to, whose
		// Intent is then used to deliver the result.
		assertTrue(from.isFinishing());
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
