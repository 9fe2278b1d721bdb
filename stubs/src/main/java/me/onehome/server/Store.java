// Stand-in for the OneHome backend's storage (part of the replacement server, see StubServer).
package me.onehome.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory state of the stand-in server (see StubServer): seeded from onehome-server-data.json,
 * then changed by the app's calls. Entities are plain JSONObjects keyed by the names the app reads.
 * Money in wallets and income records is kept in CNY (typeNum 1).
 */
class Store {

	/** A failed call: status_code and status_reason of the reply envelope. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	static final String[] USER_KEYS = {"id", "phone", "email", "nickName", "faceUrl", "trueName", "photosUrl", "sex",
			"birthday", "resume", "levelId1", "levelId2", "levelId3", "levelId4", "zipcode", "facebookId", "wechatId",
			"idenCardId", "passportId", "setLanguage", "currency", "createdAt", "certStatus", "certPhotoPn",
			"isSetBankCard", "isSetZhiFuBao", "isSetPayPal"};
	static final String[] USER_EDIT = {"email", "nickName", "faceUrl", "trueName", "photosUrl", "sex", "birthday",
			"resume", "levelId1", "levelId2", "levelId3", "levelId4", "zipcode", "facebookId", "wechatId", "idenCardId",
			"passportId", "setLanguage", "currency"};
	static final String[] HOUSE_EDIT = {"title", "summary", "roomType", "houseType", "amenities", "levelId1",
			"levelId2", "levelId3", "levelId4", "street", "suite", "latitude", "longitude", "bedroomNum", "bedNum",
			"bathroomNum", "accommodateNum", "currency", "pricePerNight", "discount7day", "discount30day", "extraAfter",
			"extraPerGuest", "priceDeposit", "minNights", "dayFullDrawback", "dayFined", "isCustomedPolicy",
			"customedPolicy", "timeCheckin", "timeCheckout", "timeReceptionBegin", "timeReceptionEnd"};
	static final String[] ORDER_MONEY = {"totalPrice", "savePrice", "singlePrice", "nowRefund", "allTechFee",
			"allIncome", "userRefund", "ownerReceive"};

	final JSONObject data;
	final double techFeeRate;
	final Map<Integer, JSONObject> users = new TreeMap<>();
	final Map<String, Integer> sids = new HashMap<>();
	final Map<String, JSONObject> codes = new HashMap<>();
	final Map<String, String> lastCodes = new HashMap<>();
	final Map<Integer, JSONObject> houses = new TreeMap<>();
	final Map<Integer, TreeSet<String>> blocked = new HashMap<>();
	final Map<Integer, TreeMap<String, Integer>> dayPrices = new HashMap<>();
	final Map<Integer, JSONObject> orders = new TreeMap<>();
	final List<JSONObject> comments = new ArrayList<>();
	final List<String> collects = new ArrayList<>();
	final List<JSONObject> incomes = new ArrayList<>();
	final List<JSONObject> messages = new ArrayList<>();
	/** Messages waiting on the push channel, by the recipient device's push user id (baiduId). */
	final Map<String, List<JSONObject>> pushes = new HashMap<>();
	final Map<Integer, JSONObject> rates = new LinkedHashMap<>();
	final List<Map<Integer, String>> placeNames = new ArrayList<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, String> imageTypes = new HashMap<>();
	final Random random = new Random();
	int nextId = 1000;

	Store() throws Exception {
		try (InputStream in = Store.class.getResourceAsStream("/onehome-server-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		techFeeRate = data.getDouble("techFeeRate");
		JSONArray a = data.getJSONArray("currencies");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			c.put("createdAt", "2015-01-01 00:00:00").put("updatedAt", "2015-01-01 00:00:00");
			rates.put(c.getInt("typeNum"), c);
		}
		for (int i = 0; i <= 4; i++)
			placeNames.add(new HashMap<Integer, String>());
		nameAll(data.getJSONArray("countries"), 1);
		a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
			users.put(a.getJSONObject(i).getInt("id"), newUser(a.getJSONObject(i)));
		a = data.getJSONArray("houses");
		for (int i = 0; i < a.length(); i++) {
			JSONObject h = newHouse(a.getJSONObject(i).getInt("userId"), a.getJSONObject(i).getInt("id"));
			editHouse(h, a.getJSONObject(i));
			h.put("status", a.getJSONObject(i).getInt("status"));
			addPictures(h, a.getJSONObject(i).getJSONArray("pictures"));
		}
		JSONObject img = data.getJSONObject("images");
		for (Iterator<String> it = img.keys(); it.hasNext();) {
			String pn = it.next();
			BufferedImage bi = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = bi.getGraphics();
			g.setColor(Color.decode(img.getString(pn)));
			g.fillRect(0, 0, 96, 64);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", out);
			images.put(pn, out.toByteArray());
			imageTypes.put(pn, "image/png");
		}
	}

	private void nameAll(JSONArray list, int level) throws JSONException {
		String[] children = {null, "provinces", "cities", "districts", null};
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			placeNames.get(level).put(o.getInt("id"), o.getString("name"));
			if (level < 4)
				nameAll(o.optJSONArray(children[level]), level + 1);
		}
	}

