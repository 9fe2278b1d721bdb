package me.onehome.server;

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
