// Stand-in for the OneHome backend's account, wallet, chat, place and currency calls (see StubServer).
package me.onehome.server;

import java.util.ArrayList;
import java.util.List;

import me.onehome.server.Store.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server handlers (see StubServer): accounts, payout accounts, wallet, chat, places,
 * currencies and version. Each takes the call's param JSON and returns its result.
 */
class UserApi {

	final Store s;

	UserApi(Store s) {
		this.s = s;
	}

	// ---- login / register / password

	Object login(JSONObject p) throws JSONException {
		JSONObject u = s.userByPhone(p.optString("phone"));
		if (u == null)
			throw new Fail(10001, "该手机号码尚未注册");
		if (!u.optString("password").equals(p.optString("password")))
			throw new Fail(10002, "密码错误");
		return new JSONObject().put("User", s.userJson(u).put("sid", s.newSid(u)));
	}

	Object logout(JSONObject p) {
		s.me(p);
		s.sids.remove(p.optString("sid"));
		return new JSONObject();
	}

	/** No SMS can be sent: the code goes to the log and stays readable through StubServer.lastCode. */
	Object sendVeriCode(JSONObject p) throws JSONException {
		String phone = p.optString("phone");
		boolean registered = s.userByPhone(phone) != null;
		if (p.optInt("isNewUser") == 1 && registered)
			throw new Fail(10004, "该手机号码已注册");
		if (p.optInt("isNewUser") != 1 && !registered)
			throw new Fail(10001, "该手机号码尚未注册");
		String code = String.format("%06d", s.random.nextInt(1000000));
		String vsid = Long.toHexString(s.random.nextLong());
		s.codes.put(vsid, new JSONObject().put("phone", phone).put("code", code));
		s.lastCodes.put(phone, code);
		System.out.println("[onehome-server] verification code for " + phone + ": " + code);
		return new JSONObject().put("vsid", vsid);
	}

	private void checkCode(JSONObject p) {
		JSONObject c = s.codes.get(p.optString("vsid"));
		if (c == null || !c.optString("phone").equals(p.optString("phone"))
				|| !c.optString("code").equals(p.optString("veriCode")))
			throw new Fail(10003, "验证码错误");
		s.codes.remove(p.optString("vsid"));
	}

	Object register(JSONObject p) throws JSONException {
		if (s.userByPhone(p.optString("phone")) != null)
			throw new Fail(10004, "该手机号码已注册");
		checkCode(p);
		JSONObject u = s.newUser(new JSONObject().put("id", s.nextId).put("phone", p.optString("phone"))
				.put("password", p.optString("password")).put("nickName", p.optString("nickName"))
				.put("prefixPhoneNum", p.optString("prefixPhoneNum")));
		s.users.put(u.getInt("id"), u);
		return new JSONObject();
	}

	Object resetPwd(JSONObject p) throws JSONException {
		JSONObject u = s.userByPhone(p.optString("phone"));
		if (u == null)
			throw new Fail(10001, "该手机号码尚未注册");
		checkCode(p);
		u.put("password", p.optString("newpwd"));
		return new JSONObject();
	}

	Object modiPwd(JSONObject p) throws JSONException {
		JSONObject u = s.me(p);
		if (!u.optString("password").equals(p.optString("oldpwd")))
			throw new Fail(10002, "密码错误");
		u.put("password", p.optString("newpwd"));
		return new JSONObject();
	}

	// ---- profile

	/** Only the keys present change; phone and certStatus are not the client's to set. */
	Object editUserInfo(JSONObject p) throws JSONException {
		JSONObject u = s.me(p), a = p.optJSONObject("attrValueList");
		int oldCurrency = u.optInt("currency");
		for (String k : Store.USER_EDIT)
			if (a != null && a.has(k) && !a.isNull(k))
				u.put(k, a.get(k));
		if (!s.rates.containsKey(u.optInt("currency")))
			u.put("currency", oldCurrency);
		return new JSONObject();
	}

	/** With userId: the user itself as result; with a sid only: {user} of the logged-in user. */
	Object getUserInfo(JSONObject p) throws JSONException {
		if (p.has("userId"))
			return s.userJson(user(p));
		return new JSONObject().put("user", s.userJson(s.me(p)).put("sid", p.optString("sid")));
	}

