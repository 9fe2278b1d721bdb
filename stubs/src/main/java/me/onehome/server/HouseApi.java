// Stand-in for the OneHome backend's house, picture, calendar, favourite and comment calls (see StubServer).
package me.onehome.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import me.onehome.server.Store.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server handlers (see StubServer): houses (owner side and browsing), pictures, calendar,
 * favourites, themes, places search and comments. Public lists show houses in status 2 (released,
 * there is no reviewer) and 3 (approved).
 */
class HouseApi {

	final Store s;

	HouseApi(Store s) {
		this.s = s;
	}

	/** Currency to show money in: typeNum, unless isRMB asks for the house's own. */
	private static int cur(JSONObject p) {
		return p.has("isRMB") ? 0 : p.optInt("typeNum");
	}

	// ---- owner: create, edit, publish, delete

	Object createHouse(JSONObject p) throws JSONException {
		JSONObject h = s.newHouse(s.me(p).getInt("id"), s.nextId);
		JSONObject a = p.optJSONObject("attrValueList");
		if (a != null)
			s.editHouse(h, a);
		s.addPictures(h, p.optJSONArray("pictureList"));
		return new JSONObject().put("House", h.getInt("id"));
	}

	/** Status and the order-owned or calendar-owned days are not changed here. */
	Object editHouse(JSONObject p) throws JSONException {
		JSONObject a = p.optJSONObject("attrValueList");
		s.editHouse(s.myHouse(p), a == null ? new JSONObject() : a);
		return new JSONObject();
	}

	/** Unpublished (1) or rejected (4) -> released (2). */
	Object releaseOldHouse(JSONObject p) throws JSONException {
		JSONObject h = s.myHouse(p);
		if (h.optInt("status") != 1 && h.optInt("status") != 4)
			throw new Fail(20003, "房源已发布");
		h.put("status", 2);
		return new JSONObject();
	}

	Object cancelPublishHouse(JSONObject p) throws JSONException {
		s.myHouse(p).put("status", 1);
		return new JSONObject();
	}

	Object deleHouse(JSONObject p) {
		int id = s.myHouse(p).optInt("id");
		s.houses.remove(id);
		s.blocked.remove(id);
		s.dayPrices.remove(id);
		s.collects.removeIf(c -> c.endsWith(":" + id));
		return new JSONObject();
	}

	Object setHouseCurrency(JSONObject p) throws JSONException {
		JSONObject h = s.myHouse(p);
		if (!s.rates.containsKey(p.optInt("currency")))
			throw new Fail(20003, "不支持的币种");
		h.put("currency", p.optInt("currency"));
		return new JSONObject();
	}

	// ---- pictures

	Object addHousePicture(JSONObject p) throws JSONException {
		s.addPictures(s.myHouse(p), p.optJSONArray("pictureList"));
		return new JSONObject();
	}

	Object deleHousePicture(JSONObject p) throws JSONException {
		JSONObject h = s.myHouse(p);
		JSONObject pic = s.picture(h, p.optString("url"));
		JSONArray pics = h.getJSONArray("pictureList"), left = new JSONArray();
		for (int i = 0; i < pics.length(); i++)
			if (pics.get(i) != pic)
				left.put(pics.getJSONObject(i).put("rank", left.length()));
		h.put("pictureList", left);
		if (s.mainPicture(h).isEmpty() && left.length() > 0)
			left.getJSONObject(0).put("isMain", 1);
		return new JSONObject();
	}

	Object setMainPicture(JSONObject p) throws JSONException {
		s.setMain(s.myHouse(p), p.optString("url"));
		return new JSONObject();
	}

	Object setPictureDesc(JSONObject p) throws JSONException {
		s.picture(s.myHouse(p), p.optString("url")).put("description", p.optString("description"));
		return new JSONObject();
	}

	/** Sets rank and isMain of each listed picture, then orders the pictures by rank. */
	Object setRankForPicture(JSONObject p) throws JSONException {
		JSONObject h = s.myHouse(p);
		JSONArray list = p.optJSONArray("pictureList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject in = list.getJSONObject(i);
			s.picture(h, in.optString("url")).put("rank", in.optInt("rank")).put("isMain", in.optInt("isMain"));
		}
		JSONArray pics = h.getJSONArray("pictureList");
		List<JSONObject> sorted = new ArrayList<>();
		for (int i = 0; i < pics.length(); i++)
			sorted.add(pics.getJSONObject(i));
		sorted.sort((a, b) -> a.optInt("rank") - b.optInt("rank"));
		h.put("pictureList", new JSONArray(sorted));
		return new JSONObject();
	}