	// ---- users and sessions

	JSONObject newUser(JSONObject from) throws JSONException {
		JSONObject u = new JSONObject();
		for (String k : new String[] {"email", "nickName", "faceUrl", "trueName", "photosUrl", "birthday", "resume",
				"zipcode", "facebookId", "wechatId", "idenCardId", "passportId", "certPhotoPn", "prefixPhoneNum"})
			u.put(k, "");
		for (String k : new String[] {"sex", "levelId1", "levelId2", "levelId3", "levelId4", "setLanguage",
				"certStatus", "isSetBankCard", "isSetZhiFuBao", "isSetPayPal", "sumAsset", "frozenAsset"})
			u.put(k, 0);
		u.put("currency", 1).put("createdAt", now());
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			u.put(k, from.get(k));
		}
		nextId = Math.max(nextId, u.getInt("id") + 1);
		return u;
	}

	JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values())
			if (u.optString("phone").equals(phone))
				return u;
		return null;
	}

	/**
	 * The logged-in user of a call, from its sid. A sid this server does not hold (restarted, or
	 * logged out) is refused with 200, which the app takes as forced offline.
	 */
	JSONObject me(JSONObject p) {
		String sid = p.optString("sid");
		Integer id = sids.get(sid);
		if (id == null || !users.containsKey(id))
			throw sid.isEmpty() ? new Fail(10009, "请先登录") : new Fail(200, "登录已失效");
		return users.get(id);
	}

	String newSid(JSONObject u) {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sids.put(sid, u.optInt("id"));
		return sid;
	}

	JSONObject userJson(JSONObject u) throws JSONException {
		JSONObject o = copy(u, USER_KEYS);
		for (int l = 1; l <= 4; l++)
			o.put("levelName" + l, placeName(l, u.optInt("levelId" + l)));
		return o;
	}

	String placeName(int level, int id) {
		String n = placeNames.get(level).get(id);
		return n == null ? "" : n;
	}

	// ---- money

	double rate(int typeNum) {
		JSONObject c = rates.get(typeNum);
		return c == null ? 1 : c.optDouble("rate", 1);
	}

	/** amount in currency from, as currency to (to <= 0: unchanged). */
	double conv(double amount, int from, int to) {
		if (to <= 0 || to == from)
			return amount;
		return round2(amount * rate(from) / rate(to));
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	void income(JSONObject user, int type, double cny) throws JSONException {
		incomes.add(new JSONObject().put("userId", user.getInt("id")).put("type", type).put("amount", round2(cny))
				.put("updatedAt", now()));
	}

	// ---- houses

	JSONObject newHouse(int userId, int id) throws JSONException {
		JSONObject h = new JSONObject();
		h.put("id", id).put("userId", userId).put("status", 1).put("title", "").put("summary", "");
		h.put("roomType", 0).put("houseType", 0).put("amenities", "").put("street", "").put("suite", "");
		for (int l = 1; l <= 4; l++)
			h.put("levelId" + l, -1);
		h.put("latitude", 0.0).put("longitude", 0.0).put("bedroomNum", 1).put("bedNum", 1).put("bathroomNum", 1);
		h.put("accommodateNum", 1).put("pricePerNight", 0).put("discount7day", 0).put("discount30day", 0);
		h.put("extraAfter", 1).put("extraPerGuest", 0).put("priceDeposit", 0).put("minNights", 1);
		h.put("dayFullDrawback", 1).put("dayFined", 1).put("isCustomedPolicy", 0).put("customedPolicy", "");
		h.put("timeCheckin", "14:00").put("timeCheckout", "12:00").put("timeReceptionBegin", "08:00")
				.put("timeReceptionEnd", "22:00");
		h.put("commentNum", 0).put("pictureList", new JSONArray());
		JSONObject owner = users.get(userId);
		h.put("currency", owner == null ? 1 : owner.optInt("currency", 1));
		houses.put(id, h);
		nextId = Math.max(nextId, id + 1);
		return h;
	}

	/** Applies the editable keys present in a; keeps the old currency for an unknown one, stores "no discount" as 0. */
	void editHouse(JSONObject h, JSONObject a) throws JSONException {
		int oldCurrency = h.optInt("currency", 1);
		for (String k : HOUSE_EDIT)
			if (a.has(k) && !a.isNull(k))
				h.put(k, a.get(k));
		if (!rates.containsKey(h.optInt("currency")))
			h.put("currency", oldCurrency);
		for (String k : new String[] {"discount7day", "discount30day"}) {
			double d = h.optDouble(k, 0);
			if (!(d > 0 && d < 1))
				h.put(k, 0);
		}
	}

	JSONObject house(JSONObject p) {
		JSONObject h = houses.get(p.optInt("houseId"));
		if (h == null)
			throw new Fail(20001, "房源不存在");
		return h;
	}

	/** The house of the call, which must belong to the logged-in user. */
	JSONObject myHouse(JSONObject p) {
		JSONObject me = me(p), h = house(p);
		if (h.optInt("userId") != me.optInt("id"))
			throw new Fail(20002, "不是您的房源");
		return h;
	}

	boolean isPublic(JSONObject h) {
		int s = h.optInt("status");
		return s == 2 || s == 3;
	}

	void addPictures(JSONObject h, JSONArray list) throws JSONException {
		JSONArray pics = h.getJSONArray("pictureList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject in = list.getJSONObject(i);
			JSONObject pic = new JSONObject().put("id", nextId++).put("url", in.optString("url"))
					.put("description", in.optString("description")).put("isMain", 0).put("rank", pics.length());
			pics.put(pic);
			if (in.optInt("isMain") == 1)
				setMain(h, pic.getString("url"));
		}
		if (mainPicture(h).isEmpty() && pics.length() > 0)
			pics.getJSONObject(0).put("isMain", 1);
	}

	JSONObject picture(JSONObject h, String url) throws JSONException {
		JSONArray pics = h.getJSONArray("pictureList");
		for (int i = 0; i < pics.length(); i++)
			if (pics.getJSONObject(i).optString("url").equals(url))
				return pics.getJSONObject(i);
		throw new Fail(20001, "图片不存在");
	}

	void setMain(JSONObject h, String url) throws JSONException {
		picture(h, url);
		JSONArray pics = h.getJSONArray("pictureList");
		for (int i = 0; i < pics.length(); i++)
			pics.getJSONObject(i).put("isMain", pics.getJSONObject(i).optString("url").equals(url) ? 1 : 0);
	}

	String mainPicture(JSONObject h) {
		JSONArray pics = h.optJSONArray("pictureList");
		for (int i = 0; pics != null && i < pics.length(); i++)
			if (pics.optJSONObject(i).optInt("isMain") == 1)
				return pics.optJSONObject(i).optString("url");
		return "";
	}

	/** Days taken by paid orders (status 6 waiting, 10 staying, 9 done). */
	TreeSet<String> bookedDays(int houseId) {
		TreeSet<String> days = new TreeSet<>();
		for (JSONObject o : orders.values()) {
			int s = o.optInt("status");
			if (o.optInt("houseId") == houseId && (s == 6 || s == 10 || s == 9))
				days.addAll(days(o.optString("startDate"), o.optString("endDate")));
		}
		return days;
	}

	TreeSet<String> blockedDays(int houseId) {
		TreeSet<String> days = blocked.get(houseId);
		return days == null ? new TreeSet<String>() : days;
	}

	/** List row of a house (all keys the strict and loose parsers read); cur > 0 converts prices. */
	JSONObject houseItem(JSONObject h, int cur) throws JSONException {
		JSONObject o = copy(h, new String[] {"id", "userId", "status", "title", "roomType", "houseType", "levelId1",
				"levelId2", "levelId3", "levelId4", "commentNum", "pricePerNight", "currency", "latitude",
				"longitude", "summary", "pictureList"});
		o.put("mainPictureUrl", mainPicture(h));
		addNames(o, h);
		money(o, h, cur, "pricePerNight");
		return o;
	}

	/** houseInfo of a house detail reply; cur > 0 converts prices. */
	JSONObject houseInfo(JSONObject h, int cur) throws JSONException {
		JSONObject o = copy(h, HOUSE_EDIT);
		o.put("id", h.getInt("id")).put("userId", h.getInt("userId")).put("status", h.getInt("status"));
		addNames(o, h);
		money(o, h, cur, "pricePerNight", "extraPerGuest", "priceDeposit");
		o.put("invalidDate", String.join(",", bookedDays(h.getInt("id"))));
		o.put("invalidChooseDate", String.join(",", blockedDays(h.getInt("id"))));
		return o;
	}

	private void addNames(JSONObject o, JSONObject h) throws JSONException {
		for (int l = 1; l <= 4; l++)
			o.put("levelName" + l, placeName(l, h.optInt("levelId" + l)));
		JSONObject owner = users.get(h.optInt("userId"));
		o.put("faceUrl", owner == null ? "" : owner.optString("faceUrl"));
		o.put("nickName", owner == null ? "" : owner.optString("nickName"));
		o.put("commentCount", String.valueOf(h.optInt("commentNum")));
	}

	private void money(JSONObject o, JSONObject from, int cur, String... keys) throws JSONException {
		int own = from.optInt("currency", 1);
		for (String k : keys)
			o.put(k, conv(from.optDouble(k, 0), own, cur));
		if (cur > 0)
			o.put("currency", cur);
	}

	// ---- orders

	JSONObject order(JSONObject p) {
		JSONObject o = orders.get(p.optInt("orderId"));
		if (o == null)
			throw new Fail(20001, "订单不存在");
		return o;
	}

	JSONObject orderJson(JSONObject o, int cur) throws JSONException {
		JSONObject out = new JSONObject(o.toString());
		JSONObject u = users.get(o.optInt("userId")), w = users.get(o.optInt("ownerId"));
		if (u != null)
			out.put("userPhone", u.optString("phone")).put("userNickName", u.optString("nickName"))
					.put("userUrl", u.optString("faceUrl"));
		if (w != null)
			out.put("ownerPhone", w.optString("phone")).put("ownerNickName", w.optString("nickName"))
					.put("ownerUrl", w.optString("faceUrl"));
		money(out, o, cur, ORDER_MONEY);
		return out;
	}

	/**
	 * Time-driven order steps: 6 -> 10 once the first night is over (so an order paid on its check-in
	 * day is still 6, as the payment result expects), 10 -> 9 (payStatus 5) on the last day, which
	 * frees the owner's money.
	 */
	void tick() throws JSONException {
		String today = LocalDate.now().toString();
		for (JSONObject o : orders.values()) {
			String start = day(o.optString("startDate")), end = day(o.optString("endDate"));
			if (o.optInt("status") == 6 && start != null && today.compareTo(start) > 0)
				o.put("status", 10).put("updatedAt", now());
			if (o.optInt("status") == 10 && end != null && today.compareTo(end) >= 0) {
				o.put("status", 9).put("payStatus", 5).put("updatedAt", now());
				JSONObject owner = users.get(o.optInt("ownerId"));
				if (owner != null)
					owner.put("frozenAsset", round2(owner.optDouble("frozenAsset")
							- conv(o.optDouble("ownerReceive"), o.optInt("currency"), 1)));
			}
		}
	}

	// ---- helpers

	static JSONObject copy(JSONObject from, String[] keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys)
			if (from.has(k))
				o.put(k, from.get(k));
		return o;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** "yyyy-MM-dd" of a date string the app sent, or null. */
	static String day(String s) {
		try {
			return LocalDate.parse(s.trim().substring(0, 10)).toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Nights of a stay: start inclusive, end exclusive. */
	static List<String> days(String start, String end) {
		List<String> list = new ArrayList<>();
		String s = day(start), e = day(end);
		if (s == null || e == null)
			return list;
		for (LocalDate d = LocalDate.parse(s); d.isBefore(LocalDate.parse(e)) && list.size() < 400; d = d.plusDays(1))
			list.add(d.toString());
		return list;
	}

	/** One page of a list by the call's range {page (0-based index), pageSize}; everything without a range. */
	static JSONArray page(List<JSONObject> list, JSONObject p) {
		JSONObject r = p.optJSONObject("range");
		JSONArray a = new JSONArray();
		int size = r == null ? list.size() : Math.max(1, r.optInt("pageSize", 10));
		int from = r == null ? 0 : Math.max(0, r.optInt("page")) * size;
		for (int i = from; i < list.size() && i < from + size; i++)
			a.put(list.get(i));
		return a;
	}
}
