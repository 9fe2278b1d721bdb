/*
 * Two Robolectric tests drive the app from its splash activity against the replacement server in
 * the inherited server field. The first test saves a phone number and password in preferences,
 * then expects to land on home logged in as user 2, with a push id that the server has stored for
 * that user. The second test raises the server's version entry so the app shows its update dialog,
 * cancels it and expects home with no user. Inside a try, the changed version value is put back in
 * finally so it does not outlast this test.
 */
package me.onehome.app;

import static me.onehome.app.AppDriver.launch;
import static me.onehome.app.AppDriver.next;
import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.ActivitySplash_;
import me.onehome.app.util.SharedPreferencesUtils;
import me.onehome.server.ServerState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start path against the replacement server: stored login, push binding, version check. */
public class ServerStartTest extends AppTestBase {

	@Test
	public void storedCredentialsLogInBindPushAndLandOnHome() throws Exception {
		// Marking the first launch as done sends the splash past the guide, which it shows
		// otherwise.
		SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "first_launch", false);
		SharedPreferencesUtils.saveString("phone", "13800000002");
		SharedPreferencesUtils.saveString("password", "123456");
		SharedPreferencesUtils.saveString("prefixPhoneNum", "0086");
		Activity home = next(launch(ActivitySplash_.class, new Intent()));
		assertEquals(ActivityHome_.class, home.getClass());
		// The saved phone number has to log in as the server's user 2, or the id differs.
		assertEquals(2, OneHomeGlobals.userBean._id);
		assertNotNull(OneHomeGlobals.BaiduPushClientUserId);
		// Equality means the app sent the id it got from the push bind to the server, which kept
		// it under baiduId.
		assertEquals(OneHomeGlobals.BaiduPushClientUserId, ServerState.user(server, 2).getString("baiduId"));
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogAndCancelGoesOn() throws Exception {
		// ServerState.data hands out the server's own data object, so the put below changes what
		// the server answers, not a copy.
		JSONObject version = ServerState.data(server).getJSONObject("version");
		version.put("version", "2");
		try {
			SharedPreferencesUtils.saveBoolean(RuntimeEnvironment.getApplication(), "first_launch", false);
			Activity splash = launch(ActivitySplash_.class, new Intent());
			// The version check answers later, so the test polls until a dialog exists instead of
			// reading it at once.
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("版本更新", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals(ActivityHome_.class, next(splash).getClass());
			// No credentials were saved in this test, so cancelling the update goes on as a guest.
			assertNull(OneHomeGlobals.userBean);
		} finally {
			version.put("version", "1");
		}
	}
}
