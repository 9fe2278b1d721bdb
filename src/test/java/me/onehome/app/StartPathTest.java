/*
 * Two tests of the guest's start path. On a first launch the splash goes to the guide, and
 * choosing the guide pager's last page and pressing start leads to welcome. Pressing explore on
 * welcome leads to home, whose content frame holds three tab views: selected, chat and me.
 * Switching to the chat and me tabs must show each one with a visible need-login child.
 */
package me.onehome.app;

import static me.onehome.app.AppDriver.launch;
import static me.onehome.app.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import me.onehome.app.activity.ActivityGuide_;
import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.ActivitySplash_;
import me.onehome.app.activity.ActivityWelcome_;
import me.onehome.app.activity.view.ViewHomeChat;
import me.onehome.app.activity.view.ViewHomeMe;
import me.onehome.app.activity.view.ViewHomeNeedLogin;
import me.onehome.app.activity.view.ViewHomeSelected;

import org.junit.Test;

public class StartPathTest extends AppTestBase {

	@Test
	public void firstLaunchShowsTheGuideThenWelcome() {
		// Unlike ServerStartTest, nothing is saved to preferences here, so the splash treats this
		// as a first launch.
		Activity guide = next(launch(ActivitySplash_.class, new Intent()));
		assertEquals(ActivityGuide_.class, guide.getClass());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// The last page is count minus one; with three pages, for example, that is index 2.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.bt_start).performClick();
		assertEquals(ActivityWelcome_.class, next(guide).getClass());
	}

	@Test
	public void exploreLandsOnHomeWithThreeTabsAndAGuestSeesNeedLogin() {
		// Welcome is launched directly, so this test does not depend on the splash or guide.
		Activity welcome = launch(ActivityWelcome_.class, new Intent());
		welcome.findViewById(R.id.tv_explore).performClick();
		Activity home = next(welcome);
		assertEquals(ActivityHome_.class, home.getClass());
		// The tab views sit in the content frame in the order selected, chat, me, so index 1 is
		// chat and index 2 is me.
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.fl_home_content);
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0) instanceof ViewHomeSelected);
		home.findViewById(R.id.tv_tab_chat).performClick();
		ViewHomeChat chat = (ViewHomeChat) tabs.getChildAt(1);
		assertEquals(View.VISIBLE, chat.getVisibility());
		assertTrue(hasNeedLogin(chat));
		home.findViewById(R.id.tv_tab_me).performClick();
		ViewHomeMe me = (ViewHomeMe) tabs.getChildAt(2);
		assertEquals(View.VISIBLE, me.getVisibility());
		assertTrue(hasNeedLogin(me));
	}

	/**
	 * Only direct children are checked, and a need-login view counts only while visible; a tab
	 * with no children gives false.
	 */
	private static boolean hasNeedLogin(ViewGroup tab) {
		for (int i = 0; i < tab.getChildCount(); i++) {
			if (tab.getChildAt(i) instanceof ViewHomeNeedLogin && tab.getChildAt(i).getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}
}
