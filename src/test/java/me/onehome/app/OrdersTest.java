/*
 * Tests booking, the order detail and its actions, payment, the order lists and the owner's
 * calendar by driving the screens and checking the stub server's records through ServerState.
 * Orders are created, accepted and paid directly through ApiOrder in placeOrder, accept and pay,
 * and the screens are opened afterwards. login selects which user those calls act as, so each
 * helper logs in as the user it needs and leaves that login in place for the caller. Dates are
 * offsets in days from today: day turns an offset into a yyyy-MM-dd string and calendar into a
 * Calendar. Results of child screens are handed back by hand with returnTo.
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.chat.ActivityChatSingle_;
import me.onehome.app.activity.order.ActivityOrderCalendar_;
import me.onehome.app.activity.order.ActivityOrderComment_;
import me.onehome.app.activity.order.ActivityOrderOwner_;
import me.onehome.app.activity.order.ActivityOrderPaymentResult_;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.api.ApiOrder;
import me.onehome.app.api.ApiUser;
import me.onehome.app.bean.BeanOrder;
import me.onehome.app.common.calendar.DayPickerView;
import me.onehome.app.common.calendar.SimpleMonthAdapter.CalendarDay;
import me.onehome.pay.PaymentProvider;
import me.onehome.server.ServerState;
import me.onehome.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking, the order detail and its actions, paying, order lists and the owner's calendar. */
public class OrdersTest extends AppTestBase {
	/**
	 * Users 1, 2 and 3 as the tests read them back. OWNER accepts orders on house 1 and edits
	 * house 2's calendar, OWNER2 accepts orders on houses 3 and 6, and GUEST places every order.
	 */
	static final String OWNER = "13800000001", OWNER2 = "13800000002", GUEST = "13800000003";

	/** House page → booking form: two guests, a week from the calendar with its discount, then the new order's detail. */
	@Test
	public void aGuestBooksAHouseFromItsPage() throws Exception {
		login(GUEST);
		Activity house = launch(ActivityBrowseHouse_.class, new Intent().putExtra("id", 3));
		waitFor(() -> text(house, R.id.tv_house_title).length() > 0);
		house.findViewById(R.id.btn_subscribe).performClick();
		Activity form = next(house);
		// One tap on add raises the guest count from one to two.
		form.findViewById(R.id.ll_num_guest).findViewById(R.id.ll_add).performClick();
		pickDates(form, 30, 37);
		assertEquals(day(30), text(form, R.id.tv_date_begin));
		// Seven nights at ¥520 cost 3640. The discount of 182, which is 5% of that, leaves the
		// ¥3458 total.
		assertTrue(texts(form.findViewById(R.id.ll_special_price)).contains("¥520*7晚"));
		assertEquals("182", text(form, R.id.tv_discount));
		assertEquals("¥3458", text(form, R.id.tv_total_price));
		form.findViewById(R.id.btn_submit_order).performClick();
		Activity detail = next(form);
		waitFor(() -> text(detail, R.id.tv_order_status).equals("待房东确认"));
		// The new order's id comes from the detail screen's orderId extra.
		JSONObject order = ServerState.order(server, detail.getIntent().getIntExtra("orderId", 0));
		assertEquals(3, order.getInt("userId"));
		assertEquals(2, order.getInt("peopleNum"));
		assertEquals(7, order.getInt("useDays"));
		assertEquals(3458, order.getInt("totalPrice"));
		assertEquals(day(30), order.getString("startDate"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel).getVisibility());
	}

