// Stand-in for the OneHome backend's order calls (see StubServer).
package me.onehome.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import me.onehome.server.Store.Fail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server handlers (see StubServer): orders. States (status, payStatus):
 * create (2,3) waiting for the owner; audit -> (1,1) to pay or 5 refused; tenant cancels (2,3) -> 4,
 * (1,1) -> 8; pay -> (6,3) and overlapping unpaid orders lose their days (payStatus 2 or 4, otherPayed 1);
 * cancel after pay -> 7 with the refund done (refundStatus 2); by the calendar 6 -> 10 -> (9,5);
 * review -> (9,6). Money of an order is in its own currency; the owner's wallet is in CNY.
 */
class OrderApi {

	final Store s;

	OrderApi(Store s) {
		this.s = s;
	}

	private JSONObject mine(JSONObject p, String role) {
		JSONObject me = s.me(p), o = s.order(p);
		if (o.optInt(role) != me.optInt("id"))
			throw new Fail(20002, "不是您的订单");
		return o;
	}

	private static void state(JSONObject o, int status, int payStatus) {
		if (o.optInt("status") != status || (payStatus > 0 && o.optInt("payStatus") != payStatus))
			throw new Fail(20003, "订单状态已改变");
	}

	Object createOrder(JSONObject p) throws JSONException {
		JSONObject me = s.me(p), h = s.house(p);
		if (!s.isPublic(h))
			throw new Fail(20003, "房源未发布");
		List<String> days = Store.days(p.optString("startDate"), p.optString("endDate"));
		if (days.isEmpty())
			throw new Fail(20005, "入住日期无效");
		TreeSet<String> taken = s.bookedDays(h.getInt("id"));
		taken.addAll(s.blockedDays(h.getInt("id")));
		for (String d : days)
			if (taken.contains(d))
				throw new Fail(20004, "所选日期不可预订");
		int id = s.nextId++;
		double total = p.optDouble("totalPrice", 0), fee = Store.round2(total * s.techFeeRate);
		JSONObject o = Store.copy(p, new String[] {"houseId", "totalPrice", "savePrice", "singlePrice", "useDays",
				"peopleNum", "startDate", "endDate", "priceList", "houseMainPictureUrl"});
		o.put("id", id).put("orderNo", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + id)
				.put("userId", me.getInt("id")).put("ownerId", h.getInt("userId")).put("houseTitle", h.optString("title"))
				.put("currency", s.rates.containsKey(p.optInt("typeNum")) ? p.optInt("typeNum") : me.optInt("currency"))
				.put("dayFullDrawback", h.optInt("dayFullDrawback")).put("dayFined", h.optInt("dayFined"))
				.put("status", 2).put("payStatus", 3).put("refundStatus", 0).put("valid", 1).put("otherPayed", 0)
				.put("payType", 0).put("allTechFee", fee).put("ownerReceive", Store.round2(total - fee)).put("allIncome", Store.round2(total - fee))
				.put("nowRefund", 0).put("userRefund", 0).put("userPayAccount", "").put("payDate", "")
				.put("cancelDate", "").put("refundDate", "").put("auditDate", "")
				.put("createdAt", Store.now()).put("updatedAt", Store.now());
		if (o.optString("houseMainPictureUrl").isEmpty())
			o.put("houseMainPictureUrl", s.mainPicture(h));
		s.orders.put(id, o);
		return new JSONObject().put("orderInfo", s.orderJson(o, 0));
	}

