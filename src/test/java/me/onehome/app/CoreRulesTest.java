package me.onehome.app;

import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import java.util.Date;
import java.util.List;

import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.dao.ChatMsgDao;
import me.onehome.app.util.ImageLoaderUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on that the core classes hold. */
public class CoreRulesTest extends AppTestBase {

	/** Chat times are stored as text by one DateUtil format, read back by another, and sorted as text. */
	@Test
	public void chatTimesRoundTripAndSortNewestFirst() {
		ChatMsgDao dao = new ChatMsgDao(RuntimeEnvironment.getApplication());
		Date older = new Date(1420000000000L);
		Date newer = new Date(1450000000000L);
		dao.insertBeanChatMsg(message(7, older), 1);
		dao.insertBeanChatMsg(message(8, newer), 1);
		List<BeanChatMsg> list = dao.getHistoryChatMsgList(1);
		assertEquals(2, list.size());
		assertEquals(newer, list.get(0).chatMsgSendTime);
		assertEquals(older, list.get(1).chatMsgSendTime);
	}

	/** A bean's relative "get.php?pn=" path is shown from the picture host. */
	@Test
	public void aRelativePicturePathIsLoadedFromThePictureHost() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageLoaderUtil.displayImage(BeanUser.composeUserHeadUrl_v2("seed_face_1", OneHomeGlobals.imgUserHeader, "small"), view);
		waitFor(() -> view.getDrawable() != null);
	}

	private static BeanChatMsg message(int sender, Date time) {
		BeanChatMsg msg = new BeanChatMsg();
		msg.chatSendUserId = sender;
		msg.chatReceiveUserId = 1;
		msg.chatContent = "hello " + sender;
		msg.chatMsgSendTime = time;
		msg.isLastFlag = true;
		return msg;
	}
}
