// Stand-in for the OneHome backend (api.example, img.example and the picture hosts), which can't be
// had: main file of its small working replacement on loopback, with main(), start(port) and stop().
package me.onehome.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.onehome.server.Store.Fail;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the OneHome backend, which can't be had: a small working replacement written from
 * the app's own calls (shared/survey/api.md). It keeps real state in memory (seeded from
 * onehome-server-data.json) and listens on 127.0.0.1 only.
 *
 * The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so
 * requests arrive in proxy form ("POST http://api.example/onehome/... HTTP/1.1"); plain
 * origin-form requests work the same. Routing is by path only, whatever the host:
 * /onehome/... the API (form body param=URL-encoded JSON, reply {status, result}),
 * /put.php picture upload (multipart: uploadedfile, pt, userId; reply result.imageId),
 * /get.php?pn=..&pt=..&st=.. the stored picture (any size), 404 for an unknown pn,
 * /rest/2.0/channel/channel Baidu's push channel (fetch_msg), which the app's push stand-in polls.
 */
public class StubServer {

	/** The payment provider's answer to "is this order paid?". Only tests set it; false by default. */
	public static volatile boolean paymentProviderPaid = false;

	interface Handler {
		Object handle(JSONObject p) throws Exception;
	}

	final Store store;
	private final UserApi users;
	private final Map<String, Handler> routes = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	private StubServer() throws Exception {
		store = new Store();
		UserApi u = users = new UserApi(store);
		HouseApi h = new HouseApi(store);
		OrderApi o = new OrderApi(store);
		routes.put("login/login", u::login);
		routes.put("login/logout", u::logout);
		routes.put("veriCode/sendVeriCode", u::sendVeriCode);
		routes.put("register/register", u::register);
		routes.put("userInfo/resetPwd", u::resetPwd);
		routes.put("userInfo/modiPwd", u::modiPwd);
		routes.put("userInfo/editUserInfo", u::editUserInfo);
		routes.put("userInfo/getUserInfo", u::getUserInfo);
		routes.put("userInfo/getUserInfoById", u::getUserInfoById);
		routes.put("userInfo/uploadCertPhoto", u::uploadCertPhoto);
		routes.put("bank/editBankCardInfo", u::editBankCardInfo);
		routes.put("bank/getBankCardInfo", u::getBankCardInfo);
		routes.put("bank/editZhiFuBaoInfo", u::editZhiFuBaoInfo);
		routes.put("bank/getZhiFuBaoInfo", u::getZhiFuBaoInfo);
		routes.put("bank/editPayPalInfo", u::editPayPalInfo);
		routes.put("bank/getPayPalInfo", u::getPayPalInfo);
		routes.put("wallet/getWalletInfo", u::getWalletInfo);
		routes.put("wallet/withdraw", u::withdraw);
		routes.put("wallet/getBillList", u::getBillList);
		routes.put("wallet/getIncomeDetail", u::getIncomeDetail);
		routes.put("pushMap/bindUserWithBaidu", u::bindUserWithBaidu);
		routes.put("pushMap/cancelOnline", u::cancelOnline);
		routes.put("pushMessage/pushOneMessage", u::pushOneMessage);
		routes.put("pushMessage/fetchMessage", u::fetchMessage);
		routes.put("pushMessage/notifyReadToServer", u::notifyReadToServer);
		routes.put("location/getCountryList", u::getCountryList);
		routes.put("location/getProvinceByCountry", u::getProvinceByCountry);
		routes.put("location/getCityByProvince", u::getCityByProvince);
		routes.put("location/getDistrictByCity", u::getDistrictByCity);
		routes.put("location/getMapType", u::getMapType);
		routes.put("exchangeRate/getAllCurrencyList", u::getAllCurrencyList);
		routes.put("exchangeRate/getWithdrawCurrencyList", u::getWithdrawCurrencyList);
		routes.put("exchangeRate/getExchangeRateList", u::getExchangeRateList);
		routes.put("version/getLastVersion", u::getLastVersion);
		routes.put("house/createHouse", h::createHouse);
		routes.put("house/editHouse", h::editHouse);
		routes.put("house/releaseOldHouse", h::releaseOldHouse);
		routes.put("house/cancelPublishHouse", h::cancelPublishHouse);
		routes.put("house/deleHouse", h::deleHouse);
		routes.put("house/setHouseCurrency", h::setHouseCurrency);
		routes.put("house/addHousePicture", h::addHousePicture);
		routes.put("house/deleHousePicture", h::deleHousePicture);
		routes.put("housePicture/setMainPicture", h::setMainPicture);
		routes.put("housePicture/setPictureDesc", h::setPictureDesc);
		routes.put("housePicture/setRankForPicture", h::setRankForPicture);
		routes.put("order/setInvalidTotalDate", h::setInvalidTotalDate);
		routes.put("houseCalendar/setHouseCalendar", h::setHouseCalendar);
		routes.put("houseCalendar/getHouseCalendar", h::getHouseCalendar);
		routes.put("house/getHouseList", h::getHouseList);
		routes.put("house/getHouseInfo", h::getHouseInfo);
		routes.put("house/getHouseInfoForIM", h::getHouseInfoForIM);
		routes.put("house/searchHouse", h::searchHouse);
		routes.put("house/compoundSearchHouse", h::compoundSearchHouse);
		routes.put("house/searchHouseListWithLevel", h::searchHouseListWithLevel);
		routes.put("house/getHouseListByThemeId", h::getHouseListByThemeId);
		routes.put("house/searchHouseListWithKeywords", h::searchHouseListWithKeywords);
		routes.put("house/getHotCityList", h::getHotCityList);
		routes.put("house/getLevelByKeywords", h::getLevelByKeywords);
		routes.put("house/searchCityWithKeywords", h::searchCityWithKeywords);
		routes.put("theme/getThemeList", h::getThemeList);
		routes.put("collect/isCollectByHouseId", h::isCollectByHouseId);
		routes.put("collect/addCollect", h::addCollect);
		routes.put("collect/cancelCollect", h::cancelCollect);
		routes.put("collect/getCollectListByUserId", h::getCollectListByUserId);
		routes.put("comment/addComment", h::addComment);
		routes.put("comment/getCommentListByHouseId", h::getCommentListByHouseId);
		routes.put("comment/getCommentListByOwnerId", h::getCommentListByOwnerId);
		routes.put("comment/getLastCommentByHouseId", h::getLastCommentByHouseId);
		routes.put("comment/getLastCommentByOwnerId", h::getLastCommentByOwnerId);
		routes.put("order/createOrder", o::createOrder);
		routes.put("order/getOrderList", o::getOrderList);
		routes.put("order/getOrderInfoById", o::getOrderInfoById);
		routes.put("order/calculatePayPrice", o::calculatePayPrice);
		routes.put("order/auditOrder", o::auditOrder);
		routes.put("order/cancelBeforeAudit", o::cancelBeforeAudit);
		routes.put("order/cancelWithoutRefund", o::cancelWithoutRefund);
		routes.put("order/payOrderCallback", o::payOrderCallback);
		routes.put("order/cancelAfterPay", o::cancelAfterPay);
	}