	Object getUserInfoById(JSONObject p) throws JSONException {
		return new JSONObject().put("user", s.userJson(user(p)));
	}

	private JSONObject user(JSONObject p) {
		JSONObject u = s.users.get(p.optInt("userId"));
		if (u == null)
			throw new Fail(20001, "用户不存在");
		return u;
	}

	Object uploadCertPhoto(JSONObject p) throws JSONException {
		s.me(p).put("certPhotoPn", p.optString("certPhotoPn")).put("certStatus", 1);
		return new JSONObject();
	}

	// ---- payout accounts (one at a time)

	private Object setAccount(JSONObject p, String flag, String key, String... fields) throws JSONException {
		JSONObject u = s.me(p);
		u.put("isSetBankCard", 0).put("isSetZhiFuBao", 0).put("isSetPayPal", 0).put(flag, 1);
		u.put(key, Store.copy(p, fields));
		return new JSONObject();
	}

	private Object getAccount(JSONObject p, String key) throws JSONException {
		JSONObject a = s.me(p).optJSONObject(key);
		return new JSONObject().put(key, a == null ? new JSONObject() : a);
	}

	Object editBankCardInfo(JSONObject p) throws JSONException {
		return setAccount(p, "isSetBankCard", "BankInfo", "bankName", "bankAddress", "switfCode", "cardNum", "userName");
	}

	Object getBankCardInfo(JSONObject p) throws JSONException {
		return getAccount(p, "BankInfo");
	}

	Object editZhiFuBaoInfo(JSONObject p) throws JSONException {
		return setAccount(p, "isSetZhiFuBao", "ZhiFuBaoInfo", "cardNum", "userName");
	}

	Object getZhiFuBaoInfo(JSONObject p) throws JSONException {
		return getAccount(p, "ZhiFuBaoInfo");
	}

	Object editPayPalInfo(JSONObject p) throws JSONException {
		return setAccount(p, "isSetPayPal", "PayPalInfo", "cardNum", "userName");
	}

	Object getPayPalInfo(JSONObject p) throws JSONException {
		return getAccount(p, "PayPalInfo");
	}

	// ---- wallet (kept in CNY, shown in typeNum)

	Object getWalletInfo(JSONObject p) throws JSONException {
		JSONObject u = s.me(p);
		int cur = p.optInt("typeNum", 1);
		return new JSONObject().put("walletInfo", new JSONObject()
				.put("sumAsset", s.conv(u.optDouble("sumAsset"), 1, cur))
				.put("frozenAsset", s.conv(u.optDouble("frozenAsset"), 1, cur)));
	}

	Object withdraw(JSONObject p) throws JSONException {
		JSONObject u = s.me(p);
		double cny = s.conv(p.optDouble("amount", 0), p.optInt("currency", 1), 1);
		if (cny <= 0 || cny > u.optDouble("sumAsset") - u.optDouble("frozenAsset") + 0.001)
			throw new Fail(30002, "可提现金额不足");
		u.put("sumAsset", Store.round2(u.optDouble("sumAsset") - cny));
		s.income(u, 0, cny);
		return new JSONObject();
	}

	/** One bill per paid order of the owner, newest first. */
	Object getBillList(JSONObject p) throws JSONException {
		int me = s.me(p).getInt("id"), cur = p.optInt("typeNum");
		List<JSONObject> bills = new ArrayList<>();
		for (JSONObject o : s.orders.values()) {
			if (o.optInt("ownerId") != me || o.optString("payDate").isEmpty())
				continue;
			JSONObject r = s.orderJson(o, cur);
			bills.add(0, new JSONObject().put("orderNo", r.optString("orderNo")).put("orderId", r.optInt("id"))
					.put("houseId", r.optInt("houseId")).put("title", r.optString("houseTitle"))
					.put("url", r.optString("houseMainPictureUrl")).put("startDate", r.optString("startDate"))
					.put("endDate", r.optString("endDate")).put("totalPrice", r.optDouble("totalPrice"))
					.put("allTechFee", r.optDouble("allTechFee")).put("allIncome", r.optDouble("allIncome"))
					.put("unfreezeAmount", o.optInt("status") == 9 ? r.optDouble("ownerReceive") : 0));
		}
		return new JSONObject().put("billList", Store.page(bills, p));
	}