	/** No dates, a guest too many, a check-out before the check-in. */
	@Test
	public void bookingNeedsDatesAndGuestsStopAtTheHouseMaximum() throws Exception {
		login(GUEST);
		Activity house = launch(ActivityBrowseHouse_.class, new Intent().putExtra("id", 3));
		waitFor(() -> text(house, R.id.tv_house_title).length() > 0);
		house.findViewById(R.id.btn_subscribe).performClick();
		Activity form = next(house);
		View add = form.findViewById(R.id.ll_num_guest).findViewById(R.id.ll_add);
		add.performClick();
		add.performClick();
		// After two taps the count is still 2, the most this house takes.
		assertEquals("2", text(form.findViewById(R.id.ll_num_guest), R.id.num_tv));
		form.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("请选择入住日期和退房日期", ShadowToast.getTextOfLatestToast());
		// Nothing was started, so the form stays where it is.
		assertNull(shadowOf(form).getNextStartedActivity());
		form.findViewById(R.id.ll_select_date).performClick();
		Activity picker = next(form);
		// Waits until the latest dialog has closed before tapping days.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Check-in is tapped on day 35 and check-out on day 32, three days earlier.
		tapDays(picker, 35, 32);
		assertEquals("您选择的离开日期早于入住日期，请重新选择", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	/** Me tab → 订单管理 → the row → accept; back in the list the row shows the new state. */
	@Test
	public void theOwnerAcceptsFromTheOrderListAndTheListReloads() throws Exception {
		// Three nights starting 40 days from today, on house 1, which OWNER accepts.
		int id = placeOrder(1, 40);
		login(OWNER);
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		home.findViewById(R.id.rl_landlord_order).performClick();
		Activity list = next(home);
		String orderNo = ServerState.order(server, id).getString("orderNo");
		// row returns null until the order's row is on screen, scrolling the list toward it in the
		// meantime. Polling therefore both brings the row into view and finds it.
		waitFor(() -> row(list, orderNo) != null);
		assertTrue(texts(row(list, orderNo)).contains("待确认"));
		row(list, orderNo).findViewById(R.id.ll_item_order_tenant).performClick();
		Activity detail = next(list);
		waitFor(() -> detail.findViewById(R.id.btn_accept).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_accept).performClick();
		waitFor(() -> text(detail, R.id.tv_order_status).equals("待付款"));
		// Accepting sets payStatus 1 on the server and leaves the owner no further actions.
		assertEquals(1, ServerState.order(server, id).getInt("payStatus"));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_actions).getVisibility());
		detail.findViewById(R.id.backtrack).performClick();
		// Hands the detail screen's result back to the list, which then reloads and shows the new
		// state.
		returnTo(list, detail);
		waitFor(() -> texts(row(list, orderNo)).contains("待付款"));
	}