	// ---- calendar

	/** dateStr is the complete set of days the owner blocks. */
	Object setInvalidTotalDate(JSONObject p) {
		TreeSet<String> days = new TreeSet<>();
		for (String d : p.optString("dateStr").split(","))
			if (!d.trim().isEmpty())
				days.add(d.trim());
		s.blocked.put(s.myHouse(p).optInt("id"), days);
		return new JSONObject();
	}

	Object setHouseCalendar(JSONObject p) {
		int id = s.myHouse(p).optInt("id");
		s.dayPrices.computeIfAbsent(id, k -> new TreeMap<String, Integer>());
		for (String d : p.optString("chooseDate").split(","))
			if (!d.trim().isEmpty())
				s.dayPrices.get(id).put(d.trim(), p.optInt("price"));
		return new JSONObject();
	}

	/** Day prices grouped by price; the owner's (userId given) in the house currency, others in typeNum. */
	Object getHouseCalendar(JSONObject p) throws JSONException {
		JSONObject h = s.house(p);
		int to = p.has("userId") ? 0 : p.optInt("typeNum");
		Map<Long, List<String>> byPrice = new TreeMap<>();
		TreeMap<String, Integer> prices = s.dayPrices.get(h.getInt("id"));
		for (Map.Entry<String, Integer> e : prices == null ? new TreeMap<String, Integer>().entrySet() : prices.entrySet())
			byPrice.computeIfAbsent(Math.round(s.conv(e.getValue(), h.optInt("currency"), to)),
					k -> new ArrayList<String>()).add(e.getKey());
		JSONArray list = new JSONArray();
		for (Map.Entry<Long, List<String>> e : byPrice.entrySet())
			list.put(new JSONObject().put("price", e.getKey()).put("chooseDate", String.join(",", e.getValue())));
		return new JSONObject().put("HouseCalendar", list);
	}

	// ---- lists and details

