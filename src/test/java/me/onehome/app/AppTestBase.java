package me.onehome.app;

import java.lang.reflect.Field;

import me.onehome.app.api.ApiUser;
import me.onehome.app.util.db.DbHelper;
import me.onehome.pay.PaymentProvider;
import me.onehome.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every test runs the app under Robolectric against a fresh replacement server, from a logged-out
 * state (the app's statics outlive a test; its preferences do not).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
		OneHomeGlobals.userBean = null;
		Field db = DbHelper.class.getDeclaredField("dbHelper");
		db.setAccessible(true);
		db.set(null, null);
		OneHomeGlobals.BaiduPushClientUserId = null;
		PaymentProvider.paid = false;
		StubServer.paymentProviderPaid = false;
	}

	/** Logs in a seeded user (password 123456) through the app's own call. */
	protected void login(String phone) {
		if (!new ApiUser().login_v2(phone, "123456", "0086")) {
			throw new AssertionError("login failed for " + phone);
		}
	}
}