	/** My trips: ten a page, the next page when dragged to the end, and a pull reloads from the newest. */
	@Test
	public void theTripsListPagesOnScrollAndReloadsOnPull() throws Exception {
		// Eleven orders on house 4, one more than a page of ten.
		for (int i = 0; i < 11; i++) {
			placeOrder(4, 100 + i);
		}
		// userRole 2 opens the guest's list, and placeOrder has left GUEST logged in.
		Activity list = launch(ActivityOrderOwner_.class, new Intent().putExtra("userRole", 2));
		ListView listView = (ListView) list.findViewById(R.id.listView);
		waitFor(() -> orders(listView) == 10);
		// The drag is repeated until orders beyond the first ten have arrived.
		waitFor(() -> {
			dragUp(listView);
			return orders(listView) > 10;
		});
		// This order is made after the list has loaded, so it can only appear through the refresh.
		int newest = placeOrder(4, 115);
		((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
		// The activity is its own refresh listener and is called directly. The 1.5 s of idle time
		// lets delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		String orderNo = ServerState.order(server, newest).getString("orderNo");
		// The reload starts again from the first page: ten orders, with the newest at the top.
		waitFor(() -> orders(listView) == 10 && orderNo.equals(((BeanOrder) listView.getItemAtPosition(0)).orderNo));
	}

	@Test
	public void aRefusedOrderOffersTheGuestNothing() throws Exception {
		int id = placeOrder(1, 44);
		login(OWNER);
		Activity detail = openFromList(1, id);
		waitFor(() -> detail.findViewById(R.id.btn_refuse).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_refuse).performClick();
		waitFor(() -> text(detail, R.id.tv_order_status).equals("已拒绝"));
		// Refusal is status 5, which the guest's detail names 房东拒绝.
		assertEquals(5, ServerState.order(server, id).getInt("status"));
		login(GUEST);
		Activity guest = openFromList(2, id);
		waitFor(() -> text(guest, R.id.tv_order_status).equals("房东拒绝"));
		assertEquals(View.GONE, guest.findViewById(R.id.ll_actions).getVisibility());
	}

	/** Before acceptance → 4, accepted but unpaid → 8, paid → 7 with the refund done. */
	@Test
	public void theGuestCancelsBeforeAndAfterAcceptanceAndAfterPaying() throws Exception {
		int waiting = placeOrder(1, 50), accepted = placeOrder(1, 53), paid = placeOrder(1, 56);
		accept(OWNER, accepted);
		accept(OWNER, paid);
		pay(paid);
		// Each pair is an order and the status its cancellation must produce.
		int[][] cases = {{waiting, 4}, {accepted, 8}, {paid, 7}};
		for (int[] c : cases) {
			Activity detail = openFromList(2, c[0]);
			waitFor(() -> detail.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
			detail.findViewById(R.id.btn_cancel).performClick();
			// Only the paid order reads 退款完成 after cancelling; the other two read 已取消.
			waitFor(() -> text(detail, R.id.tv_order_status).equals(c[1] == 7 ? "退款完成" : "已取消"));
			assertEquals(c[1], ServerState.order(server, c[0]).getInt("status"));
		}
		// The paid order's refundStatus is 2.
		assertEquals(2, ServerState.order(server, paid).getInt("refundStatus"));
	}

	/** A stay from tonight is paid: the result screen says so, the order waits for the stay, the owner may be called. */
	@Test
	public void theGuestPaysAnAcceptedOrder() throws Exception {
		// Three nights starting tonight.
		int id = placeOrder(6, 0);
		accept(OWNER2, id);
		// The owner's balance is read before paying, to check afterwards that it grew.
		double before = ServerState.user(server, 2).getDouble("sumAsset");
		// Both the client-side payment provider and the stub server are set to report the payment
		// as made.
		PaymentProvider.paid = true;
		StubServer.paymentProviderPaid = true;
		login(GUEST);
		Activity detail = openFromList(2, id);
		waitFor(() -> detail.findViewById(R.id.btn_pay).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_pay).performClick();
		Activity result = next(detail);
		assertEquals(ActivityOrderPaymentResult_.class, result.getClass());
		waitFor(() -> text(result, R.id.tv_pay_result).equals(result.getString(R.string.pay_result_success)));
		waitFor(() -> text(detail, R.id.tv_order_status).equals("待入住"));
		assertEquals(6, ServerState.order(server, id).getInt("status"));
		assertTrue(ServerState.user(server, 2).getDouble("sumAsset") > before);
		detail.findViewById(R.id.tv_call).performClick();
		// Once paid, the call button dials OWNER2's phone.
		assertEquals("tel:" + OWNER2, shadowOf(detail).getNextStartedActivity().getData().toString());
		detail.findViewById(R.id.tv_chat).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityChatSingle_.class.getName(), chat.getComponent().getClassName());
		// Chat opens with the owner, user 2.
		assertEquals(2, chat.getIntExtra("friendId", 0));
	}

	@Test
	public void payingAnsweredUnpaidLeavesTheOrderToPay() throws Exception {
		// This test raises no paid flag, and the result screen reports the payment as failed.
		int id = placeOrder(3, 64);
		accept(OWNER2, id);
		login(GUEST);
		Activity detail = openFromList(2, id);
		waitFor(() -> detail.findViewById(R.id.btn_pay).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_pay).performClick();
		Activity result = next(detail);
		assertEquals(result.getString(R.string.pay_result_failure), text(result, R.id.tv_pay_result));
		// The order stays at status 1, and the pay button is still offered.
		assertEquals(1, ServerState.order(server, id).getInt("status"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pay).getVisibility());
		detail.findViewById(R.id.tv_call).performClick();
		// Calling the owner before paying is refused with a toast.
		assertEquals("付款后才能拨打房东电话", ShadowToast.getTextOfLatestToast());
	}

	/** A paid stay that has ended waits for a review; the review screen returns and the order is done. */
	@Test
	public void theGuestReviewsAFinishedStay() throws Exception {
		// Three nights ending today, so the stay is over once it is paid.
		int id = placeOrder(3, -3);
		accept(OWNER2, id);
		pay(id);
		Activity detail = openFromList(2, id);
		waitFor(() -> detail.findViewById(R.id.btn_comment).getVisibility() == View.VISIBLE);
		assertEquals("待评价", text(detail, R.id.tv_order_status));
		detail.findViewById(R.id.btn_comment).performClick();
		Activity review = next(detail);
		assertEquals(ActivityOrderComment_.class, review.getClass());
		((RatingBar) review.findViewById(R.id.rb_sanitation)).setRating(4);
		((RatingBar) review.findViewById(R.id.rb_best_buy)).setRating(5);
		((EditText) review.findViewById(R.id.et_comment)).setText("干净安静");
		review.findViewById(R.id.tv_comment_submit).performClick();
		waitFor(review::isFinishing);
		// Returns the review screen's result, after which the detail shows 已完成.
		returnTo(detail, review);
		waitFor(() -> text(detail, R.id.tv_order_status).equals("已完成"));
		JSONObject comment = ServerState.comment(server, id);
		assertEquals("干净安静", comment.getString("content"));
		// The sanitation rating is stored as healthDegree and the rb_best_buy rating as
		// costPerfDegree.
		assertEquals(4, comment.getInt("healthDegree"));
		assertEquals(5, comment.getInt("costPerfDegree"));
	}

	/** Me tab → 日历 → a house → two days at 300, then a third day made unavailable and freed again. */
	@Test
	public void theOwnerSetsDayPricesAndBlocksDays() throws Exception {
		Activity calendar = openCalendar();
		// Two days picked together get the same price in a single save.
		tapDays(calendar, 160, 161);
		setDays(calendar, "300", true);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Integer.valueOf(300), ServerState.dayPrice(server, 2, day(160)));
		assertEquals(Integer.valueOf(300), ServerState.dayPrice(server, 2, day(161)));
		tapDays(calendar, 163);
		// Saving with no price and the switch turned off blocks day 163 and leaves it without a
		// price.
		setDays(calendar, "", false);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ServerState.blockedDays(server, 2).contains(day(163)));
		assertFalse(ServerState.blockedDays(server, 2).contains(day(160)));
		assertNull(ServerState.dayPrice(server, 2, day(163)));
		tapDays(calendar, 163);
		// Turning the day back on with no price unblocks it, and the server then holds 260 for
		// that day.
		setDays(calendar, "", true);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ServerState.blockedDays(server, 2).contains(day(163)));
		assertEquals(Integer.valueOf(260), ServerState.dayPrice(server, 2, day(163)));
	}

	@Test
	public void aDayPriceOutsideTheLimitsIsRefused() throws Exception {
		Activity calendar = openCalendar();
		tapDays(calendar, 166);
		// 49 is one below the minimum of 50.
		setDays(calendar, "49", true);
		assertEquals("最低不能小于50", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_price)).setText("10000");
		// 10000 is one above the maximum of 9999. Neither refused value reaches the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
		assertEquals("最高不能大于9999", ShadowToast.getTextOfLatestToast());
		assertNull(ServerState.dayPrice(server, 2, day(166)));
	}

	/** Me tab → 日历 with eleven houses: a second page that fails is asked for again on the next scroll to the end. */
	@Test
	public void aCalendarHousePageThatFailedIsAskedForAgain() throws Exception {
		login(OWNER);
		// Eight more houses bring the list to eleven, so it needs a second page.
		for (int i = 0; i < 8; i++) {
			new ApiHouseOwner().createHouse();
		}
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		home.findViewById(R.id.ll_owner_calendar).performClick();
		ActivityOrderCalendar_ houses = (ActivityOrderCalendar_) next(home);
		ListView list = (ListView) houses.findViewById(R.id.houseList);
		waitFor(() -> list.getCount() == 11);
		list.setSelection(10);
		// The last row is made visible, so that the idle call counts as a scroll to the end.
		waitFor(() -> list.getLastVisiblePosition() == 10);
		// The session ends on the server meanwhile, so the second page is refused.
		new ApiUser().logout_v2();
		// The scroll-idle handler is called directly, as the list would call it at the end of a
		// scroll.
		houses.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "获取房源列表失败".equals(ShadowToast.getTextOfLatestToast()));
		login(OWNER);
		// The idle scroll is repeated after logging back in until the list has no footer left.
		waitFor(() -> {
			houses.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return list.getFooterViewsCount() == 0;
		});
		// Eleven entries, so the retried page added no duplicates.
		assertEquals(11, list.getCount());
	}

	/** The blocked days fail to load: the failure is told and no day can be picked, so no save clears the days kept. */
	@Test
	public void aCalendarThatFailedToLoadCannotBeSaved() throws Exception {
		login(OWNER);
		// Day 170 of house 2 is blocked first, so that a wrongful save would have something to
		// clear.
		assertTrue(new ApiHouse(0).updateInvalidDates(2, day(170)));
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		home.findViewById(R.id.ll_owner_calendar).performClick();
		Activity houses = next(home);
		ListView list = (ListView) houses.findViewById(R.id.houseList);
		waitFor(() -> houseRow(list, "梧桐树下的老洋房单间") != null);
		// The session ends on the server meanwhile, so the calendar's requests are refused.
		new ApiUser().logout_v2();
		houseRow(list, "梧桐树下的老洋房单间").findViewById(R.id.ll_item_house_compact).performClick();
		Activity calendar = next(houses);
		waitFor(() -> "获取日历失败".equals(ShadowToast.getTextOfLatestToast()));
		login(OWNER);
		tapDays(calendar, 172);
		// After logging back in, picking day 172 still does not show the setup bar, so nothing can
		// be saved.
		assertEquals(View.GONE, calendar.findViewById(R.id.ll_setup).getVisibility());
		// Day 170 is still the only blocked day.
		assertEquals(day(170), String.join(",", ServerState.blockedDays(server, 2)));
	}

	// ---- helpers

	/** A guest's order for nights from offset days on, through the app's own call; returns its id. */
	private int placeOrder(int houseId, int from) {
		login(GUEST);
		ApiOrder api = new ApiOrder(ApiOrder.DataTypeBeanOrder);
		// Three nights, from the offset to the offset plus 3, on the given house.
		assertTrue(api.createOrder(houseId, "", 600, 0, 200, 3, 1, day(from), day(from + 3), "¥200*3晚,¥600;", 1));
		return api.beanOrder._id;
	}

	private void accept(String owner, int id) {
		login(owner);
		// Audit result 1 accepts the order.
		assertTrue(new ApiOrder(ApiOrder.DataTypeUnknow).auditOrder(OneHomeGlobals.userBean.sid, id, 1));
	}

	private void pay(int id) {
		login(GUEST);
		// The flag is raised only around the callback, so later payments stay unpaid unless a test
		// raises it again.
		StubServer.paymentProviderPaid = true;
		assertTrue(new ApiOrder(ApiOrder.DataTypeUnknow).payOrderCallback(id, ApiOrder.PayTypeAlipay));
		StubServer.paymentProviderPaid = false;
	}

	/** The order list as the Me tab opens it (1 owner, 2 guest), then the order's row. */
	private Activity openFromList(int role, int id) throws Exception {
		Activity list = launch(ActivityOrderOwner_.class, new Intent().putExtra("userRole", role));
		String orderNo = ServerState.order(server, id).getString("orderNo");
		waitFor(() -> row(list, orderNo) != null);
		row(list, orderNo).findViewById(R.id.ll_item_order_tenant).performClick();
		return next(list);
	}

	private static int orders(ListView listView) {
		int n = 0;
		for (int i = 0; i < listView.getCount(); i++) {
			// Only BeanOrder items are counted, so any header or footer entries of the list are
			// skipped.
			n += listView.getItemAtPosition(i) instanceof BeanOrder ? 1 : 0;
		}
		return n;
	}

	/** A finger drawn from the bottom of the list to its top. */
	private static void dragUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom and moves in ten 50 ms steps to 10 px from the top. With a
		// height of 810, the fifth move is at 800 − 790 × 5 / 10 = 405.
		float from = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, from - (from - 10) * i / 10, 0));
		}
		// The finger is lifted at 2000 ms, 1.5 s after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 10, 0));
	}

	/** The shown row of the order, scrolling the list to it when it is further down. */
	private static View row(Activity list, String orderNo) {
		ListView listView = (ListView) list.findViewById(R.id.listView);
		// First looks among the rows on screen, matching the text of tv_order_no.
		for (int i = 0; i < listView.getChildCount(); i++) {
			TextView no = (TextView) listView.getChildAt(i).findViewById(R.id.tv_order_no);
			if (no != null && orderNo.equals(no.getText().toString())) {
				return listView.getChildAt(i);
			}
		}
		// Otherwise selects the order's position so that a later call finds its row on screen, and
		// returns null for now.
		for (int i = 0; i < listView.getCount(); i++) {
			Object item = listView.getItemAtPosition(i);
			if (item instanceof BeanOrder && orderNo.equals(((BeanOrder) item).orderNo)) {
				listView.setSelection(i);
			}
		}
		return null;
	}

	/** Opens the date picker from the booking form, taps check-in and check-out, and hands the result back. */
	private static void pickDates(Activity form, int from, int to) {
		form.findViewById(R.id.ll_select_date).performClick();
		Activity picker = next(form);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		tapDays(picker, from, to);
		// A valid check-in and check-out pair finishes the picker at once.
		assertTrue(picker.isFinishing());
		returnTo(form, picker);
	}

	/** Owner user 1 → Me tab → 日历 → the row of house 2, once its calendar has loaded. */
	private Activity openCalendar() {
		login(OWNER);
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		home.findViewById(R.id.ll_owner_calendar).performClick();
		Activity houses = next(home);
		ListView list = (ListView) houses.findViewById(R.id.houseList);
		waitFor(() -> houseRow(list, "梧桐树下的老洋房单间") != null);
		houseRow(list, "梧桐树下的老洋房单间").findViewById(R.id.ll_item_house_compact).performClick();
		Activity calendar = next(houses);
		// Waits for the latest dialog to close, so the calendar's data is in before the caller
		// taps days.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return calendar;
	}

	/**
	 * Searches only the rows on screen and returns null when the title is not among them.
	 */
	private static View houseRow(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_house_name);
			if (name != null && title.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the price dialog for the picked days, types the price, sets the switch and saves. */
	private static void setDays(Activity calendar, String price, boolean available) {
		// The setup bar is visible only once days have been picked.
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.ll_setup).getVisibility());
		calendar.findViewById(R.id.tv_calendar_setup).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_price)).setText(price);
		if (!available) {
			// Clicking the switch turns it off, which marks the days unavailable.
			dialog.findViewById(R.id.ss_is_valid).performClick();
		}
		dialog.findViewById(R.id.btn_save).performClick();
	}

	/** Taps days (offsets from today) as the month view does. */
	private static void tapDays(Activity picker, int... offsets) {
		DayPickerView days = (DayPickerView) picker.findViewById(R.id.dayPickerView);
		for (int offset : offsets) {
			// Calls the adapter's click handler directly, with a CalendarDay for today plus the
			// offset.
			days.getAdapter().onDayClick(new CalendarDay(calendar(offset)));
		}
	}

	private static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Passes the child's result code and data back as the answer to the child's own intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static Calendar calendar(int offset) {
		Calendar c = Calendar.getInstance();
		// add rolls over month and year ends; for example, 30 January plus 3 days is 2 February in
		// a non-leap year.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static String day(int offset) {
		// Formats in the default time zone, the same one calendar uses, so the day string matches
		// the tapped day.
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar(offset).getTime());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window from its decor view.
		return text(a.getWindow().getDecorView(), id);
	}
}
