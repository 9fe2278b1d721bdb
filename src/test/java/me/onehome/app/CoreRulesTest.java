package me.onehome.app;

import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.select_country.CountryItem;
import me.onehome.app.common.select_country.widget.ContactItemInterface;
import me.onehome.app.common.select_country.widget.ContactListAdapter;
import me.onehome.app.dao.ChatMsgDao;
import me.onehome.app.util.HttpUtils_2;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.LangUtil;
import me.onehome.app.util.db.DBColumn;
import me.onehome.app.util.db.DBUtils;
import me.onehome.app.util.db.DataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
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

	/** The time dialog opens at the unpadded "H:m" its Sure reports; the month picker keeps a short month. */
	@Test
	public void theTimeAndMonthDialogsKeepWhatIsPicked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] time = new String[1];
		DialogFactory.selectTimeDialog(activity, s -> time[0] = s, "9:5").findViewById(R.id.sure).performClick();
		assertEquals("9:5", time[0]);
		Calendar[] month = new Calendar[1];
		Date start = new GregorianCalendar(2015, Calendar.JANUARY, 31).getTime();
		DatePickerDialog picker = (DatePickerDialog) DialogFactory.createDefaultDatePickerDialog(activity, start, c -> month[0] = c);
		picker.show();
		picker.updateDate(2015, Calendar.FEBRUARY, 28);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> month[0] != null);
		assertEquals(Calendar.FEBRUARY, month[0].get(Calendar.MONTH));
	}

	/** Countries sort the same whatever order they come in, one without a pinyin key among them. */
	@Test
	public void countriesSortTheSameWhateverTheirOrder() {
		Context app = RuntimeEnvironment.getApplication();
		ContactItemInterface japan = new CountryItem(81, "日本", "+81"), blank = new CountryItem();
		ContactListAdapter one = new ContactListAdapter(app, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(japan, blank)));
		ContactListAdapter two = new ContactListAdapter(app, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(blank, japan)));
		assertSame(one.getItem(0), two.getItem(0));
	}

	/** Relative times count the whole gap; a time that does not parse comes back as given. */
	@Test
	public void relativeTimesCountTheWholeGap() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		assertEquals("24小时前", LangUtil.fmtTime(format, new Date(now - 24 * 3600000L)));
		assertEquals("3天", LangUtil.fmtTime(format.format(new Date(now - 72 * 3600000L))));
		assertEquals("昨天", LangUtil.fmtTime("昨天"));
	}

	/** An old table is upgraded from its class (inherited columns too), the next table is added, and a row reads back into boxed fields. */
	@Test
	public void anOldTableIsUpgradedAndReadBackIntoABean() {
		Context app = RuntimeEnvironment.getApplication();
		oldDatabase("stays.db", "Create table Stay(nights INTEGER)", "INSERT INTO Stay VALUES (3)");
		Tables.helper = new DataHelper(app, "stays.db", 2, Stay.class, Guest.class);
		Robolectric.setupContentProvider(Tables.class, "me.onehome.app.data.DataProvider");
		assertEquals(Integer.valueOf(3), DBUtils.query(Stay.class, null).nights);
		assertEquals(1, DatabaseUtils.queryNumEntries(Tables.helper.getReadableDatabase(), "sqlite_master", "name='Guest'"));
	}

	/** An upgrade that fails part way leaves the old table, its rows and its version. */
	@Test
	public void aFailedUpgradeKeepsTheOldTable() {
		Context app = RuntimeEnvironment.getApplication();
		oldDatabase("hosts.db", "Create table Host(name TEXT, note TEXT)", "INSERT INTO Host VALUES ('lin', 'a'), ('lin', 'b')");
		assertThrows(RuntimeException.class, () -> new DataHelper(app, "hosts.db", 2, Host.class).getWritableDatabase());
		SQLiteDatabase old = app.openOrCreateDatabase("hosts.db", 0, null);
		assertEquals(1, old.getVersion());
		assertEquals(2, DatabaseUtils.queryNumEntries(old, "Host"));
	}

	/** Refused calls give their pooled connection back, so later calls still get through. */
	@Test
	public void refusedCallsLeaveTheClientWorking() throws Exception {
		assertNotNull(HttpUtils_2.get("onehome/exchangeRate/getAllCurrencyList"));
		for (int i = 0; i < 2; i++) {
			assertNull(HttpUtils_2.post("onehome/no/such", "param={}"));
			assertNull(HttpUtils_2.get("onehome/no/such"));
			assertNull(HttpUtils_2.getRequst("http://api.example/onehome/no/such"));
		}
		assertNotNull(HttpUtils_2.post("onehome/exchangeRate/getAllCurrencyList", "param={}"));
		assertEquals("", HttpUtils_2.paramMap2String(new HashMap<String, String>()));
	}

	/** A download skips a file whose name gives its full size, and fills an empty one whose name gives none. */
	@Test
	public void aDownloadSkipsACompleteFileAndFillsAnEmptyOne() throws Exception {
		String host = "http://127.0.0.1:" + server.port() + "/";
		File done = new File(RuntimeEnvironment.getApplication().getCacheDir(), "done.txt");
		Files.write(done.toPath(), new byte[5]);
		assertEquals(HttpUtils_2.OK, HttpUtils_2.doBreakpointResumeDownload(host + "5_done.txt", done, null));
		File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
		assertTrue(empty.createNewFile());
		assertEquals(HttpUtils_2.OK, HttpUtils_2.doBreakpointResumeDownload(host + "get.php?pn=seed_face_1", empty, null));
		assertTrue(empty.length() > 0);
	}

	/** A version 1 database made by the given statements, as an earlier version of the app left it. */
	private static void oldDatabase(String name, String... statements) {
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(name, 0, null);
		for (String sql : statements) {
			old.execSQL(sql);
		}
		old.setVersion(1);
		old.close();
	}

	public static class Stored {
		@DBColumn public int id;
	}

	public static class Stay extends Stored {
		@DBColumn public Integer nights;
	}

	public static class Guest extends Stored {
		@DBColumn public String name;
	}

	public static class Host {
		@DBColumn(unique = true) public String name;
	}

	/** The app's data provider over a DataHelper database: one table per class, named as the Uri's last segment. */
	public static class Tables extends AppDriver.EmptyProvider {
		static DataHelper helper;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
		}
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
