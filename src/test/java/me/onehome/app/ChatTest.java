/*
 * Drives the chat screens end to end against the local test server. Each test registers a fresh
 * user through the app's own API calls, logs in through the welcome and login screens, and then
 * works the conversation list or a single chat. Other users' messages go straight to the server
 * over HTTP through sendFrom, which logs in as the sender and calls the push endpoint, so they
 * arrive as if sent from another device. Results are checked on screen, through list rows, adapter
 * items and toasts, and on the server, through the messages ServerState keeps.
 */
package me.onehome.app;

import static me.onehome.app.AppDriver.launch;
import static me.onehome.app.AppDriver.next;
import static me.onehome.app.AppDriver.texts;
import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.ActivityWelcome_;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.chat.ActivityChatSingle_;
import me.onehome.app.api.ApiUser;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.dao.ChatMsgDao;
import me.onehome.app.util.Utils;
import me.onehome.server.ServerState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Chat: the conversation list, a single chat, receiving messages by push. */
public class ChatTest extends AppTestBase {

	@Test
	public void pullToRefreshBringsUnreadMessagesIntoTheListAndARowOpensTheChat() throws Exception {
		// A fresh account per test keeps conversations left by other tests out of this user's
		// list.
		String phone = registered();
		// userId logs in over raw HTTP only to learn the server id, which sendFrom needs as the
		// recipient before the app itself has logged in.
		int me = userId(phone);
		// Two messages from the same sender about the same house must end up as one conversation
		// row whose unread count reads 2.
		sendFrom("13800000003", me, 1, "Is the flat free in May?");
		sendFrom("13800000003", me, 1, "We are two people.");
		Activity home = loggedInHome(phone);
		home.findViewById(R.id.tv_tab_chat).performClick();
		// Child 1 of the home content frame is the chat tab's view, shown by the tab click above.
		View chat = ((ViewGroup) home.findViewById(R.id.fl_home_content)).getChildAt(1);
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_msg_list_view);
		pull((SwipeRefreshLayout) chat.findViewById(R.id.swipe_refresh_layout));
		// the push may bring the first message alone before the pull has both
		waitFor(() -> row(list, "小王") != null && texts(row(list, "小王")).containsAll(List.of("We are two people.", "2")));
		View row = row(list, "小王");
		// Collections.frequency counts every text in the list equal to the nickname, so 1 means
		// the pulled messages and any pushed one were merged into a single row.
		assertEquals("one row a conversation", 1, Collections.frequency(texts(list), "小王"));
		// The click goes to the row's inner layout, which carries the listener that opens the
		// chat.
		row.findViewById(R.id.ll_item_chat_msg).performClick();
		Activity single = next(home);
		assertEquals(ActivityChatSingle_.class, single.getClass());
		assertEquals("小王", ((TextView) single.findViewById(R.id.tv_chat_user_nick_name)).getText().toString());
		ListView messages = (ListView) single.findViewById(R.id.lv_chat_msg_list_view);
		// The single chat loads its messages after it opens; exactly two children means neither
		// message was shown twice.
		waitFor(() -> messages.getChildCount() == 2);
		assertTrue(texts(messages).containsAll(List.of("Is the flat free in May?", "We are two people.")));
	}

	@Test
	public void aChatPagesItsHistoryShowsTheHouseCardAndSendsAMessageToTheFriend() throws Exception {
		// The chat starts with eleven stored messages, and its first page holds ten of them.
		Activity single = chatWithElevenOldMessages();
		int me = OneHomeGlobals.userBean._id;
		assertEquals("Anna", ((TextView) single.findViewById(R.id.tv_chat_user_nick_name)).getText().toString());
		ListView messages = (ListView) single.findViewById(R.id.lv_chat_msg_list_view);
		assertEquals(10, messages.getAdapter().getCount());
		((AbsListView.OnScrollListener) single).onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(11, messages.getAdapter().getCount());
		assertEquals("old 1", ((BeanChatMsg) messages.getAdapter().getItem(0)).chatContent);
		TextView houseName = (TextView) single.findViewById(R.id.tv_house_name);
		// The house card is filled from a server lookup of house 3, so its name appears only once
		// that call returns.
		waitFor(() -> "西湖边的小木屋".equals(houseName.getText().toString()));
		((EditText) single.findViewById(R.id.et_send_msg)).setText("Hello Anna");
		single.findViewById(R.id.btn_send_msg).performClick();
		// Polls the server until the newest message addressed to user 2 was sent by this user.
		waitFor(() -> lastMessageTo(2) != null && lastMessageTo(2).optInt("chatSendUserId") == me);
		JSONObject sent = lastMessageTo(2);
		assertEquals("Hello Anna", sent.getString("chatContent"));
		// The sent message carries the chat's house id, the one startChatDetail was given.
		assertEquals(3, sent.getInt("houseId"));
		// Index 11 is right after the eleven history items, so the sent message is appended to the
		// same adapter.
		assertEquals("Hello Anna", ((BeanChatMsg) messages.getAdapter().getItem(11)).chatContent);
		single.findViewById(R.id.ll_item_house_compact).performClick();
		Activity house = next(single);
		assertEquals(ActivityBrowseHouse_.class, house.getClass());
		// Tapping the house card opens the public house page for that same house id.
		assertEquals(3, house.getIntent().getIntExtra("id", 0));
	}

	@Test
	public void olderHistoryLoadedAfterASendShowsEachMessageOnce() throws Exception {
		Activity single = chatWithElevenOldMessages();
		ListView messages = (ListView) single.findViewById(R.id.lv_chat_msg_list_view);
		((EditText) single.findViewById(R.id.et_send_msg)).setText("Hello Anna");
		single.findViewById(R.id.btn_send_msg).performClick();
		// Scrolls back to the top after a send so the next IDLE call asks for older history.
		messages.setSelection(0);
		waitFor(() -> messages.getFirstVisiblePosition() == 0);
		((AbsListView.OnScrollListener) single).onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Eleven old messages plus the one sent make 12; old 3 at index 2 shows the older page
		// neither repeats nor skips a message.
		assertEquals(12, messages.getAdapter().getCount());
		assertEquals("old 3", ((BeanChatMsg) messages.getAdapter().getItem(2)).chatContent);
	}

	@Test
	public void sendingNothingOrWhileTheServerIsDownShowsAnError() throws Exception {
		Activity home = loggedInHome(registered());
		// Opens a chat with user 2 about house 3 without going through the conversation list.
		Utils.startChatDetail(home, 2, 3, "Anna", "");
		Activity single = next(home);
		// An empty box is refused with a toast.
		single.findViewById(R.id.btn_send_msg).performClick();
		assertEquals("请输入消息内容!", ShadowToast.getTextOfLatestToast());
		String port = System.getProperty("http.proxyPort");
		// The app's HTTP goes through the proxy port set here, so port 1 makes the next send fail
		// to connect; call() in this class uses Proxy.NO_PROXY and is unaffected.
		System.setProperty("http.proxyPort", "1");
		try {
			((EditText) single.findViewById(R.id.et_send_msg)).setText("Anyone there?");
			single.findViewById(R.id.btn_send_msg).performClick();
			waitFor(() -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so later tests reach the server even if the wait times out.
			System.setProperty("http.proxyPort", port);
		}
		// The message that failed to send still stays in the chat's list.
		assertTrue(texts(single.findViewById(R.id.lv_chat_msg_list_view)).contains("Anyone there?"));
	}

	@Test
	public void aPushedMessageReachesTheOpenChatAndInTheBackgroundANotificationThatOpensTheChatTab() throws Exception {
		String phone = registered();
		Activity home = loggedInHome(phone);
		int me = OneHomeGlobals.userBean._id;
		Utils.startChatDetail(home, 3, 1, "小王", "");
		Activity single = next(home);
		ListView messages = (ListView) single.findViewById(R.id.lv_chat_msg_list_view);
		sendFrom("13800000003", me, 1, "Live from Wang");
		// With the app in the foreground, a push to the open chat shows up in its list.
		waitFor(() -> texts(messages).contains("Live from Wang"));

		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		// Reporting the app's process as background makes the next pushes post notifications.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two senders give two notifications; the first sender's is then read by id 3, the user id
		// the chat above was opened with.
		sendFrom("13800000003", me, 1, "Are you there?");
		sendFrom("13800000002", me, 3, "About the cabin");
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
		Notification fromWang = shadowOf(notifications).getNotification(3);
		assertEquals("Are you there?", shadowOf(fromWang).getContentText().toString());
		// Sending the content intent records the activity it starts; launching home with that
		// intent shows which tab it selects.
		fromWang.contentIntent.send();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity opened = launch(ActivityHome_.class, tapped);
		// Child 1 of the content frame, the chat tab, is visible, so the tapped notification leads
		// to the chat tab.
		assertEquals(View.VISIBLE, ((ViewGroup) opened.findViewById(R.id.fl_home_content)).getChildAt(1).getVisibility());
		assertTrue(texts(opened.findViewById(R.id.fl_home_content)).containsAll(List.of("About the cabin", "Are you there?")));
	}

	/** A new user opens the chat with Anna about house 3, where "old 1" to "old 11" were received earlier. */
	private Activity chatWithElevenOldMessages() throws Exception {
		Activity home = loggedInHome(registered());
		// Eleven messages, one more than the first page of ten, leave exactly one older page to
		// load.
		for (int i = 1; i <= 11; i++) {
			storeReceived(OneHomeGlobals.userBean._id, 2, 3, "old " + i);
		}
		Utils.startChatDetail(home, 2, 3, "Anna", "");
		return next(home);
	}

	/** A message received earlier, as the app stores it (a minute apart, oldest first). */
	private static void storeReceived(int me, int from, int houseId, String text) {
		BeanChatMsg msg = new BeanChatMsg();
		msg.chatSendUserId = from;
		msg.chatReceiveUserId = me;
		msg.chatRelHouseId = houseId;
		msg.chatContent = text;
		// The minute offset is parsed from the text after "old ", so "old 11".substring(4) gives
		// 11 and a time eleven minutes past the base; only texts of that shape work here.
		msg.chatMsgSendTime = new Date(1450000000000L + 60000L * Integer.parseInt(text.substring(4)));
		// Stored as read, so these messages add nothing to the unread count.
		msg.hasReadFlag = true;
		msg.isLastFlag = true;
		new ChatMsgDao(RuntimeEnvironment.getApplication()).insertBeanChatMsg(msg, me);
	}

	/** Pulls the list down: the layout calls the listener the view set on it. */
	private static void pull(SwipeRefreshLayout layout) throws Exception {
		// mListener is the field where SwipeRefreshLayout keeps its OnRefreshListener; calling it
		// directly runs the refresh without a drag gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		// Idling the main looper for a second runs the refresh and the callbacks it posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Returns the first laid-out row whose texts include the given text, or null; only rows that
	 * are current children are searched.
	 */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Keeps the last message in the server's order addressed to userId, or null when none is.
	 */
	private JSONObject lastMessageTo(int userId) {
		JSONObject last = null;
		JSONArray all = ServerState.messages(server);
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optInt("userId_to") == userId) {
				last = all.optJSONObject(i);
			}
		}
		return last;
	}

	private Activity loggedInHome(String phone) {
		// Walks through the welcome and login screens with the shared password and returns the
		// screen shown after login.
		Activity welcome = launch(ActivityWelcome_.class, new Intent());
		welcome.findViewById(R.id.bt_login).performClick();
		Activity login = next(welcome);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		return next(login);
	}

	/** A new user, registered through the app's own calls, with password 123456. */
	private String registered() {
		// 137 followed by eight digits of the microsecond clock, so tests run one after another
		// get distinct numbers.
		String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		ApiUser api = new ApiUser();
		assertTrue(api.sendVerifyCode_v2(phone, 1, "0086"));
		// server.lastCode returns the verification code the server issued for this phone.
		assertTrue(api.register_v2(phone, "123456", server.lastCode(phone), "0086", "Chatter"));
		return phone;
	}

	private int userId(String phone) throws Exception {
		return call("login/login", new JSONObject().put("phone", phone).put("password", "123456"))
				.getJSONObject("User").getInt("id");
	}

	/** Another user sends a message from their own device, straight to the server. */
	private void sendFrom(String phone, int to, int houseId, String text) throws Exception {
		// The sid from the sender's login identifies the sender on the push call.
		String sid = call("login/login", new JSONObject().put("phone", phone).put("password", "123456"))
				.getJSONObject("User").getString("sid");
		call("pushMessage/pushOneMessage", new JSONObject().put("sid", sid).put("userId_to", to)
				.put("houseId", houseId).put("message", text));
	}

	private JSONObject call(String path, JSONObject param) throws Exception {
		// NO_PROXY keeps these calls off any proxy set through system properties.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/onehome/" + path)
				.openConnection(Proxy.NO_PROXY);
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			// The server reads a form field named param holding the URL-encoded JSON.
			out.write(("param=" + URLEncoder.encode(param.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// A status_code other than 0 fails the test before the result is read.
			assertEquals(0, reply.getJSONObject("status").getInt("status_code"));
			return reply.getJSONObject("result");
		}
	}
}