	/** role 1: as owner, 2: as tenant; newest first. */
	Object getOrderList(JSONObject p) throws JSONException {
		int me = s.me(p).getInt("id");
		String key = p.optInt("role") == 1 ? "ownerId" : "userId";
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : s.orders.values())
			if (o.optInt(key) == me)
				list.add(0, s.orderJson(o, 0));
		return new JSONObject().put("orderList", Store.page(list, p));
	}

	Object getOrderInfoById(JSONObject p) throws JSONException {
		JSONObject me = s.me(p), o = s.order(p);
		if (o.optInt("userId") != me.optInt("id") && o.optInt("ownerId") != me.optInt("id"))
			throw new Fail(20002, "不是您的订单");
		return new JSONObject().put("orderInfo", s.orderJson(o, p.optInt("typeNum")));
	}

	Object calculatePayPrice(JSONObject p) throws JSONException {
		return new JSONObject().put("totalPrice", mine(p, "userId").optDouble("totalPrice"));
	}

	Object auditOrder(JSONObject p) throws JSONException {
		JSONObject o = mine(p, "ownerId");
		state(o, 2, 3);
		if (p.optInt("isAdopt") == 1)
			o.put("status", 1).put("payStatus", 1).put("auditDate", Store.now());
		else
			o.put("status", 5).put("auditDate", Store.now());
		o.put("updatedAt", Store.now());
		return new JSONObject();
	}

	Object cancelBeforeAudit(JSONObject p) throws JSONException {
		JSONObject o = mine(p, "userId");
		state(o, 2, 3);
		o.put("status", 4).put("cancelDate", Store.now()).put("updatedAt", Store.now());
		return new JSONObject();
	}

	Object cancelWithoutRefund(JSONObject p) throws JSONException {
		JSONObject o = mine(p, "userId");
		state(o, 1, 0);
		o.put("status", 8).put("cancelDate", Store.now()).put("updatedAt", Store.now());
		return new JSONObject();
	}

	/** Asks the payment provider (StubServer.paymentProviderPaid) before marking the order paid. */
	Object payOrderCallback(JSONObject p) throws JSONException {
		JSONObject o = mine(p, "userId");
		state(o, 1, 1);
		if (!StubServer.paymentProviderPaid)
			throw new Fail(30001, "未收到付款");
		o.put("status", 6).put("payStatus", 3).put("payType", p.optInt("payType")).put("payDate", Store.now())
				.put("updatedAt", Store.now());
		List<String> days = Store.days(o.optString("startDate"), o.optString("endDate"));
		for (JSONObject other : s.orders.values()) {
			int st = other.optInt("status");
			if (other == o || other.optInt("houseId") != o.optInt("houseId") || (st != 1 && st != 2))
				continue;
			for (String d : Store.days(other.optString("startDate"), other.optString("endDate")))
				if (days.contains(d)) {
					other.put("payStatus", st == 1 ? 2 : 4).put("otherPayed", 1).put("updatedAt", Store.now());
					break;
				}
		}
		JSONObject owner = s.users.get(o.optInt("ownerId"));
		if (owner != null) {
			double cny = s.conv(o.optDouble("ownerReceive"), o.optInt("currency"), 1);
			owner.put("sumAsset", Store.round2(owner.optDouble("sumAsset") + cny));
			owner.put("frozenAsset", Store.round2(owner.optDouble("frozenAsset") + cny));
			s.income(owner, 1, cny);
		}
		return new JSONObject();
	}

	/**
	 * Full refund when cancelled at least dayFullDrawback days before check-in, otherwise dayFined
	 * nights are kept. The refund is done at once (refundStatus 2) and the days are free again.
	 */
	Object cancelAfterPay(JSONObject p) throws JSONException {
		JSONObject o = mine(p, "userId");
		state(o, 6, 0);
		double total = o.optDouble("totalPrice"), refund = total;
		String start = Store.day(o.optString("startDate"));
		long before = start == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(start));
		if (before < o.optInt("dayFullDrawback"))
			refund = Math.max(0, total - total / Math.max(1, o.optInt("useDays")) * o.optInt("dayFined"));
		refund = Store.round2(refund);
		double kept = total - refund, fee = Store.round2(kept * s.techFeeRate);
		double oldCny = s.conv(o.optDouble("ownerReceive"), o.optInt("currency"), 1);
		double newCny = s.conv(kept - fee, o.optInt("currency"), 1);
		o.put("status", 7).put("refundStatus", 2).put("userRefund", refund).put("nowRefund", refund)
				.put("allTechFee", fee).put("ownerReceive", Store.round2(kept - fee)).put("allIncome", Store.round2(kept - fee))
				.put("cancelDate", Store.now()).put("refundDate", Store.now()).put("updatedAt", Store.now());
		JSONObject owner = s.users.get(o.optInt("ownerId"));
		if (owner != null) {
			owner.put("frozenAsset", Store.round2(owner.optDouble("frozenAsset") - oldCny));
			owner.put("sumAsset", Store.round2(owner.optDouble("sumAsset") - oldCny + newCny));
			s.income(owner, 2, oldCny - newCny);
		}
		return new JSONObject();
	}
}
