/*
 * Runs account flows end to end under Robolectric against the StubServer, driving the real screens
 * through AppDriver's launch, next and waitFor. Each test then checks what the app kept
 * (OneHomeGlobals, the phone in preferences, the push binding flag) and what the server recorded,
 * read through ServerState. waitFor spins the main looper until a background reply shows up as a
 * toast or a state change. Seeded phones 13800000001 to 13800000003 log in with 123456, and fresh
 * phones come from newPhone.
 */
package me.onehome.app;

import static me.onehome.app.AppDriver.launch;
import static me.onehome.app.AppDriver.next;
import static me.onehome.app.AppDriver.texts;
import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.ActivityShareSelectCountry_;
import me.onehome.app.activity.ActivityWelcome_;
import me.onehome.app.activity.me.ActivityMeSetting_;
import me.onehome.app.activity.user.ActivityUserLogin_;
import me.onehome.app.activity.user.ActivityUserRegister2_;
import me.onehome.app.activity.user.ActivityUserResetPassword_;
import me.onehome.app.api.ApiUser;
import me.onehome.app.util.SharedPreferencesUtils;
import me.onehome.server.ServerState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: log in, register, reset the password, log out, forced offline. */
public class AccountsTest extends AppTestBase {

	/**
	 * Expects user 3 to be logged in and the push client id stored on the server as that user's
	 * baiduId. The phone must be saved in preferences, and the seeded nickname 小王 must show on the
	 * me tab.
	 */
	@Test
	public void logInFromWelcomeBindsPushAndLandsOnHomeLoggedIn() throws Exception {
		Activity welcome = launch(ActivityWelcome_.class, new Intent());
		welcome.findViewById(R.id.bt_login).performClick();
		Activity login = next(welcome);
		type(login, R.id.et_phone, "13800000003");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.bt_login).performClick();
		Activity home = next(login);
		assertEquals(ActivityHome_.class, home.getClass());
		assertEquals(3, OneHomeGlobals.userBean._id);
		assertEquals(OneHomeGlobals.BaiduPushClientUserId, ServerState.user(server, 3).getString("baiduId"));
		assertEquals("13800000003", SharedPreferencesUtils.getString("phone"));
		home.findViewById(R.id.tv_tab_me).performClick();
		assertTrue(texts(home.findViewById(R.id.fl_home_content)).contains("小王"));
	}

	/**
	 * Missing-field checks fire synchronously, so the first toast is asserted at once. The wrong
	 * password and the unknown phone need a server round trip and are awaited. No login or screen
	 * change may follow.
	 */
	@Test
	public void logInRefusesAnEmptyFieldAWrongPasswordAndAnUnregisteredPhone() {
		Activity login = launch(ActivityUserLogin_.class, new Intent());
		type(login, R.id.et_phone, "13800000003");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_phone, "13999999999");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> "该手机号码尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(OneHomeGlobals.userBean);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Registers a fresh phone under Japan: the screen shows +81 while the server stores the prefix
	 * as 0081. The new user gets the nickname that was entered and the push id that was bound.
	 */
	@Test
	public void registerWithAPickedCountryCreatesTheUserAndLandsOnHomeLoggedIn() throws Exception {
		String phone = newPhone();
		Activity welcome = launch(ActivityWelcome_.class, new Intent());
		welcome.findViewById(R.id.bt_register).performClick();
		Activity register1 = next(welcome);
		pickCountry(register1, "日本");
		assertEquals("+81", ((TextView) register1.findViewById(R.id.tv_select_country)).getText().toString());
		type(register1, R.id.et_phone, phone);
		register1.findViewById(R.id.bt_next).performClick();
		Activity register2 = next(register1);
		assertEquals(ActivityUserRegister2_.class, register2.getClass());
		// Advances the main looper's clock by 61 seconds, so anything it had scheduled up to then
		// runs before the code button is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		register2.findViewById(R.id.bt_retrieve_verify_code).performClick();
		waitFor(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from the server's record of what it last sent to this phone.
		type(register2, R.id.et_verify_password, server.lastCode(phone));
		type(register2, R.id.et_password, "pw1234");
		type(register2, R.id.et_nickname, "Newcomer");
		register2.findViewById(R.id.bt_finish).performClick();
		Activity home = next(register2);
		assertEquals(ActivityHome_.class, home.getClass());
		JSONObject user = ServerState.user(server, OneHomeGlobals.userBean._id);
		assertEquals(phone, user.getString("phone"));
		assertEquals("0081", user.getString("prefixPhoneNum"));
		assertEquals("Newcomer", user.getString("nickName"));
		assertEquals(OneHomeGlobals.BaiduPushClientUserId, user.getString("baiduId"));
	}

	/**
	 * A code is sent through the API first so the second screen can open straight from an Intent.
	 * Finishing then checks code, password and nickname in that order, each with an immediate
	 * toast.
	 */
	@Test
	public void registerRefusesEmptyFieldsAndAWrongCode() {
		String phone = newPhone();
		assertTrue(new ApiUser().sendVerifyCode_v2(phone, 1, "0086"));
		Intent intent = new Intent().putExtra("phoneNum", phone).putExtra("prefixPhoneNum", "0086");
		Activity register2 = launch(ActivityUserRegister2_.class, intent);
		register2.findViewById(R.id.bt_finish).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Picks a code that cannot be the one sent: 000000, unless that was sent, in which case
		// 111111.
		type(register2, R.id.et_verify_password, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
		register2.findViewById(R.id.bt_finish).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(register2, R.id.et_password, "pw1234");
		register2.findViewById(R.id.bt_finish).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(register2, R.id.et_nickname, "Nobody");
		register2.findViewById(R.id.bt_finish).performClick();
		waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code is cleared from its field, and the phone must still fail to log in, so no
		// account was created.
		assertEquals("", ((EditText) register2.findViewById(R.id.et_verify_password)).getText().toString());
		assertFalse(new ApiUser().login_v2(phone, "pw1234", "0086"));
	}

	/**
	 * The reset screen must open with the typed phone filled in, and the new password must work
	 * for a login afterwards.
	 */
	@Test
	public void forgotPasswordResetsItWithTheSentCode() {
		String phone = registered();
		Activity login = launch(ActivityUserLogin_.class, new Intent());
		type(login, R.id.et_phone, phone);
		login.findViewById(R.id.tv_forget_password).performClick();
		Activity reset = next(login);
		assertEquals(ActivityUserResetPassword_.class, reset.getClass());
		assertEquals(phone, ((EditText) reset.findViewById(R.id.tv_verify)).getText().toString());
		reset.findViewById(R.id.bt_get_verify).performClick();
		// String.valueOf turns a missing toast, which reads as null, into the text "null", so
		// startsWith cannot throw.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送到"));
		type(reset, R.id.et_verify_password, server.lastCode(phone));
		type(reset, R.id.et_password, "newpw99");
		reset.findViewById(R.id.bt_fulfill).performClick();
		waitFor(reset::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new ApiUser().login_v2(phone, "newpw99", "0086"));
	}

	/**
	 * Logging out must unbind push, clear the user and the stored phone, and show the welcome
	 * screen. It must also end the session on the server, so the old sid maps to no user.
	 */
	@Test
	public void logOutFromSettingsUnbindsPushClearsTheLoginAndShowsWelcome() throws Exception {
		Activity home = loggedInHome("13800000002");
		String sid = OneHomeGlobals.userBean.sid;
		home.findViewById(R.id.tv_tab_me).performClick();
		home.findViewById(R.id.ll_me_setting).performClick();
		// Shows the push binding was on before logging out, which gives the later assertFalse its
		// meaning.
		assertTrue(OneHomeGlobals.BaiduPushBindFlag);
		Activity setting = next(home);
		assertEquals(ActivityMeSetting_.class, setting.getClass());
		setting.findViewById(R.id.tv_out_login).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ActivityWelcome_.class, next(setting).getClass());
		assertNull(OneHomeGlobals.userBean);
		assertFalse(OneHomeGlobals.BaiduPushBindFlag);
		assertEquals("", SharedPreferencesUtils.getString("phone"));
		assertNull(ServerState.sidUser(server, sid));
	}

	/**
	 * The positive button logs in again with the stored login, so user 1 returns with a new sid
	 * that the restarted server knows.
	 */
	@Test
	public void theForcedOfflineDialogLogsInAgainWithTheStoredLogin() throws Exception {
		Activity home = loggedInHome("13800000001");
		String oldSid = OneHomeGlobals.userBean.sid;
		AlertDialog dialog = forcedOffline(home);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "登陆成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, OneHomeGlobals.userBean._id);
		assertTrue(!oldSid.equals(OneHomeGlobals.userBean.sid));
		assertEquals(Integer.valueOf(1), ServerState.sidUser(server, OneHomeGlobals.userBean.sid));
	}

	/**
	 * The negative button logs out. The test looks for the welcome start on the application's
	 * shadow, not the home activity's.
	 */
	@Test
	public void theForcedOfflineDialogLogsOutToWelcome() throws Exception {
		AlertDialog dialog = forcedOffline(loggedInHome("13800000001"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !OneHomeGlobals.BaiduPushBindFlag);
		assertNull(OneHomeGlobals.userBean);
		assertEquals("", SharedPreferencesUtils.getString("phone"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityWelcome_.class.getName(), started.getComponent().getClassName());
	}

	/** The server restarts and forgets the session; the chat tab's pull is refused and the app shows its dialog. */
	private AlertDialog forcedOffline(Activity home) throws Exception {
		// Clearing the recorded dialogs first keeps getLatestDialog null until the app shows its
		// own.
		ShadowDialog.reset();
		server = AppDriver.startServer();
		// After the chat tab is chosen, the second child of the home content is used as a refresh
		// listener and refreshed by hand, starting the pull.
		home.findViewById(R.id.tv_tab_chat).performClick();
		((SwipeRefreshLayout.OnRefreshListener) ((ViewGroup) home.findViewById(R.id.fl_home_content)).getChildAt(1)).onRefresh();
		// The one-second idle runs delayed refresh work on the main looper before waiting for the
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Logs in through the login screen with the seeded password and returns the screen it opens,
	 * which the tests use as home.
	 */
	private Activity loggedInHome(String phone) {
		Activity login = launch(ActivityUserLogin_.class, new Intent());
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.bt_login).performClick();
		return next(login);
	}

	/** A phone registered through the app's own calls, with password 123456. */
	private String registered() {
		String phone = newPhone();
		ApiUser api = new ApiUser();
		assertTrue(api.sendVerifyCode_v2(phone, 1, "0086"));
		assertTrue(api.register_v2(phone, "123456", server.lastCode(phone), "0086", "Tester"));
		return phone;
	}

	/**
	 * Appends eight digits of the microsecond clock, zero-padded, to 139: 1234567 microseconds
	 * gives 13901234567.
	 */
	private static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** Opens the country list from the screen, taps the country's row and hands the result back. */
	private static void pickCountry(Activity from, String name) {
		from.findViewById(R.id.tv_select_country).performClick();
		Activity countries = next(from);
		assertEquals(ActivityShareSelectCountry_.class, countries.getClass());
		ListView list = (ListView) countries.findViewById(R.id.lv_country);
		// The country list fills in asynchronously, so the row is looked up only once it shows.
		waitFor(() -> row(list, name) != null);
		row(list, name).findViewById(R.id.infoRowContainer).performClick();
		// Activities here are built separately, so the finished list's result code and Intent are
		// handed to the calling screen by hand.
		assertTrue(countries.isFinishing());
		shadowOf(from).receiveResult(countries.getIntent(), shadowOf(countries).getResultCode(),
				shadowOf(countries).getResultIntent());
	}

	/**
	 * Looks only at the rows currently attached to the list, without scrolling, and returns null
	 * when none shows the name.
	 */
	private static ViewGroup row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				return (ViewGroup) list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Sets the text directly with no key events; text watchers on the field still run.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
