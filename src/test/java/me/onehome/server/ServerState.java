package me.onehome.server;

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
}
