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

	public static JSONObject house(StubServer server, int id) {
		synchronized (server.store) {
			return server.store.houses.get(id);
		}
	}
}
