package me.onehome.server;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads and sets the replacement server's state for tests (same package as the server). */
public class ServerState {
	public static JSONObject data(StubServer server) {
		return server.store.data;
	}

	public static JSONObject user(StubServer server, int id) {
		synchronized (server.store) {
			return server.store.users.get(id);
		}
	}

	/** The id of the user a sid is logged in as, or null. */
	public static Integer sidUser(StubServer server, String sid) {
		synchronized (server.store) {
			return server.store.sids.get(sid);
		}
	}

	/** A copy of the chat messages the server keeps, oldest first. */
	public static JSONArray messages(StubServer server) {
		synchronized (server.store) {
			return new JSONArray(server.store.messages);
		}
	}

	public static JSONObject house(StubServer server, int id) {
		synchronized (server.store) {
			return server.store.houses.get(id);
		}
	}

	public static JSONObject order(StubServer server, int id) {
		synchronized (server.store) {
			return server.store.orders.get(id);
		}
	}

	public static TreeSet<String> blockedDays(StubServer server, int houseId) {
		synchronized (server.store) {
			return new TreeSet<String>(server.store.blockedDays(houseId));
		}
	}

	/** The owner's price for one day of a house, or null. */
	public static Integer dayPrice(StubServer server, int houseId, String day) {
		synchronized (server.store) {
			return server.store.dayPrices.containsKey(houseId) ? server.store.dayPrices.get(houseId).get(day) : null;
		}
	}

	/** The comment written for an order, or null. */
	public static JSONObject comment(StubServer server, int orderId) {
		synchronized (server.store) {
			for (JSONObject c : server.store.comments)
				if (c.optInt("orderId") == orderId)
					return c;
			return null;
		}
	}

	/** A guest's review of a house, as the server keeps it once a stay has been reviewed. */
	public static void addComment(StubServer server, int houseId, int ownerId, int userId, String content) throws Exception {
		synchronized (server.store) {
			server.store.comments.add(new JSONObject().put("id", server.store.nextId++).put("houseId", houseId)
					.put("ownerId", ownerId).put("userId", userId).put("content", content).put("createdAt", Store.now()));
		}
	}

	public static boolean isCollect(StubServer server, int userId, int houseId) {
		synchronized (server.store) {
			return server.store.collects.contains(userId + ":" + houseId);
		}
	}
}