	/** Starts a server with fresh seed state on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) throws Exception {
		StubServer server = new StubServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", server::serve);
		server.pool = Executors.newCachedThreadPool();
		server.http.setExecutor(server.pool);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code "sent" to phone, or null. */
	public String lastCode(String phone) {
		synchronized (store) {
			return store.lastCodes.get(phone);
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("OneHome stand-in server on 127.0.0.1:" + server.port());
		System.out.println("Point the app at it with: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/onehome/"))
				api(ex, path.substring("/onehome/".length()), new String(body, StandardCharsets.UTF_8));
			else if (path.equals("/put.php"))
				upload(ex, body);
			else if (path.equals("/get.php"))
				image(ex);
			else if (path.equals("/rest/2.0/channel/channel"))
				channel(ex, new String(body, StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** One API call: body param=<URL-encoded JSON>[&systemParam=...]; a sid, when sent, must be valid. */
	private void api(HttpExchange ex, String name, String body) throws Exception {
		Handler handler = routes.get(name);
		if (handler == null) {
			send(ex, 404, "text/plain", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject p = new JSONObject();
		for (String pair : body.split("&"))
			if (pair.startsWith("param="))
				try {
					p = new JSONObject(URLDecoder.decode(pair.substring(6), "UTF-8"));
				} catch (Exception e) {
					p = new JSONObject();
				}
		JSONObject reply = new JSONObject();
		synchronized (store) {
			try {
				store.tick();
				if (p.has("sid"))
					store.me(p);
				Object result = handler.handle(p);
				reply.put("status", new JSONObject().put("status_code", 0).put("status_reason", "ok"));
				reply.put("result", result);
			} catch (Fail f) {
				reply.put("status", new JSONObject().put("status_code", f.code).put("status_reason", f.getMessage()));
				reply.put("result", new JSONObject());
			}
			System.out.println("[onehome-server] " + name + " -> " + reply.getJSONObject("status").getInt("status_code"));
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Stand-in for Baidu's push channel (channel.api.duapp.com): body method=fetch_msg&user_id=<push
	 * user id>; the push stand-in in the app polls it while bound and broadcasts what it gets.
	 */
	private void channel(HttpExchange ex, String body) throws Exception {
		String userId = null;
		// Only user_id is read and the method parameter is ignored, so any request to this path
		// hands over and clears the waiting pushes, while Baidu's channel REST endpoint picks its
		// operation by method.
		for (String pair : body.split("&"))
			if (pair.startsWith("user_id="))
				userId = URLDecoder.decode(pair.substring(8), "UTF-8");
		Object reply;
		synchronized (store) {
			reply = users.fetchPushes(userId);
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void upload(HttpExchange ex, byte[] body) throws Exception {
		Map<String, byte[]> parts = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
		JSONObject reply = new JSONObject();
		synchronized (store) {
			if (parts.get("uploadedfile") == null || parts.get("uploadedfile").length == 0) {
				reply.put("status", new JSONObject().put("status_code", 40001).put("status_reason", "没有图片"));
				reply.put("result", new JSONObject());
			} else {
				String pn = "img" + store.nextId++;
				store.images.put(pn, parts.get("uploadedfile"));
				store.imageTypes.put(pn, "image/jpeg");
				reply.put("status", new JSONObject().put("status_code", 0).put("status_reason", "ok"));
				reply.put("result", new JSONObject().put("imageId", pn));
			}
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		String pn = null, query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith("pn="))
				pn = URLDecoder.decode(pair.substring(3), "UTF-8");
		byte[] bytes;
		String type;
		synchronized (store) {
			bytes = store.images.get(pn);
			type = store.imageTypes.get(pn);
		}
		if (bytes == null)
			send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, bytes);
	}

	/** Parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!b.find())
			return parts;
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2, next = indexOf(body, delim, start), head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next)
				break;
			Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"")
					.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
			if (n.find())
				parts.put(n.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