	/** Income records (0 withdraw, 1 income, 2 refund) of the month of date, with the month's sums. */
	Object getIncomeDetail(JSONObject p) throws JSONException {
		int me = s.me(p).getInt("id"), cur = p.optInt("typeNum", 1);
		String month = p.optString("date").length() >= 7 ? p.optString("date").substring(0, 7) : "";
		JSONArray list = new JSONArray();
		double income = 0, withdraw = 0;
		for (JSONObject r : s.incomes) {
			if (r.optInt("userId") != me || !r.optString("updatedAt").startsWith(month))
				continue;
			double amount = s.conv(r.optDouble("amount"), 1, cur);
			list.put(new JSONObject().put("type", r.optInt("type")).put("amount", amount)
					.put("updatedAt", r.optString("updatedAt")));
			if (r.optInt("type") == 1)
				income += amount;
			if (r.optInt("type") == 0)
				withdraw += amount;
		}
		return new JSONObject().put("incomeDetail", list).put("sum", new JSONObject()
				.put("incomeSum", Store.round2(income)).put("withdrawSum", Store.round2(withdraw)));
	}

	// ---- push binding and chat

	Object bindUserWithBaidu(JSONObject p) throws JSONException {
		s.me(p).put("baiduId", p.optString("baiduId")).put("channelId", p.optString("channelId")).put("online", 1);
		return new JSONObject();
	}

	Object cancelOnline(JSONObject p) throws JSONException {
		s.me(p).put("online", 0);
		return new JSONObject();
	}

	/**
	 * Stores the message for the recipient and puts it on the push channel of the recipient's bound
	 * device, if any (the device fetches it from there, see StubServer.channel).
	 */
	Object pushOneMessage(JSONObject p) throws JSONException {
		JSONObject me = s.me(p);
		if (!s.users.containsKey(p.optInt("userId_to")))
			throw new Fail(20001, "用户不存在");
		JSONObject m = new JSONObject().put("chatSendUserId", me.getInt("id"))
				.put("chatSendUserNickname", me.optString("nickName")).put("chatSendUserFaceUrl", me.optString("faceUrl"))
				.put("userId_to", p.optInt("userId_to")).put("houseId", p.optInt("houseId"))
				.put("chatContent", p.optString("message")).put("date", Store.now()).put("isNotifiFlag", 0)
				.put("message_key", "m" + s.nextId++).put("read", 0).put("delivered", 0);
		s.messages.add(m);
		push(s.users.get(p.optInt("userId_to")), m);
		return new JSONObject().put("ReturnTimeAndMsgKey",
				new JSONObject().put("date", m.getString("date")).put("message_key", m.getString("message_key")));
	}

	/**
	 * The caller's unread messages in the push payload form; those its device has not yet received
	 * go (again) onto its push channel, which is how the app gets them.
	 */
	Object fetchMessage(JSONObject p) throws JSONException {
		JSONObject u = s.me(p);
		JSONArray list = new JSONArray();
		for (JSONObject m : s.messages)
			if (m.optInt("userId_to") == u.getInt("id") && m.optInt("read") == 0) {
				list.put(payload(m));
				if (m.optInt("delivered") == 0)
					push(u, m);
			}
		return new JSONObject().put("messages", list);
	}

	private void push(JSONObject to, JSONObject m) {
		String baiduId = to.optString("baiduId");
		if (baiduId.isEmpty() || to.optInt("online") != 1)
			return;
		List<JSONObject> queue = s.pushes.computeIfAbsent(baiduId, k -> new ArrayList<>());
		if (!queue.contains(m))
			queue.add(m);
	}

	/** The push payload of a message (what the app's ChatMessageReceiver.onMessage parses). */
	static JSONObject payload(JSONObject m) throws JSONException {
		return Store.copy(m, new String[] {"chatSendUserId", "chatSendUserNickname", "chatSendUserFaceUrl", "houseId",
				"chatContent", "date", "isNotifiFlag", "message_key"});
	}