	/** With a sid: the caller's own houses, all statuses, own currency. Without: public houses. */
	Object getHouseList(JSONObject p) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		int me = p.has("sid") ? s.me(p).getInt("id") : -1;
		for (JSONObject h : s.houses.values())
			if (me >= 0 ? h.optInt("userId") == me : s.isPublic(h))
				list.add(s.houseItem(h, me >= 0 ? 0 : cur(p)));
		return Store.page(list, p);
	}

	Object getHouseInfo(JSONObject p) throws JSONException {
		JSONObject h = s.house(p), owner = s.users.get(h.optInt("userId"));
		JSONObject user = owner == null ? new JSONObject()
				: Store.copy(owner, new String[] {"nickName", "resume", "createdAt", "faceUrl"});
		return new JSONObject().put("houseInfo", s.houseInfo(h, cur(p))).put("pictureList", h.getJSONArray("pictureList"))
				.put("userInfo", user);
	}

	Object getHouseInfoForIM(JSONObject p) throws JSONException {
		s.me(p);
		return getHouseInfo(p);
	}

	private List<JSONObject> find(String keyword, JSONArray constrain, int cur) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject h : s.houses.values())
			if (s.isPublic(h) && matches(h, keyword) && fits(h, constrain, cur))
				list.add(s.houseItem(h, cur));
		return list;
	}

	private boolean matches(JSONObject h, String keyword) {
		if (keyword == null || keyword.trim().isEmpty())
			return true;
		String text = h.optString("title") + " " + h.optString("summary") + " " + h.optString("street");
		for (int l = 1; l <= 4; l++)
			text += " " + s.placeName(l, h.optInt("levelId" + l));
		return text.toLowerCase().contains(keyword.trim().toLowerCase());
	}

	/** constrain: [{key, op, val}] as the filter screen sends it; prices are in cur. */
	private boolean fits(JSONObject h, JSONArray constrain, int cur) throws JSONException {
		String start = null, end = null;
		for (int i = 0; constrain != null && i < constrain.length(); i++) {
			JSONObject c = constrain.getJSONObject(i);
			String key = c.optString("key"), op = c.optString("op");
			if (key.equals("startDate"))
				start = c.optString("val");
			else if (key.equals("endDate"))
				end = c.optString("val");
			else if (key.equals("themeId")) {
				if (!themeHouses(c.optInt("val")).contains(h.optInt("id")))
					return false;
			} else if (key.equals("amenities")) {
				List<String> has = Arrays.asList(h.optString("amenities").split(","));
				for (String a : c.optString("val").split(","))
					if (!a.isEmpty() && !has.contains(a.trim()))
						return false;
			} else {
				// The filter's "houseType" is its whole / private room / shared choice (1..3), the roomType.
				double v = key.equals("pricePerNight") ? s.conv(h.optDouble(key), h.optInt("currency"), cur)
						: h.optDouble(key.equals("houseType") ? "roomType" : key);
				double want = c.optDouble("val", 0);
				if (op.equals("=") ? v != want : op.equals(">=") ? v < want : op.equals("<=") ? v > want : false)
					return false;
			}
		}
		if (start != null && end != null) {
			TreeSet<String> taken = s.bookedDays(h.getInt("id"));
			taken.addAll(s.blockedDays(h.getInt("id")));
			for (String d : Store.days(start, end))
				if (taken.contains(d))
					return false;
		}
		return true;
	}

	Object searchHouse(JSONObject p) throws JSONException {
		return Store.page(find(p.optString("keyword"), p.optJSONArray("constrain"), p.optInt("typeNum")), p);
	}

	Object compoundSearchHouse(JSONObject p) throws JSONException {
		List<JSONObject> list = find(p.optString("keyword"), p.optJSONArray("constrain"), p.optInt("typeNum"));
		return new JSONObject().put("houseList", Store.page(list, p));
	}

	Object searchHouseListWithLevel(JSONObject p) throws JSONException {
		JSONArray c = new JSONArray().put(new JSONObject().put("key", "levelId" + p.optInt("level")).put("op", "=")
				.put("val", p.optInt("id")));
		return new JSONObject().put("houseList", Store.page(find(null, c, p.optInt("typeNum")), p));
	}

	/** Prices in typeNum when isCurrency is 1, else in each house's own currency. */
	Object getHouseListByThemeId(JSONObject p) throws JSONException {
		JSONArray c = new JSONArray().put(new JSONObject().put("key", "themeId").put("op", "=")
				.put("val", p.optInt("themeId")));
		int cur = p.optInt("isCurrency") == 1 ? p.optInt("typeNum") : 0;
		return new JSONObject().put("houseList", Store.page(find(null, c, cur), p));
	}

	Object searchHouseListWithKeywords(JSONObject p) throws JSONException {
		return new JSONObject().put("houseList", Store.page(find(p.optString("keyword"), null, p.optInt("typeNum")), p));
	}

	// ---- places and themes

	Object getHotCityList(JSONObject p) throws JSONException {
		return new JSONObject().put("levelList", s.data.getJSONArray("hotPlaces"));
	}

	Object getLevelByKeywords(JSONObject p) throws JSONException {
		String k = p.optString("keyword").trim();
		JSONArray list = new JSONArray();
		for (int l = 1; l <= 4 && !k.isEmpty(); l++)
			for (Map.Entry<Integer, String> e : s.placeNames.get(l).entrySet())
				if (e.getValue().contains(k))
					list.put(new JSONObject().put("id", e.getKey()).put("name", e.getValue()).put("level", l));
		return new JSONObject().put("levelList", list);
	}

	Object searchCityWithKeywords(JSONObject p) throws JSONException {
		String k = p.optString("keywords").trim();
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, String> e : s.placeNames.get(3).entrySet())
			if (!k.isEmpty() && e.getValue().contains(k))
				list.put(new JSONObject().put("id", e.getKey()).put("cityName", e.getValue()));
		return new JSONObject().put("City", list);
	}

	Object getThemeList(JSONObject p) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray themes = s.data.getJSONArray("themes");
		for (int i = 0; i < themes.length(); i++)
			list.add(Store.copy(themes.getJSONObject(i), new String[] {"id", "searchKey", "searchValue", "title",
					"pictureUrl", "btnDescription", "position"}));
		return new JSONObject().put("ThemeList", Store.page(list, p));
	}

	private List<Integer> themeHouses(int themeId) throws JSONException {
		List<Integer> ids = new ArrayList<>();
		JSONArray themes = s.data.getJSONArray("themes");
		for (int i = 0; i < themes.length(); i++)
			if (themes.getJSONObject(i).getInt("id") == themeId)
				for (int j = 0; j < themes.getJSONObject(i).getJSONArray("houses").length(); j++)
					ids.add(themes.getJSONObject(i).getJSONArray("houses").getInt(j));
		return ids;
	}

	// ---- favourites

	Object isCollectByHouseId(JSONObject p) throws JSONException {
		String key = s.me(p).getInt("id") + ":" + p.optInt("houseId");
		return new JSONObject().put("isCollect", s.collects.contains(key) ? 1 : 0);
	}

	Object addCollect(JSONObject p) {
		String key = s.me(p).optInt("id") + ":" + s.house(p).optInt("id");
		if (!s.collects.contains(key))
			s.collects.add(key);
		return new JSONObject();
	}

	Object cancelCollect(JSONObject p) {
		s.collects.remove(s.me(p).optInt("id") + ":" + p.optInt("houseId"));
		return new JSONObject();
	}

	Object getCollectListByUserId(JSONObject p) throws JSONException {
		String me = s.me(p).getInt("id") + ":";
		JSONArray list = new JSONArray();
		for (String c : s.collects)
			if (c.startsWith(me))
				list.put(s.houseItem(s.houses.get(Integer.valueOf(c.substring(me.length()))), p.optInt("typeNum")));
		return new JSONObject().put("houseList", list);
	}

	// ---- comments

	/** The tenant of an order that has ended and is waiting for its review (status 9, payStatus 5). */
	Object addComment(JSONObject p) throws JSONException {
		JSONObject me = s.me(p), o = s.order(p);
		if (o.optInt("userId") != me.optInt("id") || o.optInt("status") != 9 || o.optInt("payStatus") != 5)
			throw new Fail(20003, "该订单不能评价");
		JSONObject c = Store.copy(p, new String[] {"healthDegree", "safetyDegree", "descMeetDegree", "trafConvDegree",
				"costPerfDegree", "content"});
		c.put("id", s.nextId++).put("userId", me.getInt("id")).put("ownerId", o.optInt("ownerId"))
				.put("houseId", o.optInt("houseId")).put("orderId", o.optInt("id"))
				.put("createdAt", Store.now()).put("updatedAt", Store.now());
		s.comments.add(c);
		o.put("payStatus", 6).put("updatedAt", Store.now());
		JSONObject h = s.houses.get(o.optInt("houseId"));
		if (h != null)
			h.put("commentNum", h.optInt("commentNum") + 1);
		return new JSONObject();
	}

	private List<JSONObject> comments(String key, int id) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : s.comments) {
			if (c.optInt(key) != id)
				continue;
			JSONObject out = new JSONObject(c.toString()), author = s.users.get(c.optInt("userId"));
			out.put("faceUrl", author == null ? "" : author.optString("faceUrl"));
			out.put("nickName", author == null ? "" : author.optString("nickName"));
			list.add(0, out);
		}
		return list;
	}

	Object getCommentListByHouseId(JSONObject p) throws JSONException {
		return new JSONObject().put("commentList", new JSONArray(comments("houseId", p.optInt("houseId"))));
	}

	Object getCommentListByOwnerId(JSONObject p) throws JSONException {
		return new JSONObject().put("Comment", new JSONArray(comments("ownerId", p.optInt("ownerId"))));
	}

	Object getLastCommentByHouseId(JSONObject p) throws JSONException {
		List<JSONObject> list = comments("houseId", p.optInt("houseId"));
		return new JSONObject().put("comment", list.isEmpty() ? new JSONObject() : list.get(0));
	}

	Object getLastCommentByOwnerId(JSONObject p) throws JSONException {
		List<JSONObject> list = comments("ownerId", p.optInt("ownerId"));
		return new JSONObject().put("comment", list.isEmpty() ? new JSONObject() : list.get(0));
	}
}