	/** Baidu's channel REST call fetch_msg: hands the device its waiting pushes, once. */
	Object fetchPushes(String baiduId) throws JSONException {
		JSONArray list = new JSONArray();
		List<JSONObject> queue = s.pushes.remove(baiduId);
		for (JSONObject m : queue == null ? new ArrayList<JSONObject>() : queue) {
			m.put("delivered", 1);
			list.put(new JSONObject().put("message", payload(m).toString()));
		}
		return new JSONObject().put("response_params", new JSONObject().put("total_num", list.length()).put("messages", list));
	}

	Object notifyReadToServer(JSONObject p) throws JSONException {
		int me = s.me(p).getInt("id");
		for (JSONObject m : s.messages)
			if (m.optInt("userId_to") == me && m.optString("message_key").equals(p.optString("msgKey")))
				m.put("read", 1);
		return new JSONObject();
	}

	// ---- places, currencies, version

	Object getCountryList(JSONObject p) throws JSONException {
		JSONArray list = new JSONArray(), countries = s.data.getJSONArray("countries");
		for (int i = 0; i < countries.length(); i++)
			list.put(Store.copy(countries.getJSONObject(i),
					new String[] {"id", "name", "phonePrefixNum", "longitude", "latitude", "addressLevel"}));
		return new JSONObject().put("CountryList", list);
	}

	Object getProvinceByCountry(JSONObject p) throws JSONException {
		return places(s.data.getJSONArray("countries"), p.optInt("countryId"), "provinces", "ProvinceList", "provinceName");
	}

	Object getCityByProvince(JSONObject p) throws JSONException {
		return places(children(s.data.getJSONArray("countries"), "provinces"), p.optInt("provinceId"), "cities",
				"CityList", "cityName");
	}

	Object getDistrictByCity(JSONObject p) throws JSONException {
		return places(children(children(s.data.getJSONArray("countries"), "provinces"), "cities"), p.optInt("cityId"),
				"districts", "DistrictList", "districtName");
	}

	private static JSONArray children(JSONArray parents, String key) throws JSONException {
		JSONArray all = new JSONArray();
		for (int i = 0; i < parents.length(); i++)
			for (int j = 0; j < parents.getJSONObject(i).getJSONArray(key).length(); j++)
				all.put(parents.getJSONObject(i).getJSONArray(key).get(j));
		return all;
	}

	private static Object places(JSONArray parents, int parentId, String key, String listName, String nameKey)
			throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < parents.length(); i++) {
			if (parents.getJSONObject(i).getInt("id") != parentId)
				continue;
			JSONArray kids = parents.getJSONObject(i).getJSONArray(key);
			for (int j = 0; j < kids.length(); j++) {
				JSONObject k = kids.getJSONObject(j);
				list.put(new JSONObject().put("id", k.getInt("id")).put(nameKey, k.getString("name"))
						.put("latitude", k.get("latitude")).put("longitude", k.get("longitude")));
			}
		}
		return new JSONObject().put(listName, list);
	}

	Object getMapType(JSONObject p) throws JSONException {
		return new JSONObject().put("Map", new JSONObject().put("mapType", s.data.getInt("mapType")));
	}

	private JSONArray currencies(boolean withdrawOnly) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : s.rates.values())
			if (!withdrawOnly || c.optBoolean("withdraw"))
				list.put(Store.copy(c, new String[] {"id", "type", "rate", "symbol", "typeNum", "phonePrefixNum",
						"createdAt", "updatedAt"}));
		return list;
	}

	Object getAllCurrencyList(JSONObject p) throws JSONException {
		s.me(p);
		return new JSONObject().put("CurrencyList", currencies(false));
	}

	Object getWithdrawCurrencyList(JSONObject p) throws JSONException {
		s.me(p);
		return new JSONObject().put("CurrencyList", currencies(true));
	}

	Object getExchangeRateList(JSONObject p) throws JSONException {
		s.me(p);
		return new JSONObject().put("CountryList", currencies(false));
	}

	Object getLastVersion(JSONObject p) throws JSONException {
		return new JSONObject().put("Version", s.data.getJSONObject("version"));
	}
}
